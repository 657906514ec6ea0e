/*
 * Tests AdBrowser, an in-app browser reached through fixed view ids, and
 * AdConfigurationBroadcastReceiver. The browser must load its URL extra with JavaScript on, keep
 * followed links in its own web view, and map its back, forward, refresh and close controls onto
 * the web view. The receiver is given an AdDisplayController and must pass on an orientation only
 * when the matching action arrives and the orientation has changed.
 */
package com.lanmevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Configuration;
import android.view.ViewGroup;
import android.webkit.WebView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class AdBrowserTest {

    @Test
    public void loadsTheUrlAndItsButtonsActOnTheWebView() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AdBrowser.class)
                .putExtra(AdBrowser.EXTRA_URL, "http://127.0.0.1:8/ad");
        AdBrowser browser = Robolectric.buildActivity(AdBrowser.class, intent).setup().get();
        // The views have fixed ids: 100 is the button bar, 101 the web view, 102 forward and 103
        // back.
        WebView web = browser.findViewById(101);
        ShadowWebView shadow = shadowOf(web);
        assertEquals("http://127.0.0.1:8/ad", shadow.getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());

        // a link followed inside the page stays in this web view
        assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(web, "http://127.0.0.1:8/next"));
        assertEquals("http://127.0.0.1:8/next", shadow.getLastLoadedUrl());

        shadow.pushEntryToHistory("http://127.0.0.1:8/ad");  // the two pages as the engine's history
        shadow.pushEntryToHistory("http://127.0.0.1:8/next");
        browser.findViewById(103).performClick();            // back
        // With two entries in history, back navigates the web view once and leaves the browser
        // open.
        assertEquals(1, shadow.getGoBackInvocations());
        assertFalse(browser.isFinishing());
        browser.findViewById(102).performClick();            // forward
        assertEquals(1, shadow.getGoForwardInvocations());
        ViewGroup bar = browser.findViewById(100);
        // Refresh and close have no id of their own and are reached by their positions, 2 and 3,
        // in the bar.
        bar.getChildAt(2).performClick();                     // refresh
        assertEquals(1, shadow.getReloadInvocations());
        bar.getChildAt(3).performClick();                     // close
        assertTrue(browser.isFinishing());
    }

    @Test
    public void backWithoutHistoryClosesTheBrowser() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AdBrowser.class)
                .putExtra(AdBrowser.EXTRA_URL, "http://127.0.0.1:8/ad");
        AdBrowser browser = Robolectric.buildActivity(AdBrowser.class, intent).setup().get();
        // With no history, back finishes the browser instead of navigating.
        browser.findViewById(103).performClick();
        assertTrue(browser.isFinishing());
    }

    @Test
    public void receiverPassesOnANewOrientation() {
        // Portrait is set before the receiver is built, so the first matching broadcast sees no
        // change of orientation.
        RuntimeEnvironment.setQualifiers("port");
        final int[] told = {-1};
        // The override records the orientation in a one-slot array so the test can see whether it
        // was called and with what value.
        AdDisplayController controller = new AdDisplayController(RuntimeEnvironment.getApplication()) {
            @Override
            public void onOrientationChanged(int orientation) {
                told[0] = orientation;
            }
        };
        AdConfigurationBroadcastReceiver receiver = new AdConfigurationBroadcastReceiver(controller);
        // the action the receiver compares is AdController.decode(""), a hidden string
        Intent changed = new Intent(AdController.decode(""));
        receiver.onReceive(RuntimeEnvironment.getApplication(), changed);
        assertEquals(-1, told[0]);                            // same orientation: nothing passed on
        RuntimeEnvironment.setQualifiers("land");
        receiver.onReceive(RuntimeEnvironment.getApplication(), new Intent("android.intent.action.SCREEN_ON"));
        assertEquals(-1, told[0]);                            // another action: ignored
        receiver.onReceive(RuntimeEnvironment.getApplication(), changed);
        // After the switch to landscape, the matching action passes ORIENTATION_LANDSCAPE to the
        // controller.
        assertEquals(Configuration.ORIENTATION_LANDSCAPE, told[0]);
    }
}
