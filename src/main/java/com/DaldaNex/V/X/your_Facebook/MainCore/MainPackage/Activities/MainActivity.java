/*
 * Hosts the tabbed screen. onCreate builds the helpers, makes sure the account table exists and
 * wires a pager of five MainFragment pages, one per entry of homeUrls, to custom tabs. The pager's
 * setPrimaryItem keeps fragmentBridge on the page shown, and the back key, error layout and scroll
 * behavior all act on that page. As the pages' FacebookController, the activity answers their
 * calls for page state, badges, the floating button, chat-head bubbles, uploads and account
 * saving. Account saving runs scripts in a hidden WebView and stores the alerted fields. A first
 * login plays a timed welcome sequence and restarts the app through ActivityHandler. Resuming and
 * pausing hand notification checks over to the running service.
 */
package com.DaldaNex.V.X.your_Facebook.MainCore.MainPackage.Activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.DaldaNex.V.X.your_Facebook.Extras.MiniChatHead.ChatHeadService;
import com.DaldaNex.V.X.your_Facebook.Extras.Notification.MiniService;
import com.DaldaNex.V.X.your_Facebook.Extras.OreoMenuButton.OreoMenuButtonManager;
import com.DaldaNex.V.X.your_Facebook.Extras.Overlay.CheckmarkOverlay;
import com.DaldaNex.V.X.your_Facebook.Interfaces.FacebookController;
import com.DaldaNex.V.X.your_Facebook.Interfaces.FragmentBridge;
import com.DaldaNex.V.X.your_Facebook.MainCore.MainPackage.Fragment.MainFragment;
import com.DaldaNex.V.X.your_Facebook.MainCore.MiniNavigation.ChatNavigationHelper;
import com.DaldaNex.V.X.your_Facebook.MainCore.ViewPagerAdapter.MiniViewPager;
import com.DaldaNex.V.X.your_Facebook.MainCore.WebViewHelpers.WebViewCore;
import com.DaldaNex.V.X.your_Facebook.R;
import com.DaldaNex.V.X.your_Facebook.Utility.Animation.AnimationHelper;
import com.DaldaNex.V.X.your_Facebook.Utility.Helpers.ActivityLauncher;
import com.DaldaNex.V.X.your_Facebook.Utility.Helpers.PreferenceStore;
import com.DaldaNex.V.X.your_Facebook.Utility.Helpers.ScrollBehavior;
import com.DaldaNex.V.X.your_Facebook.Utility.Helpers.UiHelper;
import com.DaldaNex.V.X.your_Facebook.Utility.Personalization.ImageHelper.UserImageSaver;
import com.DaldaNex.V.X.your_Facebook.Utility.Tools.Connection.ConnectionHelper;
import com.DaldaNex.V.X.your_Facebook.Utility.Tools.MultiAcc.AccountDatabase;
import com.DaldaNex.V.X.your_Facebook.Utility.Tools.Permissions.PermissionController;
import com.DaldaNex.V.X.your_Facebook.Utility.Tools.Scripts.ScriptBuilder;
import com.DaldaNex.V.X.your_Facebook.Utility.Tools.UploadHelper.FileUploadHelper;
import com.daimajia.androidanimations.library.Techniques;

import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

// The main (tabbed) UI: one MainFragment page per mode, all sharing this activity as their FacebookController.
public class MainActivity extends AppCompatActivity implements FacebookController {

    // The page MainFragment attached last; kept on the page the pager shows.
    public FragmentBridge fragmentBridge;

    /**
     * Bound to the main looper, so every delayed step below runs on the UI thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Index i is the page mode i: the pager builds page i from entry i, getHomeUrl(mode) reads it
     * back, and the length sets both the page count and the offscreen limit.
     */
    private final String[] homeUrls = {"https://touch.facebook.com/", "https://touch.facebook.com/friends",
            "https://touch.facebook.com/messages/", "https://touch.facebook.com/notifications",
            "https://m.facebook.com/me"};
    /**
     * Same order as homeUrls; the tab loop in onCreate walks this array, so both must have equal
     * length.
     */
    private final int[] tabTitles = {R.string.TabNews, R.string.TabFriends, R.string.TabMessages,
            R.string.TabNotifications, R.string.TabProfile};

    private AppBarLayout appBarLayout;
    private TabLayout tabLayout;
    private MiniViewPager viewPager;
    private DrawerLayout drawerLayout;
    private WebViewCore backgroundWebView;

