/*
 * Hosts a mobile web page in a centred, dialog-like window and drives it by script toward a post,
 * photo, location or share screen, chosen by which intent extra started the activity. onCreate
 * reads the extra into Type and Url, sizes and tints the window, starts the page loading and
 * installs a chrome client and a view client. The view client keeps CurrentUrl up to date and
 * calls executeScript once the home page first finishes, which injects clicks for the chosen Type
 * and clears FIRST_RUN. WebShow reveals the hidden WebView only after that, and only when the page
 * has moved off the home address. Later navigations, an "Upload Call:" alert or a load error end
 * the window through hide(), which animates out and then finishes.
 */
package com.DaldaNex.V.X.your_Facebook.MainCore.MiniExternal;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.DaldaNex.V.X.your_Facebook.Extras.MiniSwipeBack.SwipeBackLayout;
import com.DaldaNex.V.X.your_Facebook.Extras.Overlay.CheckmarkOverlay;
import com.DaldaNex.V.X.your_Facebook.MainCore.WebViewHelpers.WebViewCore;
import com.DaldaNex.V.X.your_Facebook.MainCore.WebViewHelpers.WebViewLoader;
import com.DaldaNex.V.X.your_Facebook.R;
import com.DaldaNex.V.X.your_Facebook.Utility.Animation.AnimationHelper;
import com.DaldaNex.V.X.your_Facebook.Utility.Tools.Permissions.PermissionController;
import com.DaldaNex.V.X.your_Facebook.Utility.Tools.UploadHelper.KitKatUploader.KitKatUploadClass;
import com.DaldaNex.V.X.your_Facebook.Utility.Tools.UploadHelper.FileUploadHelper;
import com.DaldaNex.V.X.your_Facebook.Utility.Tools.Scripts.ScriptBuilder;
import com.DaldaNex.V.X.your_Facebook.Utility.Helpers.DebugLogger;
import com.DaldaNex.V.X.your_Facebook.Utility.Helpers.UiHelper;
import com.DaldaNex.V.X.your_Facebook.Utility.Helpers.ActivityLauncher;
import com.DaldaNex.V.X.your_Facebook.Utility.Helpers.PreferenceStore;
import com.daimajia.androidanimations.library.Techniques;
import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.Trace;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UrlHandlerForOreoButton extends AppCompatActivity {
    private android.support.design.widget.CoordinatorLayout mainLayout;
    private LinearLayout container;
    private SwipeRefreshLayout swipeRefresh;
    private WebViewCore webView;
    private Toolbar toolbar;
    /**
     * Type picks the scripted clicks and is passed to the uploader, Url is the first address
     * loaded, and CurrentUrl holds the address last reported by the view client; if no known extra
     * is present, all three stay empty.
     */
    private String Type = "", Url = "", CurrentUrl="";
    private int loadCount=0;
    /**
     * Stays true until executeScript has handled the first finished load, and WebShow refuses to
     * reveal the page while it is true.
     */
    private Boolean FIRST_RUN = true;
    private AnimationHelper animationHelper;
    private UiHelper uiHelper;
    private PreferenceStore PS;
    private FileUploadHelper uploadHelper;
    private String uploadTag = "";
    /**
     * Lets only the first "Upload Call:" alert launch the uploader; later alerts are just
     * confirmed.
     */
    private boolean upload = true;
    private ActivityLauncher aL;
    // false only for the share script button
    private Boolean regularButton =true;
    /**
     * Every delayed step (window reveal, second-stage clicks, closing, results) is posted to this
     * main-thread handler.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    @Override
    public void onBackPressed() {
        // Because revealWebView clears history, back first walks pages visited after the reveal
        // and then closes the window.
        if (webView.canGoBack()) {
            webView.goBack();
        }else{
            hide();
        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            hide();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Picker results go to uploadHelper, which holds the pending file callback handed over in
        // onShowFileChooser or openChooser.
        uploadHelper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        Trace myTrace = FirebasePerformance.startTrace("UrlHandlerForOreoButton_onCreateTrace");

        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_era_dialogactivtylayout);

        container = findViewById(R.id.LinearContainerLayout);
        mainLayout = findViewById(R.id.mMainLayoutDialog);
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        this.setSupportActionBar(toolbar);
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        webView = findViewById(R.id.MainWebView);
        swipeRefresh = findViewById(R.id.swipe_refresh);
        animationHelper = new AnimationHelper(this);
        uiHelper = new UiHelper(this);
        PS = new PreferenceStore(this);
        aL = new ActivityLauncher(this);

        Intent intent = getIntent();
        // Extras are checked in a fixed order and the first one present wins; only the share extra
        // also clears regularButton before it reaches WebViewLoader.
        if(intent != null && intent.getExtras() != null) {
            try {

                if (intent.hasExtra("PostButton")) {
                    Type = "PostButton";
                    Url = intent.getExtras().getString("PostButton");

                } else if (intent.hasExtra("PhotoButton")) {
                    Type = "PhotoButton";
                    Url = intent.getExtras().getString("PhotoButton");

                } else if (intent.hasExtra("LocationButton")) {
                    Type = "LocationButton";
                    Url = intent.getExtras().getString("LocationButton");
                }else if(intent.hasExtra("ShareScriptButton")){
                    regularButton = false;
                    Type = "ShareScriptButton";
                    Url = intent.getExtras().getString("ShareScriptButton");
                }

            } catch (NullPointerException e) {
            }
        }

        final SwipeBackLayout mSwipeBackLayout = findViewById(R.id.swipeBackLayout);
        uiHelper.setupSwipeBack(mSwipeBackLayout,1, false);

        // The first argument is the width, so both sides are the screen size divided by 1.3 and
        // truncated; a value of 1080 gives 830.
        final FrameLayout.LayoutParams Params = new FrameLayout.LayoutParams((int)(uiHelper.getScreenSize(false)/1.3), (int)(uiHelper.getScreenSize(true)/1.3));
        Params.gravity = Gravity.CENTER;
        container.setLayoutParams(Params);
        if (getSupportActionBar() != null) {
            // The up arrow and title are white on a dark accent colour and black on a light one,
            // so they stay readable on the tinted toolbar.
            if (uiHelper.isDarkColor(Color.parseColor(PS.getString("ColorAccentColorKey")))) {
                getSupportActionBar().setHomeAsUpIndicator(uiHelper.getUpIndicator("#ffffff"));
                toolbar.setTitleTextColor(Color.WHITE);
            } else {
                getSupportActionBar().setHomeAsUpIndicator(uiHelper.getUpIndicator("#000000"));
                toolbar.setTitleTextColor(Color.BLACK);
            }
        }
        toolbar.setBackground(uiHelper.getTintedDrawable(R.drawable.top_round_corner_background,Color.parseColor(PS.getString("ColorAccentColorKey"))));

        container.setBackground(uiHelper.getTintedDrawable(R.drawable.top_round_corner_background,Color.parseColor(PS.getString("ColorAccentColorKey"))));
        // A tap on the outer layout, outside the centred container, closes the window.
        mainLayout.setOnClickListener(v -> hide());

        new WebViewLoader(UrlHandlerForOreoButton.this,webView,swipeRefresh,regularButton).load(Url);
        uploadHelper = new FileUploadHelper(this);
        webView.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int progress) {
            }
            @SuppressWarnings({"ConstantConditions", "MissingPermission"})
            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {

                // Without fine location permission the permission screen is launched and
                // ASKPermLocation set, so onResume reloads the page and the site can ask again.
                if (ActivityCompat.checkSelfPermission(UrlHandlerForOreoButton.this,
                        Manifest.permission.ACCESS_FINE_LOCATION)!= PackageManager.PERMISSION_GRANTED){
                    ASKPermLocation = true;
                    aL.launch(PermissionController.class, "ACCESS_FINE_LOCATION",
                            "ACCESS_FINE_LOCATION",R.anim.push_in_right_animation,R.anim.push_out_right_animation);

                }else{
                    uiHelper.enableLocation();
                }

                // The answer is the grant state at this moment and is not retained, so it is false
                // while the permission screen is still open.
                callback.invoke(origin, ActivityCompat.checkSelfPermission(UrlHandlerForOreoButton.this,
                        Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED, false);
            }

            @Override
            public boolean onShowFileChooser(WebView mWebView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {

                // Camera is checked before storage; if either is missing the permission screen
                // opens and false is returned, so no chooser is shown and the user must tap the
                // upload control again.
                if (ActivityCompat.checkSelfPermission(UrlHandlerForOreoButton.this,
                        Manifest.permission.CAMERA)!= PackageManager.PERMISSION_GRANTED){

                    aL.launch(PermissionController.class, "CAMERA",
                            "CAMERA",R.anim.push_in_right_animation,R.anim.push_out_right_animation);

                }else{

                    if (ActivityCompat.checkSelfPermission(UrlHandlerForOreoButton.this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED){
                        aL.launch(PermissionController.class, "WRITE_EXTERNAL_STORAGE",
                                "WRITE_EXTERNAL_STORAGE",R.anim.push_in_right_animation,R.anim.push_out_right_animation);
                    }else{
                        uploadHelper.showFileChooser(CurrentUrl,filePathCallback);
                        return true;
                    }

                }
                return false;
            }

            // Both legacy overloads below end here, giving the single-file callback and CurrentUrl
            // to uploadHelper.
            void openChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
                uploadHelper.openFileChooser(uploadMsg,CurrentUrl);
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                openChooser(uploadMsg, "");
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                openChooser(uploadMsg, acceptType);
            }
            // console message
            @Override
            public boolean onConsoleMessage(ConsoleMessage cmsg) {
                // Returning true marks each console message as handled, so none reach the default
                // logging.
                return true;
            }
            // an alert carrying "Upload Call:" closes this window and opens the uploader
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                // After the loop, i is the index of the first prefix found in the message, or 1
                // when none is; "Upload Call:Green Light" gives i = 0 and uploadTag "Green Light".
                String[] alertPrefixes = {"Upload Call:"};
                int i = 0;

                for (i = 0; i < alertPrefixes.length; i++) {
                    if (message.contains(alertPrefixes[i])) {
                        break;
                    }
                }

                if (i == 0) {
                    Pattern pattern = Pattern.compile(alertPrefixes[0]);
                    Matcher matcher = pattern.matcher(message);
                    if (matcher.find())
                        uploadTag = message.substring(matcher.end()).trim();
                    else
                        uploadTag = "Empty";

                    // hide() finishes after 510 ms, so the uploader, launched with Type and
                    // CurrentUrl after 300 ms, starts while this activity is still closing.
                    if (upload) {
                        upload = false;
                        hide();
                        mHandler.postDelayed(() -> {
                                    aL.launch(KitKatUploadClass.class,Type,CurrentUrl,
                                            R.anim.push_in_up_animation,R.anim.push_out_up_animation);
                        }, 300);
                    }
                }
                // Confirming every alert keeps page scripts from waiting on a dialog that is never
                // shown.
                result.confirm();
                return true;
            }
        });

        webView.setWebViewClient(new WebViewClient()
        {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Any load error closes the window instead of showing an error page.
                hide();
            }

            @Override
            public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
                super.doUpdateVisitedHistory(view, url, isReload);

                new DebugLogger("UrlOreoButton - " + "doUpdateVisitedHistory - " + url);
                // Below KitKat the address is read from the view, with both null checks guarding
                // that read.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    CurrentUrl = url;
                } else {

                    if (view != null)
                        if (view.getUrl() != null)
                            CurrentUrl = view.getUrl();
                }
                // A history update can be the moment the page leaves the home address, so the
                // reveal check runs here too.
                WebShow();
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
                if (loadCount < 10) {
                    loadCount = loadCount+1;
                }
                // On KitKat only, while the page is visible, each resource load injects a script
                // carrying the "Upload Call:Green Light" alert text that onJsAlert looks for.
                if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT && webView.getVisibility() == View.VISIBLE) {
                    view.loadUrl(new ScriptBuilder().alertOnClick("_17_x","Upload Call:Green Light"));

                }
            }
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                new DebugLogger("UrlOreoButton - " + "onPageStarted - " + url);
                // The spinner runs from page start until onPageFinished clears it.
                swipeRefresh.setRefreshing(true);
                CurrentUrl = url;
            }
            @Override
            public void onPageFinished(WebView view,String url){

                super.onPageFinished(view, url);

                toolbar.setTitle(view.getTitle());
                new DebugLogger("UrlOreoButton - " + "OnpageFinshed - " + url);
                if (swipeRefresh.isRefreshing())
                    swipeRefresh.setRefreshing(false);

                // executeScript runs first so that FIRST_RUN is already false when WebShow checks
                // it; on the home page itself WebShow still waits, and the reveal comes on the
                // next navigation.
                executeScript(view, url);

                WebShow();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // Composer pages, and every page in share mode, load in place; a share URL
                // containing "return/close" sends result 0 and closes. A home.php?s address other
                // than the live one animates out, shows the checkmark at 450 ms, calls hide() at
                // 1650 ms and sends result 0 at 2150 ms. Any other address closes the window.
                if (url.startsWith("https://m.facebook.com/composer/mbasic") || Type.equals("ShareScriptButton")) {
                    if (Type.equals("ShareScriptButton")) {
                        if (url.contains("return/close")){
                            aL.sendResult(0);
                            hide();
                        }
                    }
                } else if (url.startsWith("https://m.facebook.com/home.php?s") && !url.equals("https://m.facebook.com/home.php?sk=live&_rdr")) {
                    animationHelper.animate(swipeRefresh, Techniques.TakingOff, 400);
                    mHandler.postDelayed(() -> {
                        new CheckmarkOverlay(UrlHandlerForOreoButton.this).showPresentation(R.id.AfterView, R.drawable.ic_check_vector, "Done");
                        mHandler.postDelayed(() -> {
                            hide();
                            mHandler.postDelayed(() -> {
                                aL.sendResult(0);
                            }, 500);
                        }, 1200);
                    }, 450);
                }else hide();
                return false;
            }
        });

        // Spinner colours come from the stored colour preferences.
        swipeRefresh.setProgressBackgroundColorSchemeColor(Color.parseColor(PS.getString("MainColorKey")));
        swipeRefresh.setColorSchemeColors(Color.parseColor(PS.getString("TextColorKey")));

        // The container is revealed 800 ms after creation, independent of page loading.
        mHandler.postDelayed(() -> {
            setUpAnimation();

        }, 800);

        // Share mode starts zoomed to 200 percent.
        if(Type.equals("ShareScriptButton"))
            webView.setInitialScale(200);

        myTrace.stop();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is set only when the location permission screen was launched, so returning from
        // any other screen does not reload the page.
        if (ASKPermLocation){
            ASKPermLocation = false;
            webView.reload();
        }

    }

    private boolean ASKPermLocation = false;


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Recreating rebuilds the window for the new screen size and runs onCreate again,
        // reloading Url with FIRST_RUN reset to true.
        recreate();
    }

    /**
     * Reveals only when the WebView is still hidden, the first-load script step is done and the
     * current address is not the bare home page, so the home page is never shown.
     */
    private void WebShow() {

            if(webView.getVisibility() != View.VISIBLE) {
                if (!FIRST_RUN) {
                    if (!CurrentUrl.equals("https://m.facebook.com/")) {

                        revealWebView();
                    }
                }
            }
    }
    private void revealWebView(){
        webView.setVisibility(View.VISIBLE);
        animationHelper.animate(webView, Techniques.FadeIn,500);
        // Pages loaded while hidden are dropped from history, so back cannot return to them.
        webView.clearHistory();
        // Both scripts are built by ScriptBuilder.hideByClassName from a class name and passed to
        // loadUrl.
        webView.loadUrl(new ScriptBuilder().hideByClassName("_4wqq",0));
        webView.loadUrl(new ScriptBuilder().hideByClassName("_54k8 _52jd _419z _2z9s",0));


    }
    private void executeScript(WebView view, String url) {

        new DebugLogger("ExecuteScript - " + url);
        // The switch runs only when the home page finishes while FIRST_RUN is still true; share
        // mode, or a first page other than home, skips it. Share mode still clears the flag on its
        // first finished page, which lets WebShow reveal that page.
        if (url.equals("https://m.facebook.com/") && FIRST_RUN) {
                switch (Type) {
                    case "PostButton":
                        mHandler.postDelayed(() -> {
                            clickOverviewButton();
                        }, 800);
                        break;

                    case "PhotoButton":
                        // Above Jelly Bean the encoded selector goes to clickScript, while older
                        // versions get the quoted name selector through nameClickScript.
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
                            view.loadUrl(new ScriptBuilder().clickScript(
                                    "button%5Bname%3D%22view_photo%22%5D"));

                            view.loadUrl(new ScriptBuilder().clickScript(
                                    "_4g34 _6ber _5i2i _52we"));

                        } else {
                            view.loadUrl(new ScriptBuilder()
                                    .nameClickScript("\"[name='view_photo']\""));
                        }

                        // An id-based click is added on every version, and a second-stage click
                        // follows 800 ms later.
                        webView.loadUrl(new ScriptBuilder().clickScript(
                                "#u_0_12"));
                        mHandler.postDelayed(() -> {
                            clickPhotoButton();
                        }, 800);
                        break;

                    case "LocationButton":
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
                            view.loadUrl(new ScriptBuilder().clickScript(
                                    "button%5Bname%3D%22view_location%22%5D"));
                        } else {
                            view.loadUrl(new ScriptBuilder()
                                    .nameClickScript("\"[name='view_location']\""));
                        }
                        webView.loadUrl(new ScriptBuilder().clickScript(
                                "#u_0_14"));
                        mHandler.postDelayed(() -> {
                            clickLocationButton();
                        }, 800);
                        break;
                }
                FIRST_RUN = false;
        }else if (Type.equals("ShareScriptButton")){
                FIRST_RUN = false;
        }

    }

    /**
     * The second stage of the post flow: a view-specific click chosen by API level, then two
     * selector clicks sent in order.
     */
    private void clickOverviewButton() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            webView.loadUrl(new ScriptBuilder().clickScript(
                    "button%5Bname%3D%22view_overview%22%5D"));
        } else {
            webView.loadUrl(new ScriptBuilder().nameClickScript(
                    "\"[name='view_overview']\""));
        }
        webView.loadUrl(new ScriptBuilder().clickScript(
                "#u_0_11 > div"));
        webView.loadUrl(new ScriptBuilder().clickScript(
                "._4g34._13-l._13-n"));
    }

    private void clickPhotoButton() {
        webView.loadUrl(new ScriptBuilder().clickScript(
                "._4g34._13-l._28vw"));
    }

    private void clickLocationButton() {
        webView.loadUrl(new ScriptBuilder().clickScript(
                 "._4g34._13-l._13-v"));
    }
    /**
     * The window first becomes visible here, when the reveal animation starts 800 ms after
     * onCreate.
     */
    private void setUpAnimation(){
            container.setVisibility(View.VISIBLE);
            animationHelper.revealIn(container, container, 500, 2, 2);
    }

    /**
     * finish() waits 510 ms so the 500 ms reveal-out animation can complete, and
     * overridePendingTransition(0, 0) adds no exit animation of its own. Each call schedules its
     * own finish.
     */
    private void hide() {
        animationHelper.revealOut(container, container, 500, 2, 2);
        mHandler.postDelayed(() -> {
            finish();
            overridePendingTransition(0, 0);
            Runtime.getRuntime().gc();
        }, 510);
    }
}
