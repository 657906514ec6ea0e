/*
 * Presents the notification and message settings, keeping each CheckBoxPreference's boolean in
 * step with a PreferenceStore that holds "true"/"false" strings, ringtone URI strings and list
 * choices. onCreate records the two master switches and then syncs every checkbox and sound
 * summary from the store. While the screen is resumed, a shared-preference listener writes
 * checkbox toggles back as strings and enables or disables the rows that depend on them. Sound
 * rows open the system ringtone picker, whose result onActivityResult saves, and list rows open
 * ListDialogClass. On stop, the master switches are compared with the recorded values to decide
 * whether MiniService is stopped and started again.
 */
package com.DaldaNex.V.X.your_Facebook.Utility.AppSettings.Settings.ActivitySettings;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.support.v7.app.AppCompatDelegate;
import android.view.MenuItem;

import com.DaldaNex.V.X.your_Facebook.Extras.Notification.MiniService;
import com.DaldaNex.V.X.your_Facebook.R;
import com.DaldaNex.V.X.your_Facebook.Utility.AppSettings.Settings.PreferenceWidgets.PreferenceIconLoader;
import com.DaldaNex.V.X.your_Facebook.Utility.Tools.MiniDialogClass.ListDialogClass;
import com.DaldaNex.V.X.your_Facebook.Utility.Helpers.ActivityLauncher;
import com.DaldaNex.V.X.your_Facebook.Utility.Helpers.UiHelper;
import com.DaldaNex.V.X.your_Facebook.Utility.Helpers.PreferenceStore;