    private PreferenceStore prefs;
    private ActivityLauncher activityLauncher;
    private UiHelper uiHelper;
    private AnimationHelper animationHelper;
    private ConnectionHelper connectionHelper;
    private FileUploadHelper fileUploadHelper;
    private ScriptBuilder scriptBuilder;
    private AccountDatabase accountDatabase;
    private UserImageSaver userImageSaver;
    private CheckmarkOverlay checkmarkOverlay;
    private OreoMenuButtonManager oreoMenuButton;

    private String currentUrl = "";
    private boolean loading = true;
    /**
     * On KitKat only, onResume resets this to true; elsewhere only setUploadReady changes it.
     */
    private boolean uploadReady = true;
    /**
     * Returned by isChatHeadEnabled; onFirstLogin turns it false.
     */
    private Boolean showWelcome = true;
    /**
     * Kept in fields so the delayed sendBubbleBroadcast sends the values of the latest
     * launchChatHead call.
     */
    private String bubbleId = "";
    private String bubbleUrl = "";
    /**
     * Filled from the hidden WebView's alerts; storeProfile runs only once all three are
     * non-empty.
     */
    private String clientName = "", profilePicUrl = "", coverUrl = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_era_main_layout);

        prefs = new PreferenceStore(this);
        activityLauncher = new ActivityLauncher(this);
        uiHelper = new UiHelper(this);
        animationHelper = new AnimationHelper(this);
        connectionHelper = new ConnectionHelper(this);
        fileUploadHelper = new FileUploadHelper(this);
        checkmarkOverlay = new CheckmarkOverlay(this);
        scriptBuilder = new ScriptBuilder();
        // The account table is created on first use with Id, ClientID, name, image, cover and
        // info_cok columns, which the later update and insert calls fill.
        accountDatabase = new AccountDatabase(this, "MiniDB.sqlite", null, 1);
        accountDatabase.execSql("CREATE TABLE IF NOT EXISTS MiniDB(Id INTEGER PRIMARY KEY AUTOINCREMENT, ClientID VARCHAR, name VARCHAR, image VARCHAR, cover VARCHAR, info_cok VARCHAR)");
        userImageSaver = new UserImageSaver(this);

        appBarLayout = findViewById(R.id.appBarLayout);
        tabLayout = findViewById(R.id.mTabLayout);
        viewPager = findViewById(R.id.mViewPager);
        drawerLayout = findViewById(R.id.Navigation_DrawerLayout);
        backgroundWebView = findViewById(R.id.mWebViewCoreBackground);
        final Toolbar toolbar = findViewById(R.id.mToolbar);
        setSupportActionBar(toolbar);

        // An empty stored C_User locks the drawer closed. With a user, notification scheduling
        // starts only if notifications or messages are on and the service isn't already running.
        if (prefs.getString("C_User").equals("")) {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        } else if ((prefs.getString("NotificationKey").equals("true") || prefs.getString("MessagesKey").equals("true"))
                && !uiHelper.isServiceRunning(MiniService.class)) {
            uiHelper.scheduleNotifications(TimeUnit.SECONDS.toMillis(5), TimeUnit.SECONDS.toMillis(10), TimeUnit.SECONDS.toMillis(1));
        }

        viewPager.setPagingEnabled(prefs.getString("EnableSwipesBetweenKey").equals("true"));
        // With five pages, a limit of 4 keeps every page and its WebView alive once created.
        viewPager.setOffscreenPageLimit(homeUrls.length - 1);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // The position given to each page is its mode, matching the index used by
                // getHomeUrl.
                return new MainFragment(homeUrls[position], position);
            }

            @Override
            public int getCount() {
                return homeUrls.length;
            }

            @Override
            public void setPrimaryItem(ViewGroup container, int position, Object page) {
                super.setPrimaryItem(container, position, page);
                // The pager calls this whenever it settles on a page, so fragmentBridge follows
                // the visible tab; each page must implement FragmentBridge or the cast throws.
                fragmentBridge = (FragmentBridge) page;
            }
        });

        new ChatNavigationHelper(this, viewPager, this, findViewById(R.id.ChatNavigationView_InflateView),
                findViewById(R.id.ChatNavigationView), drawerLayout, toolbar).setup();

        // setupWithViewPager makes one tab per adapter page, so getTabAt(i) returns a tab for each
        // of the five indexes in the loop.
        tabLayout.setupWithViewPager(viewPager);
        for (int i = 0; i < tabTitles.length; i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            tab.setCustomView(R.layout.new_era_main_tab);
            ((TextView) tab.getCustomView().findViewById(R.id.TabTitle)).setText(tabTitles[i]);
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes an open end drawer first, then steps back in the shown page's history, and
        // only then falls through to the default handling.
        if (drawerLayout.isDrawerOpen(Gravity.END)) {
            drawerLayout.closeDrawers();
        } else if (fragmentBridge != null && fragmentBridge.getWebView() != null
                && fragmentBridge.getWebView().canGoBack()) {
            fragmentBridge.getWebView().goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Every result is handed to fileUploadHelper, whatever its request code.
        fileUploadHelper.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
            uploadReady = true;
        }
        // While the activity is in front the service is told "Stop" and the flag is "false";
        // onPause sends "Resume" with "true".
        handOverNotificationChecks("Stop", "false");
    }

    @Override
    public void onPause() {
        super.onPause();
        handOverNotificationChecks("Resume", "true");
    }

    // The running check service pauses while the app is in front and goes on when it leaves.
    private void handOverNotificationChecks(String section, String active) {
        // With no running service nothing is broadcast and the stored flag is left as it was.
        if (uiHelper.isServiceRunning(MiniService.class)) {
            sendBroadcast(new Intent("CommunicationAction").putExtra("NotificationSection", section));
            prefs.putString("CheckIfIsActiveService", active);
        }
    }

    // FacebookController: page state
    @Override
    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    @Override
    public boolean isLoading() {
        return loading;
    }

    @Override
    public void setCurrentUrl(String url) {
        currentUrl = url;
    }

    // Both callers' flags give the one current URL, as the simple UI hands out its currentUrl.
    @Override
    public String getCurrentUrl(boolean mobileHost) {
        return currentUrl;
    }

    @Override
    public String getHomeUrl(int mode) {
        return homeUrls[mode];
    }

    // FacebookController: views
    @Override
    public AppBarLayout getAppBarLayout() {
        return appBarLayout;
    }

    @Override
    public DrawerLayout getDrawer() {
        return drawerLayout;
    }

    // The page's refresh view stands for its error view, as in the simple UI.
    @Override
    public SwipeRefreshLayout getErrorLayout() {
        return fragmentBridge.getSwipeRefresh();
    }

    @Override
    public ConnectionHelper getConnectionHelper() {
        return connectionHelper;
    }

    @Override
    public void updateBadge(boolean show, int index, String count) {
        // index must name an existing tab (0 to 4); the count text is set even when the badge is
        // hidden.
        TextView badge = tabLayout.getTabAt(index).getCustomView().findViewById(R.id.TabBadge);
        badge.setText(count);
        badge.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    // FacebookController: the floating menu button
    @Override
    public OreoMenuButtonManager getChatHeads() {
        return oreoMenuButton;
    }

    @Override
    public boolean isChatHeadEnabled() {
        return showWelcome;
    }

    @Override
    public void startChatHeads() {
        // With FloatingButtonKey off, oreoMenuButton stays null and getChatHeads returns null.
        if (prefs.getString("FloatingButtonKey").equals("true")) {
            final ViewStub oreoViewStub = findViewById(R.id.mOreoViewStub);
            oreoMenuButton = new OreoMenuButtonManager(this, oreoViewStub);
            oreoMenuButton.inflate();

            // The scroll behavior is attached 500 ms later, using the page that is shown at that
            // moment.
            mainHandler.postDelayed(this::applyScrollBehavior, 500);
        }
    }

    private void applyScrollBehavior() {
        // Binds the menu button to the current page's WebView only; the other pages don't move it.
        final ScrollBehavior scrollBehavior = new ScrollBehavior(this, fragmentBridge.getWebView(),
                oreoMenuButton.getButton());
        scrollBehavior.attach(fragmentBridge.getWebView(), true);
    }

    @Override
    public void launchChatHead(String idWrapper, String url) {
        bubbleId = idWrapper;
        bubbleUrl = url;
        // From Android M on, drawing over other apps needs a permission. Without it the permission
        // screen opens and no bubble is sent; the stored id and URL stay for later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !uiHelper.canDrawOverlays(this)) {
            activityLauncher.launch(PermissionController.class, "DIALOG_OVERLAY_PERMISSION", "DIALOG_OVERLAY_PERMISSION",
                    R.anim.push_in_right_animation, R.anim.push_out_right_animation);
            return;
        }
        // A service that isn't running is started first, as a foreground service from Android O
        // on, and the bubble broadcast follows 500 ms later instead of at once.
        if (!uiHelper.isServiceRunning(ChatHeadService.class)) {
            final Intent chatHeadIntent = new Intent(getBaseContext(), ChatHeadService.class);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(chatHeadIntent);
            } else {
                startService(chatHeadIntent);
            }
            mainHandler.postDelayed(this::sendBubbleBroadcast, 500);
        } else {
            sendBubbleBroadcast();
        }
    }

    private void sendBubbleBroadcast() {
        final Intent intent = new Intent("BubbleNotification");
        intent.putExtra("IDWrapper", bubbleId);
        intent.putExtra("MiniServiceUrl", bubbleUrl);
        sendBroadcast(intent);
    }

    // FacebookController: account
    // Loads the profile in the hidden WebView; its scripts answer name and pictures through alerts.
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void saveAccount(String url, String cookie, boolean desktopMode) {
        // The fixed desktop user agent is set in desktop mode and on any SDK above KitKat; only
        // mobile mode on KitKat or lower keeps the default.
        if (desktopMode || Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            backgroundWebView.getSettings().setUserAgentString("Mozilla/5.0 (Macintosh; Intel Mac OS X 10_10) "
                    + "AppleWebKit/538.44 (KHTML, like Gecko) Version/8.0 Safari/538.44");
        }
        // Images are skipped, and JavaScript is enabled because the injected scripts report
        // through alert().
        backgroundWebView.getSettings().setLoadsImagesAutomatically(false);
        backgroundWebView.getSettings().setJavaScriptEnabled(true);
        backgroundWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onLoadResource(WebView view, String resource) {
                // onLoadResource fires for each resource the page loads, so scripts 0, 1 and 2 are
                // injected again on every one and can alert the same fields repeatedly.
                for (int i = 0; i < 3; i++) {
                    view.loadUrl(desktopMode ? scriptBuilder.desktopProfileScript(i) : scriptBuilder.mobileProfileScript(i));
                }
            }
        });
        backgroundWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String alertUrl, String message, JsResult result) {
                readProfileField(message);
                // Once all three fields are set, every further alert stores again; storeProfile
                // only writes what differs from the stored preferences.
                if (!clientName.equals("") && !profilePicUrl.equals("") && !coverUrl.equals("")) {
                    storeProfile(url, cookie);
                }
                // confirm() closes the alert so page scripts go on, and returning true means no
                // dialog is shown.
                result.confirm();
                return true;
            }
        });
        backgroundWebView.loadUrl(url);
    }

    private void readProfileField(String message) {
        Matcher matcher;
        // The labels are tried in this order, and only the first one found is read. For
        // "ClientName: Ann " the text after the label, trimmed, gives "Ann".
        if ((matcher = Pattern.compile("ClientName:").matcher(message)).find()) {
            clientName = message.substring(matcher.end()).trim();
        } else if ((matcher = Pattern.compile("ProfilePic:").matcher(message)).find()) {
            profilePicUrl = cssUrl(message.substring(matcher.end()).trim());
        } else if ((matcher = Pattern.compile("CoverPic:").matcher(message)).find()) {
            coverUrl = cssUrl(message.substring(matcher.end()).trim())
                    .replace("https://scontent-fa3-1.xx.fbcdn.net", "https://scontent-fra3-1.xx.fbcdn.net");
        }
    }

    // A picture comes as a CSS url("…"), or "0" when the page has none.
    private String cssUrl(String value) {
        return value.equals("0") ? value : value.replace("url(", "").replace(")", "").replace("\"", "");
    }

    // A known account gets its changed name, pictures and cookie; a new one is added with them.
    private void storeProfile(String url, String cookie) {
        // Accounts are keyed by the stored C_User id; nothing else identifies them here.
        final String user = prefs.getString("C_User");
        if (accountDatabase.hasEntry("MiniDB", "ClientID", user)) {
            // For a known account, nothing is changed when the loaded URL doesn't contain the user
            // id.
            if (!url.contains(user)) {
                return;
            }
            // A name of "0" or "Back" is never written, nor is an unchanged name.
            if (!prefs.getString("ClientName").equals(clientName) && !clientName.equals("0") && !clientName.equals("Back")) {
                // Only the name argument here holds new data; the same fixed string fills the
                // other three columns, as in the picture and cookie updates below.
                accountDatabase.update(user, clientName, "Mo_Ndrysho", "Mo_Ndrysho", "Mo_Ndrysho");
                prefs.putString("ClientName", clientName);
            }
            // Pictures are compared through imageName rather than as whole URLs, so only a change
            // in the part it extracts triggers an update and a new saved image.
            if (!profilePicUrl.equals("0") && !imageName(prefs.getString("ClientImgSrc")).equals(imageName(profilePicUrl))) {
                accountDatabase.update(user, "Mo_Ndrysho", profilePicUrl, "Mo_Ndrysho", "Mo_Ndrysho");
                userImageSaver.save(prefs.getString("ClientName"), profilePicUrl);
                prefs.putString("ClientImgSrc", profilePicUrl);
            }
            if (!coverUrl.equals("0") && !imageName(prefs.getString("ClientCoverSrc")).equals(imageName(coverUrl))) {
                accountDatabase.update(user, "Mo_Ndrysho", "Mo_Ndrysho", coverUrl, "Mo_Ndrysho");
                userImageSaver.save(prefs.getString("ClientName") + "_Cover", coverUrl);
                prefs.putString("ClientCoverSrc", coverUrl);
            }
            // A cookie is taken only if it is non-empty, differs from the stored one and contains
            // the user id.
            if (cookie != null && !cookie.equals("") && !prefs.getString("UserCookie").equals(cookie) && cookie.contains(user)) {
                accountDatabase.update(user, "Mo_Ndrysho", "Mo_Ndrysho", "Mo_Ndrysho", cookie);
                prefs.putString("UserCookie", cookie);
            }
        } else if (!clientName.equals("0") && !clientName.equals("Back")) {
            // A new account stores the pictures as received, "0" included, and takes its cookie
            // from the stored UserCookie rather than the cookie argument.
            accountDatabase.insertClient(user, clientName, profilePicUrl, coverUrl, prefs.getString("UserCookie"));
            prefs.putString("ClientName", clientName);
            prefs.putString("ClientImgSrc", profilePicUrl);
            prefs.putString("ClientCoverSrc", coverUrl);
        }
        backgroundWebView.stopLoading();
    }

    private String imageName(String imageUrl) {
        // Prefixing the marker means the start text is always present in the string searched,
        // whatever the URL holds.
        return uiHelper.substringBetween("StartRow-" + imageUrl, "StartRow-", ".jpg?");
    }

    @Override
    public void onFirstLogin() {
        showWelcome = false;
        // The welcome runs as a chain on mainHandler: 200 ms here, then 1500, 300 and 1500 ms, so
        // the restart comes about 3.5 s after the call.
        mainHandler.postDelayed(this::showWelcomeProgress, 200);
    }

    private void showWelcomeProgress() {
        animationHelper.animate(viewPager, Techniques.TakingOff, 400);
        checkmarkOverlay.showProgress(R.id.NewClientProgressViewStub, 0, getString(R.string.Preparing));
        mainHandler.postDelayed(this::hideProgressAndShowPresentation, 1500);
    }

    private void hideProgressAndShowPresentation() {
        animationHelper.animate(checkmarkOverlay.getView(), Techniques.SlideOutDown, 300, View.GONE);
        mainHandler.postDelayed(this::showPresentation, 300);
    }

    private void showPresentation() {
        checkmarkOverlay.showPresentation(R.id.NewClientPresentationViewStub, R.drawable.ic_check_vector,
                getString(R.string.Welcome));
        mainHandler.postDelayed(this::restartApp, 1500);
    }

    private void restartApp() {
        // All activities of the task are finished before ActivityHandler opens SplashScreen in a
        // fresh task.
        finishAffinity();
        final Intent intent = new Intent(MainActivity.this, ActivityHandler.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        overridePendingTransition(R.anim.push_in_right_animation, R.anim.push_out_right_animation);
    }

    // FacebookController: uploads
    @Override
    public boolean isUploadReady() {
        return uploadReady;
    }

    @Override
    public void setUploadReady(boolean ready) {
        uploadReady = ready;
    }

    @Override
    public String getUploadType(boolean kitKat) {
        // The kitKat flag isn't read; the current page URL is returned as the type.
        return currentUrl;
    }

    @Override
    public FileUploadHelper getUploadHelper() {
        return fileUploadHelper;
    }
}
