/*
 * Presents security and account options, keeping three CheckBoxPreference rows in step with
 * "true"/"false" strings in a PreferenceStore. onCreate caches the checkboxes and, below Android
 * M, removes the fingerprint row. Each onResume re-syncs the rows from the store before
 * registering the change listener: the change-PIN row follows the PIN switch, fingerprint is
 * locked when no PIN is set, and the log-out row is labelled with the current client. Toggles then
 * go through onSharedPreferenceChanged. The PIN switch opens PinSetUpActivity or clears the saved
 * passcode, the fingerprint switch acts on FingerprintHelper's status code, and the data switch
 * stores AllowCollecting and calls g_2. Action rows hand off to UiHelper or the PIN setup screen.
 */
package com.DaldaNex.V.X.your_Facebook.Utility.AppSettings.Settings.ActivitySettings;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatDelegate;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.DaldaNex.V.X.your_Facebook.Extras.PinLockLibrary.PinSetUpActivity;
import com.DaldaNex.V.X.your_Facebook.R;
import com.DaldaNex.V.X.your_Facebook.Utility.AppSettings.Settings.PreferenceWidgets.PreferenceIconLoader;
import com.DaldaNex.V.X.your_Facebook.Utility.Tools.MultiAcc.AccountDatabase;
import com.DaldaNex.V.X.your_Facebook.Utility.Helpers.ActivityLauncher;
import com.DaldaNex.V.X.your_Facebook.Utility.Helpers.UiHelper;
import com.DaldaNex.V.X.your_Facebook.Utility.Helpers.PreferenceStore;
import com.dev21.fingerprintassistant.FingerprintHelper;
import com.opensignal.datacollection.exceptions.SdkNotInitialisedException;
import com.opensignal.datacollection.g_2;

