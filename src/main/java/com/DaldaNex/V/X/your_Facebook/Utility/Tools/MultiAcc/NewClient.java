package com.DaldaNex.V.X.your_Facebook.Utility.Tools.MultiAcc;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.database.SQLException;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.DaldaNex.V.X.your_Facebook.Extras.Overlay.CheckmarkOverlay;
import com.DaldaNex.V.X.your_Facebook.MainCore.WebViewHelpers.WebViewCore;
import com.DaldaNex.V.X.your_Facebook.MainCore.WebViewHelpers.WebViewLoader;
import com.DaldaNex.V.X.your_Facebook.R;
import com.DaldaNex.V.X.your_Facebook.Utility.Animation.AnimationHelper;
import com.DaldaNex.V.X.your_Facebook.Utility.Helpers.AccountChecker;
import com.DaldaNex.V.X.your_Facebook.Utility.Helpers.DebugLogger;
import com.DaldaNex.V.X.your_Facebook.Utility.Helpers.PreferenceStore;
import com.DaldaNex.V.X.your_Facebook.Utility.Helpers.UiHelper;
import com.DaldaNex.V.X.your_Facebook.Utility.Personalization.ImageHelper.UserImageSaver;
import com.DaldaNex.V.X.your_Facebook.Utility.Tools.Connection.ConnectionHelper;
import com.DaldaNex.V.X.your_Facebook.Utility.Tools.Scripts.PageStateHelper;
import com.DaldaNex.V.X.your_Facebook.Utility.Tools.Scripts.ScriptBuilder;
import com.daimajia.androidanimations.library.Techniques;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NewClient extends AppCompatActivity{

    private final String baseUrl = "https://touch.facebook.com/";

    private Toolbar toolbar;
    private WebViewCore mainWebView;
    /**
     * Starts true from the constructor, so the first finished page already checks for login
     * cookies.
     */
    private Boolean awaitingLogin;
    private ConnectionHelper connectionHelper;
    private AnimationHelper animationHelper;
    private PreferenceStore preferences;
    private AccountDatabase dbHelper;
    private AccountChecker accountChecker;
    private SwipeRefreshLayout swipeRefresh;
    private UiHelper uiHelper;
    private CoordinatorLayout mainLayout;
    private CheckmarkOverlay progressHelper;
    private PageStateHelper scriptInjector;
    private WebViewCore backgroundWebView;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private String userId = "";
    private String userName = "";
    private String userImage = "";
    private String userCover = "";
    private String cookies = "";

    /**
     * Starts true, so the very first page start shows the refresh spinner.
     */
    private boolean pageLoaded = true;

    public NewClient() {
        super();
        awaitingLogin = true;
    }

    @Override
    public void onBackPressed() {
        if (mainWebView.canGoBack()){
            mainWebView.goBack();
        }
        else{
            finish();
            overridePendingTransition(R.anim.push_in_down_animation, R.anim.push_out_down_animation);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            overridePendingTransition(R.anim.push_in_down_animation, R.anim.push_out_down_animation);
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.new_era_newclient);

        initViews();

        initHelpers();

        applyTheme();

        startAccountCheck();

        new WebViewLoader(this, mainWebView, swipeRefresh, true).load("https://touch.facebook.com/");

        setupWebViews();
    }

    private void initViews() {
        toolbar = findViewById(R.id.toolbar);
        
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        mainWebView = findViewById(R.id.MainWebView);
        backgroundWebView = findViewById(R.id.mWebViewCoreBackground);
        swipeRefresh = findViewById(R.id.mSwipeRefreshLayout);
        mainLayout = findViewById(R.id.mMainLayout);
        progressHelper = new CheckmarkOverlay(this);
        uiHelper = new UiHelper(this);
        scriptInjector = new PageStateHelper(this);
    }

    private void applyTheme() {
        uiHelper.animateStatusBarColor(this, 0, Color.parseColor(preferences.getString("SecondaryColorKey")), false, 0);
        toolbar.setBackgroundColor(Color.parseColor(preferences.getString("MainColorKey")));

        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeAsUpIndicator(uiHelper.getUpIndicator(preferences.getString("TextColorKey")));
            toolbar.setTitleTextColor(Color.parseColor(preferences.getString("TextColorKey")));
        }

        // The top margin is the bar height minus 5 px.
        uiHelper.setMargins(swipeRefresh, 0, uiHelper.getBarHeight() - 5, 0, 0);

        // Black is applied only when the stored value is the exact string "true".
        if (preferences.getString("AmoledKey").equals("true")) mainLayout.setBackgroundColor(Color.BLACK);
    }

    private void initHelpers() {
        connectionHelper = new ConnectionHelper(this);
        animationHelper = new AnimationHelper(this);
        preferences = new PreferenceStore(this);
        dbHelper = new AccountDatabase(this, "MiniDB.sqlite", null, 1);

        // If the table cannot be created, the database is closed and the activity ends. Every
        // later lookup and insert depends on this table.
        try {
            dbHelper.execSql("CREATE TABLE IF NOT EXISTS MiniDB(Id INTEGER PRIMARY KEY AUTOINCREMENT, ClientID VARCHAR, name VARCHAR, image VARCHAR, cover VARCHAR, info_cok VARCHAR)");
        } catch (SQLException throwable) {
            dbHelper.closeDatabase();
            finish();
        }
    }

    private void startAccountCheck() {
        accountChecker = new AccountChecker(this, mainWebView, baseUrl, preferences);
        accountChecker.prepare();
        accountChecker.syncCookies();
    }

    private void setupWebViews() {
        mainWebView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int newProgress) {}
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                // Confirming the alert unblocks the page's script, and returning true means no
                // dialog is shown.
                result.confirm();
                return true;
            }

            public boolean onConsoleMessage(ConsoleMessage cmsg) {
                // Returning true keeps page console messages from being logged.
                return true;
            }
        });

        mainWebView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

                //reset the connection state after a failed load
                if (!pageLoaded){
                    pageLoaded = true;
                    connectionHelper.connected = true;
                } else{
                    swipeRefresh.setRefreshing(true);
                    if (view.getVisibility() == View.INVISIBLE) view.setVisibility(View.VISIBLE);
                }

                // Scripts are injected on start, commit, every resource load and finish, so
                // injectScripts can run many times for one page.
                if (url.contains("facebook.com")){
                    scriptInjector.applyCustomizations(view);
                }

                if (url.startsWith("https://touch.facebook.com/login/device-based")){
                    awaitingLogin = true;
                }
            }
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void onPageCommitVisible(WebView view, String url) {
                if (url.contains("facebook.com")){
                    scriptInjector.applyCustomizations(view);
                }
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
                if (url.contains("facebook.com")){
                    scriptInjector.applyCustomizations(view);
                }
            }

            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
                super.doUpdateVisitedHistory(view, url, isReload);
                if (url.startsWith("https://touch.facebook.com/home.php")){
                    scheduleShowProgress();
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                if (swipeRefresh.isRefreshing()) swipeRefresh.setRefreshing(false);

                if (url.contains("facebook.com")){
                    scriptInjector.applyCustomizations(view);
                }

                //read the cookies and store a new account in the local database
                if (!url.equals("") && awaitingLogin) {
                   handleCookies();
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("https://touch.facebook.com/login/save-device/")){
                    scheduleShowProgress();
                }
                // Returning false lets the WebView load every URL itself; the save-device page
                // only triggers the progress overlay.
                return false;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Hiding the view and clearing pageLoaded here is what the next onPageStarted uses
                // to tell a retry apart from a normal load.
                view.setVisibility(View.INVISIBLE);
                connectionHelper.connected = false;
                pageLoaded = false;

                if (swipeRefresh.isRefreshing()) {
                    swipeRefresh.setRefreshing(false);
                }

                // With no connection, the layout fades out over 100 ms and a reload is retried
                // after 200 ms. Otherwise the error view is shown instead.
                if (!connectionHelper.isOnline()){
                    animationHelper.animate(swipeRefresh, Techniques.FadeOut, 100, View.GONE);
                    handler.postDelayed(() -> retryConnection(), 200);
                } else{
                    connectionHelper.showErrorView(swipeRefresh);
                }
            }
            private void retryConnection() {
                connectionHelper.retryLoad(mainWebView, swipeRefresh,false);
            }
        });
    }

    private void handleCookies() {
        dbHelper = new AccountDatabase(this, "MiniDB.sqlite", null, 1);

        accountChecker.syncCookies();

        // If no cookies are returned, the previous value of cookies is kept.
        if (accountChecker.getCookie("https://.facebook.com/") != null){
            cookies = accountChecker.getCookie("https://.facebook.com/");
        }

        // Clearing awaitingLogin once a c_user cookie is present stops later page finishes from
        // repeating this check. Reaching the device-based login page sets it again.
        if (!(cookies.equals("")) && cookies.contains("c_user")) {
            awaitingLogin = false;

            userId = accountChecker.getCookieValue(accountChecker.getCookie("https://.facebook.com/"), "c_user");
            // Profile details are fetched only for an id not yet stored; a known id shows the
            // exists message and then closes the activity.
            if (!dbHelper.hasEntry("MiniDB", "ClientID", userId)) {
                loadCookieWebView("https://m.facebook.com/" + userId);
            }
            else{
                showMessageDelayed(getString(R.string.UserExist), R.drawable.ic_error_vector);
            }
        }
    }

    private void scheduleShowProgress(){
        handler.postDelayed(() -> showPreparing(), 200);
    }

    private void showPreparing() {
        animationHelper.animate(swipeRefresh, Techniques.TakingOff, 400);
        progressHelper.showProgress(R.id.NewClientProgressViewStub, 0, getString(R.string.Preparing));
    }

    private void showMessageDelayed(String message, int resId){
        // The full sequence is 1500 ms wait, 300 ms slide-out, the presentation, then 1500 ms
        // before the activity closes, about 3.3 s in total.
        handler.postDelayed(() -> hideAndPresent(resId, message), 1500);
    }

    private void hideAndPresent(int iconId, String message) {
        // The presentation is posted before the slide-out, so it still appears 300 ms later even
        // if the slide-out throws and is ignored.
        handler.postDelayed(() -> showPresentation(iconId, message),300);
        try {
            animationHelper.animate(progressHelper.getView(), Techniques.SlideOutDown, 300, View.GONE);
        } catch (NullPointerException ignored) {}
    }

    private void showPresentation(int resId, String message) {
        try {
            progressHelper.showPresentation(R.id.NewClientPresentationViewStub, resId, message);
        } catch (NullPointerException e) {
            new DebugLogger("OnUserChecked - " + e.getCause());
        }
        // Closing is scheduled even when showing the presentation failed, so the activity always
        // finishes.
        handler.postDelayed(this::closeActivity, 1500);
    }

    private void closeActivity() {
        finish();
        overridePendingTransition(R.anim.push_in_down_animation, R.anim.push_out_down_animation);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void loadCookieWebView(String url) {
        if (backgroundWebView != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
                backgroundWebView.getSettings().setUserAgentString("Mozilla/5.0 (Macintosh; Intel Mac OS X 10_10) AppleWebKit/538.44 (KHTML, like Gecko) Version/8.0 Safari/538.44");
            }
            else{
                backgroundWebView.getSettings().setUserAgentString("Mozilla/5.0 (Linux; U; Android 2.2.1; en-ca; LG-P505R Build/FRG83) AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 Mobile Safari/533.1");
            }

            backgroundWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            backgroundWebView.getSettings().setLoadsImagesAutomatically(false);
            backgroundWebView.getSettings().setJavaScriptEnabled(true);
            backgroundWebView.getSettings().setSaveFormData(false);
            backgroundWebView.getSettings().setSavePassword(false);
            backgroundWebView.getSettings().setGeolocationEnabled(true);

            backgroundWebView.loadUrl(url);

            backgroundWebView.setWebViewClient(new WebViewClient(){
                @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                @Override
                public void onLoadResource(WebView view, String url) {
                    // These three scripts are re-run on every resource load, so their alerts can
                    // arrive many times and in any order.
                    view.loadUrl(new ScriptBuilder().mobileProfileScript(0));
                    view.loadUrl(new ScriptBuilder().mobileProfileScript(1));
                    view.loadUrl(new ScriptBuilder().mobileProfileScript(2));

                }

                @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                @Override
                public void onPageCommitVisible(WebView view, String url) {
                }

                @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                @Override
                public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
                    super.doUpdateVisitedHistory(view, url, isReload);
                }

                @SuppressLint("CommitPrefEdits")
                @Override
                public void onPageFinished(WebView view, String url) {
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                }
            });

            backgroundWebView.setWebChromeClient(
                new WebChromeClient() {
                    //the injected scripts report the profile data through JS alerts
                    @Override
                    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                        String[] Prefixes = new String[]{
                                "ClientName:",
                                "ProfilePic:",
                                "CoverPic:"
                        };

                        int prefixNumber = Prefixes.length;

                        // Prefixes are tried in order and the first one found wins; if none is
                        // found, prefixNumber stays at 3, no case matches and the stored fields
                        // are left unchanged.
                        for (int i = 0; i < Prefixes.length; i++) {
                            if (message.contains(Prefixes[i])) {
                                prefixNumber = i;
                                break;
                            }
                        }

                        switch (prefixNumber) {
                            case 0:
                                Matcher nameMatcher = Pattern.compile(Prefixes[0]).matcher(message);
                                if (nameMatcher.find()) {
                                    // Takes everything after the first occurrence of the prefix,
                                    // with surrounding spaces trimmed. For example, "ClientName:
                                    // Ann B " gives "Ann B".
                                    userName = message.substring(nameMatcher.end()).trim();
                                } else {
                                    userName = "";
                                }
                                break;

                            case 1:
                                Matcher imageMatcher = Pattern.compile(Prefixes[1]).matcher(message);
                                if (imageMatcher.find()) {
                                    userImage = message.substring(imageMatcher.end()).trim();
                                    userImage = userImage.replace("url(", "").replace(")", "").replace("\"", "");
                                } else {
                                    userImage = "";
                                }
                                break;

                            case 2:
                                Matcher coverMatcher = Pattern.compile(Prefixes[2]).matcher(message);
                                if (coverMatcher.find()) {
                                    userCover = message.substring(coverMatcher.end()).trim();

                                    // A cover of "0" is kept as is. It counts as non-empty, so the
                                    // account can still be saved with "0" as its cover.
                                    if (!userCover.equals("0")) {
                                        userCover = userCover.replace("url(", "");
                                        userCover = userCover.replace(")", "");
                                        userCover = userCover.replaceAll("[\"]", "");

                                        // Only this exact host prefix is rewritten; any other
                                        // cover URL is stored unchanged.
                                        if (userCover.startsWith("https://scontent-fa3-1.xx.fbcdn.net")) {
                                            userCover = userCover.replaceAll("https://scontent-fa3-1.xx.fbcdn.net", "https://scontent-fra3-1.xx.fbcdn.net");
                                        }
                                    }
                                } else {
                                    userCover = "";
                                }
                                break;
                        }

                        // Each alert fills only one field, and the fields persist between alerts,
                        // so saving waits until all three have been reported at least once. After
                        // that, every further alert calls saveUser again.
                        if (!userName.equals("") && !userImage.equals("") && !userCover.equals("")) {
                            saveUser();
                        }

                        result.confirm();
                        return true;
                    }

                    public boolean onConsoleMessage(ConsoleMessage cmsg) {
                        return true;
                    }
                }
            );
        }
        else{
            uiHelper.showMessage(getString(R.string.ErrorMessage));
        }
    }

    private void saveUser() {
        // The names "0" and "Back" are rejected along with any empty field, so none of them is
        // stored.
        if (!userId.equals("") &&
                !userName.equals("0") &&
                !userName.equals("Back") &&
                !userImage.equals("") &&
                !userCover.equals("") &&
                !cookies.equals("")) {

            // Checked again here because later alerts keep calling saveUser after the first
            // insert; without this check the same ClientID would be inserted once per alert.
            if (!dbHelper.hasEntry("MiniDB", "ClientID", userId)) {
                dbHelper.insertClient(userId, userName, userImage, userCover, cookies);

                new UserImageSaver(this).save(userName, userImage);

                showMessageDelayed(getString(R.string.Welcome) + " " + userName, R.drawable.ic_check_vector);
            }
        }
    }
}
