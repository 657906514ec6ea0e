/*
 * Starts UrlHandlerForOreoButton with one extra, whose key names the shortcut button and whose
 * value is the page to open, then steps the page's WebView clients by hand and advances the looper
 * through the activity's timed steps. The key decides the flow. PostButton clicks the composer
 * element and closes after a post, ShareScriptButton shows its page once loaded and closes on a
 * return link, and PhotoButton hands over to KitKatUploadClass on an upload alert. The page's
 * location requests are allowed only while ACCESS_FINE_LOCATION is held.
 */
package com.DaldaNex.V.X.your_Facebook.MainCore.MiniExternal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.GeolocationPermissions;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.TextView;

import com.DaldaNex.V.X.your_Facebook.R;
import com.DaldaNex.V.X.your_Facebook.Utility.Helpers.PreferenceStore;
import com.DaldaNex.V.X.your_Facebook.Utility.Tools.Permissions.PermissionController;
import com.DaldaNex.V.X.your_Facebook.Utility.Tools.Scripts.ScriptBuilder;
import com.DaldaNex.V.X.your_Facebook.Utility.Tools.UploadHelper.KitKatUploader.KitKatUploadClass;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The composer shortcuts: the window opens the URL of its button extra and presses that button. */
@RunWith(RobolectricTestRunner.class)
public class UrlHandlerForOreoButtonTest {

    /**
     * Page that the composer buttons load; a later load of home.php?s=1 under it ends the post
     * flow.
     */
    private static final String HOME = "https://m.facebook.com/";

    /**
     * Stores the default preferences before each start, since the activity reads them while it is
     * set up.
     */
    @Before
    public void setUp() {
        new PreferenceStore(RuntimeEnvironment.getApplication()).initialize();
    }

    /**
     * Builds the activity with the button key mapped to the URL and sets it up through resume.
     */
    private UrlHandlerForOreoButton start(String button, String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UrlHandlerForOreoButton.class).putExtra(button, url);
        return Robolectric.buildActivity(UrlHandlerForOreoButton.class, intent).setup().get();
    }

    @Test
    public void postButtonPressesTheComposerButtonAndClosesOncePosted() {
        UrlHandlerForOreoButton activity = start("PostButton", HOME);
        WebView page = activity.findViewById(R.id.MainWebView);
        assertEquals(HOME, shadowOf(page).getLastLoadedUrl());

        // One second after the page finishes, the container is shown and the last load is the
        // clickScript for the composer selector, which the test matches by building the same
        // script.
        shadowOf(page).getWebViewClient().onPageFinished(page, HOME);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.LinearContainerLayout).getVisibility());
        assertEquals(new ScriptBuilder().clickScript("._4g34._13-l._13-n"), shadowOf(page).getLastLoadedUrl());

        // The composer hands back to the home page once the post is sent.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, HOME + "home.php?s=1");
        // Half a second after the hand-back, the overlay reads "Done"; three seconds after that,
        // the activity is finishing.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals("Done", ((TextView) activity.findViewById(R.id.OverlayMessage)).getText().toString());
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void shareScriptButtonShowsItsPageAndClosesOnReturn() {
        String share = "http://127.0.0.1:1/share";
        UrlHandlerForOreoButton activity = start("ShareScriptButton", share);
        WebView page = activity.findViewById(R.id.MainWebView);
        assertEquals(share, shadowOf(page).getLastLoadedUrl());
        // The share page stays hidden until it has started and finished loading, and is shown
        // after that.
        assertFalse(page.getVisibility() == View.VISIBLE);

        shadowOf(page).getWebViewClient().onPageStarted(page, share, null);
        shadowOf(page).getWebViewClient().onPageFinished(page, share);
        assertEquals(View.VISIBLE, page.getVisibility());

        // A URL ending in /return/close makes the activity finish within one second.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, share + "/return/close");
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void uploadCallHandsOverToTheUploader() {
        UrlHandlerForOreoButton activity = start("PhotoButton", HOME);
        WebView page = activity.findViewById(R.id.MainWebView);
        shadowOf(page).getWebViewClient().onPageStarted(page, HOME, null);

        // An alert with the message "Upload Call:Green Light" starts KitKatUploadClass one second
        // later, passes the URL on under the same PhotoButton key, and finishes this activity.
        shadowOf(page).getWebChromeClient().onJsAlert(page, HOME, "Upload Call:Green Light", new JsResult(r -> { }));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Intent upload = shadowOf(activity).getNextStartedActivity();
        assertEquals(KitKatUploadClass.class.getName(), upload.getComponent().getClassName());
        assertEquals(HOME, upload.getStringExtra("PhotoButton"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aPageAskingForTheLocationGetsItOnlyOnceTheAppHoldsIt() {
        UrlHandlerForOreoButton activity = start("PostButton", HOME);
        WebView page = activity.findViewById(R.id.MainWebView);
        // Records the allow and retain values from the callback; reading allowed[0] unboxes it, so
        // a callback that was never called fails with an exception.
        final Boolean[] allowed = new Boolean[2];
        GeolocationPermissions.Callback callback = (origin, allow, retain) -> { allowed[0] = allow; allowed[1] = retain; };

        // Without location permission, the prompt is answered with allow false and
        // PermissionController is started; once the permission is granted, the same prompt is
        // allowed but not retained.
        shadowOf(page).getWebChromeClient().onGeolocationPermissionsShowPrompt(HOME, callback);
        assertFalse(allowed[0]);
        assertEquals(PermissionController.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        shadowOf(activity.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(page).getWebChromeClient().onGeolocationPermissionsShowPrompt(HOME, callback);
        assertTrue(allowed[0]);
        assertFalse(allowed[1]);
    }
}
