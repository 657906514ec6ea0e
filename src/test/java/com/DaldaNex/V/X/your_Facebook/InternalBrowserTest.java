/*
 * Checks the in-app browser activity when it is started with a urlString extra. It covers the URL
 * its WebView loads, how the download dialog, file chooser and location prompt are answered, and
 * how Back behaves after the fullscreen image screen or the image viewer dialog. Each test takes
 * the WebView's download listener, chrome client or view client from its shadow and calls them as
 * a page would. It then reads back the started intents, DownloadManager requests, toasts or
 * WebView calls. Permissions are set on the application shadow before the activity starts.
 */
package com.DaldaNex.V.X.your_Facebook;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.net.Uri;
import android.app.DownloadManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import com.squareup.picasso.Downloader;
import com.squareup.picasso.Picasso;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowLooper;

/** The old in-app browser: opens its urlString page and hands page downloads to DownloadManager. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = InternalBrowserTest.LegacyStorageRequest.class)
public class InternalBrowserTest {

    /** Robolectric's request takes only the standard folders (the rule of apps that target SDK 29 and later);
     *  an app that targets SDK 28 keeps the legacy storage, where any folder under it is made. */
    @Implements(DownloadManager.Request.class)
    public static class LegacyStorageRequest extends ShadowDownloadManager.ShadowRequest {
        @RealObject DownloadManager.Request request;

        @Implementation
        @Override
        protected DownloadManager.Request setDestinationInExternalPublicDir(String dirType, String subPath) {
            File folder = Environment.getExternalStoragePublicDirectory(dirType);
            // mkdirs creates the folder and any parents, and its false result for an existing
            // folder is ignored.
            folder.mkdirs();
            // The destination is built from the folder and subPath, without the standard-folder
            // check.
            setDestinationFromBase(folder, subPath);
            return request;
        }
    }

    /**
     * All URLs point at the loopback address, and under Robolectric the WebView only records what
     * it is asked to load.
     */
    private static final String PAGE = "http://127.0.0.1:8/page.html";
    private static final String FILE = "http://127.0.0.1:8/files/report.pdf";
    private static final String IMAGE = "http://127.0.0.1:8/photos/cat.png";

    /**
     * Runs the browser through create, start and resume with the URL under the given extra key,
     * and every test here passes urlString.
     */
    private Internal_Browser start(String extra, String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Internal_Browser.class).putExtra(extra, url);
        return Robolectric.buildActivity(Internal_Browser.class, intent).setup().get();
    }

    /** A page starts a download of the url; the button is tapped in the dialog that asks what to do with it. */
    private void tapInDownloadDialog(Internal_Browser browser, String url, String mimeType, int button) {
        WebView webView = browser.findViewById(R.id.Main_webview);
        // Fires the listener with the URL, a user agent, an empty content disposition, the MIME
        // type and a length of 10, as a page download would.
        shadowOf(webView).getDownloadListener().onDownloadStart(url, "agent", "", mimeType, 10);
        // getLatestDialog returns the most recently shown dialog, and the cast expects the
        // browser's answer to be an AlertDialog.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(button).performClick();
        // Draining the main looper lets anything the button posted run before the caller asserts.
        ShadowLooper.idleMainLooper();
    }

    private void startDownloadFromPage(Internal_Browser browser) {
        // A PDF answered with the positive button, which is the choice the enqueue test shows
        // leads to DownloadManager.
        tapInDownloadDialog(browser, FILE, "application/pdf", DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void loadsTheUrlAndEnqueuesAPageDownload() {
        // Storage is granted before the activity starts, because with it denied no request is
        // enqueued, as a later test shows.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Internal_Browser browser = start("urlString", PAGE);
        WebView webView = browser.findViewById(R.id.Main_webview);
        assertEquals(PAGE, shadowOf(webView).getLastLoadedUrl());

        startDownloadFromPage(browser);
        DownloadManager manager = (DownloadManager) browser.getSystemService(android.content.Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager shadow = shadowOf(manager);
        // Exactly one request is expected, with the page's file URL as its URI.
        assertEquals(1, shadow.getRequestCount());
        assertEquals(FILE, shadowOf(shadow.getRequest(0)).getUri().toString());

        // A completion broadcast reaches the receiver the running browser registered, and the
        // toast appears once the looper is drained.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        ShadowLooper.idleMainLooper();
        assertEquals(browser.getString(R.string.download_finished), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void thePagesFileFieldOpensTheChooserAndGetsThePick() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Internal_Browser browser = start("urlString", PAGE);
        WebView webView = browser.findViewById(R.id.Main_webview);
        // A one-element array lets the lambda store the chooser's answer, since a lambda can only
        // capture effectively final locals.
        final Uri[][] answer = new Uri[1][];
        // The callback is the ValueCallback a page's file input receives; the chooser params are
        // null here.
        shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, value -> answer[0] = value, null);
        ShadowActivity.IntentForResult chooser = shadowOf(browser).getNextStartedActivityForResult();
        // The chooser must be started for a result with request code 1, and receiveResult below
        // delivers the result under that request.
        assertEquals(1, chooser.requestCode);
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        Uri picked = Uri.parse("content://media/external/images/7");
        // RESULT_OK with the picked URI as data must reach the stored callback as a one-element
        // array.
        shadowOf(browser).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(picked));
        assertArrayEquals(new Uri[]{picked}, answer[0]);
    }

    @Test
    public void withoutStoragePermissionNoDownloadIsEnqueued() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Internal_Browser browser = start("urlString", PAGE);
        // With storage denied, tapping download must not reach DownloadManager, which the zero
        // count below checks.
        withoutImageFetches(() -> startDownloadFromPage(browser));
        DownloadManager manager = (DownloadManager) browser.getSystemService(android.content.Context.DOWNLOAD_SERVICE);
        assertEquals(0, shadowOf(manager).getRequestCount());
    }

    /** Runs the step with a Picasso that fetches nothing, so the permission intro's picture is not fetched from the internet. */
    private static void withoutImageFetches(Runnable step) throws Exception {
        // Picasso keeps its default instance in the private static field singleton, and kept holds
        // the previous value, possibly null, to put back.
        Field singleton = Picasso.class.getDeclaredField("singleton");
        singleton.setAccessible(true);
        Object kept = singleton.get(null);
        singleton.set(null, new Picasso.Builder(RuntimeEnvironment.getApplication()).downloader(new Downloader() {
            // Every load fails with an IOException, so an image request ends in Picasso's error
            // path instead of a network call.
            @Override public Response load(Uri uri, int networkPolicy) throws IOException { throw new IOException("no fetches in tests"); }
            @Override public void shutdown() { }
        }).build());
        try {
            step.run();
        } finally {
            // Restoring in finally brings back the previous instance even if the step throws, so
            // later tests get the usual Picasso.
            singleton.set(null, kept);
        }
    }

    @Test
    public void aPageGetsTheLocationOnlyWhileTheAppHoldsTheLocationPermission() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Internal_Browser browser = start("urlString", PAGE);
        WebView webView = browser.findViewById(R.id.Main_webview);
        // Two slots, one per prompt, each filled with the allow and retain values the callback
        // receives.
        final boolean[][] answers = new boolean[2][];
        // Location is denied here, so the page is refused, and retain false means the WebView will
        // ask again next time.
        withoutImageFetches(() -> shadowOf(webView).getWebChromeClient().onGeolocationPermissionsShowPrompt(
                "http://127.0.0.1:8", (origin, allow, retain) -> answers[0] = new boolean[]{allow, retain}));
        assertArrayEquals(new boolean[]{false, false}, answers[0]);

        // Granting on the same browser shows that the answer follows the current permission at
        // each prompt; retain stays false, so nothing is remembered.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(webView).getWebChromeClient().onGeolocationPermissionsShowPrompt(
                "http://127.0.0.1:8", (origin, allow, retain) -> answers[1] = new boolean[]{allow, retain});
        assertArrayEquals(new boolean[]{true, false}, answers[1]);
    }

    /** Taps fullscreen in the dialog of a page's image download; returns the screen it starts. */
    private Intent openImageFullscreen(Internal_Browser browser) {
        // In an image's download dialog the negative button is the fullscreen choice.
        tapInDownloadDialog(browser, IMAGE, "image/png", DialogInterface.BUTTON_NEGATIVE);
        // getNextStartedActivity consumes the recorded intent and returns null if the tap started
        // nothing.
        return shadowOf(browser).getNextStartedActivity();
    }

    @Test
    public void fullscreenInTheImageDownloadDialogOpensTheImage() {
        // The fullscreen viewer is another Internal_Browser opened on the image URL under the same
        // urlString key.
        Intent opened = openImageFullscreen(start("urlString", PAGE));
        assertEquals(Internal_Browser.class.getName(), opened.getComponent().getClassName());
        assertEquals(IMAGE, opened.getStringExtra("urlString"));
    }

    /** With a page to go back to, Back goes back in it and keeps the browser open. */
    private static void assertBackGoesBackInThePage(Internal_Browser browser, WebView webView) {
        // setCanGoBack makes the shadow WebView report history, so onBackPressed should call
        // goBack instead of finishing.
        shadowOf(webView).setCanGoBack(true);
        browser.onBackPressed();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertFalse(browser.isFinishing());
    }

    @Test
    public void afterTheFullscreenImageIsClosedBackStillGoesBackInThePage() {
        // The controller is kept so the first browser can be paused, stopped, restarted and
        // resumed around the second one.
        ActivityController<Internal_Browser> first = Robolectric.buildActivity(Internal_Browser.class,
                new Intent(RuntimeEnvironment.getApplication(), Internal_Browser.class).putExtra("urlString", PAGE)).setup();
        Internal_Browser browser = first.get();
        Intent opened = openImageFullscreen(browser);
        // The first browser stops while the fullscreen one runs its whole lifecycle and is
        // destroyed, and then the first returns to the front.
        first.pause().stop();
        Robolectric.buildActivity(Internal_Browser.class, opened).setup().pause().stop().destroy();
        first.restart().resume();

        WebView webView = browser.findViewById(R.id.Main_webview);
        assertBackGoesBackInThePage(browser, webView);
    }

    @Test
    public void downloadingFromTheImageViewerDialogKeepsBackOnThePage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Internal_Browser browser = start("urlString", PAGE);
        WebView webView = browser.findViewById(R.id.Main_webview);
        // Loading the image URL through the view client opens the browser's photo dialog, whose
        // rate_btn starts the download.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, IMAGE);
        ((TextView) browser.photoDialogView.findViewById(R.id.rate_btn)).performClick();
        ShadowLooper.idleMainLooper();
        DownloadManager manager = (DownloadManager) browser.getSystemService(android.content.Context.DOWNLOAD_SERVICE);
        // The first request carries the image URL, which shows the download from the dialog
        // reached DownloadManager.
        assertEquals(IMAGE, shadowOf(shadowOf(manager).getRequest(0)).getUri().toString());

        assertBackGoesBackInThePage(browser, webView);
    }

    @Test
    public void aClosedBrowserNoLongerAnswersFinishedDownloads() {
        // The browser goes through its full lifecycle up to destroy before the broadcast, so its
        // completion receiver must no longer answer.
        Robolectric.buildActivity(Internal_Browser.class,
                new Intent(RuntimeEnvironment.getApplication(), Internal_Browser.class).putExtra("urlString", PAGE))
                .setup().pause().stop().destroy();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        ShadowLooper.idleMainLooper();
        // getTextOfLatestToast is null when no toast was shown during this test.
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void afterAFailedLoadThePagesThatLoadAgainEndOfflineMode() {
        Internal_Browser browser = start("urlString", PAGE);
        WebView webView = browser.findViewById(R.id.Main_webview);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // A host-lookup error for the main page is the failed load that puts the browser into its
        // offline mode.
        client.onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "net::ERR_NAME_NOT_RESOLVED", PAGE);
        // the connection is back: the next page loads its resources
        for (int i = 0; i < 50; i++) client.onLoadResource(webView, "http://127.0.0.1:8/style" + i + ".css");

        // After the error and the burst of resource loads, Back must still go back in the page.
        assertBackGoesBackInThePage(browser, webView);
    }
}
