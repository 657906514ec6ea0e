/*
 * Shows the extra settings for the Facebook view and keeps two stores in step. One is the check
 * box preferences backed by this screen's SharedPreferences; the other is PreferenceStore, which
 * holds the same flags as "true" or "false" strings. onCreate calls syncCheckBoxes to copy the
 * strings into the check boxes. While the screen is resumed, onSharedPreferenceChanged copies each
 * toggle back as a string and updates the titles and enabled states that depend on it. Three list
 * entries open ListDialogClass instead, and onResume refreshes their summaries from
 * PreferenceStore every time the screen returns.
 */
package com.DaldaNex.V.X.your_Facebook.Utility.AppSettings.Settings.ActivitySettings;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.support.v7.app.AppCompatDelegate;
import android.view.MenuItem;

import com.DaldaNex.V.X.your_Facebook.R;
import com.DaldaNex.V.X.your_Facebook.Utility.AppSettings.Settings.PreferenceWidgets.PreferenceIconLoader;
import com.DaldaNex.V.X.your_Facebook.Utility.Tools.MiniDialogClass.ListDialogClass;
import com.DaldaNex.V.X.your_Facebook.Utility.Helpers.ActivityLauncher;
import com.DaldaNex.V.X.your_Facebook.Utility.Helpers.PreferenceStore;

/**
 * Here we declare Static Main Facebook Settings Preferences
 */
