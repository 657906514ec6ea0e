/*
 * Drives the page's WebViewClient and WebChromeClient under Robolectric against a resumed
 * MainActivity, and checks what their callbacks change: tab badges, started activities and
 * services, broadcasts, the drawer, loads into web views, stored preferences and the offline view.
 * setUp builds the activity first, then both clients around one WebViewCore, SwipeRefreshLayout
 * and save button, which the tests later inspect. It puts the refresh view inside a FrameLayout
 * attached to the window, and replaces host.fragmentBridge with a stub that hands back that
 * refresh view and web view. Many checks read results through Robolectric shadows, such as the
 * next started activity or service or the last URL loaded, often after idling the main looper for
 * a set time.
 */
package com.DaldaNex.V.X.your_Facebook.MainCore.WebViewHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.JsResult;
import android.webkit.RoboCookieManager;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.DaldaNex.V.X.your_Facebook.Extras.MiniChatHead.ChatHeadService;
import com.DaldaNex.V.X.your_Facebook.Interfaces.FragmentBridge;
import com.DaldaNex.V.X.your_Facebook.MainCore.MainPackage.Activities.MainActivity;
import com.DaldaNex.V.X.your_Facebook.MainCore.MiniExternal.FacebookUrlHandler;
import com.DaldaNex.V.X.your_Facebook.R;
import com.DaldaNex.V.X.your_Facebook.Utility.Helpers.AccountChecker;
import com.DaldaNex.V.X.your_Facebook.Utility.Helpers.PreferenceStore;
import com.DaldaNex.V.X.your_Facebook.Utility.Personalization.ImageHelper.MiniPhotoViewer;
import com.DaldaNex.V.X.your_Facebook.Utility.Tools.MultiAcc.AccountDatabase;
import com.DaldaNex.V.X.your_Facebook.Utility.Tools.MiniDialogClass.ListDialogClass;
import com.DaldaNex.V.X.your_Facebook.Utility.Tools.UploadHelper.KitKatUploader.KitKatUploadOtherClasses;
import com.github.clans.fab.FloatingActionButton;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCookieManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.util.ReflectionHelpers;

// The two page clients as MainFragment builds them (page mode 0, MainActivity as their FacebookController).
@RunWith(RobolectricTestRunner.class)
public class MiniWebClientsTest {

    /**
     * The activity under test; it is passed to both clients as their context and again as their
     * controller.
     */
    private MainActivity host;
    private WebViewCore webView;
    private SwipeRefreshLayout swipeRefresh;
    /**
     * Parent of swipeRefresh; the offline test searches this whole tree for the retry text.
     */
    private FrameLayout page;
    /**
     * First floating button handed to pageClient; the navigation test watches its hidden state.
     */
    private FloatingActionButton saveButton;
    /**
     * Store on the same activity; tests write setting keys through it before calling a client and
     * read back what the clients saved.
     */
    private PreferenceStore prefs;
    private MiniWebViewClient pageClient;
    private MiniWebChromeClient chromeClient;

    @Before
    public void setUp() {
        // Taking the activity through create, start and resume inflates its layout, so badge() can
        // find the TabLayout and the routing test can find the drawer.
        host = Robolectric.buildActivity(MainActivity.class).create().start().resume().get();
        prefs = new PreferenceStore(host);
        webView = new WebViewCore(host);
        swipeRefresh = new SwipeRefreshLayout(host);
        AccountChecker checker = new AccountChecker(host, webView, "https://touch.facebook.com/", prefs);
        saveButton = new FloatingActionButton(host);
        // The second floating button is not kept, so only saveButton's state can be checked.
        pageClient = new MiniWebViewClient(host, swipeRefresh, 0, host, webView, checker,
                saveButton, new FloatingActionButton(host));
        chromeClient = new MiniWebChromeClient(host, host);
        // The page (MainFragment) cannot open here (see MainActivityTest); a bridge stands for it.
        page = new FrameLayout(host);
        // swipeRefresh needs a parent and a window before the error path adds views beside it;
        // adding page to the window manager attaches both.
        page.addView(swipeRefresh);
        host.getWindowManager().addView(page, new WindowManager.LayoutParams());
        // The empty URL, null button and no-op scroll and refresh make those bridge calls do
        // nothing; only getSwipeRefresh and getWebView return live objects.
        host.fragmentBridge = new FragmentBridge() {
            public String getCurrentUrl() { return ""; }
            public FloatingActionButton getActionButton(boolean save) { return null; }
            public void scrollToTop(boolean showProgress) { }
            public void refreshFeatures() { }
            public SwipeRefreshLayout getSwipeRefresh() { return swipeRefresh; }
            public WebViewCore getWebView() { return webView; }
        };
    }

