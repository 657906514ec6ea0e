/*
 * Opens Ultimate_Settings and clicks preference rows through its real ListView, then checks what
 * each click did: posted or cancelled notifications, enabled flags, values in several named
 * SharedPreferences files, started or stopped services and activities, and dialogs. click() finds
 * the preference's row by identity in the list adapter, performs the item click and idles the main
 * looper so queued work finishes before the assertions. Several switches are clicked twice to show
 * the second click undoing the first. Settings that open a dialog are finished by taking
 * ShadowDialog.getLatestDialog() and clicking its list items or buttons.
 */
package com.DaldaNex.V.X.your_Facebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.Preference;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import com.DaldaNex.V.X.your_Facebook.Extras.PinLockLibrary.PinSetUpActivity;
import java.util.concurrent.TimeUnit;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The old settings screen: each preference's click has its effect. */
@RunWith(RobolectricTestRunner.class)
public class UltimateSettingsTest {

    /**
     * The main screen is named as a string and compared with the component class names of started
     * intents.
     */
    private static final String MAIN_SCREEN = "com.DaldaNex.V.X.your_Facebook.MainCore.MainPackage.Activities.MainActivity";
    private final Application app = RuntimeEnvironment.getApplication();
    private Ultimate_Settings settings;

    @Before
    public void setUp() {
        settings = Robolectric.buildActivity(Ultimate_Settings.class).setup().get();
        // Idling once runs work posted during setup before any test clicks.
        ShadowLooper.idleMainLooper();
    }

    private SharedPreferences prefs(String name) {
        return app.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /** Clicks the preference's row in the screen's list, as a person does. */
    private Preference click(String key) {
        Preference preference = settings.findPreference(key);
        ListView list = settings.getListView();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Rows are matched by identity with the Preference object; if no row matches, the
            // AssertionError names the key.
            if (adapter.getItem(i) == preference) {
                shadowOf(list).performItemClick(i);
                ShadowLooper.idleMainLooper();
                return preference;
            }
        }
        throw new AssertionError("no row for " + key);
    }

    private Intent nextStarted() {
        return shadowOf(settings).getNextStartedActivity();
    }

    @Test
    public void boostAndBatteryModesPostTheirNoticeAndExcludeEachOther() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The first click posts notification 1 and disables powerKey; the second cancels it and
        // enables powerKey again.
        click("boostKey");
        assertNotNull(shadowOf(manager).getNotification(1));
        assertFalse(settings.findPreference("powerKey").isEnabled());
        click("boostKey");
        assertNull(shadowOf(manager).getNotification(1));
        assertTrue(settings.findPreference("powerKey").isEnabled());

