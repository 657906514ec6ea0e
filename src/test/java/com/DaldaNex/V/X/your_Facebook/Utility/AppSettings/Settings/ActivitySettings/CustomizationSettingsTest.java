/*
 * Exercises CustomizationSettings by clicking its preference rows through SettingsTestSupport and
 * reading back what lands in a PreferenceStore that is seeded before each test. Theme changes are
 * checked only after leaving the screen. confirmRestart presses back, answers the dialog that
 * appears and expects ActivityHandler to start with an EXIT extra of true. Colour pickers are
 * driven with AmbilWarnaPreference.forceSetValue, and stored colours are compared as lowercase hex
 * strings.
 */
package com.DaldaNex.V.X.your_Facebook.Utility.AppSettings.Settings.ActivitySettings;

import static com.DaldaNex.V.X.your_Facebook.Utility.AppSettings.Settings.ActivitySettings.SettingsTestSupport.click;
import static com.DaldaNex.V.X.your_Facebook.Utility.AppSettings.Settings.ActivitySettings.SettingsTestSupport.pickFromList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;

import com.DaldaNex.V.X.your_Facebook.MainCore.MainPackage.Activities.ActivityHandler;
import com.DaldaNex.V.X.your_Facebook.Utility.Helpers.PreferenceStore;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import yuku.ambilwarna.widget.AmbilWarnaPreference;

@RunWith(RobolectricTestRunner.class)
public class CustomizationSettingsTest {

    private Application app;
    private PreferenceStore store;

    /**
     * Runs before each test, so every test starts from a freshly initialized store.
     */
    @Before
    public void seed() {
        app = RuntimeEnvironment.getApplication();
        store = new PreferenceStore(app);
        store.initialize();
    }

    /** The intent BaseSettings sends for "StylePreferenceKey". */
    private ActivityController<CustomizationSettings> open() {
        return Robolectric.buildActivity(CustomizationSettings.class, new Intent(app, CustomizationSettings.class)).setup();
    }

    /**
     * Both dialog buttons are expected to end in the same restart; the caller chooses which one,
     * so the positive and negative answers are each covered.
     */
    private void confirmRestart(CustomizationSettings screen, int button) {
        screen.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(button).performClick();
        // The main looper is advanced five seconds so any restart the button posts for later has
        // run before the started intent is read.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        // The restart intent is taken from the application's queue, not the screen's.
        Intent restart = shadowOf(app).getNextStartedActivity();
        assertEquals(ActivityHandler.class.getName(), restart.getComponent().getClassName());
        assertTrue(restart.getBooleanExtra("EXIT", false));
    }

    @Test
    public void simpleLookIsSavedAndTheAppRestarts() {
        CustomizationSettings screen = open().get();
        // The row's key is mSwitchLookKey, but the value is expected under a different key,
        // SimpleUi, as the string true.
        click(screen, "mSwitchLookKey");
        confirmRestart(screen, DialogInterface.BUTTON_POSITIVE);
        assertEquals("true", store.getString("SimpleUi"));
    }

    @Test
    public void amoledWritesTheBlackColours() {
        CustomizationSettings screen = open().get();
        click(screen, "AmoledKey");
        // Turning AMOLED on must also store black as MainColorKey and white as TextColorKey, both
        // as six-digit lowercase hex.
        confirmRestart(screen, DialogInterface.BUTTON_POSITIVE);
        assertEquals("true", store.getString("AmoledKey"));
        assertEquals("#000000", store.getString("MainColorKey"));
        assertEquals("#ffffff", store.getString("TextColorKey"));
    }

    @Test
    public void paletteColourBecomesTheThemeWithItsBackup() {
        ActivityController<CustomizationSettings> controller = open();
        CustomizationSettings screen = controller.get();
        ((AmbilWarnaPreference) screen.findPreference("ThemeColorKey")).forceSetValue(0xff4caf50);
        confirmRestart(screen, DialogInterface.BUTTON_NEGATIVE);
        // Pausing and stopping runs the screen's pause and stop callbacks, and the stored values
        // are checked only after them.
        controller.pause().stop();
        assertEquals("#ff4caf50", store.getString("MainColorKey"));
        // The palette colour is stored under MainColorKey and again under the key plus
        // -BackupThemeColorKey. SecondaryColorKey's backup must equal its current value.
        assertEquals("#ff4caf50", store.getString("MainColorKey-BackupThemeColorKey"));
        assertEquals(store.getString("SecondaryColorKey"), store.getString("SecondaryColorKey-BackupThemeColorKey"));
    }

    @Test
    public void customColoursAreStoredWithReadableText() {
        CustomizationSettings screen = open().get();
        // Enabling custom colours stores the string true and must enable the MainColorKey picker.
        click(screen, "CostumeThemeColorKey");
        assertEquals("true", store.getString("CostumeThemeColorKey"));
        assertTrue(screen.findPreference("MainColorKey").isEnabled());
        ((AmbilWarnaPreference) screen.findPreference("MainColorKey")).forceSetValue(0xff101010);
        ((AmbilWarnaPreference) screen.findPreference("ColorAccentColorKey")).forceSetValue(0xff00bcd4);
        confirmRestart(screen, DialogInterface.BUTTON_POSITIVE);
        assertEquals("#ff101010", store.getString("MainColorKey"));
        // TextColorKey is never set by this test, yet must come out white after the dark main
        // colour #ff101010 is chosen.
        assertEquals("#ffffff", store.getString("TextColorKey"));
        assertEquals("#ff00bcd4", store.getString("ColorAccentColorKey"));
    }

    @Test
    public void lookListStoresItsLabel() {
        ActivityController<CustomizationSettings> controller = open();
        CustomizationSettings screen = controller.get();
        // LookFeelKey opens the shared list dialog; the chosen label itself, not an index, is
        // stored, and under LookFeelPreference rather than the row's key.
        click(screen, "LookFeelKey");
        pickFromList(screen, "Flat");
        assertEquals("Flat", store.getString("LookFeelPreference"));
        // After a pause and resume, the row's summary must end with the stored label.
        controller.pause().resume();
        assertTrue(screen.findPreference("LookFeelKey").getSummary().toString().endsWith("Flat"));
    }
}
