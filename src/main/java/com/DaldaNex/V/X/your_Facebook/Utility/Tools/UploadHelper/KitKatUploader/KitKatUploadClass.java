/*
 * Hosts a Crosswalk web view that opens a posting page chosen by intent extras, clicks the
 * matching composer button by script, lets the page pick or capture media, and closes once
 * navigation leaves the composer. onCreate only starts asynchronous Crosswalk initialisation; the
 * preferences, toolbar and web view are wired in onXWalkInitCompleted, so every handler that
 * touches them depends on that callback having run. The page's file input goes through
 * FileChooserClient, which stores the page's callback and the camera output Uri in fields that
 * onActivityResult later reads under request code 2888. ResourceLoadClient drives the refresh
 * spinner, keeps currentUrl in step with history, and triggers runButtonScript and
 * showWebViewIfReady, which share the one-shot firstLoad flag.
 */
package com.DaldaNex.V.X.your_Facebook.Utility.Tools.UploadHelper.KitKatUploader;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;

import com.DaldaNex.V.X.your_Facebook.R;
import com.DaldaNex.V.X.your_Facebook.Extras.Overlay.CheckmarkOverlay;
import com.DaldaNex.V.X.your_Facebook.Utility.Animation.AnimationHelper;
import com.DaldaNex.V.X.your_Facebook.Utility.Tools.UploadHelper.FileChooserLauncher;
import com.DaldaNex.V.X.your_Facebook.Utility.Tools.Scripts.ScriptBuilder;
import com.DaldaNex.V.X.your_Facebook.Utility.Helpers.ActivityLauncher;
import com.DaldaNex.V.X.your_Facebook.Utility.Helpers.DebugLogger;
import com.DaldaNex.V.X.your_Facebook.Utility.Helpers.PreferenceStore;
import com.DaldaNex.V.X.your_Facebook.Utility.Helpers.UiHelper;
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

