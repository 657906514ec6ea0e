/*
 * Runs a WebView that shows the Facebook mobile site. Each lifecycle callback restyles
 * facebook.com pages according to whether a stored C_User id is empty, injects script URLs, and
 * sends clicked links to in-app activities, the chat drawer, chat heads or outside apps. Load
 * progress reaches finishRefresh through both resourceLoadCount and onPageFinished; finishRefresh
 * stops the spinner and, 600 ms later, showPage reveals the page and may bring up chat heads.
 * onReceivedError clears refreshAllowed and the controller's connected flag, and the next
 * onPageStarted restores both. While checkCookies is set, each finished page runs syncCookies,
 * which stores the c_user id and cookie in preferences or the account database.
 */
package com.DaldaNex.V.X.your_Facebook.MainCore.WebViewHelpers;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.DaldaNex.V.X.your_Facebook.Interfaces.FacebookController;
import com.DaldaNex.V.X.your_Facebook.MainCore.MiniExternal.FacebookUrlHandler;
import com.DaldaNex.V.X.your_Facebook.R;
import com.DaldaNex.V.X.your_Facebook.Utility.Animation.AnimationHelper;
import com.DaldaNex.V.X.your_Facebook.Utility.Personalization.ImageHelper.MiniPhotoViewer;
import com.DaldaNex.V.X.your_Facebook.Utility.Tools.MultiAcc.AccountDatabase;
import com.DaldaNex.V.X.your_Facebook.Utility.Tools.UploadHelper.KitKatUploader.KitKatUploadClass;
import com.DaldaNex.V.X.your_Facebook.Utility.Tools.Scripts.PageStateHelper;
import com.DaldaNex.V.X.your_Facebook.Utility.Tools.Scripts.ScriptBuilder;
import com.DaldaNex.V.X.your_Facebook.Utility.Helpers.AccountChecker;
import com.DaldaNex.V.X.your_Facebook.Utility.Helpers.UiHelper;
import com.DaldaNex.V.X.your_Facebook.Utility.Helpers.ActivityLauncher;
import com.DaldaNex.V.X.your_Facebook.Utility.Helpers.PreferenceStore;
import com.DaldaNex.V.X.your_Facebook.Utility.Helpers.DebugLogger;
import com.daimajia.androidanimations.library.Techniques;
import com.github.clans.fab.FloatingActionButton;

import java.net.URISyntaxException;