    /**
     * Returns the TabBadge view inside the custom view of the tab at index; a missing tab or
     * custom view ends in a NullPointerException.
     */
    private TextView badge(int index) {
        TabLayout tabs = host.findViewById(R.id.mTabLayout);
        return tabs.getTabAt(index).getCustomView().findViewById(R.id.TabBadge);
    }

    /**
     * Asserts that shouldOverrideUrlLoading returns handled, then pops the next started activity,
     * which Robolectric gives as null if none was started since the last pop.
     */
    private Intent route(String url, boolean handled) {
        assertEquals(handled, pageClient.shouldOverrideUrlLoading(webView, url));
        return shadowOf(host).getNextStartedActivity();
    }

    @Test
    public void badgeAlertsUpdateTheTabs() {
        // The listener ignores the result, so confirming or cancelling the alert has no effect
        // here.
        JsResult result = new JsResult(r -> { });
        // An alert of the form "Messages: n" updates tab 2: with n = 3 its badge becomes visible
        // with text 3, and onJsAlert returns true to mark the alert as handled.
        assertTrue(chromeClient.onJsAlert(webView, "https://touch.facebook.com/", "Messages: 3", result));
        assertEquals(View.VISIBLE, badge(2).getVisibility());
        assertEquals("3", badge(2).getText().toString());

        // A count of 0 hides the badge with GONE, not INVISIBLE.
        chromeClient.onJsAlert(webView, "https://touch.facebook.com/", "Messages: 0", result);
        assertEquals(View.GONE, badge(2).getVisibility());
    }

    @Test
    public void commandAlertsOpenTheirScreens() {
        JsResult result = new JsResult(r -> { });
        // This current URL is what the upload screen receives in its NormalSize extra.
        host.setCurrentUrl("https://touch.facebook.com/composer/");
        chromeClient.onJsAlert(webView, "", "Upload Call:Green Light", result);
        Intent upload = shadowOf(host).getNextStartedActivity();
        assertEquals(KitKatUploadOtherClasses.class.getName(), upload.getComponent().getClassName());
        assertEquals("https://touch.facebook.com/composer/", upload.getStringExtra("NormalSize"));
        // The same upload alert sent again starts no second activity.
        chromeClient.onJsAlert(webView, "", "Upload Call:Green Light", result);
        assertNull(shadowOf(host).getNextStartedActivity());

        // The text after "PhotoFullBtn: " is passed on unchanged as NormalPhoto, with the prefix
        // and its space removed.
        chromeClient.onJsAlert(webView, "", "PhotoFullBtn: https://scontent.fbcdn.net/p.jpg", result);
        assertEquals("https://scontent.fbcdn.net/p.jpg", shadowOf(host).getNextStartedActivity().getStringExtra("NormalPhoto"));
        // A MiniVideo alert opens ListDialogClass with the URL in its VideoDialog extra.
        chromeClient.onJsAlert(webView, "", "MiniVideo: https://video.xx/v.mp4", result);
        Intent video = shadowOf(host).getNextStartedActivity();
        assertEquals(ListDialogClass.class.getName(), video.getComponent().getClassName());
        assertEquals("https://video.xx/v.mp4", video.getStringExtra("VideoDialog"));
    }

