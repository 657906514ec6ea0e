/*
 * Builds a two-item dialog whose positions match the branches in open. Position 0 launches the
 * settings screen with a right push; any other position launches About with an upward push. Both
 * launches pass empty key and value strings to ActivityLauncher.
 */
package com.DaldaNex.V.X.your_Facebook.Utility.AppSettings;

import android.app.Activity;
import android.support.v7.app.AlertDialog;

import com.DaldaNex.V.X.your_Facebook.ContactTeam.About;
import com.DaldaNex.V.X.your_Facebook.R;
import com.DaldaNex.V.X.your_Facebook.Utility.AppSettings.Settings.ActivitySettings.BaseSettings;
import com.DaldaNex.V.X.your_Facebook.Utility.Helpers.ActivityLauncher;

/**
 * The "more settings" dialog of the toolbar: opens the settings screens or About.
 */
public class AppSettingsDialog {
    private final Activity activity;

    public AppSettingsDialog(Activity activity) {
        this.activity = activity;
    }

    public void show() {
        // The item order here is the order open relies on: index 0 is Settings and index 1 is
        // About.
        final String[] items = {activity.getString(R.string.Settings), activity.getString(R.string.About)};
        new AlertDialog.Builder(activity)
                .setTitle(R.string.MoreSettings)
                .setItems(items, (dialog, which) -> open(which))
                .show();
    }

    private void open(int which) {
        final ActivityLauncher launcher = new ActivityLauncher(activity);
        // Only index 0 goes to Settings, so any other index, including an item added later, opens
        // About.
        if (which == 0) {
            launcher.launch(BaseSettings.class, "", "", R.anim.push_in_right_animation, R.anim.push_out_right_animation);
        } else {
            launcher.launch(About.class, "", "", R.anim.push_in_up_animation, R.anim.push_out_up_animation);
        }
    }
}
