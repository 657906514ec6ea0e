/*
 * Hosts a Crosswalk web view that loads a page passed in the launching intent and handles file
 * uploads from it through the camera, gallery or document pickers. Crosswalk starts asynchronously
 * in onCreate, and only when it reports completion are the intent read, the views bound and the
 * web view configured, in that order. The chooser client stores the page's upload callback and a
 * camera output URI in activity fields, and onActivityResult later hands one of them back to the
 * page. The resource client tracks the current URL, saves the login cookie after the first good
 * load and drives the pull-to-refresh spinner.
 */
package com.DaldaNex.V.X.your_Facebook.Utility.Tools.UploadHelper.KitKatUploader;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Display;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;

import com.DaldaNex.V.X.your_Facebook.R;
import com.DaldaNex.V.X.your_Facebook.Utility.Animation.AnimationHelper;
import com.DaldaNex.V.X.your_Facebook.Utility.Helpers.ActivityLauncher;
import com.DaldaNex.V.X.your_Facebook.Utility.Helpers.PreferenceStore;
import com.DaldaNex.V.X.your_Facebook.Utility.Helpers.UiHelper;
import com.DaldaNex.V.X.your_Facebook.Utility.Tools.Scripts.ScriptBuilder;
import com.DaldaNex.V.X.your_Facebook.Utility.Tools.UploadHelper.FileChooserLauncher;
import com.daimajia.androidanimations.library.Techniques;

import java.io.File;
import java.io.InputStream;

import org.xwalk.core.XWalkCookieManager;
import org.xwalk.core.XWalkInitializer;
import org.xwalk.core.XWalkNavigationHistory;
import org.xwalk.core.XWalkResourceClient;
import org.xwalk.core.XWalkUIClient;
import org.xwalk.core.XWalkView;
import org.xwalk.core.XWalkWebResourceResponse;

/**
 * The activity listens for its own Crosswalk initializer, so the setup methods below only run
 * after the runtime is ready.
 */
