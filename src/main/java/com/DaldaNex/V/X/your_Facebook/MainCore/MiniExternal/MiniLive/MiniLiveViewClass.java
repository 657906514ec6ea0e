/*
 * Shows a video or phone call by loading the in-call web page for the peer id passed in the
 * launching Intent, and keeps it behind a progress overlay until the page has loaded. onCreate
 * sets up the views, reads the call type and id, starts the load and installs two web clients. The
 * WebViewClient runs injectPageStyles again on every resource load, and some of those scripts send
 * JS alerts back that onJsAlert reads to decide when to close. Microphone requests from the page
 * are granted directly when the app holds the permission. Otherwise a permission screen opens, and
 * onResume restarts this activity with its original Intent. Back and the home menu item work in
 * steps: they leave full screen first, then click an element on the page and close shortly after.
 */
package com.DaldaNex.V.X.your_Facebook.MainCore.MiniExternal.MiniLive;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.DaldaNex.V.X.your_Facebook.Extras.Overlay.CheckmarkOverlay;
import com.DaldaNex.V.X.your_Facebook.MainCore.WebViewHelpers.WebViewCore;
import com.DaldaNex.V.X.your_Facebook.MainCore.WebViewHelpers.WebViewLoader;
import com.DaldaNex.V.X.your_Facebook.R;
import com.DaldaNex.V.X.your_Facebook.Utility.Animation.AnimationHelper;
import com.DaldaNex.V.X.your_Facebook.Utility.Tools.Permissions.PermissionController;
import com.DaldaNex.V.X.your_Facebook.Utility.Tools.Scripts.ScriptBuilder;
import com.DaldaNex.V.X.your_Facebook.Utility.Helpers.UiHelper;
import com.DaldaNex.V.X.your_Facebook.Utility.Helpers.ActivityLauncher;
import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.Trace;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MiniLiveViewClass extends AppCompatActivity {
    private Toolbar toolbar;
    /**
     * Tied to the main looper, so the delayed reveal and close callbacks posted from web callbacks
     * and menu handlers run on the UI thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * initialPhoneCall makes the phone-only click in injectPageStyles fire once per instance, even
     * though that method runs on every resource load. permissionPending is set when the page asked
     * for the microphone without the app holding it, and onResume reads it.
     */
    private boolean initialPhoneCall = true, permissionPending = false;
    private CoordinatorLayout mainLayout;
    private CheckmarkOverlay progressIndicator;
    private SwipeRefreshLayout swipeRefresh;
    private WebViewCore webView;
    /**
     * callType stays empty when the Intent carries neither extra, so no progress overlay is shown
     * and the phone-call branch is skipped. mainButtonName stays empty until the first
     * NameOfMainButton alert arrives, and case 1 of onJsAlert will not close before then.
     */
    private String callType = "", callId = "", mainButtonName = "";
    private UiHelper uiHelper;
    /**
     * True while the window has FLAG_FULLSCREEN and the toolbar is slid away; back and home clear
     * it before doing anything else.
     */
    private boolean fullScreen = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Trace trace = FirebasePerformance.startTrace("MiniLiveViewClass_onCreateTrace");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_era_videolivelayout);
        initViews();
        configureViews();
        // Runs after initViews because it uses uiHelper and swipeRefresh, and before the checks
        // below because they branch on callType.
        readIntentExtras();
        if (callType.equals("VideoCall")) {
            progressIndicator.showProgress(R.id.NewClientProgressViewStub, Color.BLACK, getString(R.string.PreparingVideoCall));
        } else if (callType.equals("PhoneCall")) {
            progressIndicator.showProgress(R.id.NewClientProgressViewStub, Color.BLACK, getString(R.string.PreparingNormalCall));
        }
        // The call id is appended as the peer_id query value; with no id in the Intent, the page
        // gets an empty peer_id.
        new WebViewLoader(this, webView, swipeRefresh, true).load("https://www.facebook.com/videocall/incall/?peer_id=" + callId);
        setupWebClients();
        trace.stop();
    }
    private void initViews() {
        mainLayout = findViewById(R.id.NewEraFacebookHandler_MainLayout);
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        webView = findViewById(R.id.MainWebView);
        swipeRefresh = findViewById(R.id.swipe_refresh);
        progressIndicator = new CheckmarkOverlay(this);
        uiHelper = new UiHelper(this);
    }
    private void readIntentExtras() {
        Intent intent = getIntent();
        // If both extras are present, VideoCall wins because it is tested first.
        if (intent != null && intent.getExtras() != null) {
            if (intent.hasExtra("VideoCall")) {
                callType = "VideoCall";
                try {
                    callId = intent.getExtras().getString("VideoCall");
                } catch (NullPointerException e) {
                }
                // Only video calls give the web container an elevation of 7 and a top margin of
                // 20.
                uiHelper.setElevation(swipeRefresh, 7d);
                uiHelper.setMargins(swipeRefresh, 0, 20, 0, 0);
            } else if (intent.hasExtra("PhoneCall")) {
                callType = "PhoneCall";
                try {
                    callId = intent.getExtras().getString("PhoneCall");
                } catch (NullPointerException e) {
                }
            }
        }
    }
    private void configureViews() {
        uiHelper.animateStatusBarColor(this, Color.TRANSPARENT, Color.BLACK, false, 0);
        mainLayout.setBackgroundColor(Color.BLACK);
        toolbar.setBackgroundColor(Color.TRANSPARENT);
        // Pull-to-refresh is switched off, so a swipe gesture cannot reload the page during a
        // call.
        swipeRefresh.setEnabled(false);
    }
    private void setupWebClients() {
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onPermissionRequest(final PermissionRequest request) {
                // Only RECORD_AUDIO is checked here. When it is missing, the request is left
                // neither granted nor denied, and the permission screen opens; onResume restarts
                // this activity afterwards.
                if (ActivityCompat.checkSelfPermission(MiniLiveViewClass.this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                    permissionPending = true;
                    ActivityLauncher launcher = new ActivityLauncher(MiniLiveViewClass.this);
                    launcher.launch(PermissionController.class, "RECORD_AUDIO", "RECORD_AUDIO", R.anim.push_in_right_animation, R.anim.push_out_right_animation);
                } else {
                    runOnUiThread(() -> grantPermission(request));
                }
            }
            private void grantPermission(PermissionRequest request) {
                // Below this version level, the request is neither granted nor denied.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // Of the resources asked for, only those whose permission the app holds are granted.
                    List<String> held = new ArrayList<>();
                    for (String resource : request.getResources()) {
                        // Example: a request for audio and video capture while the app holds only
                        // RECORD_AUDIO grants just the audio resource. Resources other than these
                        // two map to null and are never granted.
                        String permission = PermissionRequest.RESOURCE_AUDIO_CAPTURE.equals(resource) ? Manifest.permission.RECORD_AUDIO
                                : PermissionRequest.RESOURCE_VIDEO_CAPTURE.equals(resource) ? Manifest.permission.CAMERA : null;
                        if (permission != null && ActivityCompat.checkSelfPermission(MiniLiveViewClass.this, permission) == PackageManager.PERMISSION_GRANTED)
                            held.add(resource);
                    }
                    // If no resource qualifies, the whole request is denied.
                    if (held.isEmpty()) request.deny();
                    else request.grant(held.toArray(new String[0]));
                }
            }
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                // The first anchor found in the message picks the case, and i ends at 3 when none
                // matches, which falls to default. The anchors do not overlap: the new-look text
                // has New right after Click, so it never contains the colon form.
                String[] anchors = {"NameOfMainButton", "Button Click:", "Button Click New Look:"};
                int i = 0;
                while (i < anchors.length) {
                    if (message.contains(anchors[i])) {
                        break;
                    }
                    i++;
                }
                switch (i) {
                    case 0:
                        Pattern pattern0 = Pattern.compile(anchors[0]);
                        Matcher matcher0 = pattern0.matcher(message);
                        if (matcher0.find()) {
                            if (mainButtonName.equals("")) {
                                // The anchor lacks the colon and space that injectPageStyles puts
                                // after it, so the alert NameOfMainButton: End gives the name ":
                                // End". Only the first such alert is kept.
                                mainButtonName = message.substring(matcher0.end()).trim();
                            }
                        }
                        break;
                    case 1:
                        Pattern pattern1 = Pattern.compile(anchors[1]);
                        Matcher matcher1 = pattern1.matcher(message);
                        if (matcher1.find()) {
                            String Id = message.substring(matcher1.end()).trim();
                            // A main-button click closes the screen only once a name alert has
                            // been stored, so a click reported before that is ignored.
                            if (Id.contains("CloseButton") && !mainButtonName.equals("")) {
                                finish();
                                overridePendingTransition(R.anim.push_in_down_animation, R.anim.push_out_down_animation);
                            }
                        }
                        break;
                    case 2:
                        Pattern pattern2 = Pattern.compile(anchors[2]);
                        Matcher matcher2 = pattern2.matcher(message);
                        if (matcher2.find()) {
                            String Id = message.substring(matcher2.end()).trim();
                            // The new-look close button closes the screen without any name check.
                            if (Id.contains("CloseButtonNewLook")) {
                                finish();
                                overridePendingTransition(R.anim.push_in_down_animation, R.anim.push_out_down_animation);
                            }
                        }
                        break;
                    default:
                }
                // Every alert is confirmed and true is returned, so the page script carries on and
                // no alert dialog is shown.
                result.confirm();
                return true;
            }
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                // Returning true marks every console message as handled, so none reaches the
                // default console output.
                return true;
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }
            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
                // The whole script set is reapplied on each resource load, so styling and click
                // hooks reach elements that appear later. Any script that must run only once needs
                // its own guard, as the phone-call click has.
                injectPageStyles(view);
            }
            @Override
            public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
                super.doUpdateVisitedHistory(view, url, isReload);
            }
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Clicks the first element with these classes after every finished load.
                view.loadUrl(new ScriptBuilder().clickScript("._42fu._42g-._42gy.selected._42ft"));
                // The reveal is scheduled only for in-call pages and only while the web container
                // is still hidden, so loads after the reveal do not repeat it.
                if (url.startsWith("https://www.facebook.com/videocall/incall") && (swipeRefresh.getVisibility() != View.VISIBLE)) {
                    mainHandler.postDelayed(this::showLoadedPage, 500);
                }
            }
            private void showLoadedPage() {
                try {
                    // If the overlay view is null, this throws; the screen then shows an error
                    // message and closes.
                    progressIndicator.getView().setVisibility(View.GONE);
                } catch (NullPointerException e) {
                    uiHelper.showMessage(getString(R.string.ErrorMessage));
                    finish();
                    overridePendingTransition(R.anim.push_in_down_animation, R.anim.push_out_down_animation);
                }
                // Reveals the web container with a 500 ms animation.
                new AnimationHelper(MiniLiveViewClass.this).revealIn(swipeRefresh, swipeRefresh, 500, 2, 2);
            }
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Any load error reported through this callback closes the screen with the
                // downward transition.
                finish();
                overridePendingTransition(R.anim.push_in_down_animation, R.anim.push_out_down_animation);
            }
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false keeps every navigation inside this WebView.
                return false;
            }
        });
    }
    @Override
    protected void onPause() {
        super.onPause();
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Only onPermissionRequest sets this flag. Finishing and starting the same Intent gives a
        // fresh instance whose flag is false, and that instance loads the page again so it can
        // repeat its request.
        if (permissionPending) {
            Intent firstIntent = getIntent();
            finish();
            startActivity(firstIntent);
        }
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.mini_live_view_menu, menu);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.mFullScreenID:
                if (!fullScreen) {
                    fullScreen = true;
                    // Hides the status bar and moves the toolbar up by its bottom coordinate,
                    // taking it above the top of the window.
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    toolbar.animate().translationY(-toolbar.getBottom()).setInterpolator(new AccelerateInterpolator()).start();
                }
                return true;
            case android.R.id.home:
                // Home leaves full screen first; only outside full screen does it start the close
                // sequence.
                if (fullScreen) {
                    fullScreen = false;
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    toolbar.animate().translationY(0).setInterpolator(new DecelerateInterpolator()).start();
                } else {
                    // ================= Click #js_2mv on the page, then close after a short delay
                    webView.loadUrl(new ScriptBuilder().clickScript("#js_2mv"));
                    // finish runs 500 ms after the click is sent, so the page has time to handle
                    // it.
                    mainHandler.postDelayed(this::closeActivityFromMenu, 500);
                }
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
    private void closeActivityFromMenu() {
        finish();
        overridePendingTransition(R.anim.push_in_down_animation, R.anim.push_out_down_animation);
    }
    private void closeActivity() {
        finish();
        overridePendingTransition(R.anim.push_in_down_animation, R.anim.push_out_down_animation);
    }
    @Override
    public void onBackPressed() {
        // Back works in order: leave full screen, step back in web history, and only then click
        // and close after 500 ms, as the home item does.
        if (fullScreen) {
            fullScreen = false;
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            toolbar.animate().translationY(0).setInterpolator(new DecelerateInterpolator()).start();
        } else if (webView.canGoBack()) {
            webView.goBack();
        } else {
            // ================= Click #js_2mv on the page, then close after a short delay
            webView.loadUrl(new ScriptBuilder().clickScript("#js_2mv"));
            mainHandler.postDelayed(this::closeActivity, 500);
        }
    }
    private void injectPageStyles(WebView view) {
        // Each call passes a script from ScriptBuilder to loadUrl. Most select an element by class
        // name and index, where [0] is the first match, and then change its zoom, size or margin,
        // or remove it.
        view.loadUrl(new ScriptBuilder().modifyElement("getElementsByClassName", "(\"_2_my\")[0]", ".style.zoom= 1.5"));
        view.loadUrl(new ScriptBuilder().modifyElement("getElementsByClassName", "(\"_3u0- _2eaq visible _2s-7\")[0]", ".style.zoom= 1.6"));
        view.loadUrl(new ScriptBuilder().modifyElement("getElementsByClassName", "(\"_u2- _2s-8\")[0]", ".style.zoom= 2"));
        view.loadUrl(new ScriptBuilder().modifyElement("getElementsByClassName", "(\"_u2- _2s-8\")[0]", ".style.marginBottom = \"100px\""));
        // ================= Report clicks on this close button through a JS alert
        view.loadUrl(new ScriptBuilder().alertOnClick("closeWindow icon-48 _4uwq _42ft", "Button Click New Look: CloseButtonNewLook"));
        view.loadUrl(new ScriptBuilder().modifyElement("getElementsByClassName", "(\"transparent icon-50 _4uwq _42ft\")[0]", ".remove()"));
        // Only phone calls take this branch, since callType is set once from the Intent.
        if (callType.equals("PhoneCall")) {
            if (initialPhoneCall) {
                initialPhoneCall = false;
                // ================= On a phone call, click #js_5i only once
                view.loadUrl(new ScriptBuilder().clickScript("#js_5i"));
            }
        }
        view.loadUrl(new ScriptBuilder().modifyElement("getElementsByClassName", "(\"_263g _4ytt img sp_ANv_I0-feIs_1_5x sx_398b5c\")[0]", ".remove()"));
        view.loadUrl(new ScriptBuilder().modifyElement("getElementsByClassName", "(\"_4j_i\")[0]", ".style.zoom= 2.5"));
        view.loadUrl(new ScriptBuilder().modifyElement("getElementsByClassName", "(\"_4j_j img\")[0]", ".style.height=\"92px\""));
        view.loadUrl(new ScriptBuilder().modifyElement("getElementsByClassName", "(\"_4j_j img\")[0]", ".style.width=\"92px\""));
        view.loadUrl(new ScriptBuilder().modifyElement("getElementsByClassName", "(\"_4bbt\")[0]", ".style.zoom= 2.0"));
        // ================= Getting Main button name, which the close check in onJsAlert relies on
        view.loadUrl(new ScriptBuilder().alertProperty("NameOfMainButton: ", "_1-7l _51tl selected _42ft", 0, "innerText"));
        // ================= Report clicks on the main button through a JS alert
        view.loadUrl(new ScriptBuilder().alertOnClick("_1-7l _51tl selected _42ft", "Button Click: CloseButton"));
        view.loadUrl(new ScriptBuilder().modifyElement("getElementsByClassName", "(\"_2q_v\")[0]", ".style.zoom= 1.5"));
        view.loadUrl(new ScriptBuilder().modifyElement("getElementsByClassName", "(\"_2q_v\")[0]", ".style.bottom  = \"80px\""));
        // Index 4 removes the fifth element with this class, not the first.
        view.loadUrl(new ScriptBuilder().modifyElement("getElementsByClassName", "(\"_5lms\")[4]", ".remove()"));
        view.loadUrl(new ScriptBuilder().modifyElement("getElementsByClassName", "(\"_1-7k _2hy\")[0]", ".style.zoom= 2.5"));
        view.loadUrl(new ScriptBuilder().modifyElement("getElementsByClassName", "(\"_59s7\")[0]", ".style.zoom= 1.5"));
        view.loadUrl(new ScriptBuilder().modifyElement("getElementsByClassName", "(\"_59s7\")[0]", ".style.marginTop = \"50px\""));
        view.loadUrl(new ScriptBuilder().modifyElement("getElementsByClassName", "(\"_5v-0 _53ik\")[0]", ".style.zoom= 1.5"));
    }
}