public class MiniWebViewClient extends WebViewClient {
    private final WebViewCore webView;
    private final Context context;
    private final SwipeRefreshLayout swipeRefresh;
    private final PageStateHelper pageStyler;
    private final UiHelper externalLinkHandler;
    private final ScriptBuilder scriptBuilder;
    private final AnimationHelper animationHelper;
    private final ActivityLauncher activityLauncher;
    private final PreferenceStore preferenceStore;
    private final FacebookController facebookController;
    /**
     * The first onPageStarted call only sets this to true and skips the styling and state resets
     * that later starts perform.
     */
    public boolean initialized = false;
    /**
     * Counts onLoadResource calls since the last page start. Once it reaches 10, every further
     * resource load calls finishRefresh, so a slow page can drop its spinner before onPageFinished
     * arrives.
     */
    private int resourceLoadCount = 0;
    /**
     * While true, onPageFinished runs syncCookies for every non-empty URL. syncCookies sets it
     * false once a c_user cookie is found, and onPageStarted sets it true again on the
     * device-based login page.
     */
    private Boolean checkCookies = true;
    /**
     * Cleared by onReceivedError and set back by the next onPageStarted. While it is false,
     * showPage does not bring up chat heads.
     */
    private boolean refreshAllowed = true;
    private final AccountChecker cookieReader;
    /**
     * Mode 0 enables the counter reads, the client-name lookup, chat heads and account saving.
     * Mode 2 injects scriptBuilder.build() and skips message-thread redirection in
     * handleNavigation.
     */
    private final int mode;
    private final FloatingActionButton fabPrimary;
    private final FloatingActionButton fabSecondary;
    /**
     * Bound to the main looper; it runs the delayed retry and the delayed chat-head toggle.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Keeps the passed views and collaborators, then builds its own styling, script, link,
     * animation, launcher and preference helpers from the same context.
     */
    public MiniWebViewClient(Context context, final SwipeRefreshLayout swipeRefresh,
                             int mode, FacebookController facebookController,
                             WebViewCore webView, AccountChecker cookieReader,
                             FloatingActionButton fabPrimary, FloatingActionButton fabSecondary) {
        this.context = context;
        this.swipeRefresh = swipeRefresh;
        this.facebookController = facebookController;
        this.mode = mode;
        this.webView = webView;
        this.cookieReader = cookieReader;
        this.fabPrimary = fabPrimary;
        this.fabSecondary = fabSecondary;
        pageStyler = new PageStateHelper(context);
        scriptBuilder = new ScriptBuilder();
        externalLinkHandler = new UiHelper(context);
        animationHelper = new AnimationHelper(context);
        activityLauncher = new ActivityLauncher(context);
        preferenceStore = new PreferenceStore(context);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // Later starts style the page early, record the URL and reset the resource counter, so the
        // 10-load threshold in onLoadResource applies per page.
        if (initialized) {
            // An empty stored C_User means no account has been synced yet, so the logged-out style
            // is used instead of the theme.
            if (preferenceStore.getString("C_User").equals("")) {
                pageStyler.applyLoggedOutStyle(view);
            } else {
                pageStyler.applyTheme(view);
            }
            facebookController.setCurrentUrl(url);
            resourceLoadCount = 0;
            // A page starting after an error shows the connection works again, so the flags set by
            // onReceivedError are undone here.
            if (!refreshAllowed) {
                refreshAllowed = true;
                facebookController.getConnectionHelper().connected = true;
            }
            // Reaching the device-based login page re-arms cookie checking, so the next
            // onPageFinished picks up the newly logged-in account.
            if (url.startsWith("https://touch.facebook.com/login/device-based")) {
                checkCookies = true;
            }
        } else {
            initialized = true;
        }
    }

