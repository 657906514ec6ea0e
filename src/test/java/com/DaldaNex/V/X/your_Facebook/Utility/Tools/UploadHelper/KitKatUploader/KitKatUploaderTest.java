/*
 * Tests the two KitKat upload screens, KitKatUploadClass and KitKatUploadOtherClasses, which host
 * a web view inside the XWalkView with id activity_main. start() builds a screen from one intent
 * extra holding the page address and idles the looper so posted loads run. The tests then drive
 * the web view's clients by hand: page finished, link followed, error and file chooser. They check
 * cookies in CookieManager and the preference store, the injected click scripts and when the
 * screen closes. answerChooser() and its two callers cover the file field, once with a picked file
 * and once with a camera result.
 */
package com.DaldaNex.V.X.your_Facebook.Utility.Tools.UploadHelper.KitKatUploader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;
import com.DaldaNex.V.X.your_Facebook.R;
import com.DaldaNex.V.X.your_Facebook.Utility.Helpers.PreferenceStore;
import com.DaldaNex.V.X.your_Facebook.Utility.Tools.Scripts.ScriptBuilder;
import java.util.concurrent.TimeUnit;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.xwalk.core.XWalkView;

/** The two KitKat upload screens on the Crosswalk stand-in: cookies, page scripts, file chooser, end states. */
@RunWith(RobolectricTestRunner.class)
public class KitKatUploaderTest {

    private static final String COMPOSER = "https://touch.facebook.com/composer/mbasic/?view_photo";
    private final Application app = RuntimeEnvironment.getApplication();
    private PreferenceStore prefs;

    @Before
    public void setUp() {
        // The web renderer is reported as available for every test; the last test switches it off
        // to reach the error view.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_WEBVIEW, true);
        prefs = new PreferenceStore(app);
        prefs.initialize();
    }

    private <T extends Activity> T start(Class<T> type, String extra, String url) {
        ActivityController<T> controller = Robolectric.buildActivity(type, new Intent(app, type).putExtra(extra, url)).setup();
        // Idling after setup lets loads and scripts the screen posted during creation run before
        // the test inspects the web view.
        ShadowLooper.idleMainLooper();
        return controller.get();
    }

    private static WebView webView(Activity activity) {
        // The actual web view is the first child of the XWalkView.
        return (WebView) ((XWalkView) activity.findViewById(R.id.activity_main)).getChildAt(0);
    }

    /** The page's file field opens the chooser (request 2888); the pick is handed back to the page. */
    private static void pickFile(Activity activity) {
        Uri picked = Uri.parse("content://media/external/images/1");
        // A picked file is handed back to the page as exactly that one URI.
        assertArrayEquals(new Uri[]{picked}, answerChooser(activity, new Intent().setData(picked)));
    }