    @Test
    public void fileChooserAsksForThePermissionsFirst() {
        // Without CAMERA and WRITE_EXTERNAL_STORAGE, onShowFileChooser returns false and instead
        // starts an activity whose CAMERA extra names the missing permission.
        assertFalse(chromeClient.onShowFileChooser(webView, uris -> { }, null));
        assertEquals("CAMERA", shadowOf(host).getNextStartedActivity().getStringExtra("CAMERA"));
        // A one-element array, so the lambda can record the allow flag it is called with.
        boolean[] allowed = {false};
        chromeClient.onGeolocationPermissionsShowPrompt("https://touch.facebook.com", (origin, allow, retain) -> allowed[0] = allow);
        assertEquals("ACCESS_FINE_LOCATION", shadowOf(host).getNextStartedActivity().getStringExtra("ACCESS_FINE_LOCATION"));
        // Without the app's location permission the page gets no location.
        assertFalse(allowed[0]);

        // Once both permissions are granted, it returns true and starts an activity for a result.
        shadowOf(host.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertTrue(chromeClient.onShowFileChooser(webView, uris -> { }, null));
        assertNotNull(shadowOf(host).getNextStartedActivityForResult());

        shadowOf(host.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // With ACCESS_FINE_LOCATION granted, the same prompt calls back with allow set to true.
        chromeClient.onGeolocationPermissionsShowPrompt("https://touch.facebook.com", (origin, allow, retain) -> allowed[0] = allow);
        assertTrue(allowed[0]);
    }

    @Test
    public void navigationTracksTheUrlAndThePhotoButtons() {
        // Starting hidden makes the effect of the photo URL visible.
        saveButton.hide(false);
        // Each visited URL becomes the host's current URL; a photo.php URL shows saveButton and
        // the home.php URL hides it again.
        pageClient.doUpdateVisitedHistory(webView, "https://touch.facebook.com/photo.php?fbid=1", false);
        assertEquals("https://touch.facebook.com/photo.php?fbid=1", host.getCurrentUrl(false));
        assertFalse(saveButton.isHidden());
        pageClient.doUpdateVisitedHistory(webView, "https://touch.facebook.com/home.php", false);
        assertTrue(saveButton.isHidden());
    }

    @Test
    public void urlsAreRoutedByKind() {
        // An ordinary page URL returns false, so the WebView loads it itself.
        assertFalse(pageClient.shouldOverrideUrlLoading(webView, "https://touch.facebook.com/home.php"));

        Intent composer = route("https://touch.facebook.com/composer/mbasic/?c=1", true);
        assertEquals(FacebookUrlHandler.class.getName(), composer.getComponent().getClassName());
        assertEquals("https://touch.facebook.com/composer/mbasic/?c=1", composer.getStringExtra("NormalSize"));

        Intent thread = route("https://touch.facebook.com/messages/read/?tid=1", true);
        assertEquals("https://touch.facebook.com/messages/read/?tid=1", thread.getStringExtra("MessageSection"));

        // The buddy list opens the end drawer instead of starting an activity.
        route("https://m.facebook.com/buddylist.php", true);
        assertTrue(host.getDrawer().isDrawerOpen(Gravity.END));

        route("https://www.facebook.com/groups/1", true);
        assertEquals("https://touch.facebook.com/groups/1", shadowOf(webView).getLastLoadedUrl());

        // An image URL on the photo CDN host opens MiniPhotoViewer with the URL in NormalPhoto.
        Intent photo = route("https://scontent.xx.fbcdn.net/p.jpg", true);
        assertEquals(MiniPhotoViewer.class.getName(), photo.getComponent().getClassName());
        assertEquals("https://scontent.xx.fbcdn.net/p.jpg", photo.getStringExtra("NormalPhoto"));

        // tel: URLs start ACTION_DIAL, market: URLs travel as the intent data, and a .gif URL on
        // any host goes out in the GifPhoto extra.
        assertEquals(Intent.ACTION_DIAL, route("tel:123", true).getAction());
        assertEquals("market://details?id=a.b", route("market://details?id=a.b", true).getDataString());
        assertEquals("https://example.com/a.gif", route("https://example.com/a.gif", true).getStringExtra("GifPhoto"));
    }

    @Test
    public void messagesGoToTheChatHeadsWhenChosen() {
        // Both settings are stored as strings, and drawing over other apps must also be allowed
        // before threads go to chat heads.
        prefs.putString("BubbleChatHeadKey", "true");
        prefs.putString("MessageOpenKey", "Chat heads");
        ShadowSettings.setCanDrawOverlays(true);
        // The message thread now starts ChatHeadService instead of the MessageSection screen.
        route("https://touch.facebook.com/messages/read/?tid=1", true);
        assertEquals(ChatHeadService.class.getName(), shadowOf(host).getNextStartedService().getComponent().getClassName());
        // The bubble broadcast is posted to the main looper, so it shows only after idling; the
        // first broadcast then carries action BubbleNotification and IDWrapper MessageChatList.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Intent bubble = shadowOf(host.getApplication()).getBroadcastIntents().get(0);
        assertEquals("BubbleNotification", bubble.getAction());
        assertEquals("MessageChatList", bubble.getStringExtra("IDWrapper"));
    }

    // A signed-in feed page that finished loading starts the floating menu button when the setting is on.
    @Test
    public void aLoadedFeedStartsTheFloatingButton() {
        // C_User and FloatingButtonKey are both strings; the button setting must read "true".
        prefs.putString("C_User", "4242");
        prefs.putString("FloatingButtonKey", "true");
        pageClient.onPageFinished(webView, "https://touch.facebook.com/home.php");
        // The loading flag clears at once, while the chat heads object appears only after the
        // looper has idled for 3 s.
        assertFalse(host.isLoading());
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertNotNull(host.getChatHeads());
        assertNotNull(host.getChatHeads().getButton());
    }

    // Robolectric's cookie store cannot parse the leading-dot host the page view is asked for; read it as the bare domain.
    @Test
    public void theCookieCheckStoresTheSignedInUser() {
        ReflectionHelpers.setStaticField(ShadowCookieManager.class, "cookieManager", new RoboCookieManager() {
            @Override
            public String getCookie(String url) {
                return super.getCookie(url.replace("://.", "://"));
            }
        });
        // The cookie is set on the bare domain so the rewritten lookup finds it.
        CookieManager.getInstance().setCookie("https://facebook.com/", "c_user=4242");
        pageClient.onPageFinished(webView, "https://touch.facebook.com/");

        // From c_user=4242 the client stores the user id, the full cookie string, turns chat heads
        // off, and loads the profile URL built from the id into the background web view.
        assertEquals("4242", prefs.getString("C_User"));
        assertTrue(prefs.getString("UserCookie").contains("c_user=4242"));
        assertFalse(host.isChatHeadEnabled());
        WebViewCore profilePage = host.findViewById(R.id.mWebViewCoreBackground);
        assertEquals("https://m.facebook.com/4242", shadowOf(profilePage).getLastLoadedUrl());

        // The hidden profile page's scripts answer name and pictures; the new account is stored with them.
        JsResult result = new JsResult(r -> { });
        // The picture alert wraps its URL in CSS url("..."), and only the bare URL is stored in
        // ClientImgSrc; the cover alert carries 0.
        for (String alert : new String[]{"ClientName: Ann", "ProfilePic: url(\"https://scontent.xx.fbcdn.net/v/profile.jpg?1\")", "CoverPic: 0"}) {
            shadowOf(profilePage).getWebChromeClient().onJsAlert(profilePage, "", alert, result);
        }
        assertEquals("Ann", prefs.getString("ClientName"));
        assertEquals("https://scontent.xx.fbcdn.net/v/profile.jpg?1", prefs.getString("ClientImgSrc"));
        // The account row is checked by ClientID 4242 in the MiniDB table of MiniDB.sqlite.
        assertTrue(new AccountDatabase(host, "MiniDB.sqlite", null, 1).hasEntry("MiniDB", "ClientID", "4242"));
    }

    // Offline: the page hides and its refresh view gets the retry bar (the page's bridge hands the view over).
    @Test
    public void aLoadErrorOfflineOffersARetry() {
        ConnectivityManager connectivity = (ConnectivityManager) host.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device read as offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);

        pageClient.onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "offline", "https://touch.facebook.com/");
        // After one second of idling, the connection helper reads not connected, the web view is
        // INVISIBLE rather than GONE, and the message sits somewhere under page.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse(host.getConnectionHelper().connected);
        assertEquals(View.INVISIBLE, webView.getVisibility());
        assertTrue(hasText(page, host.getString(R.string.NoConnectionMessage)));
    }

    /**
     * Depth-first search that is true when any TextView in the tree shows exactly text; other leaf
     * views count as no match, and every child is visited even after a match.
     */
    private static boolean hasText(View view, String text) {
        if (view instanceof TextView) return text.contentEquals(((TextView) view).getText());
        boolean found = false;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found |= hasText(((ViewGroup) view).getChildAt(i), text);
        }
        return found;
    }
}