public class FacebookExtraSettings extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
    //Declaring helper class
    private PreferenceStore prefStore;
    private PreferenceIconLoader iconLoader;
    private AppCompatDelegate appCompatDelegate;
    //Constant keys array
    private String[] preferenceKeys = new String[]{
            "StoryHeadKey",
            "TopFeedKey",
            "BubbleChatHeadKey",
            "DisablePicturesKey",
            "BlockFacebookAds",
            "SelectAbleTextKey"
    };

    @Override
    public void onBackPressed() {
        // Behaves the same as the home item: it requests garbage collection, finishes, and slides
        // the screen out to the left.
        System.gc();
        finish();
        overridePendingTransition(R.anim.push_in_left_animation, R.anim.push_out_left_animation);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The method returns false in every case, even after the home item has closed the screen.
        if (item.getItemId() == android.R.id.home) {
            System.gc();
            finish();
            overridePendingTransition(R.anim.push_in_left_animation, R.anim.push_out_left_animation);
        }
        return false;
    }

    private AppCompatDelegate getDelegate() {
        // Created on the first call and then cached, so that PreferenceActivity can obtain an
        // AppCompat action bar for the icon loader.
        if (appCompatDelegate == null) {
            appCompatDelegate = AppCompatDelegate.create(this, null);
        }
        return appCompatDelegate;
    }

    @SuppressLint("CommitPrefEdits")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        //Adding xml resource
        addPreferencesFromResource(R.xml.facebook_extra_settings);
        //initialize prefStore
        prefStore = new PreferenceStore(this);
        //initialize iconLoader
        iconLoader = new PreferenceIconLoader(this, getListView(), getDelegate().getSupportActionBar());
        // Unlike BaseSettings, this screen sets no icons per preference after load().
        // syncCheckBoxes comes next and needs prefStore, which is assigned just above.
        iconLoader.load();
        //Sync Checkboxes
        syncCheckBoxes();
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        // Only the three list keys act here. Each opens ListDialogClass with "NormalListItem" and
        // the name of the matching preference. Check box keys need nothing here, because their
        // saved change reaches onSharedPreferenceChanged.
        switch (preference.getKey()) {
            case "BrowserKey":
                new ActivityLauncher(FacebookExtraSettings.this).launch(ListDialogClass.class,
                        "NormalListItem", "BrowserPreference", 0, 0);
                break;
            case "MessageOpenKey":
                new ActivityLauncher(FacebookExtraSettings.this).launch(ListDialogClass.class, "NormalListItem",
                        "MessageOpenPreference", 0, 0);
                break;
            case "TextSizeInsideKey":
                new ActivityLauncher(FacebookExtraSettings.this).launch(ListDialogClass.class, "NormalListItem",
                        "TextSizeInsidePreference", 0, 0);
                break;
        }
        return super.onPreferenceTreeClick(preferenceScreen, preference);
    }

    /**
     * Initializing All Checked Boxes from Preference
     */
    private void syncCheckBoxes() {
        // For each key, the stored string is compared with "true"; any other value, including
        // "false", leaves the box unchecked. For example, a stored "false" for BlockFacebookAds
        // shows that box cleared.
        for (int i = 0; i < preferenceKeys.length; i++) {
            CheckBoxPreference checkBoxPreference = (CheckBoxPreference)
                    findPreference(preferenceKeys[i]);
            switch (checkBoxPreference.getKey()) {
                case "StoryHeadKey":
                    if (prefStore.getString("StoryHeadKey").equals("true")) {
                        checkBoxPreference.setChecked(true);
                    } else {
                        checkBoxPreference.setChecked(false);
                    }
                    break;
                case "TopFeedKey":
                    // The title follows the state: checked shows the top-feed title and unchecked
                    // shows the recent-feed title. onSharedPreferenceChanged applies the same rule
                    // when the user toggles the box.
                    if (prefStore.getString("TopFeedKey").equals("true")) {
                        checkBoxPreference.setTitle(R.string.TopFeedKey_Title);
                        checkBoxPreference.setChecked(true);

                    } else {
                        checkBoxPreference.setTitle(R.string.RecentFeedKey_Title);
                        checkBoxPreference.setChecked(false);
                    }
                    break;
                case "BubbleChatHeadKey":
                    // MessageOpenKey is enabled only while the bubble chat head is on; the
                    // listener keeps this rule when the box is toggled.
                    if (prefStore.getString("BubbleChatHeadKey").equals("true")) {
                        checkBoxPreference.setChecked(true);
                        getPreferenceManager().findPreference("MessageOpenKey").setEnabled(true);
                    } else {
                        checkBoxPreference.setChecked(false);
                        getPreferenceManager().findPreference("MessageOpenKey").setEnabled(false);
                    }
                    break;
                case "DisablePicturesKey":
                    if (prefStore.getString("DisablePicturesKey").equals("true")) {
                        checkBoxPreference.setChecked(true);
                    } else {
                        checkBoxPreference.setChecked(false);
                    }
                    break;
                case "BlockFacebookAds":
                    if (prefStore.getString("BlockFacebookAds").equals("true")) {
                        checkBoxPreference.setChecked(true);
                    } else {
                        checkBoxPreference.setChecked(false);
                    }
                    break;
                case "SelectAbleTextKey":
                    if (prefStore.getString("SelectAbleTextKey").equals("true")) {
                        checkBoxPreference.setChecked(true);
                    } else {
                        checkBoxPreference.setChecked(false);
                    }
                    break;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        //Set The Summary of List Preference
        getPreferenceManager().findPreference("BrowserKey").setSummary(prefStore.getString("BrowserKey"));
        getPreferenceManager().findPreference("MessageOpenKey").setSummary(prefStore.getString("MessageOpenKey"));
        getPreferenceManager().findPreference("TextSizeInsideKey").setSummary(prefStore.getString("TextSizeInsideKey"));
        //Setting the listener to Shared Preference
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);

    }

    @Override
    protected void onPause() {
        // The listener is registered in onResume and removed here, so toggles are copied into
        // PreferenceStore only while the screen is in the foreground, and each registration is
        // paired with one removal.
        super.onPause();
        //Removing the listener until the screen resumes
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Called when a preference changes; used here to sync the check box preferences
     * with the preference store
     *
     * @param sharedPreferences hold the sharedPreference
     * @param key               the key of the preference that changed
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Each case reads the new boolean, with true as the default if it is absent, and writes
        // "true" or "false" into PreferenceStore. For example, unchecking TopFeedKey gives false,
        // switches the title to the recent-feed string and stores "false"; on the next onCreate,
        // syncCheckBoxes reads "false" and restores the same title and unchecked box. Keys not
        // listed here, such as the list entries, are ignored.
        switch (key) {
            case "StoryHeadKey":
                if (sharedPreferences.getBoolean(key, true)) {
                    prefStore.putString("StoryHeadKey", "true");
                } else {
                    prefStore.putString("StoryHeadKey", "false");
                }
                break;
            case "TopFeedKey":
                if (sharedPreferences.getBoolean(key, true)) {
                    getPreferenceManager().findPreference("TopFeedKey")
                            .setTitle(R.string.TopFeedKey_Title);
                    prefStore.putString("TopFeedKey", "true");
                } else {
                    getPreferenceManager().findPreference("TopFeedKey")
                            .setTitle(R.string.RecentFeedKey_Title);
                    prefStore.putString("TopFeedKey", "false");
                }
                break;
            case "BubbleChatHeadKey":
                if (sharedPreferences.getBoolean(key, true)) {
                    prefStore.putString("BubbleChatHeadKey", "true");
                    // Disabling the chat head also disables MessageOpenKey at once, matching what
                    // syncCheckBoxes sets on start.
                    getPreferenceManager().findPreference("MessageOpenKey").setEnabled(true);
                } else {
                    prefStore.putString("BubbleChatHeadKey", "false");
                    getPreferenceManager().findPreference("MessageOpenKey").setEnabled(false);
                }
                break;
            case "DisablePicturesKey":
                if (sharedPreferences.getBoolean(key, true)) {
                    prefStore.putString("DisablePicturesKey", "true");
                } else {
                    prefStore.putString("DisablePicturesKey", "false");
                }
                break;
            case "BlockFacebookAds":
                if (sharedPreferences.getBoolean(key, true)) {
                    prefStore.putString("BlockFacebookAds", "true");
                } else {
                    prefStore.putString("BlockFacebookAds", "false");
                }
                break;
            case "SelectAbleTextKey":
                if (sharedPreferences.getBoolean(key, true)) {
                    prefStore.putString("SelectAbleTextKey", "true");
                } else {
                    prefStore.putString("SelectAbleTextKey", "false");
                }
                break;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