    /** Opens the chooser from the page's file field and answers it with RESULT_OK and the given intent. */
    private static Uri[] answerChooser(Activity activity, Intent returned) {
        // A one-slot array carries the callback's value out of the anonymous class.
        final Uri[][] answer = new Uri[1][];
        WebView webView = webView(activity);
        shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, new ValueCallback<Uri[]>() {
            @Override
            public void onReceiveValue(Uri[] value) {
                answer[0] = value;
            }
        }, new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[]{"image/*"}; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            // createIntent returns null, so the chooser checked below is one the screen builds
            // itself.
            public Intent createIntent() { return null; }
        });
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        // Both screens open the chooser with request code 2888 as an ACTION_CHOOSER intent.
        assertEquals(2888, chooser.requestCode);
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, returned);
        return answer[0];
    }

    /** A camera app that wrote the photo to the given output file answers with an intent without data. */
    private static void takePhoto(Activity activity) {
        // An empty result intent has no data, so the screen falls back to its own output file,
        // which is a file-scheme path ending in ".jpg".
        Uri[] answer = answerChooser(activity, new Intent());
        assertNotNull(answer);
        assertEquals("file", answer[0].getScheme());
        assertTrue(answer[0].getPath().endsWith(".jpg"));
    }

    @Test
    public void bothUploadersHandThePageThePhotoTheCameraWroteToItsOutputFile() {
        // Each screen is started with a different extra name and address; both must produce the
        // camera file.
        takePhoto(start(KitKatUploadClass.class, "PhotoButton", COMPOSER));
        takePhoto(start(KitKatUploadOtherClasses.class, "NormalSize", "https://m.facebook.com/home.php"));
    }

    @Test
    public void uploadBrowserKeepsGoingWhenTheLoadedPageHasNoCookies() {
        String page = "http://127.0.0.1:1/home.php";
        KitKatUploadOtherClasses activity = start(KitKatUploadOtherClasses.class, "NormalSize", page);
        WebView webView = webView(activity);
        shadowOf(webView).getWebViewClient().onPageFinished(webView, page);
        // A page with no cookies stores an empty KitKatXwalkUserCookie, loads no script and leaves
        // the screen open.
        assertEquals("", prefs.getString("KitKatXwalkUserCookie"));
        assertEquals(page, shadowOf(webView).getLastLoadedUrl());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void composerUploaderOpensThePhotoPanelTakesAFileAndShowsDoneWhenThePostLands() {
        prefs.putString("UserCookie", "c_user=42; xs=secret");
        // The address given uses the "m." host, yet the page loaded is COMPOSER, so the screen
        // rewrites it to the touch composer before loading.
        KitKatUploadClass activity = start(KitKatUploadClass.class, "PhotoButton", "https://m.facebook.com/composer/mbasic/?view_photo");
        WebView webView = webView(activity);
        assertEquals(COMPOSER, shadowOf(webView).getLastLoadedUrl());
        // The saved UserCookie is placed into CookieManager for the composer address before the
        // page loads.
        assertTrue(CookieManager.getInstance().getCookie(COMPOSER).contains("c_user=42"));

        shadowOf(webView).getWebViewClient().onPageFinished(webView, COMPOSER);
        // Once the composer finishes loading, the screen injects a click on the photo button, with
        // the selector passed percent-encoded to clickScript.
        assertEquals(new ScriptBuilder().clickScript("button%5Bname%3D%22view_photo%22%5D"), shadowOf(webView).getLastLoadedUrl());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.activity_main).getVisibility());

        pickFile(activity);

        // Following a link to the home page with these query values counts as the post arriving:
        // "Done" is shown at once and the screen closes 1500 ms later.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://touch.facebook.com/home.php?stype=phs&sk=live");
        assertEquals("Done", ((TextView) activity.findViewById(R.id.OverlayMessage)).getText().toString());
        assertFalse(activity.isFinishing());
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void composerUploaderClosesWhenThePageLeavesTheComposer() {
        KitKatUploadClass activity = start(KitKatUploadClass.class, "NormalSize", COMPOSER);
        WebView webView = webView(activity);
        // Following any other link off the composer closes the screen at once.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://touch.facebook.com/profile.php");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void uploadBrowserKeepsItsCookieLoadsThePageAndTakesAFile() {
        prefs.putString("C_User", "42");
        String page = "https://m.facebook.com/home.php";
        KitKatUploadOtherClasses activity = start(KitKatUploadOtherClasses.class, "NormalSize", page);
        WebView webView = webView(activity);
        assertEquals(page, shadowOf(webView).getLastLoadedUrl());

        // The cookie is set after the load, as a page sign-in would; onPageFinished then copies it
        // into KitKatXwalkUserCookie.
        CookieManager.getInstance().setCookie(page, "c_user=42");
        shadowOf(webView).getWebViewClient().onPageFinished(webView, page);
        assertTrue(prefs.getString("KitKatXwalkUserCookie").contains("c_user=42"));
        // On this screen the injected script clicks the "._51sb" selector instead of the
        // composer's photo button.
        assertEquals(new ScriptBuilder().clickScript("._51sb"), shadowOf(webView).getLastLoadedUrl());

        pickFile(activity);

        // A load error, here code -2, closes the screen.
        shadowOf(webView).getWebViewClient().onReceivedError(webView, -2, "offline", page);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void uploadBrowserRestoresOnlyTheCurrentUsersSavedCookie() {
        prefs.putString("C_User", "42");
        prefs.putString("KitKatXwalkUserCookie", "c_user=42; xs=kept");
        start(KitKatUploadOtherClasses.class, "NormalSize", "https://m.facebook.com/messages");
        // The saved cookie contains c_user=42, which matches C_User, so it is restored into
        // CookieManager.
        assertTrue(CookieManager.getInstance().getCookie("https://m.facebook.com/").contains("xs=kept"));

        prefs.putString("C_User", "7");
        start(KitKatUploadOtherClasses.class, "NormalSize", "https://m.facebook.com/messages");
        // With the current user changed to 7, the saved cookie no longer matches and the store
        // ends up empty, even though the first start had put a cookie there.
        assertFalse(CookieManager.getInstance().hasCookies());
    }

    @Test
    public void withoutARendererBothScreensShowTheErrorView() {
        // With no renderer available, both screens must show the AfterViewFail view instead of a
        // page.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_WEBVIEW, false);
        Activity upload = start(KitKatUploadClass.class, "NormalSize", COMPOSER);
        Activity browser = start(KitKatUploadOtherClasses.class, "NewKitKatUpload", "https://m.facebook.com/");
        for (Activity activity : new Activity[]{upload, browser}) {
            View error = activity.findViewById(R.id.AfterViewFail);
            assertNotNull(error);
            assertEquals(View.VISIBLE, error.getVisibility());
        }
    }
}
