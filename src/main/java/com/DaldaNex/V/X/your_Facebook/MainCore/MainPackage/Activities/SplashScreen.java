/*
 * Shows the splash screen and then chooses the first real screen. It reads the saved theme colors,
 * tints the logo and fades the status bar and background from transparent to the main color. One
 * main-looper handler drives the timing: 200 ms after onCreate the logo fades in, and 500 ms after
 * that navigateNext launches the next activity and finishes this one. onDestroy clears that
 * handler, so leaving early cancels any steps still pending.
 */
package com.DaldaNex.V.X.your_Facebook.MainCore.MainPackage.Activities;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.DaldaNex.V.X.your_Facebook.Extras.AppIntro.AppIntro;
import com.DaldaNex.V.X.your_Facebook.Extras.AppIntro.FirstSetupView.FirstSetupClass;
import com.DaldaNex.V.X.your_Facebook.R;
import com.DaldaNex.V.X.your_Facebook.Utility.Animation.AnimationHelper;
import com.DaldaNex.V.X.your_Facebook.Utility.Helpers.ActivityLauncher;
import com.DaldaNex.V.X.your_Facebook.Utility.Helpers.PreferenceStore;
import com.DaldaNex.V.X.your_Facebook.Utility.Helpers.UiHelper;
import com.daimajia.androidanimations.library.Techniques;

public class SplashScreen extends AppCompatActivity {

    //Views
    private LinearLayout mainLayout;
    /**
     * Tinted with textColor and faded in by startLogoAnimation.
     */
    private ImageView logoView;

    //Helpers
    private UiHelper theme;
    private AnimationHelper animator;
    private ActivityLauncher launcher;
    private PreferenceStore prefs;
    /**
     * Main-looper handler for both delayed steps; onDestroy clears its queue.
     */
    private Handler handler;

    // Important stuff
    private String mainColor = "";
    private String secondaryColor = "";
    private String accentColor = "";
    private String textColor = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_era_splash_screen_view_stub);

        prefs = new PreferenceStore(this);
        // initialize() runs before any getColorValue call, so the store is ready before the colors
        // are read.
        prefs.initialize();

        try {
            mainColor = prefs.getColorValue("MainColorKey");
            secondaryColor = prefs.getColorValue("SecondaryColorKey");
            accentColor = prefs.getColorValue("ColorAccentColorKey");
            textColor = prefs.getColorValue("TextColorKey");

        } catch (StringIndexOutOfBoundsException e) {

            mainColor = "";
            secondaryColor = "";
            accentColor = "";
            textColor = "";
        }

        // initViews must run before applyColors, because applyColors uses logoView, theme,
        // mainLayout and handler.
        initViews();
        applyColors();
    }

    private void initViews() {

        theme = new UiHelper(this);
        animator = new AnimationHelper(this);
        handler = new Handler(Looper.getMainLooper());
        launcher = new ActivityLauncher(this);

        mainLayout = findViewById(R.id.MainLinearLayout);
        logoView = findViewById(R.id.mImageViewMainLogo);
    }

    private void applyColors() {        // Apply colors

        logoView.setColorFilter(Color.parseColor(textColor));
        logoView.setImageResource(R.drawable.ic_mini_vector);

        // The status bar and background both fade over 300 ms from transparent to the main color,
        // so they change together.
        theme.animateStatusBarColor(this, Color.TRANSPARENT, Color.parseColor(mainColor), true, 300);
        theme.animateBackgroundColor(mainLayout, Color.TRANSPARENT, Color.parseColor(mainColor), 300);  // Color the layout with a loading background color

        // Make the viewer anim.
        handler.postDelayed(() -> startLogoAnimation(), 200);
    }

    /**
     * This is the second step of the timeline: it runs 200 ms after applyColors and schedules
     * navigation 500 ms later, about 700 ms in all.
     */
    private void startLogoAnimation() {

        animator.animate(logoView, Techniques.FadeIn, 300);
        handler.postDelayed(() -> navigateNext(), 500);
    }

    /**
     * Preferences are tested in a fixed order, and the first that equals "true" picks the screen.
     * For example, AppIntroPref "false" and FirstSetupClass "true" opens the setup wizard even
     * when SimpleUi is "true". If none match, MainActivity opens. The first two slide in from the
     * right; the last two slide up.
     */
    private void navigateNext() {

        // Navigate to another class regarding the cases
        if (prefs.getString("AppIntroPref").equals("true"))
            // Launch the AppIntro
            launcher.launch(AppIntro.class, null, null,
                    R.anim.push_in_right_animation, R.anim.push_out_right_animation);


        else if (prefs.getString("FirstSetupClass").equals("true"))
            //Launch the FirstSetupWizard
            launcher.launch(FirstSetupClass.class, null, null,
                    R.anim.push_in_right_animation, R.anim.push_out_right_animation);

        else if (prefs.getString("SimpleUi").equals("true"))
            launcher.launch(SimpleUiActivity.class, "", "",
                    R.anim.push_in_up_animation, R.anim.push_out_up_animation);

        else
            launcher.launch(MainActivity.class, "", "",
                    R.anim.push_in_up_animation, R.anim.push_out_up_animation);

        finish(); // Remove this activity from the stack...
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null); // Left early: launch nothing
    }
}