    @Override
    public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
        super.doUpdateVisitedHistory(view, url, isReload);
        if (url.contains("facebook.com")) {
            if (preferenceStore.getString("C_User").equals("")) {
                pageStyler.applyLoggedOutStyle(view);
            } else {
                pageStyler.applyBaseStyle(view);
                pageStyler.applyLayoutStyle(view);
                view.loadUrl(scriptBuilder.commonScript());
                pageStyler.applyTheme(view);
            }
        }
        // On KitKat and later the callback's url is recorded. Before KitKat, view.getUrl() is
        // recorded instead, and a null value skips the update.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            facebookController.setCurrentUrl(url);
        } else {
            if (view.getUrl() != null) {
                facebookController.setCurrentUrl(view.getUrl());
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // A current URL containing Fcompose is not passed to handleNavigation, so the floating
            // buttons and message-thread redirection are left untouched on such pages.
            if (!facebookController.getCurrentUrl(false).contains("Fcompose")) {
                handleNavigation(view, url);
            }
        } else {
            if (view.getUrl() != null) {
                handleNavigation(view, view.getUrl());
            }
        }
    }

    /**
     * The platform calls this once the new page first becomes visible, which lets the styles land
     * before onPageFinished. WebView only calls it on Android 6.0 and later.
     */
    @Override
    public void onPageCommitVisible(WebView view, String url) {
        if (url.contains("facebook.com")) {
            if (preferenceStore.getString("C_User").equals("")) {
                pageStyler.applyLoggedOutStyle(view);
            } else {
                pageStyler.applyBaseStyle(view);
                pageStyler.applyLayoutStyle(view);
                view.loadUrl(scriptBuilder.commonScript());
                pageStyler.applyTheme(view);
            }
        }
    }

    @Override
    public void onLoadResource(WebView view, String url) {
        // This runs on every resource load, so the styles and the common script are reapplied
        // repeatedly as a facebook.com page builds.
        if (url.contains("facebook.com")) {
            if (preferenceStore.getString("C_User").equals("")) {
                pageStyler.applyLoggedOutStyle(view);
            } else {
                pageStyler.applyBaseStyle(view);
                pageStyler.applyLayoutStyle(view);
                view.loadUrl(scriptBuilder.commonScript());
                pageStyler.applyTheme(view);
            }
        }
        // Example: the first ten loads raise the counter from 0 to 10. The eleventh and every
        // later load call finishRefresh, which does nothing once loading and refreshing have both
        // stopped.
        if (resourceLoadCount >= 10) {
            finishRefresh();
        } else {
            resourceLoadCount++;
        }
        // In mode 0, every resource load re-reads the four counter elements by id, each with a
        // label prefix. While ClientName is empty, it also reads the first element carrying the
        // given class.
        if (mode == 0) {
            view.loadUrl(scriptBuilder.readElementById("News: ", "feed_jewel", "_59tg", "innerText"));
            view.loadUrl(scriptBuilder.readElementById("Friend: ", "requests_jewel", "_59tg", "innerText"));
            view.loadUrl(scriptBuilder.readElementById("Messages: ", "messages_jewel", "_59tg", "innerText"));
            view.loadUrl(scriptBuilder.readElementById("Notification: ", "notifications_jewel", "_59tg", "innerText"));
            if (preferenceStore.getString("ClientName").equals("")) {
                view.loadUrl(scriptBuilder.alertProperty("ClientName: ", "_52ja _52jh", 0, "innerText"));
            }
        }
        // Only on exactly KitKat do clicks on the three listed element classes raise the "Upload
        // Call:Green Light" alert; the equality check excludes later releases.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
            view.loadUrl(scriptBuilder.alertOnClick("_vbx", "Upload Call:Green Light"));
            view.loadUrl(scriptBuilder.alertOnClick("collapse nowrap mfss fcg", "Upload Call:Green Light"));
            view.loadUrl(scriptBuilder.alertOnClick("_51sb", "Upload Call:Green Light"));
        }
        // Mode 2 on KitKat or later additionally loads the script returned by build().
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && mode == 2) {
            view.loadUrl(scriptBuilder.build());
        }
        // The common script is loaded on every resource load, whatever the URL or mode.
        view.loadUrl(scriptBuilder.commonScript());
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // Stops the spinner first. finishRefresh does nothing if onLoadResource has already done
        // it for this load.
        finishRefresh();
        if (url.contains("facebook.com")) {
            if (preferenceStore.getString("C_User").equals("")) {
                pageStyler.applyLoggedOutStyle(view);
            } else {
                pageStyler.applyBaseStyle(view);
                pageStyler.applyLayoutStyle(view);
                view.loadUrl(scriptBuilder.commonScript());
                pageStyler.applyTheme(view);
            }
        }
        // Landing on this mode's home URL clears the back history, so Back cannot step off the
        // home page. Before KitKat, the current URL is also set to the home URL here.
        if (facebookController.getHomeUrl(mode).equals(url)) {
            webView.clearHistory();
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                facebookController.setCurrentUrl(facebookController.getHomeUrl(mode));
            }
        }
        // Cookies are synced only when a page with a non-empty URL finishes and checkCookies is
        // still set.
        if (!url.equals("")) {
            if (checkCookies) {
                syncCookies();
            }
        }
    }

    /**
     * Returns true when the link has been handled here and false to let the WebView load it.
     * Facebook touch. and m. links are intercepted only for logout, the mbasic composer, and
     * message or buddy-list URLs; other Facebook pages load normally.
     */
    @Override
    public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
        if (url.startsWith("https://touch.facebook.com/") || url.startsWith("https://m.facebook.com/")) {
            if (url.startsWith("https://touch.facebook.com/logout.php?")) {
                externalLinkHandler.logout();
            } else if (url.startsWith("https://touch.facebook.com/composer/mbasic")) {
                // Only exactly KitKat sends composer URLs containing view_photo to the KitKat
                // upload screen. All other composer URLs open the generic handler with NormalSize.
                if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
                    if (url.contains("view_photo")) {
                        activityLauncher.launch(KitKatUploadClass.class,
                                "NormalSize", url, R.anim.push_in_up_animation, R.anim.push_out_up_animation);
                    } else {
                        activityLauncher.launch(FacebookUrlHandler.class,
                                "NormalSize", url, R.anim.push_in_up_animation, R.anim.push_out_up_animation);
                    }
                } else {
                    activityLauncher.launch(FacebookUrlHandler.class,
                            "NormalSize", url, R.anim.push_in_up_animation, R.anim.push_out_up_animation);
                }
            } else if (url.startsWith("https://touch.facebook.com/messages/") ||
                    url.startsWith("https://m.facebook.com/messages/") ||
                    url.startsWith("https://touch.facebook.com/buddylist.php") ||
                    url.startsWith("https://m.facebook.com/buddylist.php")) {
                // The m. buddy list opens the chat drawer instead of loading a page, while the
                // touch. buddy list goes to the regular-message branch.
                if (url.startsWith("https://m.facebook.com/buddylist.php")) {
                    facebookController.getDrawer().openDrawer(facebookController.getDrawer().findViewById(R.id.ChatNavigationView));
                } else if (url.startsWith("https://m.facebook.com/messages/?folder=")) {
                    // Folder listings under m.facebook.com/messages open as SpecialMessage; other
                    // message URLs fall through to the regular branch.
                    activityLauncher.launch(FacebookUrlHandler.class,
                            "SpecialMessage", url, R.anim.push_in_right_animation, R.anim.push_out_right_animation);
                } else {
                    // - Regular messages
                    if (preferenceStore.getString("BubbleChatHeadKey").equals("true")) {
                        // Only bubble chat heads combined with a MessageOpenKey other than "Inside
                        // the App" hand the URL to the chat-head list. Every other combination
                        // opens MessageSection in the app.
                        if (preferenceStore.getString("MessageOpenKey").equals("Inside the App")) {
                            activityLauncher.launch(FacebookUrlHandler.class,
                                    "MessageSection", url, R.anim.push_in_right_animation, R.anim.push_out_right_animation);
                        } else {
                            openChatList(url);
                        }
                    } else {
                        activityLauncher.launch(FacebookUrlHandler.class,
                                "MessageSection", url, R.anim.push_in_right_animation, R.anim.push_out_right_animation);
                    }
                }
            } else {
                // Any other touch. or m. Facebook URL is left for the WebView to load itself.
                return false;
            }

            return true;
        } else {
            if (url.startsWith("https://www.facebook.com/")) {
                view.loadUrl(url.replaceAll("https://www.facebook.com/", "https://touch.facebook.com/"));
            } else if (url.contains("fbcdn.net")) {
                activityLauncher.launch(MiniPhotoViewer.class,
                        "NormalPhoto", url, R.anim.push_in_right_animation, R.anim.push_out_right_animation);
            } else if (url.contains("https://play.google.com")) {
                // Play Store web links are handed to the system, and the WebView's own load is
                // stopped.
                Intent intentPlayStore = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                context.startActivity(intentPlayStore);
                view.stopLoading();
            } else if (url.startsWith("intent://")) {
                try {
                    // This local context shadows the field and comes from the WebView itself.
                    Context context = view.getContext();
                    Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);

                    if (intent != null) {
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.setComponent(null);
                        intent.setSelector(null);
                        view.stopLoading();

                        PackageManager packageManager = context.getPackageManager();
                        ResolveInfo info = packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
                        if (info != null) {
                            context.startActivity(intent);
                        }
                    }
                } catch (URISyntaxException e) {
                }

                return true;
            } else if (Uri.parse(url).getScheme().equals("market")) /*Link to open other apps from google play*/ {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    ((Activity) view.getContext()).startActivity(intent);

                } catch (ActivityNotFoundException e) {
                    // Google Play app is not installed, open the store page in the WebView
                    Uri uri = Uri.parse(url);
                    view.loadUrl("http://play.google.com/store/apps/" + uri.getHost() + "?" + uri.getQuery());
                }
            } else if (url.startsWith("tel:")) /*Open dialer*/ {
                // ACTION_DIAL opens the dialer with the number filled in, without placing the
                // call.
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse(url));
                context.startActivity(intent);
            } else if (url.startsWith("mailto:")) {
                // mail links are swallowed
            } else if (url.contains("youtube.com")) {
                // YouTube links are aimed at the YouTube app package. If that app is missing, the
                // link goes to openLink with an empty title.
                try {
                    Intent videoIntent = new Intent(Intent.ACTION_VIEW);
                    videoIntent.setPackage("com.google.android.youtube");
                    videoIntent.setData(Uri.parse(url));
                    context.startActivity(videoIntent);
                } catch (android.content.ActivityNotFoundException ex) {
                    externalLinkHandler.openLink(url, "");
                }
            } else {
                // Among the remaining links, .gif URLs open in the photo viewer as GifPhoto.
                // Anything else goes to openLink with the current page title, or an empty string
                // when there is none.
                if (url.endsWith(".gif")) {
                    activityLauncher.launch(MiniPhotoViewer.class,
                            "GifPhoto", url, R.anim.push_in_right_animation, R.anim.push_out_right_animation);
                } else {
                    if (view.getTitle() != null) {
                        externalLinkHandler.openLink(url, view.getTitle());
                    } else {
                        externalLinkHandler.openLink(url, "");
                    }
                }
            }

            // Every non-Facebook branch, including the swallowed mailto links, reports the link as
            // handled, so the WebView does not navigate to it on its own.
            return true;
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // This uses the older per-URL error callback. The WebView is hidden, and the connection is
        // marked down so that the next onPageStarted can undo it.
        view.setVisibility(View.INVISIBLE);
        facebookController.getConnectionHelper().connected = false;
        refreshAllowed = false;
        if (swipeRefresh.isRefreshing()) {
            swipeRefresh.setRefreshing(false);
        }
        // With no connection, the error layout fades out over 100 ms and retryLoad shows the retry
        // bar after 200 ms. Otherwise the error message is shown.
        if (!facebookController.getConnectionHelper().isOnline()) {
            animationHelper.animate(facebookController.getErrorLayout(), Techniques.FadeOut, 100, View.GONE);
            handler.postDelayed(() -> retryLoad(), 200);
        } else {
            facebookController.getConnectionHelper().showErrorView(facebookController.getErrorLayout());
        }

        // Any chat heads are collapsed and their button hidden while the error shows; showPage can
        // bring them back later through toggleChatHead.
        if (facebookController.getChatHeads() != null) {
            if (facebookController.getChatHeads().getMenu().isOpened()) {
                facebookController.getChatHeads().getMenu().close(true);
            }
            facebookController.getChatHeads().getButton().hide(true);
        }
    }

    /**
     * Posted 200 ms after an offline error. It hands the WebView and error layout to the
     * connection helper's retry.
     */
    private void retryLoad() {
        facebookController.getConnectionHelper().retryLoad(webView, facebookController.getErrorLayout(), true);
    }

    /**
     * Acts only while the controller is loading or the spinner is on. This way only the first call
     * after loading begins schedules showPage, which runs 600 ms after the spinner is turned off.
     */
    private void finishRefresh() {
        if (facebookController.isLoading() || swipeRefresh.isRefreshing()) {
            facebookController.setLoading(false);
            swipeRefresh.setRefreshing(false);
            swipeRefresh.postDelayed(() -> showPage(), 600);
        }
    }

    /**
     * A WebView that is not visible, for example after onReceivedError, is faded in first. Both
     * branches then run the same 600 ms cross-fade between webView and swipeRefresh, passing
     * View.GONE.
     */
    private void showPage() {
        if (webView.getVisibility() != View.VISIBLE) {
            animationHelper.animate(webView, Techniques.FadeIn, 1);
            animationHelper.crossFade(webView, swipeRefresh, 600, 1, View.GONE);
        } else {
            animationHelper.crossFade(webView, swipeRefresh, 600, 1, View.GONE);
        }

        // Load Chat Head
        if (!preferenceStore.getString("C_User").equals("")
                && facebookController.isChatHeadEnabled()
                && mode == 0
                && refreshAllowed) {
            // Chat heads return only for a synced user in mode 0 with chat heads enabled and no
            // error since the last page start, 600 ms after the page is shown.
            handler.postDelayed(() -> toggleChatHead(), 600);
        }
    }

    /**
     * Creates the chat heads on first use; otherwise it only reshows the button hidden after an
     * error or on a story page.
     */
    private void toggleChatHead() {
        if (facebookController.getChatHeads() == null) {
            facebookController.startChatHeads();
        } else {
            facebookController.getChatHeads().getButton().show(true);
        }
    }

    private void openMobilePage(int mode, String uid, String cookie) {
        switch (mode) {
            case 0:
                facebookController.saveAccount("https://m.facebook.com/" + uid, cookie, false);
                break;
        }
    }

    /**
     * Acts only when the facebook.com cookie contains c_user. A login with no stored C_User calls
     * onFirstLogin before anything is stored. A uid not yet in MiniDB becomes the stored C_User
     * and UserCookie. A known uid whose cookie changed and still contains the stored C_User
     * updates the database row and the preferences and clears the history. Any
     * NullPointerException inside is caught and printed.
     */
    private void syncCookies() {
        // A new database helper is created on every call.
        AccountDatabase db = new AccountDatabase(context, "MiniDB.sqlite", null, 1);
        try {
            String cookie = cookieReader.getCookie("https://.facebook.com/");
            if (cookie != null) {
                if (cookie.contains("c_user")) {
                    if (preferenceStore.getString("C_User").equals("")) {
                        facebookController.onFirstLogin();
                    }
                    // Cleared once c_user is seen, so later page finishes skip syncing until
                    // onPageStarted re-arms it.
                    checkCookies = false;
                    // The uid is the c_user value taken from a fresh read of the cookie rather
                    // than from the cookie variable above.
                    String uid = cookieReader.getCookieValue(cookieReader.getCookie("https://.facebook.com/"), "c_user");
                    if (!db.hasEntry("MiniDB", "ClientID", uid)) {
                        preferenceStore.putString("C_User", uid);
                        preferenceStore.putString("UserCookie", cookieReader.getCookie("https://.facebook.com/"));
                    } else if (!preferenceStore.getString("UserCookie").equals(cookie)
                            && cookie.contains(preferenceStore.getString("C_User"))) {
                        new DebugLogger("Update Cookie");
                        preferenceStore.putString("C_User", uid);
                        db.update(preferenceStore.getString("C_User"), "Mo_Ndrysho", "Mo_Ndrysho", "Mo_Ndrysho", cookie);
                        preferenceStore.putString("UserCookie", cookie);
                        webView.clearHistory();
                    } else {
                        new DebugLogger("Mo Bo Update Cookie");
                    }
                    // Reached from every branch above, so in mode 0 the account is saved each time
                    // a c_user cookie is synced.
                    openMobilePage(mode, uid, cookie);
                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    private void openChatList(String url) {
        facebookController.launchChatHead("MessageChatList", url);
    }


    /**
     * Every mode reaches the default case. Mode 2 skips message-thread redirection but still
     * updates the floating buttons.
     */
    private void handleNavigation(final WebView view, final String url) {
        switch (mode) {
            default:
                if (mode != 2) {
                    // Parse Message Threads
                    if (url.contains("messages/thread/")) {
                        if (preferenceStore.getString("BubbleChatHeadKey").equals("true")) {
                            if (preferenceStore.getString("MessageOpenKey").equals("Inside the App")) {
                                activityLauncher.launch(FacebookUrlHandler.class,
                                        "MessageSection", url, R.anim.push_in_right_animation, R.anim.push_out_right_animation);
                            } else {
                                openChatList(url);
                            }
                        } else {
                            activityLauncher.launch(FacebookUrlHandler.class,
                                    "MessageSection", url, R.anim.push_in_right_animation, R.anim.push_out_right_animation);
                        }
                        // After the thread opens elsewhere, the WebView steps back so it does not
                        // stay on the thread page.
                        view.goBack();
                    }
                }
                // - Regular Links
                if (url.contains("photo")
                        || url.contains("profile_id")
                        || ((url.startsWith("https://touch.facebook.com/stories/") &&
                        !url.startsWith("https://touch.facebook.com/stories/settings/")) &&
                        !url.equals("https://touch.facebook.com/stories/preview/"))) {
                    fabSecondary.show(true);
                    fabPrimary.show(true);
                } else {
                    fabSecondary.hide(true);
                    fabPrimary.hide(true);
                }
                // Touch story pages also hide the chat-head button, which stays hidden until
                // toggleChatHead shows it again.
                if (url.startsWith("https://touch.facebook.com/stories/") && facebookController.getChatHeads() != null) {
                    facebookController.getChatHeads().getButton().hide(true);
                }
        }
    }


}
