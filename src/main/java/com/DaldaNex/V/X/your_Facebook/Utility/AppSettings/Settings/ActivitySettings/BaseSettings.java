/*
 * Hosts the top-level settings list. onCreate loads the preferences from XML, creates the helpers
 * and a PreferenceIconLoader, and then sets an icon on each key in preferenceKeys.
 * onPreferenceTreeClick does not act at once: it posts a 300 ms delayed task on a main-looper
 * Handler. That task opens a sub-settings screen, a dialog activity, a feedback form, a link or an
 * invitation. initHelpers must run before any click, because the delayed tasks use the handler,
 * launcher and UiHelper it creates. Every activity result, including the invitation's request code
 * 99, is passed on to UiHelper.
 */
package com.DaldaNex.V.X.your_Facebook.Utility.AppSettings.Settings.ActivitySettings;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.view.MenuItem;

import com.DaldaNex.V.X.your_Facebook.ContactTeam.About;
import com.DaldaNex.V.X.your_Facebook.ContactTeam.FeedbackHelper;
import com.DaldaNex.V.X.your_Facebook.MainCore.MiniExternal.FacebookUrlHandler;
import com.DaldaNex.V.X.your_Facebook.R;
import com.DaldaNex.V.X.your_Facebook.Utility.AppSettings.Settings.PreferenceWidgets.PreferenceIconLoader;
import com.DaldaNex.V.X.your_Facebook.Utility.Tools.MiniDialogClass.MiniDialog;
import com.DaldaNex.V.X.your_Facebook.Utility.Helpers.ActivityLauncher;
import com.DaldaNex.V.X.your_Facebook.Utility.Helpers.PreferenceStore;
import com.DaldaNex.V.X.your_Facebook.Utility.Helpers.UiHelper;
import com.google.android.gms.appinvite.AppInviteInvitation;
import com.google.firebase.perf.metrics.Trace;

/**
 * Here we declare Static Settings Preferences
 */
public class BaseSettings extends PreferenceActivity {
    //Declaring helper class
    private PreferenceStore prefStore;
    private ActivityLauncher activityLauncher;
    private UiHelper uiHelper;
    private PreferenceIconLoader iconLoader;
    /**
     * Bound to the main looper in initHelpers, so the delayed click tasks run on the UI thread and
     * may touch views and start activities.
     */
    private Handler handler;
    /**
     * Created lazily by getDelegate and used here only to supply an action bar to
     * PreferenceIconLoader.
     */
    private android.support.v7.app.AppCompatDelegate appCompatDelegate;
    //Icon resources and preference keys
    int[] iconResIds = new int[]{
    };
    /**
     * Order matters: setPreferenceIcons passes each index i together with iconResIds, so the icon
     * for key i comes from position i. Each key must name a preference in R.xml.base_settings,
     * because the lookup result is used directly.
     */
    private String[] preferenceKeys = new String[]{
            "MoreNotificationsPreferenceKey",
            "PrivacyPreferenceKey",
            "StylePreferenceKey",
            "FacebookPreferenceKey",
            "WhatsNewPreferenceKey",
            "TranslatePreferenceKey",
            "InvitePreference",
            "RatePreferenceKey",
            "HelpPreferenceKey",
            "AskDeveloperPreferenceKey",
            "ReportBugPreferenceKey",
            "LikeFacebookPreferenceKey",
            "InstagramPreferenceKey",
            "VersionPreferenceKey",
            "PrivacyPolicyPreferenceKey",
            "AboutPreferenceKey"
    };
    /**
     * Leave Activity with Transition
     */
    private void exitActivity() {
        // This is the single exit path for both the back button and the toolbar home item: it
        // requests garbage collection, finishes, and slides the screen out to the left.
        System.gc();
        finish();
        overridePendingTransition(R.anim.push_in_left_animation, R.anim.push_out_left_animation);
    }

    @Override
    public void onBackPressed() {
        exitActivity();
    }

    private android.support.v7.app.AppCompatDelegate getDelegate() {
        // PreferenceActivity has no AppCompat support of its own, so a delegate with no callback
        // is created on the first call and cached; later calls return the same instance.
        if (appCompatDelegate == null) {
            appCompatDelegate = android.support.v7.app.AppCompatDelegate.create(this, null);
        }
        return appCompatDelegate;
    }

