/*
 * Covers NotificationSettings through its rows. The master switch stores true or false, updates
 * its summary and enables or disables the sound option. The messages sound row launches the
 * platform ringtone picker and stores the returned URI as a string. The check-interval list stores
 * both its label and a minute count. Every test works against a freshly seeded PreferenceStore and
 * clicks rows through SettingsTestSupport.
 */
package com.DaldaNex.V.X.your_Facebook.Utility.AppSettings.Settings.ActivitySettings;

import static com.DaldaNex.V.X.your_Facebook.Utility.AppSettings.Settings.ActivitySettings.SettingsTestSupport.click;
import static com.DaldaNex.V.X.your_Facebook.Utility.AppSettings.Settings.ActivitySettings.SettingsTestSupport.pickFromList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;

import com.DaldaNex.V.X.your_Facebook.R;
import com.DaldaNex.V.X.your_Facebook.Utility.Helpers.PreferenceStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class NotificationSettingsTest {

    private Application app;
    private PreferenceStore store;

    @Before
    public void seed() {
        app = RuntimeEnvironment.getApplication();
        store = new PreferenceStore(app);
        store.initialize();
    }

    /** The intent BaseSettings sends for "MoreNotificationsPreferenceKey". */
    private NotificationSettings open() {
        return Robolectric.buildActivity(NotificationSettings.class, new Intent(app, NotificationSettings.class)).setup().get();
    }

    @Test
    public void switchStoresAndUnlocksItsOptions() {
        NotificationSettings screen = open();
        click(screen, "NotificationKey");
        assertEquals("true", store.getString("NotificationKey"));
        // Once the switch is on, the summary must be the PreferenceOn string resource.
        assertEquals(screen.getString(R.string.PreferenceOn), screen.findPreference("NotificationKey").getSummary());
        assertTrue(screen.findPreference("NotificationSoundKey").isEnabled());
        click(screen, "NotificationKey");
        assertEquals("false", store.getString("NotificationKey"));
        // Switching notifications off again must store false and disable the sound row.
        assertFalse(screen.findPreference("NotificationSoundKey").isEnabled());
    }

    @Test
    public void pickedRingtoneIsStored() {
        NotificationSettings screen = open();
        // MessagesKey is switched on before its sound row is clicked.
        click(screen, "MessagesKey");
        click(screen, "MessagesSoundKey");
        // The picker is started for a result, so it is taken from the for-result queue. Its intent
        // is passed back to receiveResult so the answer is matched to that request.
        ShadowActivity.IntentForResult picker = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.intent.getAction());
        // Any content URI works here; it must come back unchanged as the stored string.
        Uri tone = Uri.parse("content://media/internal/audio/media/7");
        shadowOf(screen).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, tone));
        assertEquals(tone.toString(), store.getString("MessagesSoundKey"));
    }

    @Test
    public void intervalListStoresLabelAndMinutes() {
        NotificationSettings screen = open();
        // Notifications are switched on before the interval row is clicked.
        click(screen, "NotificationKey");
        click(screen, "NotificationCheckKey");
        pickFromList(screen, "30 Min");
        assertEquals("30 Min", store.getString("NotificationCheckKey"));
        // Picking "30 Min" stores that label and also the integer 30 under NotificationInterval,
        // which is read with getInt.
        assertEquals(30, store.getInt("NotificationInterval"));
    }
}