public class KitKatUploadOtherClasses extends AppCompatActivity implements XWalkInitializer.XWalkInitListener {
    XWalkCookieManager cookieManager;
    private XWalkView webView;
    private SwipeRefreshLayout swipeRefresh;
    /**
     * Counts frame documents loaded since the activity was created; nothing in the code resets it.
     */
    private int loadCount = 0;
    /**
     * Held between the chooser opening and onActivityResult, and set back to null once the page
     * has received a value, so each upload gets exactly one answer.
     */
    private ValueCallback<Uri> uploadCallback;
    /**
     * File URI that the camera intent writes to; used as the result when the returned intent
     * carries no data.
     */
    private Uri cameraImageUri = null;
    private PreferenceStore prefs;
    /**
     * Updated on each history change, and checked for upload type and for the messages page.
     */
    private String currentUrl = "";
    /**
     * URL from the intent; reloaded after an error page, so it must stay the page to start from.
     */
    private String initialUrl = "";
    /**
     * True until a load finishes with a session cookie; reset to true after an error redirect so
     * the cookie is saved again.
     */
    private Boolean firstPageLoad = true;
    /**
     * Either the intent extra key that supplied the URL, or empty if neither key was present.
     */
    private String launchMode = "";
    /**
     * Bound to the main looper so delayed scripts and animations run on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private ViewStub errorViewStub;
    private XWalkInitializer initializer;
    private UiHelper uiHelper;
    private ActivityLauncher activityLauncher;
    private AnimationHelper animationHelper;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Touches that arrive before Crosswalk is ready throw a RuntimeException; only that exact
        // message is swallowed and the event is reported unhandled, and every other exception is
        // rethrown.
        try {
            return super.dispatchTouchEvent(ev);
        } catch (RuntimeException ex) {
            if (ex.getMessage().compareTo("Crosswalk's APIs are not ready yet") != 0) {
                throw ex;
            }
        }
        return false;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Initialisation runs asynchronously and reports back through the onXWalkInit
            // callbacks on this activity.
            initializer = new XWalkInitializer(this, this);
            initializer.initAsync();
        } catch (OutOfMemoryError outOfMemoryError) {
            // An out-of-memory error while creating the runtime only triggers a garbage collection
            // hint; the layout is still set so the error view stub can be found later.
            Runtime.getRuntime().gc();
        }
        setContentView(R.layout.new_era_kitkat_upload_layout_otherclasses);
    }


    @SuppressLint({"SetJavaScriptEnabled","RestrictedApi"})
    private void initViews() {
        // Helpers are created here rather than in onCreate, so they are null until initialisation
        // completes; the back and home handlers check activityLauncher for that reason.
        prefs = new PreferenceStore(KitKatUploadOtherClasses.this);
        activityLauncher = new ActivityLauncher(KitKatUploadOtherClasses.this);
        uiHelper = new UiHelper(KitKatUploadOtherClasses.this);
        animationHelper = new AnimationHelper(KitKatUploadOtherClasses.this);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The toolbar colour comes from a stored colour string; Color.parseColor throws if the
        // stored value is not a valid colour.
        toolbar.setBackgroundColor(Color.parseColor(prefs.getString("MainColorKey")));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        swipeRefresh = findViewById(R.id.swipe_refresh);
        webView = findViewById(R.id.activity_main);
        // In this mode the page stays hidden and the refresh layout is pushed down by the bar
        // height minus ten pixels; onLoadFinished fades the page in later.
        if (launchMode.equals("NewKitKatUpload")) {
            webView.setVisibility(View.INVISIBLE);
            uiHelper.setMargins(swipeRefresh, 0, uiHelper.getBarHeight() - 10, 0, 0);
        }
    }

    @Override
    public void onBackPressed() {
        // If the runtime never became ready the web view may not be usable, so the activity closes
        // without asking for its history.
        if (initializer.isXWalkReady()) {
            if (webView.getNavigationHistory().canGoBack()) {
                webView.getNavigationHistory().navigate(XWalkNavigationHistory.Direction.BACKWARD, 1);
            } else {
                if (activityLauncher != null) {
                    // The result is always sent before finish so the caller receives it when this
                    // activity closes.
                    activityLauncher.sendResult(1);
                }
                finish();
                overridePendingTransition(R.anim.push_in_down_animation, R.anim.push_out_down_animation);
            }
        } else {
            if (activityLauncher != null) {
                activityLauncher.sendResult(1);
            }
            finish();
            overridePendingTransition(R.anim.push_in_down_animation, R.anim.push_out_down_animation);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            if (activityLauncher != null) {
                activityLauncher.sendResult(1);
            }
            finish();
            overridePendingTransition(R.anim.push_in_down_animation, R.anim.push_out_down_animation);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setupWebView() {
        cookieManager = new XWalkCookieManager();
        // The stored cookie string is kept only if it contains the current user value; otherwise
        // every cookie is cleared so another account's session is not reused.
        if (!prefs.getString("KitKatXwalkUserCookie").contains(prefs.getString("C_User"))) {
            cookieManager.removeAllCookie();
        }
        if (prefs.getString("KitKatXwalkUserCookie").contains(prefs.getString("C_User"))) {
            cookieManager.setAcceptCookie(true);
            cookieManager.setAcceptFileSchemeCookies(true);
            cookieManager.allowFileSchemeCookies();
            // The stored value is a whole cookie header, so each semicolon-separated pair is set
            // one by one for the site and then flushed.
            for (String string : prefs.getString("KitKatXwalkUserCookie").split(";")) {
                cookieManager.setCookie("https://m.facebook.com/", string);
            }
            cookieManager.flushCookieStore();
        }
        // Cached content is used when available and the network only on a miss, which makes
        // reloads fast but possibly stale.
        webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setScrollbarFadingEnabled(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setSupportZoom(true);
        webView.setHapticFeedbackEnabled(true);
        webView.setLongClickable(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.getSettings().setUserAgentString("Mozilla/5.0 (Macintosh; Intel Mac OS X 10_10) AppleWebKit/538.44 (KHTML, like Gecko) Version/8.0 Safari/538.44");
        }
        webView.setUIClient(new FileChooserClient(webView));
        webView.setResourceClient(new PageResourceClient(webView));
        // The clients must be set before loading so the first page's callbacks reach them.
        webView.load(initialUrl, null);
        swipeRefresh.setColorSchemeColors(Color.parseColor(prefs.getString("TextColorKey")));
        swipeRefresh.setProgressBackgroundColorSchemeColor(Color.parseColor(prefs.getString("MainColorKey")));
        Display display = getWindowManager().getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        // The spinner's resting offset is one fifth and a half of the screen height, for example
        // 1920 px / 5.5 = 349.09, truncated to 349.
        int spinnerOffset = Double.valueOf(point.y / 5.5).intValue();
        swipeRefresh.setProgressViewOffset(false, 0, spinnerOffset);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                swipeRefresh.setRefreshing(true);
                webView.reload(XWalkView.RELOAD_NORMAL);
                swipeRefresh.setRefreshing(true);
            }
        });
        // The spinner starts on and is cleared by onLoadFinished, onDocumentLoadedInFrame or a
        // load error.
        swipeRefresh.setRefreshing(true);
    }

    private void readIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            // If both extras are present the first key wins; the two modes differ only in
            // launchMode and the hidden-view behaviour.
            if (intent.hasExtra("NormalSize")) {
                launchMode = "NormalSize";
                try {
                    // getExtras can be null here, in which case the NullPointerException is
                    // ignored and both URLs stay empty.
                    initialUrl = intent.getExtras().getString("NormalSize");
                    currentUrl = intent.getExtras().getString("NormalSize");
                } catch (NullPointerException e) {
                }
            } else if (intent.hasExtra("NewKitKatUpload")) {
                launchMode = "NewKitKatUpload";
                try {
                    initialUrl = intent.getExtras().getString("NewKitKatUpload");
                    currentUrl = intent.getExtras().getString("NewKitKatUpload");
                } catch (NullPointerException e) {
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // A result can arrive after the activity was recreated before the runtime finished
        // starting; without a web view there is nothing to deliver to.
        if (webView == null) {
            return;
        }
        // This request code matches the one passed to FileChooserLauncher in openFileChooser.
        if (requestCode == 2888) {
            if (uploadCallback == null) {
                return;
            }
            Uri result = null;
            try {
                if (resultCode != RESULT_OK) {
                    result = null;
                } else {
                    // retrieve from the private variable if the intent is null or carries no data
                    result = intent == null || intent.getData() == null ? cameraImageUri : intent.getData();
                    // On the messages page a script is injected after half a second, once the page
                    // has taken the selected file.
                    if (currentUrl.startsWith("https://m.facebook.com/messages")) {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                webView.loadUrl(new ScriptBuilder().build());
                            }
                        }, 500);
                    }
                }
            } catch (Exception ignored) {
            }
            // Reached on success, cancel and error alike, so the page is never left waiting; a
            // null value tells it nothing was chosen.
            uploadCallback.onReceiveValue(result);
            uploadCallback = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        initializer.initAsync();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The web view is only destroyed when the runtime is ready, because calling into Crosswalk
        // earlier throws.
        if (webView != null && initializer.isXWalkReady()) {
            webView.onDestroy();
        }
    }

    @Override
    public void onXWalkInitStarted() {

    }

    @Override
    public void onXWalkInitCancelled() {

    }

    @Override
    public void onXWalkInitFailed() {
        // The error view is inflated only once; errorViewStub doubles as the flag that it has been
        // shown.
        if (!initializer.isXWalkReady()) {
            // A fresh helper is built because initViews has not run when initialisation fails.
            uiHelper = new UiHelper(KitKatUploadOtherClasses.this);
            uiHelper.showMessage(getString(R.string.ErrorMessage));
            if (errorViewStub == null) {
                errorViewStub = findViewById(R.id.AfterViewFail);
                ErrorViewController errorViewController = new ErrorViewController(KitKatUploadOtherClasses.this, errorViewStub);
                errorViewController.show();
            }
        }
    }

    @Override
    public void onXWalkInitCompleted() {
        if (errorViewStub != null) {
            errorViewStub.setVisibility(View.GONE);
        }
        // readIntent must come first because initViews reads launchMode, and setupWebView needs
        // prefs, webView and initialUrl set by the two before it.
        readIntent();
        initViews();
        setupWebView();
    }

    private class FileChooserClient extends XWalkUIClient {

        FileChooserClient(XWalkView view) {
            super(view);
        }

        @Override
        public void openFileChooser(XWalkView view, ValueCallback<Uri> uploadFile, String acceptType, String capture) {
            // Stored first so that onActivityResult, or the catch below, can answer the page.
            uploadCallback = uploadFile;
            try {
                // Captures go into a folder named after the app under the public Pictures
                // directory, created if missing.
                File imageStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), KitKatUploadOtherClasses.this.getString(R.string.app_name));
                if (!imageStorageDir.exists()) {
                    imageStorageDir.mkdirs();
                }
                // The name uses the current time in milliseconds; for example time 1000 gives
                // VID_1000.mp4 on a video upload page and IMG_1000.jpg on any other page.
                File file = new File(imageStorageDir + File.separator + (currentUrl.contains("video_upload") ? "VID_" + System.currentTimeMillis() + ".mp4" : "IMG_" + String.valueOf(System.currentTimeMillis()) + ".jpg"));
                cameraImageUri = Uri.fromFile(file);
                final Intent captureIntent = currentUrl.contains("video_upload") ? new Intent(MediaStore.ACTION_VIDEO_CAPTURE) : new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
                final Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
                if (currentUrl.contains("video_upload")) {
                    photoPickerIntent.setType("video/*");
                } else {
                    photoPickerIntent.setType("image/*");
                    // Outside video uploads the gallery picker also offers videos through the
                    // extra MIME types list.
                    photoPickerIntent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "video/*"});
                }
                final Intent documentIntent = new Intent(Intent.ACTION_GET_CONTENT);
                documentIntent.addCategory(Intent.CATEGORY_OPENABLE);
                documentIntent.setType("*/*");
                // The launcher is given three intents for camera, gallery and any openable
                // document, plus the callback and request code.
                new FileChooserLauncher(KitKatUploadOtherClasses.this, captureIntent, photoPickerIntent, documentIntent, null, uploadCallback, 2888).launch();
            } catch (Exception e) {
                // Any failure while building the intents answers the page with null at once and
                // clears the callback.
                uploadCallback.onReceiveValue(null);
                uploadCallback = null;
            }
        }
    }

    private class PageResourceClient extends XWalkResourceClient {
        PageResourceClient(XWalkView view) {
            super(view);
        }

        @Override
        public boolean shouldOverrideUrlLoading(XWalkView view, String url) {
            // Returning false lets the web view load the URL itself; the spinner only signals that
            // navigation started.
            swipeRefresh.setRefreshing(true);
            return false;
        }

        @Override
        public void onDocumentLoadedInFrame(XWalkView view, long frameId) {
            loadCount++;
            // After ten frame documents have loaded, each later one stops the spinner if it is
            // still running.
            if (loadCount >= 10) {
                if (swipeRefresh.isRefreshing()) {
                    swipeRefresh.setRefreshing(false);
                }
            }
        }

        @Override
        public void doUpdateVisitedHistory(XWalkView view, String url, boolean isReload) {
            super.onLoadFinished(view, url);
            currentUrl = url;
            // An error page drops all cookies and starts again from initialUrl, and the cookie
            // will be saved again on the next good load.
            if (url.startsWith("https://m.facebook.com/error/index.php?err")) {
                cookieManager.removeAllCookie();
                view.load(initialUrl, null);
                firstPageLoad = true;
            }
        }

        @Override
        public void onLoadFinished(XWalkView view, String url) {
            super.onLoadFinished(view, url);
            if (swipeRefresh.isRefreshing()) {
                swipeRefresh.setRefreshing(false);
            }
            // Runs at most once per good session: the first finished load that is not an error
            // page and whose cookies contain the user cookie.
            if (firstPageLoad && !url.startsWith("https://m.facebook.com/error/index.php?err") && cookieManager.getCookie(url) != null && cookieManager.getCookie(url).contains("c_user")) {
                firstPageLoad = false;
                // Saving the cookie here is what lets setupWebView restore the session next time.
                prefs.putString("KitKatXwalkUserCookie", cookieManager.getCookie(url));
                // A click script runs for the given selector on the loaded page.
                view.loadUrl(new ScriptBuilder().clickScript("._51sb"));
                if (currentUrl.startsWith("https://m.facebook.com/messages")) {
                    view.loadUrl(new ScriptBuilder().build());
                }
                // Only on the site's root page in the upload mode, a second selector is clicked
                // and the hidden page is faded in after half a second.
                if (launchMode.equals("NewKitKatUpload") && (currentUrl.equals("https://touch.facebook.com/") || currentUrl.equals("https://m.facebook.com/"))) {
                    view.loadUrl(new ScriptBuilder().clickScript("._4g34._13-l._13-n"));
                    if (view.getVisibility() != View.VISIBLE) {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                animationHelper.animate(webView, Techniques.FadeIn, 500);
                            }
                        }, 500);
                    }
                }
            }
        }
        @Override
        public void onLoadStarted(XWalkView view, String url) {
        }

        @Override
        public void onProgressChanged(XWalkView view, int progressInPercent) {

        }

        @Override
        public XWalkWebResourceResponse createXWalkWebResourceResponse(String url, String mimeType, InputStream data) {
            // Returning null means no custom response is supplied.
            return null;
        }

        @Override
        public void onReceivedLoadError(XWalkView view, int errorCode, String description, String failingUrl) {
            if (swipeRefresh.isRefreshing()) {
                swipeRefresh.setRefreshing(false);
            }
            // Any load error closes the activity rather than showing an error page, after stopping
            // the spinner.
            finish();
            overridePendingTransition(R.anim.stay, R.anim.dil_anim);
        }

    }



}