public class NotificationSettings extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener{
    //--------------------------------------------------------------------------------
    //Notification Settings class
    //This class has the notification settings activity that has all notification settings
    //--------------------------------------------------------------------------------
    private PreferenceStore prefStore;
    /**
     * Used here only for the isServiceRunning checks in restartNotificationService.
     */
    private UiHelper sessionManager;
    /**
     * Built in onCreate from the list view and the delegate's action bar, after the preferences
     * are inflated, and loaded once.
     */
    private PreferenceIconLoader themeHelper;
    /**
     * Created lazily by getCompatDelegate and only used to reach a support action bar.
     */
    private AppCompatDelegate compatDelegate;
    /**
     * Values of NotificationKey and MessagesKey as read in onCreate; restartNotificationService
     * compares against them to detect a change to either master switch.
     */
    private String lastNotificationState = "",lastMessagesState = "";
    /**
     * These codes tell the two ringtone picker results apart in onActivityResult. Its two checks
     * are separate ifs, so equal codes would save one pick under both keys.
     */
    private int soundRequestCode = 111,messagesRequestCode = 222;
    /**
     * The six checkbox keys synced in initCheckBoxes. Each must name a CheckBoxPreference in
     * notification_settings, otherwise the lookup or the cast fails. The same strings serve as the
     * PreferenceStore keys and as the listener's cases.
     */
    private String[] checkBoxKeys = new String[]{"NotificationKey","NotificationVibrationKey","NotificationLedKey","MessagesKey","MessagesVibrationKey","MessagesLedKey"};
    @Override
    public void onBackPressed() {
        System.gc();
        // The back key and the action-bar home item both finish with the same leftward push
        // animation, so the two exits look alike.
        finish();
        overridePendingTransition(R.anim.push_in_left_animation,R.anim.push_out_left_animation);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == android.R.id.home){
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
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        // Preferences must be inflated before the icon loader takes the list view and before any
        // findPreference call in initCheckBoxes.
        addPreferencesFromResource(R.xml.notification_settings);
        prefStore = new PreferenceStore(this);
        sessionManager = new UiHelper(NotificationSettings.this);
        themeHelper = new PreferenceIconLoader(this,getListView(),getCompatDelegate().getSupportActionBar());
        themeHelper.load();
        // The master switches are recorded before initCheckBoxes or any listener can write to the
        // store, so the stop-time comparison starts from the values the screen opened with.
        snapshotNotificationState();
        initCheckBoxes();
    }
    @Override
    protected void onActivityResult(int requestCode,int resultCode,Intent data){
        if(requestCode == soundRequestCode){
            // A cancelled picker gives a result other than RESULT_OK, and choosing silence gives a
            // null picked URI; in both cases the stored sound and its summary stay unchanged.
            if (resultCode == RESULT_OK) {
                Uri pickedUri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
                if (pickedUri != null) {
                    prefStore.putString("NotificationSoundKey",pickedUri.toString());
                    updateSoundSummary("NotificationSoundKey");
                }
            }
        }
        if(requestCode == messagesRequestCode){
            if (resultCode == RESULT_OK) {
                Uri pickedUri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
                if (pickedUri != null) {
                    prefStore.putString("MessagesSoundKey",pickedUri.toString());
                    updateSoundSummary("MessagesSoundKey");
                }

            }
        }
    }
    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,Preference preference) {
        // Checkbox keys have no case here and go straight to super, which toggles them and, while
        // resumed, reaches onSharedPreferenceChanged. List rows pass their own key to
        // ListDialogClass, and the chosen value appears as the row's summary on the next onResume.
        switch (preference.getKey()){
            case "NotificationCheckKey":
                new ActivityLauncher(NotificationSettings.this).launch(ListDialogClass.class,"NormalListItem","NotificationCheckKey",0,0);
                break;
            case "NotificationColorLed":
                new ActivityLauncher(NotificationSettings.this).launch(ListDialogClass.class,"NormalListItem","NotificationColorLed",0,0);
                break;
            case "NotificationSoundKey":
                // The request code decides which store key onActivityResult writes the picked URI
                // to.
                launchRingtonePicker(soundRequestCode,"Select Notification Tone","NotificationSoundKey");
                break;

            case "MessagesColorLed":
                new ActivityLauncher(NotificationSettings.this).launch(ListDialogClass.class,"NormalListItem","MessagesColorLed",0,0);
                break;
            case "MessagesSoundKey":
                launchRingtonePicker(messagesRequestCode,"Select Message Tone","MessagesSoundKey");
                break;
        }

        return super.onPreferenceTreeClick(preferenceScreen,preference);
    }

    /*
        * Initializes checkBoxes value using shared pref
        * */
    private void initCheckBoxes(){
        // Each listed key is handed to syncCheckBox along with its checkbox; a key outside the six
        // cases is skipped.
        for(int i = 0;i < checkBoxKeys.length;i++) {
            CheckBoxPreference cbx = (CheckBoxPreference) findPreference(checkBoxKeys[i]);
            switch (cbx.getKey()) {
                case "NotificationKey":
                    syncCheckBox("NotificationKey",cbx);
                    break;
                case "NotificationVibrationKey":
                    syncCheckBox("NotificationVibrationKey",cbx);
                    break;
                case "NotificationLedKey":
                    syncCheckBox("NotificationLedKey",cbx);
                    break;
                case "MessagesKey":
                    syncCheckBox("MessagesKey",cbx);
                    break;
                case "MessagesVibrationKey":
                    syncCheckBox("MessagesVibrationKey",cbx);
                    break;
                case "MessagesLedKey":
                    syncCheckBox("MessagesLedKey",cbx);
                    break;
            }
        }
        // Sound summaries are refreshed after the checkboxes, showing the stored ringtone's title
        // or the default summary.
        updateSoundSummary("NotificationSoundKey");
        updateSoundSummary("MessagesSoundKey");
    }
    @Override
    protected void onResume(){
        super.onResume();
        // The listener is only active between onResume and onPause. setChecked calls made by
        // syncCheckBox in onCreate therefore persist without triggering applyPreferenceChange.
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
        // These summaries are re-read on every resume so that a value picked in ListDialogClass
        // shows on return.
        getPreferenceManager().findPreference("NotificationCheckKey").setSummary(prefStore.getString("NotificationCheckKey"));
        getPreferenceManager().findPreference("NotificationColorLed").setSummary(prefStore.getString("NotificationColorLed"));
        getPreferenceManager().findPreference("MessagesColorLed").setSummary(prefStore.getString("MessagesColorLed"));
    }
    @Override
    protected void onPause(){
        super.onPause();
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }
    @Override
    public void onDestroy(){
        super.onDestroy();
    }
    @Override
    public void onStop(){
        super.onStop();
        // Every stop checks the master switches, so a change made on this screen takes effect on
        // MiniService once the activity is no longer visible.
        restartNotificationService();
    }
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,String key) {
        // Each case passes the key twice: the first copy reads the framework boolean, the second
        // names the store entry and the row whose summary changes. Other keys are ignored.
        switch (key) {
            case "NotificationKey":
                applyPreferenceChange(sharedPreferences,key,"NotificationKey");
                break;
            case "NotificationVibrationKey":
                applyPreferenceChange(sharedPreferences,key,"NotificationVibrationKey");
                break;
            case "NotificationLedKey":
                applyPreferenceChange(sharedPreferences,key,"NotificationLedKey");
                break;
            case "MessagesKey":
                applyPreferenceChange(sharedPreferences,key,"MessagesKey");
                break;
            case "MessagesVibrationKey":
                applyPreferenceChange(sharedPreferences,key,"MessagesVibrationKey");
                break;
            case "MessagesLedKey":
                applyPreferenceChange(sharedPreferences,key,"MessagesLedKey");
                break;
        }
    }
    /*
       * Responsible for restarting notification service
       * if needed
       * */
    private void restartNotificationService(){
        // Nothing happens unless a master switch differs from its recorded value. Example:
        // NotificationKey was "true" and is now "false"; a running MiniService is stopped and is
        // started again only if MessagesKey is still "true".
        if(!lastNotificationState.equals(prefStore.getString("NotificationKey")) || !lastMessagesState.equals(prefStore.getString("MessagesKey"))) {
            if(sessionManager.isServiceRunning(MiniService.class)){
                Intent intent = new Intent(getApplicationContext(), MiniService.class);
                stopService(intent);
            }
            if(prefStore.getString("NotificationKey").equals("true") || prefStore.getString("MessagesKey").equals("true")){
                // The start is posted 100 ms later on this thread's looper and checks
                // isServiceRunning again, so MiniService is only started if no instance is
                // reported at that point.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        if(!sessionManager.isServiceRunning(MiniService.class)){
                            startService(new Intent(getBaseContext(), MiniService.class));
                        }
                    }
                }, 100);

            }
        }
    }
    /*
    * Takes a snapshot of current
    * notification preference state
    * */
    private void snapshotNotificationState(){
        lastNotificationState = prefStore.getString("NotificationKey");
        lastMessagesState = prefStore.getString("MessagesKey");
    }

    /*
    * Applies changes when the sharedPrefs changes
    * */
    private void applyPreferenceChange(SharedPreferences sharedPreferences,String key,String keyStringName){
        // The default true applies only when the key is absent. The framework boolean is saved as
        // the string "true" or "false", which is the form syncCheckBox and
        // restartNotificationService read.
        if (sharedPreferences.getBoolean(key,true)) {
            prefStore.putString(keyStringName,"true");
            getPreferenceManager().findPreference(keyStringName).setSummary(R.string.PreferenceOn);
            // Only the two master switches gate other rows: each enables or disables its own
            // vibration, LED, LED colour and sound rows.
            if(keyStringName.equals("NotificationKey")){
                setPreferencesEnabled(new String[]{"NotificationVibrationKey","NotificationLedKey","NotificationColorLed","NotificationSoundKey"},true);
            }
            if(keyStringName.equals("MessagesKey")){
                setPreferencesEnabled(new String[]{"MessagesVibrationKey","MessagesLedKey","MessagesColorLed","MessagesSoundKey"},true);
            }
        } else {
            prefStore.putString(keyStringName,"false");
            getPreferenceManager().findPreference(keyStringName).setSummary(R.string.PreferenceOff);
            if(keyStringName.equals("NotificationKey")){
                setPreferencesEnabled(new String[]{"NotificationVibrationKey","NotificationLedKey","NotificationColorLed","NotificationSoundKey"},false);
            }
            if(keyStringName.equals("MessagesKey")){
                setPreferencesEnabled(new String[]{"MessagesVibrationKey","MessagesLedKey","MessagesColorLed","MessagesSoundKey"},false);
            }
        }
    }
    /*
        * Syncs select key check box with its
        * preferences value
        * */
    private void syncCheckBox(String key,CheckBoxPreference cbx){
        // Any stored string other than "true" counts as off, for example an empty one.
        if (prefStore.getString(key).equals("true")) {
            // setChecked also persists the boolean in the preference framework, keeping it in line
            // with the store string.
            cbx.setChecked(true);
            cbx.setSummary(R.string.PreferenceOn);
            if(key.equals("NotificationKey")){
                setPreferencesEnabled(new String[]{"NotificationVibrationKey","NotificationLedKey","NotificationColorLed","NotificationSoundKey"},true);
            }
            if(key.equals("MessagesKey")){
                setPreferencesEnabled(new String[]{"MessagesVibrationKey","MessagesLedKey","MessagesColorLed","MessagesSoundKey"},true);
            }
        }
        else {
            cbx.setChecked(false);
            cbx.setSummary(R.string.PreferenceOff);
            if(key.equals("NotificationKey")){
                setPreferencesEnabled(new String[]{"NotificationVibrationKey","NotificationLedKey","NotificationColorLed","NotificationSoundKey"},false);
            }
            if(key.equals("MessagesKey")){
                setPreferencesEnabled(new String[]{"MessagesVibrationKey","MessagesLedKey","MessagesColorLed","MessagesSoundKey"},false);
            }
        }
    }
    /*
        * Launches the sound picker with a
        * slide-in transition
        * */
    private void launchRingtonePicker(int requestCode,String title,String key){
        Intent ringtoneIntent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
        // The picker lists notification sounds only, uses the caller's title and preselects the
        // URI currently stored under the given key.
        ringtoneIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE,RingtoneManager.TYPE_NOTIFICATION);
        ringtoneIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE,title);
        ringtoneIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI,Uri.parse(prefStore.getString(key)));
        startActivityForResult(ringtoneIntent,requestCode);
        // The slide-in animation replaces the default transition into the picker.
        overridePendingTransition(R.anim.slide_in_normal, R.anim.stay);
    }
    /*
        * Updates the sound summary
        * */
    private void updateSoundSummary(String key) {
        try {
            // The title of the ringtone at the stored URI becomes the summary. Any exception along
            // the way, including a null from getRingtone for a URI it cannot resolve, falls back
            // to the default sound summary.
            getPreferenceManager().findPreference(key).setSummary(RingtoneManager.getRingtone(getApplicationContext(),Uri.parse(prefStore.getString(key))).getTitle(this));
        } catch (Exception e) {
            getPreferenceManager().findPreference(key).setSummary(R.string.Sound_Summary);
        }
    }
    /*
        * Sets all passed preferences to enabled/disabled
        * */
    private void setPreferencesEnabled(String[] keys,boolean enable){
        for(int i = 0;i < keys.length;i++){
            // Every key must name an existing preference on this screen; findPreference returns
            // null for an unknown key, and setEnabled then throws.
            getPreferenceManager().findPreference(keys[i]).setEnabled(enable);
        }
    }
}
