/*
 * Walks SecuritySettings through its account and privacy rows. The PIN switch hands off to
 * PinSetUpActivity and unlocks the change row, and data collection follows a switch. A fingerprint
 * request with no sensor present turns itself off. The two log-out rows clear the stored user or
 * the accounts database, and restore writes first-start values back. Each test seeds a
 * PreferenceStore, may store its own values before opening the screen, and then checks stored
 * strings. Log-out and restore are both expected to start ActivityHandler.
 */
package com.DaldaNex.V.X.your_Facebook.Utility.AppSettings.Settings.ActivitySettings;

import static com.DaldaNex.V.X.your_Facebook.Utility.AppSettings.Settings.ActivitySettings.SettingsTestSupport.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import com.DaldaNex.V.X.your_Facebook.Extras.PinLockLibrary.PinSetUpActivity;
import com.DaldaNex.V.X.your_Facebook.R;
import com.DaldaNex.V.X.your_Facebook.Utility.Helpers.PreferenceStore;
import com.DaldaNex.V.X.your_Facebook.Utility.Tools.MultiAcc.AccountDatabase;
import com.opensignal.datacollection.g_2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SecuritySettingsTest {

    private Application app;
    private PreferenceStore store;

    @Before
    public void seed() {
        app = RuntimeEnvironment.getApplication();
        store = new PreferenceStore(app);
        store.initialize();
    }

    /** The intent BaseSettings sends for "PrivacyPreferenceKey". */
    private ActivityController<SecuritySettings> open() {
        return Robolectric.buildActivity(SecuritySettings.class, new Intent(app, SecuritySettings.class)).setup();
    }

    @Test
    public void pinOnOpensSetUpWhichStoresThePin() {
        ActivityController<SecuritySettings> controller = open();
        SecuritySettings screen = controller.get();
        // With no PIN stored, the change row starts disabled.
        assertFalse(screen.findPreference("ChangeSecurityKey").isEnabled());

        click(screen, "SecurityKey");
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(PinSetUpActivity.class.getName(), next.getComponent().getClassName());
        // The setup intent must carry a Create Pin extra; the change row later sends Change Pin
        // instead.
        assertTrue(next.hasExtra("Create Pin"));

        PinSetUpActivity pin = Robolectric.buildActivity(PinSetUpActivity.class, next).setup().get();
        // The same digits are typed and OK is pressed twice. After the second press, the setup
        // activity must be finishing and must have stored SecurityKey as true and the digits under
        // PassCodeSave.
        for (int i = 0; i < 2; i++) {
            ((EditText) pin.findViewById(R.id.PinLock_Input)).setText("4321");
            pin.findViewById(R.id.PinLock_Ok).performClick();
        }
        assertTrue(pin.isFinishing());
        assertEquals("true", store.getString("SecurityKey"));
        assertEquals("4321", store.getString("PassCodeSave"));

        // The screen is paused and resumed after the PIN was stored by the other activity, and the
        // change row must then be enabled.
        controller.pause().resume();
        assertTrue(screen.findPreference("ChangeSecurityKey").isEnabled());
        click(screen, "ChangeSecurityKey");
        assertTrue(shadowOf(screen).getNextStartedActivity().hasExtra("Change Pin"));

        // Clicking the switch while it is on turns security off, empties PassCodeSave and disables
        // the change row again.
        click(screen, "SecurityKey");
        assertEquals("false", store.getString("SecurityKey"));
        assertEquals("", store.getString("PassCodeSave"));
        assertFalse(screen.findPreference("ChangeSecurityKey").isEnabled());
    }

    @Test
    public void dataCollectionStoresAllowCollectingAndStartsTheSdk() {
        SecuritySettings screen = open().get();
        // The row's key is DataConnectionKey, but its value is stored under AllowCollecting.
        click(screen, "DataConnectionKey");
        assertEquals("true", store.getString("AllowCollecting"));
        // g_2.isCollecting must follow the switch, true after the first click and false after the
        // second.
        assertTrue(g_2.isCollecting(app));
        click(screen, "DataConnectionKey");
        assertEquals("false", store.getString("AllowCollecting"));
        assertFalse(g_2.isCollecting(app));
    }

    @Test
    public void fingerprintWithoutSensorIsSwitchedOffAndLocked() {
        // SecurityKey is stored as true before the screen opens, so the fingerprint row starts
        // enabled.
        store.putString("SecurityKey", "true");
        SecuritySettings screen = open().get();
        assertTrue(screen.findPreference("FingerprintSecurityKey").isEnabled());
        click(screen, "FingerprintSecurityKey");
        // With no sensor present, the click must disable the row, set the no-support text as its
        // summary and store false.
        assertFalse(screen.findPreference("FingerprintSecurityKey").isEnabled());
        assertEquals(screen.getString(R.string.PinLock_fingerprint_snack_bar_no_support_fingerprint_string),
                screen.findPreference("FingerprintSecurityKey").getSummary());
        assertEquals("false", store.getString("FingerprintSecurityKey"));
    }

    @Test
    public void logOutForgetsTheUserAndRestarts() {
        store.putString("C_User", "1000");
        store.putString("ClientName", "Ann");
        store.putString("ClientCoverSrc", "https://example.com/cover.jpg");
        SecuritySettings screen = open().get();
        // The log-out title is the title resource, then a space, then the stored ClientName.
        assertEquals(screen.getString(R.string.LogOutOneKey_Title) + " Ann", screen.findPreference("LogOutOneKey").getTitle());
        click(screen, "LogOutOneKey");
        // Logging out one account empties both the user id and the cover address, then starts
        // ActivityHandler through the application.
        assertEquals("", store.getString("C_User"));
        assertEquals("", store.getString("ClientCoverSrc"));
        assertEquals("com.DaldaNex.V.X.your_Facebook.MainCore.MainPackage.Activities.ActivityHandler",
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void logOutOfAllAccountsDeletesTheAccounts() {
        store.putString("C_User", "1000");
        // The accounts database, its MiniDB table and one client row are created here, so
        // LogOutAllKey has a real file to remove.
        AccountDatabase accounts = new AccountDatabase(app, "MiniDB.sqlite", null, 1);
        accounts.execSql("CREATE TABLE IF NOT EXISTS MiniDB(Id INTEGER PRIMARY KEY AUTOINCREMENT, ClientID VARCHAR, name VARCHAR, image VARCHAR, cover VARCHAR, info_cok VARCHAR)");
        accounts.insertClient("1000", "Ann", "a.jpg", "c.jpg", "c_user=1000");
        click(open().get(), "LogOutAllKey");
        // Success means the whole database file is gone from the database path, not only its rows.
        assertFalse(app.getDatabasePath("MiniDB.sqlite").exists());   // every account, cookies included
    }

    @Test
    public void restorePutsTheFirstStartSettingsBack() {
        // A security flag and a custom colour are stored first, so restore has values to
        // overwrite. SecurityKey must become empty and MainColorKey must return to #ff2e4976.
        store.putString("SecurityKey", "true");
        store.putString("MainColorKey", "#ff4caf50");
        SecuritySettings screen = open().get();
        click(screen, "RestoreAppKey");
        assertEquals("", store.getString("SecurityKey"));
        assertEquals("#ff2e4976", store.getString("MainColorKey"));
        assertEquals("com.DaldaNex.V.X.your_Facebook.MainCore.MainPackage.Activities.ActivityHandler",
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
