/*
 * Colours its layout, texts and status bar from the stored theme keys, preselects a radio button
 * from SimpleUi, and on done writes SimpleUi and FirstSetupClass before opening the chosen UI.
 * openUi is static so AppIntro can use it too when setup is already finished; it reads SimpleUi
 * back from preferences rather than taking the choice as an argument.
 */
package com.DaldaNex.V.X.your_Facebook.Extras.AppIntro.FirstSetupView;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.DaldaNex.V.X.your_Facebook.MainCore.MainPackage.Activities.MainActivity;
import com.DaldaNex.V.X.your_Facebook.MainCore.MainPackage.Activities.SimpleUiActivity;
import com.DaldaNex.V.X.your_Facebook.R;
import com.DaldaNex.V.X.your_Facebook.Utility.Helpers.PreferenceStore;
import com.DaldaNex.V.X.your_Facebook.Utility.Helpers.UiHelper;

/**
 * First setup, shown while FirstSetupClass is "true": the choice between the simple and the main
 * UI (SimpleUi). Done stores the choice and FirstSetupClass "false", then opens that UI.
 */
public class FirstSetupClass extends AppCompatActivity {

    private PreferenceStore prefs;
    private RadioButton simpleUiButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.first_setup_layout);
        prefs = new PreferenceStore(this);

        LinearLayout mainLayout = findViewById(R.id.first_setup_layout);
        TextView title = findViewById(R.id.first_setup_title);
        simpleUiButton = findViewById(R.id.first_setup_simple_ui);
        RadioButton mainUiButton = findViewById(R.id.first_setup_main_ui);
        Button doneButton = findViewById(R.id.first_setup_done);

        // Every colour key goes through Color.parseColor, which throws IllegalArgumentException
        // for a stored value that is not a colour string.
        int textColor = Color.parseColor(prefs.getString("TextColorKey"));
        mainLayout.setBackgroundColor(Color.parseColor(prefs.getString("MainColorKey")));
        new UiHelper(this).animateStatusBarColor(this, 0, Color.parseColor(prefs.getString("SecondaryColorKey")), true, 0);
        title.setTextColor(textColor);
        simpleUiButton.setTextColor(textColor);
        mainUiButton.setTextColor(textColor);
        doneButton.setBackground(new UiHelper(this).getRippleBackground());

        simpleUiButton.setChecked(prefs.getString("SimpleUi").equals("true"));
        // The main button is set to the opposite so exactly one starts checked; finishSetup reads
        // only simpleUiButton.
        mainUiButton.setChecked(!simpleUiButton.isChecked());
        doneButton.setOnClickListener(v -> finishSetup());
    }

    private void finishSetup() {
        // The choice must be stored before openUi, because openUi reads SimpleUi from preferences;
        // finish comes after startActivity so this screen leaves the back stack once the UI is
        // open.
        prefs.putString("SimpleUi", simpleUiButton.isChecked() ? "true" : "false");
        prefs.putString("FirstSetupClass", "false");
        openUi(this, prefs);
        finish();
    }

    /** Opens the simple or the main UI as SimpleUi says, the way SplashScreen's last two routes do. */
    public static void openUi(Activity activity, PreferenceStore prefs) {
        // Any SimpleUi value other than "true" opens MainActivity.
        Intent intent = new Intent(activity, prefs.getString("SimpleUi").equals("true") ? SimpleUiActivity.class : MainActivity.class);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.push_in_up_animation, R.anim.push_out_up_animation);
    }
}
