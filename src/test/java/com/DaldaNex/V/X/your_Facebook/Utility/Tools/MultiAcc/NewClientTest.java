/*
 * Drives NewClient, the add-account screen, through a full sign-in without a network. A
 * replacement cookie store is installed before the activity is built. signIn() then sets the
 * session cookies and reports a finished page load. The page's script replies through JavaScript
 * alerts of the form "Key: value", which alert() delivers to the hidden background web view. The
 * tests read the stored row from the MiniDB database and wait for the screen to close itself.
 */
package com.DaldaNex.V.X.your_Facebook.Utility.Tools.MultiAcc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.webkit.CookieManager;
import android.webkit.JsResult;
import android.webkit.RoboCookieManager;
import android.webkit.WebView;

import com.DaldaNex.V.X.your_Facebook.R;
import com.DaldaNex.V.X.your_Facebook.Utility.Helpers.PreferenceStore;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCookieManager;
import org.robolectric.shadows.ShadowLooper;

/** "Add account": NewClient signs in a second account, reads its name and pictures, and stores the row. */
@RunWith(RobolectricTestRunner.class)
public class NewClientTest {
    private NewClient activity;

    /** Robolectric's cookie store finds no cookie for "https://.facebook.com/" (the trailing slash): it gets the address without it. */
    public static void installCookieStore() throws Exception {
        // Reflection replaces the static cookie manager inside ShadowCookieManager, so
        // CookieManager.getInstance() returns this subclass from then on.
        Field store = ShadowCookieManager.class.getDeclaredField("cookieManager");
        store.setAccessible(true);
        store.set(null, new RoboCookieManager() {
            @Override
            public String getCookie(String url) {
                // Only one trailing "/" is removed before the lookup; any other address is passed
                // on unchanged.
                return super.getCookie(url.endsWith("/") ? url.substring(0, url.length() - 1) : url);
            }
        });
    }

    @Before
    public void setUp() throws Exception {
        // The store must be in place before the activity is built, so the activity's own cookie
        // reads go through it.
        installCookieStore();
        new PreferenceStore(RuntimeEnvironment.getApplication()).initialize();
        activity = Robolectric.buildActivity(NewClient.class).setup().get();
    }

    private void signIn(String userId) {
        CookieManager.getInstance().setCookie("https://.facebook.com/", "c_user=" + userId);
        CookieManager.getInstance().setCookie("https://.facebook.com/", "xs=secret");
        WebView page = activity.findViewById(R.id.MainWebView);
        // Calling onPageFinished on the main web view's client is what makes the activity read the
        // cookies and decide whether the account is new.
        shadowOf(page).getWebViewClient().onPageFinished(page, "https://touch.facebook.com/home.php");
    }

    private void alert(WebView view, String message) {
        // The JsResult handler does nothing, because the test only needs the activity to receive
        // the alert text.
        shadowOf(view).getWebChromeClient().onJsAlert(view, "https://m.facebook.com/", message, new JsResult(result -> { }));
    }

    @Test
    public void storesTheNewAccountWithItsNameAndPictures() {
        assertEquals("https://touch.facebook.com/", shadowOf((WebView) activity.findViewById(R.id.MainWebView)).getLastLoadedUrl());
        signIn("1001");
        WebView hidden = activity.findViewById(R.id.mWebViewCoreBackground);
        // For a new account, the hidden web view loads that user's profile page, built from the id
        // found in the c_user cookie.
        assertEquals("https://m.facebook.com/1001", shadowOf(hidden).getLastLoadedUrl());

        alert(hidden, "ClientName: Ann Example");
        // The picture address arrives wrapped in url("…"), and the stored value is the bare
        // address without that wrapper.
        alert(hidden, "ProfilePic: url(\"http://127.0.0.1:9/pictures/ann_profile.jpg\")");
        alert(hidden, "CoverPic: 0");

        // Opening the same database file by name shows what the activity wrote.
        AccountDatabase db = new AccountDatabase(activity, "MiniDB.sqlite", null, 1);
        try (Cursor row = db.getReadableDatabase().rawQuery("SELECT ClientID, name, image, cover, info_cok FROM MiniDB", null)) {
            assertEquals(1, row.getCount());
            row.moveToFirst();
            assertEquals("1001", row.getString(0));
            assertEquals("Ann Example", row.getString(1));
            assertEquals("http://127.0.0.1:9/pictures/ann_profile.jpg", row.getString(2));
            assertEquals("0", row.getString(3));
            assertTrue(row.getString(4).contains("c_user=1001"));
        }
        // The activity closes only after a delay; idling 4 seconds lets that posted finish run.
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anAccountAlreadyStoredIsNotLoadedAgain() {
        AccountDatabase db = new AccountDatabase(activity, "MiniDB.sqlite", null, 1);
        // With the id already stored, signing in must skip loading the profile page yet still
        // close after the same delay.
        db.insertClient("1001", "Ann Example", "a", "c", "c_user=1001");
        signIn("1001");
        assertNotEquals("https://m.facebook.com/1001",
                shadowOf((WebView) activity.findViewById(R.id.mWebViewCoreBackground)).getLastLoadedUrl());
        assertFalse(activity.isFinishing());
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        assertTrue(activity.isFinishing());
    }
}