        // Battery mode posts notification 2 and disables boostKey in turn.
        click("powerKey");
        assertNotNull(shadowOf(manager).getNotification(2));
        assertFalse(settings.findPreference("boostKey").isEnabled());
    }

    @Test
    public void notificationSwitchStopsAndStartsTheService() {
        // The getInt defaults are the opposite of the expected values, so a key that was never
        // written fails; the first click stores 1 and stops MiniService, the second stores 0 and
        // starts it.
        click("notKey");
        assertEquals(1, prefs("PinKontrolla").getInt("not_k", 0));
        assertEquals(MiniService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        click("notKey");
        assertEquals(0, prefs("PinKontrolla").getInt("not_k", 1));
        assertEquals(MiniService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void chatHeadSwitchStoresItsState() {
        // One click stores 1 under f_kontorlla and switches the title to the disabled text.
        Preference chatHeads = click("floatyKey");
        assertEquals(1, prefs("PinKontrolla").getInt("f_kontorlla", 0));
        assertEquals(app.getString(R.string.chat_head_disabled), chatHeads.getTitle().toString());
    }

    @Test
    public void pinOnOpensThePinSetUpAndChangeOpensItToChange() {
        // Changing the PIN stays disabled until a PIN is turned on.
        assertFalse(settings.findPreference("changeKey").isEnabled());
        click("enableKey");
        Intent create = nextStarted();
        assertEquals(PinSetUpActivity.class.getName(), create.getComponent().getClassName());
        assertTrue(create.hasExtra("Create Pin"));
        assertTrue(settings.findPreference("changeKey").isEnabled());

        click("changeKey");
        Intent change = nextStarted();
        assertEquals(PinSetUpActivity.class.getName(), change.getComponent().getClassName());
        assertTrue(change.hasExtra("Change Pin"));

        // The PIN is written straight into pini_rujt because the set-up screen does not run here;
        // with it stored, enableKey removes it and disables changeKey.
        prefs("pini_rujt").edit().putString("ruje_pinin", "1234").commit();
        click("enableKey");
        assertNull(prefs("pini_rujt").getString("ruje_pinin", null));
        assertFalse(settings.findPreference("changeKey").isEnabled());
    }

    @Test
    public void syncFrequencyStoresTheChosenInterval() {
        click("syncKey");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Row 3 stores 3600000 ms, one hour, as sync_time and the row index 3 as sync_maj_men,
        // then closes the dialog.
        shadowOf(dialog.getListView()).performItemClick(3);
        assertEquals(3600000, prefs("PinKontrolla").getInt("sync_time", 0));
        assertEquals(3, prefs("PinKontrolla").getInt("sync_maj_men", 0));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void themeColoursAreStoredAndTheMainScreenRestarts() {
        click("themeKey");
        Dialog themes = ShadowDialog.getLatestDialog();
        // Clicking color_chosser_3 stores 2; the restart intent must carry exactly CLEAR_TASK plus
        // NEW_TASK, and the settings screen finishes.
        themes.findViewById(R.id.color_chosser_3).performClick();
        assertEquals(2, prefs("maj_men_ngjyrat").getInt("maj_men_dialog_numri", 0));
        Intent restart = nextStarted();
        assertEquals(MAIN_SCREEN, restart.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK, restart.getFlags());
        assertTrue(settings.isFinishing());
    }

    @Test
    public void aCustomThemeColourIsPickedAndStored() {
        click("themeKey");
        // The custom chooser stores 9 and opens a second dialog, the colour picker, which becomes
        // the latest dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.costume_chooser).performClick();
        assertEquals(9, prefs("maj_men_ngjyrat").getInt("maj_men_dialog_numri", 0));
        Dialog picker = ShadowDialog.getLatestDialog();
        EditText colour = findEditText(picker.getWindow().getDecorView());
        colour.setText("#336699");
        // clickOk presses every Button in the picker, whichever one is the positive button.
        clickOk(picker.getWindow().getDecorView());
        assertEquals("#336699", prefs("ngjyrat").getString("ngjyra_costum", null));
    }

    /**
     * Returns the first EditText in depth-first order, or null if the tree has none.
     */
    private static EditText findEditText(View view) {
        if (view instanceof EditText) return (EditText) view;
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                EditText found = findEditText(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Clicks each Button in the tree in depth-first order, not only the first one.
     */
    private static void clickOk(View view) {
        if (view instanceof android.widget.Button) view.performClick();
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) clickOk(((android.view.ViewGroup) view).getChildAt(i));
        }
    }

    @Test
    public void logOutClearsTheCookiesAndRestartsTheMainScreen() {
        // A cookie and a start counter are set first, so their removal can be seen after the
        // confirmation.
        CookieManager.getInstance().setCookie("https://m.facebook.com", "c_user=42");
        prefs("prefrenc_per_start").edit().putInt("numri_per_start", 3).commit();
        click("logKey");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling 150 ms lets the delayed clear and restart run before the checks.
        ShadowLooper.idleMainLooper(150, TimeUnit.MILLISECONDS);
        assertFalse(CookieManager.getInstance().hasCookies());
        assertFalse(prefs("prefrenc_per_start").contains("numri_per_start"));
        assertEquals(MAIN_SCREEN, nextStarted().getComponent().getClassName());
    }

    @Test
    public void callerIdAndFeedbackOpenTheirScreens() {
        // callKey opens a third-party settings activity; emailKey and report_bug start wrapper
        // intents whose EXTRA_INTENT holds an ACTION_SEND intent.
        click("callKey");
        assertEquals("com.calldorado.android.ui.SettingsActivity", nextStarted().getComponent().getClassName());
        click("emailKey");
        Intent email = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertEquals("feedback@app.example", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        click("report_bug");
        Intent report = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(app.getString(R.string.feedback_title), report.getStringExtra(Intent.EXTRA_SUBJECT));
    }
}