    @SuppressLint("CommitPrefEdits")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        //Starting trace for base settings
        Trace myTrace = com.google.firebase.perf.FirebasePerformance.startTrace("BaseSettings_onCreateTrace");
        super.onCreate(savedInstanceState);
        // Enabled before addPreferencesFromResource so that vector drawables referenced from
        // resources can be loaded while the preference XML inflates.
        android.support.v7.app.AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        //Adding xml resource
        addPreferencesFromResource(R.xml.base_settings);
        //Initializing all helper Classes
        initHelpers();
        // Built only after the preferences are added and the helpers exist. setPreferenceIcons
        // relies on this loader having been created and loaded first.
        iconLoader = new PreferenceIconLoader(this, getListView(), getDelegate().getSupportActionBar());
        iconLoader.load();
        //set icons to preferences
        setPreferenceIcons();
        //Stopping trace
        myTrace.stop();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the home item is consumed. Returning false for any other item tells the framework
        // it was not handled here.
        if (item.getItemId() == android.R.id.home) {
            exitActivity();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Initializing all helper Classes
     */
    private void initHelpers() {
        prefStore = new PreferenceStore(this);
        activityLauncher = new ActivityLauncher(this);
        uiHelper = new UiHelper(this);
        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Handles a click on a preference after a short delay, depending on its key
     *
     * @param preferenceScreen the screen that holds the preference
     * @param preference       the preference that was clicked
     * @return the result of super.onPreferenceTreeClick
     */
    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        // A preference with no key goes straight to the superclass. For a keyed one, the action
        // runs 300 ms later, but super is still called immediately, so the return value never
        // depends on what the task does.
        if (preference.getKey() != null) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // A key that matches no case does nothing when the task runs.
                    switch (preference.getKey()) {
                        case "MoreNotificationsPreferenceKey":
                            //Start Notification Setting Activity
                            activityLauncher.launch(NotificationSettings.class, null, null,
                                    R.anim.push_in_right_animation, R.anim.push_out_right_animation);
                            break;
                        case "PrivacyPreferenceKey":
                            //Start Security Settings Activity
                            activityLauncher.launch(SecuritySettings.class, null, null,
                                    R.anim.push_in_right_animation, R.anim.push_out_right_animation);
                            break;
                        case "StylePreferenceKey":
                            //Start Customization Settings Activity
                            activityLauncher.launch(CustomizationSettings.class, null, null,
                                    R.anim.push_in_right_animation, R.anim.push_out_right_animation);
                            break;
                        case "FacebookPreferenceKey":
                            //Start Facebook Special Setting Activity
                            activityLauncher.launch(FacebookExtraSettings.class, null, null,
                                    R.anim.push_in_right_animation, R.anim.push_out_right_animation);
                            break;
                        case "WhatsNewPreferenceKey":
                            //Start Mini dialog Activity as whatsNew Dialog
                            activityLauncher.launch(MiniDialog.class, "mChangeLogView", getString(R.string.change_log_html_string), 0, 0);
                            break;
                        case "TranslatePreferenceKey":
                            uiHelper.sendEmail("", "Translate Email");
                            break;
                        case "InvitePreference":
                            //Start invitation using App Invites
                            try {
                                // The invitation is built entirely from string resources. Its
                                // result returns with request code 99 to onActivityResult. If no
                                // activity can handle the intent, the app link is opened through
                                // UiHelper instead.
                                Intent intent = new AppInviteInvitation.IntentBuilder(getString(R.string.invitation_title))
                                        .setMessage(getString(R.string.invitation_message))
                                        .setDeepLink(Uri.parse(getString(R.string.AppLinkUrl)))
                                        .setCustomImage(Uri.parse(getString(R.string.invitation_custom_image)))
                                        .setCallToActionText(getString(R.string.invitation_cta))
                                        .build();
                                startActivityForResult(intent, 99);
                                overridePendingTransition(R.anim.push_in_right_animation, R.anim.push_out_left_animation);
                            } catch (ActivityNotFoundException anfe) {
                                //No activity can handle the invitation
                                uiHelper.openLink(getString(R.string.AppLinkUrl), "");
                            }
                            break;
                        case "RatePreferenceKey":
                            //Start Mini dialog Activity as Rate Dialog
                            activityLauncher.launch(MiniDialog.class, "RateView", getString(R.string.rta_dialog_message), 0, 0);
                            break;
                        case "HelpPreferenceKey":
                            //Open the help page in FacebookUrlHandler
                            activityLauncher.launch(FacebookUrlHandler.class, "BookMarkPage",
                                    "https://m.facebook.com/help", R.anim.push_in_up_animation, R.anim.push_out_up_animation);
                            break;
                        // The feedback and bug-report cases build the same FeedbackHelper dialog;
                        // they differ only in the mode string, "FeedBack" or "BugReport".
                        case "AskDeveloperPreferenceKey":
                            //Open feedback dialog
                            new FeedbackHelper.FeedbackBuilder(BaseSettings.this)
                                    .withText("")
                                    .useText()
                                    .withMode("FeedBack")
                                    .useMode()
                                    .show(BaseSettings.this);
                            break;
                        case "ReportBugPreferenceKey":
                            //Open bug report dialog
                            new FeedbackHelper.FeedbackBuilder(BaseSettings.this)
                                    .withText("")
                                    .useText()
                                    .withMode("BugReport")
                                    .useMode()
                                    .show(BaseSettings.this);
                            break;
                        case "LikeFacebookPreferenceKey":
                            //Open the Facebook page in FacebookUrlHandler
                            activityLauncher.launch(FacebookUrlHandler.class, "BookMarkPage",
                                    "https://m.facebook.com/sampledev", R.anim.push_in_up_animation, R.anim.push_out_up_animation);
                            break;
                        case "InstagramPreferenceKey":
                            uiHelper.openInstagram("sample_dev");
                            break;
                        case "VersionPreferenceKey":
                            uiHelper.showVersionInfo();
                            break;
                        case "PrivacyPolicyPreferenceKey":
                            uiHelper.openLink(getString(R.string.PrivacyPolicyLink), "");
                            break;
                        case "AboutPreferenceKey":
                            // About receives empty strings as its two extra arguments, whereas the
                            // sub-settings launches pass null.
                            activityLauncher.launch(About.class, "", "", R.anim.push_in_up_animation, R.anim.push_out_up_animation);
                            break;
                    }
                }
            }, 300);
        }
        return super.onPreferenceTreeClick(preferenceScreen, preference);
    }

    private void setPreferenceIcons() {
        // Runs once, from onCreate, after iconLoader.load(). For index i it looks up
        // preferenceKeys[i] and sets the icon that the loader returns for iconResIds and i.
        for (int i = 0; i < preferenceKeys.length; i++) {
            findPreference(preferenceKeys[i]).setIcon(iconLoader.getIcon(iconResIds, i));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result, whatever its request code, is passed to UiHelper.handleActivityResult;
        // this includes the invitation started with code 99.
        uiHelper.handleActivityResult(requestCode, resultCode, data);
    }
}
