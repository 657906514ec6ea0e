/*
 * Checks that the extra settings screen stores each switch as the string true or false and each
 * list choice as its visible label, under the same key as the row. It also checks that the bubble
 * switch enables or disables the message-open row. Rows are clicked and list entries picked
 * through SettingsTestSupport, with a PreferenceStore seeded before each test.
 */
package com.DaldaNex.V.X.your_Facebook.Utility.AppSettings.Settings.ActivitySettings;

import static com.DaldaNex.V.X.your_Facebook.Utility.AppSettings.Settings.ActivitySettings.SettingsTestSupport.click;
import static com.DaldaNex.V.X.your_Facebook.Utility.AppSettings.Settings.ActivitySettings.SettingsTestSupport.pickFromList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.DaldaNex.V.X.your_Facebook.Utility.Helpers.PreferenceStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class FacebookExtraSettingsTest {

    private Application app;
    private PreferenceStore store;

    @Before
    public void seed() {
        app = RuntimeEnvironment.getApplication();
        store = new PreferenceStore(app);
        store.initialize();
    }

    /** The intent BaseSettings sends for "FacebookPreferenceKey". */
    private ActivityController<FacebookExtraSettings> open() {
        // setup() takes the activity through create, start and resume, so its preference rows
        // exist before the test clicks them.
        return Robolectric.buildActivity(FacebookExtraSettings.class, new Intent(app, FacebookExtraSettings.class)).setup();
    }

    @Test
    public void switchesAreStoredForTheirReaders() {
        FacebookExtraSettings screen = open().get();
        click(screen, "DisablePicturesKey");
        assertEquals("true", store.getString("DisablePicturesKey"));
        // BubbleChatHeadKey flips between true and false on successive clicks, and MessageOpenKey
        // is enabled only while it is true.
        click(screen, "BubbleChatHeadKey");
        assertEquals("true", store.getString("BubbleChatHeadKey"));
        assertTrue(screen.findPreference("MessageOpenKey").isEnabled());
        click(screen, "BubbleChatHeadKey");
        assertEquals("false", store.getString("BubbleChatHeadKey"));
        assertFalse(screen.findPreference("MessageOpenKey").isEnabled());
    }

    /** The list stores the label its readers compare ("Inside the App", "Tiny" … "Extra Large"). */
    @Test
    public void listsStoreTheChosenLabel() {
        ActivityController<FacebookExtraSettings> controller = open();
        FacebookExtraSettings screen = controller.get();
        click(screen, "TextSizeInsideKey");
        pickFromList(screen, "Extra Large");
        assertEquals("Extra Large", store.getString("TextSizeInsideKey"));
        // The bubble switch is turned on first so the MessageOpenKey row is enabled when it is
        // clicked.
        click(screen, "BubbleChatHeadKey");
        click(screen, "MessageOpenKey");
        pickFromList(screen, "Inside the App");
        assertEquals("Inside the App", store.getString("MessageOpenKey"));
        click(screen, "BrowserKey");
        // Each list stores the exact label picked, such as "External Browser" here, which is what
        // the readers compare against.
        pickFromList(screen, "External Browser");
        assertEquals("External Browser", store.getString("BrowserKey"));
        // After a pause and resume, the text-size summary must equal the stored label exactly.
        controller.pause().resume();
        assertEquals("Extra Large", screen.findPreference("TextSizeInsideKey").getSummary());
    }
}
