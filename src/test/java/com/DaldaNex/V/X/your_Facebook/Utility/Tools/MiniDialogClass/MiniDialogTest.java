/*
 * Robolectric tests of the MiniDialog activity, where the name of the one intent extra chooses
 * which dialog it shows: the rate prompt, the data-collection consent or the changelog. Before
 * each test, seed() builds a PreferenceStore over the test application and initializes it. The
 * tests then click buttons by view id and check what the dialog left behind: keys in that same
 * store, the next started intent, or whether the activity is finishing.
 */
package com.DaldaNex.V.X.your_Facebook.Utility.Tools.MiniDialogClass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.DaldaNex.V.X.your_Facebook.R;
import com.DaldaNex.V.X.your_Facebook.Utility.Helpers.PreferenceStore;
import com.opensignal.datacollection.g_2;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MiniDialogTest {

    private Application app;
    private PreferenceStore store;

    @Before
    public void seed() {
        app = RuntimeEnvironment.getApplication();
        // The store is initialized before any dialog is built, because the rate test reads a
        // counter that the dialog writes during its own launch.
        store = new PreferenceStore(app);
        store.initialize();
    }

    /**
     * setup() runs the activity up to resumed, so work the dialog does on launch has already
     * happened when the test gets it back; the extra's name picks the dialog and its value is the
     * text shown.
     */
    private MiniDialog open(String extra, String value) {
        return Robolectric.buildActivity(MiniDialog.class, new Intent(app, MiniDialog.class).putExtra(extra, value)).setup().get();
    }

    /** BaseSettings "RatePreferenceKey": each showing counts; "Rate now" opens the store page and ends the prompts. */
    @Test
    public void rateCountsShowingsAndOpensTheStore() {
        // One showing leaves RateAnnoyingCounter at 1, so the count is taken during launch and not
        // on a button click.
        MiniDialog dialog = open("RateView", app.getString(R.string.rta_dialog_message));
        assertEquals(1, store.getLong("RateAnnoyingCounter"));
        TextView positive = dialog.findViewById(R.id.mPositiveButton);
        assertEquals(View.VISIBLE, positive.getVisibility());
        positive.performClick();
        // Idling the main looper for 2 seconds lets work the click posted with a delay run before
        // the started intent and the finishing state are checked.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // This local named store hides the field, which is why the next check reaches the
        // preference store through this.store.
        Intent store = shadowOf(dialog).getNextStartedActivity();
        assertEquals("market://details?id=" + app.getString(R.string.AppPackageName), store.getDataString());
        assertEquals("true", this.store.getString("RateDone"));
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void rateLaterStoresTheWait() {
        // The extra name alone selects the rate dialog here; the value is only the message text.
        MiniDialog dialog = open("RateView", "rate");
        dialog.findViewById(R.id.mNeutralButton).performClick();
        // The wait is kept in milliseconds: 30 minutes is stored as 1,800,000.
        assertEquals(TimeUnit.MINUTES.toMillis(30), store.getLong("RateWaitTime"));
    }

    @Test
    public void consentOkAllowsCollection() {
        MiniDialog dialog = open("mCollectInfo", "");
        dialog.findViewById(R.id.mPositiveButton).performClick();
        assertEquals("true", store.getString("AllowCollecting"));
        assertEquals("true", store.getString("ShowCollectDialogPref"));
        // One OK click must both write the two preference flags and switch on collection in the
        // collecting library, read back through its static isCollecting.
        assertTrue(g_2.isCollecting(app));
    }

    /** BaseSettings "WhatsNewPreferenceKey" and About's changelog: the HTML goes into a page. */
    @Test
    public void changelogShowsItsHtmlInAPage() {
        MiniDialog dialog = open("mChangeLogView", app.getString(R.string.change_log_html_string));
        LinearLayout inside = dialog.findViewById(R.id.mInsideLayout);
        assertTrue(inside.getChildAt(0) instanceof WebView);
        // The changelog page is checked by substring on the data last loaded into the first child
        // of the inner layout, not by rendering it.
        assertTrue(shadowOf((WebView) inside.getChildAt(0)).getLastLoadData().data.contains("Version 1"));
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.mGoUpImageView).getVisibility());
    }
}
