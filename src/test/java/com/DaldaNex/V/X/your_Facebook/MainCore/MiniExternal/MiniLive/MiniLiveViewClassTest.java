/*
 * Starts MiniLiveViewClass with a peer id under VideoCall or PhoneCall and checks the call page it
 * loads, how it answers the page's media permission requests, and how it ends when there is no
 * call extra. The WebView and its clients are driven by hand through Robolectric shadows, and the
 * looper is advanced so that posted delays run. A request is granted only the media resources
 * whose Android permission the app holds; a missing permission is asked for through
 * PermissionController.
 */
package com.DaldaNex.V.X.your_Facebook.MainCore.MiniExternal.MiniLive;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.webkit.PermissionRequest;
import android.webkit.WebView;

import com.DaldaNex.V.X.your_Facebook.R;
import com.DaldaNex.V.X.your_Facebook.Utility.Tools.Permissions.PermissionController;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The call screen, started with the peer id under "VideoCall" or "PhoneCall". */
@RunWith(RobolectricTestRunner.class)
public class MiniLiveViewClassTest {

    /**
     * Call page prefix; the peer id from the extra is appended directly, so "1234" gives a URL
     * ending in peer_id=1234.
     */
    private static final String CALL = "https://www.facebook.com/videocall/incall/?peer_id=";

    /**
     * Sets up the activity through resume with the given intent and returns it.
     */
    private MiniLiveViewClass start(Intent intent) {
        return Robolectric.buildActivity(MiniLiveViewClass.class, intent).setup().get();
    }

    @Test
    public void videoCallOpensTheCallPageAndShowsItWhenLoaded() {
        // The swipe container stays hidden while the call page loads; after onPageFinished and two
        // seconds of looper time it becomes visible, and the activity keeps running.
        MiniLiveViewClass activity = start(new Intent(RuntimeEnvironment.getApplication(), MiniLiveViewClass.class).putExtra("VideoCall", "1234"));
        WebView page = activity.findViewById(R.id.MainWebView);
        View swipe = activity.findViewById(R.id.swipe_refresh);
        assertEquals(CALL + "1234", shadowOf(page).getLastLoadedUrl());
        assertTrue(swipe.getVisibility() != View.VISIBLE);

        shadowOf(page).getWebViewClient().onPageFinished(page, CALL + "1234");
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, swipe.getVisibility());
        assertTrue(!activity.isFinishing());
    }

    @Test
    public void theCallPageAsksForTheMicrophone() {
        // With RECORD_AUDIO not held, an audio-capture request makes the activity start
        // PermissionController with a RECORD_AUDIO extra; grant and deny are left empty because
        // only the started intent is checked.
        MiniLiveViewClass activity = start(new Intent(RuntimeEnvironment.getApplication(), MiniLiveViewClass.class).putExtra("PhoneCall", "1234"));
        WebView page = activity.findViewById(R.id.MainWebView);

        shadowOf(page).getWebChromeClient().onPermissionRequest(new PermissionRequest() {
            @Override public android.net.Uri getOrigin() { return android.net.Uri.parse(CALL); }
            @Override public String[] getResources() { return new String[]{RESOURCE_AUDIO_CAPTURE}; }
            @Override public void grant(String[] resources) { }
            @Override public void deny() { }
        });
        Intent asked = shadowOf(activity).getNextStartedActivity();
        assertEquals(PermissionController.class.getName(), asked.getComponent().getClassName());
        assertTrue(asked.hasExtra("RECORD_AUDIO"));
    }

    @Test
    public void theCallPageIsGrantedOnlyWhatTheAppHolds() {
        // Only RECORD_AUDIO is granted, so a request for both audio and video is granted just
        // RESOURCE_AUDIO_CAPTURE; deny() would record an empty array and fail the comparison.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        MiniLiveViewClass activity = start(new Intent(RuntimeEnvironment.getApplication(), MiniLiveViewClass.class).putExtra("VideoCall", "1234"));
        WebView page = activity.findViewById(R.id.MainWebView);
        // Holds the array passed to grant or deny; it stays null if neither is called, which fails
        // the assertion.
        final String[][] granted = new String[1][];

        shadowOf(page).getWebChromeClient().onPermissionRequest(new PermissionRequest() {
            @Override public android.net.Uri getOrigin() { return android.net.Uri.parse(CALL); }
            @Override public String[] getResources() { return new String[]{RESOURCE_AUDIO_CAPTURE, RESOURCE_VIDEO_CAPTURE}; }
            @Override public void grant(String[] resources) { granted[0] = resources; }
            @Override public void deny() { granted[0] = new String[0]; }
        });
        // Pending main-thread work runs before the granted resources are read.
        ShadowLooper.idleMainLooper();
        assertArrayEquals(new String[]{PermissionRequest.RESOURCE_AUDIO_CAPTURE}, granted[0]);
    }

    @Test
    public void withoutACallExtraTheScreenShowsAnErrorAndCloses() {
        // With neither extra, a finished page leads within two seconds to an ErrorMessage toast
        // and to the activity finishing.
        MiniLiveViewClass activity = start(new Intent(RuntimeEnvironment.getApplication(), MiniLiveViewClass.class));
        WebView page = activity.findViewById(R.id.MainWebView);

        shadowOf(page).getWebViewClient().onPageFinished(page, CALL);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(activity.getString(R.string.ErrorMessage), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }
}
