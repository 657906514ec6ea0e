/*
 * Shows a promotion card that invites the user to install another app, coloured from values kept
 * in PreferenceStore. onCreate inflates the layout and then calls initViews, applyTheme and
 * setupListeners in that order: the last two use the helpers and views that initViews assigns.
 * applyTheme picks text colours by testing whether the stored colours are light, then fills the
 * card through setContent. Tapping the button opens a store page. A static flag records whether
 * the screen is between onStart and onStop.
 */
package com.DaldaNex.V.X.your_Facebook.Productivity.HomePromote;

import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.DaldaNex.V.X.your_Facebook.R;
import com.DaldaNex.V.X.your_Facebook.Utility.Helpers.PreferenceStore;
import com.DaldaNex.V.X.your_Facebook.Utility.Helpers.UiHelper;

public class PromoteOtherApps extends AppCompatActivity {

    private PreferenceStore prefStore;
    private FrameLayout permissionFrame;
    private CardView cardView;
    private ImageView iconView;
    private TextView titleView;
    private TextView descriptionView;
    private TextView grantButton;
    private UiHelper appUtils;
    /**
     * Set to true in onStart and false in onStop, so other code can check whether this screen is
     * showing without holding a reference to it; because it is static, every instance shares it.
     */
    public static boolean visible;

    @Override
    public void onBackPressed() {
        // The screen finishes first and then overrides the transition, so it slides out with the
        // same left-push pair that the settings screens use when they exit.
        finish();
        overridePendingTransition(R.anim.push_in_left_animation, R.anim.push_out_left_animation);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.promote_other_apps_layout);
        initViews();
        applyTheme();
        setupListeners();
    }

    /**
     * Initializes views and variables
     */
    private void initViews() {
        // The helpers are created before the views are looked up; applyTheme needs both, which is
        // why initViews must run first.
        appUtils = new UiHelper(this);
        prefStore = new PreferenceStore(this);
        permissionFrame = findViewById(R.id.mPermissionFrameLayout);
        cardView = findViewById(R.id.mCardView);
        iconView = findViewById(R.id.mImageViewIcon);
        titleView = findViewById(R.id.mTitleTextView);
        descriptionView = findViewById(R.id.mDescriptionTextView);
        grantButton = findViewById(R.id.mGrantButton);
    }

    /**
     * Applies color and theme to views
     */
    private void applyTheme() {
        appUtils.animateStatusBarColor(this, 0, Color.parseColor(""),
                false, 0);
        //set background color to views
        permissionFrame.setBackgroundColor(Color.parseColor(""));
        cardView.setCardBackgroundColor(Color.parseColor("#fffafafa"));
        titleView.setTextColor(Color.parseColor(""));
        // The description text is made to contrast with the stored main colour: a light main
        // colour gives black text, and any other gives white.
        if (appUtils.isLight(Color.parseColor(prefStore.getString("MainColorKey")))) {
            descriptionView.setTextColor(Color.BLACK);
        } else {
            descriptionView.setTextColor(Color.WHITE);
        }
        // The button uses the opposite rule from the description: a light accent colour gives
        // white text, and a dark one gives black.
        if (appUtils.isLight(Color.parseColor(prefStore.getString("ColorAccentColorKey")))) {
            grantButton.setTextColor(Color.WHITE);
        } else {
            grantButton.setTextColor(Color.BLACK);
        }
        grantButton.setBackground(appUtils.createBackground(""));
        // Set to content
        setContent(R.drawable.ic_tiny_launcher, getString(R.string.mPromoteTitleString), "Hello " + prefStore.getString("ClientName") + " " + getString(R.string.mPromoteMessageString), getString(R.string.mPromoteButtonString));
    }

    private void onGrantClick(View v) {
        // The view argument is ignored; every tap opens the store page for the same fixed package
        // id through UiHelper.
        appUtils.openStorePage("com.example.tinyforfacebookfree");
    }

    /**
     * Helper method to set content
     *
     * @param iconResource contains the drawable resource id of the icon
     * @param title        contains text for title
     * @param message      contains text for message
     * @param buttonText   contains text for buttonText
     */
    private void setContent(int iconResource, String title, String message, String buttonText) {
        iconView.setImageResource(iconResource);
        titleView.setText(title);
        descriptionView.setText(message);
        grantButton.setText(buttonText);
    }

    private void setupListeners() {
        // The method reference is the only click handler on the card; the rest of the card has no
        // listener.
        grantButton.setOnClickListener(this::onGrantClick);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // On any configuration change delivered here, the activity is rebuilt, so onCreate runs
        // again and reapplies the layout, colours and greeting text from scratch.
        recreate();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Set visible = true when activity is visible
        visible = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Set visible = false
        visible = false;
    }
}