public class KitKatUploadClass extends AppCompatActivity
        implements XWalkInitializer.XWalkInitListener {

    private XWalkView webView;
    /**
     * Counts onDocumentLoadedInFrame calls across all frames and pages and is never reset, so once
     * it reaches ten the threshold holds for every later frame load.
     */
    private int pageLoadCount = 0;
    private XWalkInitializer initializer;
    /**
     * Page callback waiting for a file; set by openFileChooser and cleared after one answer, so
     * the page is answered at most once per request.
     */
    private ValueCallback<Uri> uploadCallback;
    /**
     * File Uri the camera intent writes to; onActivityResult returns it when the result carries no
     * data Uri.
     */
    private Uri cameraUri = null;
    /**
     * Which extra key was found; it selects the script in runButtonScript and whether
     * runFeedScript runs. An empty value means no script.
     */
    private String buttonType = "";
    /**
     * Last URL from history updates; if it contains video_upload, the file chooser switches to
     * video capture and picking.
     */
    private String currentUrl = "";
    /**
     * First URL loaded and the URL the stored cookies are set for; it must be read from the extras
     * before setupWebView runs.
     */
    private String targetUrl = "";
    private PreferenceStore preferences;
    private SwipeRefreshLayout swipeRefresh;
    private ViewStub failViewStub;
    /**
     * Cleared by the first runButtonScript call whatever the URL, so the button script is tried at
     * most once; showWebViewIfReady waits for it to be false.
     */
    private Boolean firstLoad = true;

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Touches that arrive before Crosswalk finishes initialising make the view throw a
        // RuntimeException with this exact message; those events are reported as unhandled instead
        // of crashing, and any other exception is rethrown.
        try {
            return super.dispatchTouchEvent(event);
        } catch (RuntimeException e) {
            if (e.getMessage().compareTo("Crosswalk's APIs are not ready yet") == 0) {
                return false;
            }
            throw e;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // Initialisation runs asynchronously and calls back into onXWalkInitCompleted or
            // onXWalkInitFailed; the layout is inflated right after, so the view ids exist before
            // either callback looks them up.
            initializer = new XWalkInitializer(this, this);
            initializer.initAsync();
        } catch (OutOfMemoryError ignored) {
            // An out-of-memory error while starting the runtime is swallowed after requesting
            // garbage collection, and the layout is still set.
            Runtime.getRuntime().gc();
        }
        setContentView(R.layout.new_era_kitkat_upload_layout);

    }

    /**
     * Besides styling the toolbar, it creates the preferences store and finds swipeRefresh and
     * webView, which setupWebView uses right after, so it must run first.
     */
    @SuppressLint({"SetJavaScriptEnabled", "RestrictedApi"})
    private void setupToolbar() {
        UiHelper uiHelper = new UiHelper(this);
        preferences = new PreferenceStore(this);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Colours are stored as strings; Color.parseColor throws IllegalArgumentException if a
        // stored value is not a colour such as #RRGGBB.
        toolbar.setBackgroundColor(Color.parseColor(preferences.getString("MainColorKey")));
        toolbar.setTitleTextColor(Color.parseColor(preferences.getString("TextColorKey")));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeAsUpIndicator(uiHelper.getUpIndicator(preferences.getString("TextColorKey")));
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        swipeRefresh = findViewById(R.id.swipe_refresh);
        webView = findViewById(R.id.activity_main);
    }

    @Override
    public void onBackPressed() {
        // Before the runtime is ready the navigation history cannot be used, so back simply closes
        // with the slide-down animation.
        if (initializer.isXWalkReady()) {

            if (webView.getNavigationHistory().canGoBack()) {
                // Steps back one entry in the page's history instead of closing the screen.
                webView.getNavigationHistory().navigate(XWalkNavigationHistory.Direction.BACKWARD, 1);
            } else {
                finish();
                overridePendingTransition(R.anim.push_in_down_animation, R.anim.push_out_down_animation);
            }
        } else {
            finish();
            overridePendingTransition(R.anim.push_in_down_animation, R.anim.push_out_down_animation);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // Unlike back, the up arrow ignores page history and closes at once.
            case android.R.id.home: {
                finish();
                overridePendingTransition(R.anim.push_in_down_animation, R.anim.push_out_down_animation);
                return true;
            }
            default:
                return super.onOptionsItemSelected(item);

        }

    }

    /**
     * Copies the stored session cookies into Crosswalk for targetUrl, configures the view and both
     * clients, then starts the load with the spinner showing; the spinner colours reuse the
     * toolbar preference keys.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void setupWebView() {
        XWalkCookieManager mCookieManager = new XWalkCookieManager();
        mCookieManager.setAcceptCookie(true);
        mCookieManager.setAcceptFileSchemeCookies(true);
        mCookieManager.allowFileSchemeCookies();
        String cookie = new PreferenceStore(this).getString("UserCookie");
        // The stored string is split on semicolons, so "a=1; b=2" becomes "a=1" and " b=2", each
        // set separately on targetUrl; an empty string yields a single empty piece.
        String[] listCookie = cookie.split(";");
        for (String aListCookie : listCookie) {
            mCookieManager.setCookie(targetUrl, aListCookie);
        }
        mCookieManager.flushCookieStore();
        // Cached copies are used whenever available, even if stale, and the network only on a
        // cache miss.
        webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setSaveFormData(false);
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
        // Both clients are attached before load is called, so the first navigation and any file
        // input already go through them.
        webView.setUIClient(new FileChooserClient(webView));
        webView.setResourceClient(new ResourceLoadClient(webView));
        webView.load(targetUrl, null);
        swipeRefresh.setRefreshing(true);

        swipeRefresh.setColorSchemeColors(Color.parseColor(preferences.getString("TextColorKey")));
        swipeRefresh.setProgressBackgroundColorSchemeColor(Color.parseColor(preferences.getString("MainColorKey")));
        // Pull-to-refresh reloads whatever page is current rather than going back to targetUrl.
        swipeRefresh.setOnRefreshListener(this::reloadPage);
    }

    // reload the page
    private void reloadPage() {
        swipeRefresh.setRefreshing(true);
        webView.reload(XWalkView.RELOAD_NORMAL);
        swipeRefresh.setRefreshing(true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results for request 2888, the code handed to FileChooserLauncher, are handled, and
        // only once the web view exists.
        if (webView != null && requestCode == 2888) {
            // No pending callback means the page was already answered, so nothing is sent twice.
            if (uploadCallback == null) return;
            Uri result = null;

            try {
                if (resultCode == RESULT_OK) {
                    // A picked item arrives as the intent's data Uri; when the result carries no
                    // data, as after a camera capture, cameraUri is used. Any other result code
                    // leaves null, telling the page nothing was chosen.
                    result = (data == null || data.getData() == null ? cameraUri : data.getData());
                }
            } catch (Exception ignored) {

            }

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

        // Initialisation is started again on every resume, including the first one right after
        // onCreate.
        initializer.initAsync();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The view's own onDestroy is called only when the runtime finished initialising.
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
        // Inflates the error view from the AfterViewFail stub once; a non-null failViewStub marks
        // that it has already been shown.
        if (!initializer.isXWalkReady()) {
            if (failViewStub == null) {
                failViewStub = findViewById(R.id.AfterViewFail);
                ErrorViewController errorViewController = new ErrorViewController(this, failViewStub);
                errorViewController.show();
            }

        }

    }

    @Override
    public void onXWalkInitCompleted() {
        // Order matters: the extras set targetUrl and buttonType, setupToolbar creates preferences
        // and finds the views, and setupWebView needs all of them.
        readIntentExtras();
        setupToolbar();
        setupWebView();
    }


    @SuppressLint("RestrictedApi")
    private void showUploadSuccess() {
        // Shows a checkmark in the AfterViewUpload area, then closes 1500 ms later so the overlay
        // stays visible for that long.
        CheckmarkOverlay checkmarkOverlay = new CheckmarkOverlay(this);
        checkmarkOverlay.showPresentation(R.id.AfterViewUpload, R.drawable.ic_check_vector, "Done");
        new Handler().postDelayed(this::closeAfterUpload, 1500);
    }

    private void closeAfterUpload() {
        ActivityLauncher activityLauncher = new ActivityLauncher(this);
        // Reports result 0 to the caller through ActivityLauncher before finishing with the
        // slide-down animation.
        activityLauncher.sendResult(0);
        finish();
        overridePendingTransition(R.anim.push_in_down_animation, R.anim.push_out_down_animation);
    }

    // Read the intent extra and choose target from it
    private void readIntentExtras() {
        // Only the first key found is used, checked in the order NormalSize, PostButton,
        // PhotoButton, LocationButton; with none present, targetUrl and buttonType stay empty.
        Intent intent = getIntent();
        if (intent != null && intent.getExtras() != null)
            if (intent.hasExtra("NormalSize")) {
                buttonType = "NormalSize";
                try {
                    Bundle extras = intent.getExtras();
                    targetUrl = extras.getString("NormalSize");
                    currentUrl = extras.getString("NormalSize");
                } catch (NullPointerException ignored) {
                }
            } else if (intent.hasExtra("PostButton")) {
                //Open th Post
                buttonType = "PostButton";
                try {
                    Bundle extras = intent.getExtras();
                    targetUrl = extras.getString("PostButton");
                    currentUrl = extras.getString("PostButton");
                } catch (NullPointerException ignored) {
                }
            } else if (intent.hasExtra("PhotoButton")) {
                buttonType = "PhotoButton";
                try {
                    Bundle extras = intent.getExtras();
                    targetUrl = extras.getString("PhotoButton");
                    currentUrl = extras.getString("PhotoButton");
                } catch (NullPointerException ignored) {

                }
            } else if (intent.hasExtra("LocationButton")) {
                buttonType = "LocationButton";
                try {
                    Bundle extras = intent.getExtras();
                    targetUrl = extras.getString("LocationButton");
                    currentUrl = extras.getString("LocationButton");
                } catch (NullPointerException ignored) {

                }
            }

        assert targetUrl != null;
        if (targetUrl.startsWith("https://m.facebook.com")) {
            targetUrl = targetUrl.replaceAll("https://m.facebook.com", "https://touch.facebook.com");
            currentUrl = targetUrl;
        }
    }

    // Upload FileChooser Helper
    private class FileChooserClient extends XWalkUIClient {

        FileChooserClient(XWalkView view) {
            super(view);

        }

        @Override
        public void openFileChooser(XWalkView view, ValueCallback<Uri> uploadFile, String acceptType, String capture) {
            // Kept so onActivityResult can answer the page. If anything below throws, no chooser
            // opens and the page is answered with null.
            uploadCallback = uploadFile;
            try {
                // Capture files go to a subfolder of the shared Pictures directory, created here
                // if absent.
                File externalDataDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Mini For Facebook");

                if (!externalDataDir.exists()) {
                    //noinspection ResultOfMethodCallIgnored
                    externalDataDir.mkdirs();
                }

                // A new timestamped file per chooser opening, named IMG_<millis>.jpg (VID_<millis>.mp4
                // for a video), keeps earlier captures from being overwritten.
                File cameraDataFile = new File(externalDataDir + File.separator + (currentUrl.contains("video_upload") ? "VID_" + System.currentTimeMillis() + ".mp4" : "IMG_" + String.valueOf(System.currentTimeMillis()) + ".jpg"));
                // Stored in the field so onActivityResult can return it when the camera gives back
                // no data Uri.
                cameraUri = Uri.fromFile(cameraDataFile);
                final Intent captureIntent;
                // currentUrl decides the mode: a URL containing video_upload records video,
                // anything else takes a photo.
                if (currentUrl.contains("video_upload")) {
                    captureIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                } else {
                    captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                }
                captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
                final Intent i = new Intent(Intent.ACTION_PICK);
                if (currentUrl.contains("video_upload")) {
                    i.setType("video/*");
                } else {
                    i.setType("image/*");
                    // In photo mode the picker still offers videos through EXTRA_MIME_TYPES, while
                    // video mode lists videos only.
                    i.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "video/*"});
                }
                // A generic openable-document request of any type is offered as a further option.
                Intent chooserIntent = new Intent(Intent.ACTION_GET_CONTENT);
                chooserIntent.addCategory(Intent.CATEGORY_OPENABLE);
                chooserIntent.setType("*/*");
                // The launcher gets the capture, pick and document intents plus request code 2888,
                // which onActivityResult checks.
                FileChooserLauncher launcher = new FileChooserLauncher(KitKatUploadClass.this, captureIntent, i, chooserIntent, null, uploadCallback, 2888);
                launcher.launch();

            } catch (Exception ignored) {
                uploadCallback.onReceiveValue(null);
                uploadCallback = null;

            }
        }
    }

    // Upload Status (progress bar ) Helper
    private class ResourceLoadClient extends XWalkResourceClient {


        ResourceLoadClient(XWalkView view) {
            super(view);
        }

        @Override
        public boolean shouldOverrideUrlLoading(XWalkView view, String url) {
            swipeRefresh.setRefreshing(true);
            if (!url.startsWith("https://touch.facebook.com/composer/mbasic")) {
                if (url.startsWith("https://touch.facebook.com/home.php?stype=phs&sk=live")) {
                    AnimationHelper animationHelper = new AnimationHelper(KitKatUploadClass.this);
                    animationHelper.animate(swipeRefresh, Techniques.TakingOff, 400);
                    showUploadSuccess();
                } else {
                    finish();
                    overridePendingTransition(R.anim.push_in_down_animation, R.anim.push_out_down_animation);
                }
            }
            return false;
        }

        @Override
        public void onLoadStarted(XWalkView view, String url) {

        }

        @Override
        public void onProgressChanged(XWalkView view, int progressInPercent) {

        }

        @Override
        public void onDocumentLoadedInFrame(XWalkView view, long frameId) {
            // Stops the spinner and tries the button script for currentUrl once ten frame
            // documents have loaded while the spinner is still on; e.g. on the tenth call
            // pageLoadCount is 10 and the check passes.
            pageLoadCount++;
            if (pageLoadCount >= 10 && swipeRefresh.isRefreshing()) {
                swipeRefresh.setRefreshing(false);
                runButtonScript(view, currentUrl);
            }


        }

        @Override
        public void doUpdateVisitedHistory(XWalkView xWalkView, String url, boolean isReload) {
            super.onLoadFinished(xWalkView, url);
            // Keeps currentUrl equal to each new history entry, which the file chooser and
            // showWebViewIfReady read.
            currentUrl = url;
        }


        @Override
        public void onLoadFinished(XWalkView view, String url) {
            super.onLoadFinished(view, url);

            if (swipeRefresh.isRefreshing()) {
                swipeRefresh.setRefreshing(false);
            }

            // The button script runs before the reveal because runButtonScript clears firstLoad,
            // which showWebViewIfReady requires.
            runButtonScript(view, url);
            showWebViewIfReady();


        }

        @Override
        public void onReceivedLoadError(XWalkView view, int errorCode, String description, String failingUrl) {

            if (swipeRefresh.isRefreshing()) {
                swipeRefresh.setRefreshing(false);
            }
            // Any load error closes the screen, with a different exit animation from the other
            // close paths.
            finish();
            overridePendingTransition(R.anim.stay, R.anim.dil_anim);

        }

        @Override
        public XWalkWebResourceResponse createXWalkWebResourceResponse(String contentType,
                                                                       String charSet, InputStream data) {
            return null;
        }

    }


    // Execute script for open the correct interface
    private void runButtonScript(XWalkView view, String url) {
        // Acts only once: the first call clears firstLoad whether or not the URL is on the touch
        // host, so a first load elsewhere means no button is ever clicked.
        if (url.startsWith("https://touch.facebook.com/") && firstLoad) {
            new DebugLogger("KitKat Execute Script -" + url);

            switch (buttonType) {
                case "PostButton":
                    // Above Jelly Bean the selector goes percent-encoded to clickScript; older
                    // versions use nameClickScript with a quoted name selector instead.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
                        view.loadUrl(new ScriptBuilder().clickScript("button%5Bname%3D%22view_overview%22%5D"));
                    } else {
                        view.loadUrl(new ScriptBuilder().nameClickScript("\"[name='view_overview']\""));
                    }
                    break;
                case "PhotoButton":
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
                        view.loadUrl(new ScriptBuilder().clickScript("button%5Bname%3D%22view_photo%22%5D"));

                    } else {
                        view.loadUrl(new ScriptBuilder().nameClickScript("\"[name='view_photo']\""));
                    }
                    break;
                case "LocationButton":
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
                        view.loadUrl(new ScriptBuilder().clickScript("button%5Bname%3D%22view_location%22%5D"));
                    } else {
                        view.loadUrl(new ScriptBuilder().nameClickScript("\"[name='view_location']\""));

                    }
                    break;
                // NormalSize and an empty buttonType click nothing, but firstLoad is still cleared
                // below.
                default:
                    break;
            }
            firstLoad = false;
        } else if (firstLoad) {
            firstLoad = false;
        }
    }


    private void showWebViewIfReady() {
        // Reveals the view with a 500 ms fade only while it is GONE, after firstLoad is cleared,
        // and when currentUrl is not the bare touch root; nothing here hides it again, so this
        // runs at most once.
        new DebugLogger("KitKat Handel Script -" + currentUrl);

        if (webView.getVisibility() == View.GONE && !currentUrl.equals("https://touch.facebook.com/") && !firstLoad) {
            webView.setVisibility(View.VISIBLE);
            AnimationHelper animationHelper = new AnimationHelper(KitKatUploadClass.this);
            animationHelper.animate(webView, Techniques.FadeIn, 500);
            if (buttonType.equals("PostButton")) {
                // For posts a further script runs 550 ms later, just after the 500 ms fade has
                // ended.
                new Handler().postDelayed(this::runFeedScript, 550);
            }
        }
    }

    private void runFeedScript() {
        // Clicks the page element matched by the ._17_x class selector.
        webView.loadUrl(new ScriptBuilder().clickScript("._17_x"));
    }

}