public class SecuritySettings extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener{
    //--------------------------------------------------------------------------------
    //Security Settings class
    //This class has the security settings activity that has all security settings
    //--------------------------------------------------------------------------------
    private AccountDatabase dbHelper;
    private PreferenceStore prefStore;
    /**
     * Created only on Android M and later; every use in this file sits behind the same SDK check,
     * so it is null on older versions.
     */
    private FingerprintHelper fingerprintHelper;
    private UiHelper sessionManager;
    private PreferenceIconLoader themeHelper;
    /**
     * Created lazily by getCompatDelegate and only used to reach a support action bar.
     */
    private AppCompatDelegate compatDelegate;
    /**
     * Looked up once in onCreate. Below M, fingerprintPref is still held here even though it has
     * been removed from the screen.
     */
    private CheckBoxPreference securityPref,fingerprintPref,dataConnectionPref;
    private String[] securityKeys = new String[]{"SecurityKey","FingerprintSecurityKey","DataConnectionKey"};
    @Override
    public void onBackPressed() {
        System.gc();
        finish();
        // The back key and the action-bar home item both finish with the same leftward push
        // animation.
        overridePendingTransition(R.anim.push_in_left_animation,R.anim.push_out_left_animation);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            System.gc();
            finish();
            overridePendingTransition(R.anim.push_in_left_animation,R.anim.push_out_left_animation);

        }
        // False is returned even after handling home, leaving normal menu processing to continue.
        return false;
    }
    private AppCompatDelegate getCompatDelegate(){
        // The delegate is created with no callback on first use, and later calls return the same
        // instance.
        if(compatDelegate == null){
            compatDelegate = AppCompatDelegate.create(this,null);
        }
        return compatDelegate;
    }
    @SuppressLint("CommitPrefEdits")
    @Override
    public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
            // Preferences must be inflated before the lookups below, which cast the three keys to
            // CheckBoxPreference.
            addPreferencesFromResource(R.xml.security_settings);
            prefStore = new PreferenceStore(this);
            dbHelper = new AccountDatabase(SecuritySettings.this, "MiniDB.sqlite", null, 1);
            sessionManager = new UiHelper(SecuritySettings.this);
            themeHelper = new PreferenceIconLoader(this,getListView(),getCompatDelegate().getSupportActionBar());
            themeHelper.load();
            securityPref = (CheckBoxPreference) findPreference("SecurityKey");
            fingerprintPref = (CheckBoxPreference) findPreference("FingerprintSecurityKey");
            dataConnectionPref = (CheckBoxPreference) findPreference("DataConnectionKey");
            // On older versions the fingerprint row is removed from the MainSecurityKey category,
            // so it never shows, and fingerprintHelper is never created.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                fingerprintHelper = new FingerprintHelper(this,"MiniFingerPrint");
            }else{
                ((PreferenceCategory) findPreference("MainSecurityKey")).removePreference(fingerprintPref);
            }
    }
    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,Preference preference) {
        switch (preference.getKey()){
            case "ChangeSecurityKey":
                // The isRunning check stops repeated taps from opening a second PIN setup screen.
                // This launch and the one in the listener differ only in the "Change Pin" and
                // "Create Pin" strings.
                if(!sessionManager.isRunning(PinSetUpActivity.class)){
                    new ActivityLauncher(SecuritySettings.this).launch(PinSetUpActivity.class,"Change Pin","",R.anim.push_in_right_animation,R.anim.push_out_right_animation);
                }
                break;
            // Both log-out rows and the restore row hand off entirely to UiHelper.
            case "LogOutOneKey":
                sessionManager.logout();
                break;
            case "LogOutAllKey":
                sessionManager.logOutAllUsers();
                break;
            case "RestoreAppKey":
                sessionManager.restoreApp();
                break;
        }

        return super.onPreferenceTreeClick(preferenceScreen,preference);
    }
    /*
       * Initializes checkBoxes value using shared pref
       * */
    private void syncSecurityPreferences(){
        // The stored strings decide, not the checkbox state: anything other than "true" counts as
        // off and locks the change-PIN row.
        if (prefStore.getString("SecurityKey").equals("true")) {
            securityPref.setChecked(true);
            getPreferenceManager().findPreference("ChangeSecurityKey").setEnabled(true);
        } else{
            securityPref.setChecked(false);
            getPreferenceManager().findPreference("ChangeSecurityKey").setEnabled(false);
        }
        // The data checkbox follows AllowCollecting, the store key the listener writes, rather
        // than a key named after the checkbox.
        if (prefStore.getString("AllowCollecting").equals("true")) {
            dataConnectionPref.setChecked(true);
        }else{
            dataConnectionPref.setChecked(false);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (prefStore.getString("SecurityKey").equals("true")) {
                // If the fingerprint row was disabled while the PIN is on, it is only re-enabled
                // here, and its checked state is left as it was until a later sync.
                if(fingerprintPref.isEnabled()){
                    //Fingerprint is enabled
                    if (prefStore.getString("FingerprintSecurityKey").equals("true")) {
                        //Fingerprint security activated
                        fingerprintPref.setChecked(true);
                    }else{
                        //Fingerprint security not activated
                        fingerprintPref.setChecked(false);
                    }
                }else{
                    fingerprintPref.setEnabled(true);
                }
            } else{
                //Security is not activated so i will lock the FingerPrint
                fingerprintPref.setEnabled(false);
                //Its also important that i dont activate it even if it was activated
                if(fingerprintPref.isChecked()) {
                    // Fingerprint is unchecked and cleared in the store as well, so it cannot stay
                    // active without a PIN.
                    fingerprintPref.setChecked(false);
                    prefStore.putString("FingerprintSecurityKey","false");
                }
            }
        }
        // An empty C_User means no current user, and both log-out rows are disabled. Otherwise the
        // ClientName is added to the log-out title.
        if(!prefStore.getString("C_User").equals("")){
            //there is a current user
            getPreferenceManager().findPreference("LogOutOneKey").setTitle(getString(R.string.LogOutOneKey_Title) + " " + prefStore.getString("ClientName"));
        }else{
            //There is No cUser to log out
            getPreferenceManager().findPreference("LogOutOneKey").setEnabled(false);
            getPreferenceManager().findPreference("LogOutAllKey").setEnabled(false);
        }
    }
    @Override
    protected void onResume(){
        super.onResume();
        // The sync runs before registering because its setChecked calls persist values. Registered
        // first, those writes would reach onSharedPreferenceChanged and could, for example, open
        // PIN setup.
        syncSecurityPreferences();
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }
    @Override
    protected void onPause(){
        super.onPause();
        // Registered again on the next resume, after the sync
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }
    @Override
    public void onDestroy(){
        super.onDestroy();
    }
    @Override
    public void onStop(){
        super.onStop();
    }
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,String key) {
        switch (key){
            case "DataConnectionKey":
                // The default true applies only when the key is absent.
                if (sharedPreferences.getBoolean(key, true)) {
                    prefStore.putString("AllowCollecting", "true");
                    // A SdkNotInitialisedException is only printed, so AllowCollecting is already
                    // stored even when the g_2 call fails.
                    try {
                        g_2.a(SecuritySettings.this);
                    } catch (SdkNotInitialisedException e) {
                        e.printStackTrace();
                    }
                } else {
                    prefStore.putString("AllowCollecting","false");
                    try {
                        g_2.b(SecuritySettings.this);
                    } catch (SdkNotInitialisedException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case "SecurityKey":
                // Turning the switch on only opens PIN setup and does not write SecurityKey here,
                // so the next onResume sync shows whatever SecurityKey holds after that screen.
                if (sharedPreferences.getBoolean(key, true)) {
                    if(!sessionManager.isRunning(PinSetUpActivity.class)){
                        new ActivityLauncher(SecuritySettings.this).launch(PinSetUpActivity.class,"Create Pin","",R.anim.push_in_right_animation,R.anim.push_out_right_animation);
                    }
                } else {
                    //Security is deactivated so there should be no pass and no fingerprint activation
                    getPreferenceManager().findPreference("ChangeSecurityKey").setEnabled(false);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        //fingerprint should not be enabled
                        fingerprintPref.setEnabled(false);
                        //Plus it should not be activated
                        if (fingerprintPref.isChecked()) {
                            fingerprintPref.setChecked(false);
                            prefStore.putString("FingerprintSecurityKey","false");
                        }
                    }
                    // Turning it off stores "false" and empties PassCodeSave, so the next sync
                    // keeps the change-PIN and fingerprint rows locked.
                    prefStore.putString("SecurityKey", "false");
                    prefStore.putString("PassCodeSave", "");
                }
                break;
            case "FingerprintSecurityKey":
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Each status code from FingerprintHelper pairs with its own message. Codes
                    // 100 and 400 uncheck the row, disable it and set its summary. Codes 200, 300,
                    // 500 and 700 show a snackbar and uncheck it. Only 600 stores the toggle's
                    // value, and any other code changes nothing.
                    switch (fingerprintHelper.checkAndEnableFingerPrintService()) {
                        case 100:
                            //Fingerprint security is switched off and locked
                            if (fingerprintPref.isChecked()) {
                                fingerprintPref.setChecked(false);
                                prefStore.putString("FingerprintSecurityKey","false");
                            }
                            fingerprintPref.setEnabled(false);
                            fingerprintPref.setSummary(getString(R.string.PinLock_fingerprint_snack_bar_no_support_fingerprint_string));
                            break;
                        case 200:
                            showSnackbar(getString(R.string.PinLock_fingerprint_snack_bar_give_access_fingerprint_string),1500);
                            if (fingerprintPref.isChecked()) {
                                fingerprintPref.setChecked(false);
                                prefStore.putString("FingerprintSecurityKey","false");
                            }
                            break;
                        case 300:
                            showSnackbar(getString(R.string.PinLock_fingerprint_snack_bar_no_fingerprint_enrolled_string),1500);
                            if (fingerprintPref.isChecked()) {
                                fingerprintPref.setChecked(false);
                                prefStore.putString("FingerprintSecurityKey","false");
                            }
                            break;
                        case 400:
                            //Fingerprint security is switched off and locked
                            if (fingerprintPref.isChecked()) {
                                fingerprintPref.setChecked(false);
                                prefStore.putString("FingerprintSecurityKey","false");
                            }
                            fingerprintPref.setEnabled(false);
                            fingerprintPref.setSummary(getString(R.string.PinLock_fingerprint_snack_bar_no_OS_string));
                            break;
                        case 500:
                            showSnackbar(getString(R.string.PinLock_fingerprint_snack_bar_fingerprint_failed_to_init_string),1500);
                            if (fingerprintPref.isChecked()) {
                                fingerprintPref.setChecked(false);
                                prefStore.putString("FingerprintSecurityKey","false");
                            }
                            break;
                        case 600:
                            // The toggle's new boolean is saved as a string and confirmed with a
                            // snackbar.
                            if (sharedPreferences.getBoolean(key, true)) {
                                prefStore.putString("FingerprintSecurityKey", "true");
                                showSnackbar(getString(R.string.PinLock_fingerprint_snack_bar_success_string),1500);
                            } else {
                                prefStore.putString("FingerprintSecurityKey","false");
                                showSnackbar(getString(R.string.PinLock_fingerprint_snack_bar_deactivated_string),1500);
                            }
                            break;
                        case 700:
                            showSnackbar(getString(R.string.PinLock_fingerprint_snack_bar_no_lock_screen_string),1500);
                            if (fingerprintPref.isChecked()) {
                                fingerprintPref.setChecked(false);
                                prefStore.putString("FingerprintSecurityKey","false");
                            }
                            break;
                    }
                }
                break;
        }
    }

    private void showSnackbar(String message,int time){
        // Every caller passes 1500, which Snackbar takes as a custom duration in milliseconds.
        Snackbar snackbar = Snackbar.make(getListView(), message, time);
        View view = snackbar.getView();
        // MainColorKey and TextColorKey must hold strings that Color.parseColor accepts, otherwise
        // it throws IllegalArgumentException before the snackbar shows.
        view.setBackgroundColor(Color.parseColor(prefStore.getString("MainColorKey")));
        TextView textView = view.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.parseColor(prefStore.getString("TextColorKey")));
        snackbar.show();
    }

}
