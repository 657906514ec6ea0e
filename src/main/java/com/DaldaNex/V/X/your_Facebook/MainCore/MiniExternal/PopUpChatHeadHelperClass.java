/*
 * Shows a web page inside a bottom sheet that opens at half the screen height and can be expanded
 * to full height, for a URL passed in the intent. onCreate runs initData, initViews, applyColors,
 * setupListeners and loadPage in that order, because each step uses fields or views set by the
 * step before. initData reads the URL and its kind (urlType) from the intent, registers the close
 * receiver, builds the helpers and reads the colors. The WebView client keeps currentUrl and the
 * pageReady flag current: it fades the page out while it loads and back in once ready, and it
 * shows or hides the two photo buttons based on the URL. Injected page scripts report back through
 * JavaScript alerts with the prefixes "MiniVideo:", "PhotoFullBtn:" or "PhotoSaveBtn:", which
 * onJsAlert turns into dialogs, photo viewers or downloads. Closing paths that use dismissSheet
 * play the reveal-out animation and then finish the activity after a short delay.
 */
package com.DaldaNex.V.X.your_Facebook.MainCore.MiniExternal;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.CoordinatorLayout;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v4.app.ActivityCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.DaldaNex.V.X.your_Facebook.Extras.MiniVideoPlayer.MiniVideoPlayer;
import com.DaldaNex.V.X.your_Facebook.MainCore.WebViewHelpers.WebViewCore;
import com.DaldaNex.V.X.your_Facebook.MainCore.WebViewHelpers.WebViewLoader;
import com.DaldaNex.V.X.your_Facebook.R;
import com.DaldaNex.V.X.your_Facebook.Utility.Animation.AnimationHelper;
import com.DaldaNex.V.X.your_Facebook.Utility.Personalization.ImageHelper.MiniPhotoViewer;
import com.DaldaNex.V.X.your_Facebook.Utility.Tools.Download.FileDownloader;
import com.DaldaNex.V.X.your_Facebook.Utility.Tools.MiniDialogClass.ListDialogClass;
import com.DaldaNex.V.X.your_Facebook.Utility.Tools.Scripts.PageStateHelper;
import com.DaldaNex.V.X.your_Facebook.Utility.Tools.Permissions.PermissionController;
import com.DaldaNex.V.X.your_Facebook.Utility.Tools.UploadHelper.FileUploadHelper;
import com.DaldaNex.V.X.your_Facebook.Utility.Tools.Scripts.ScriptBuilder;
import com.DaldaNex.V.X.your_Facebook.Utility.Tools.Share.StoreLinkOpener;
import com.DaldaNex.V.X.your_Facebook.Utility.Helpers.UiHelper;
import com.DaldaNex.V.X.your_Facebook.Utility.Helpers.ActivityLauncher;
import com.DaldaNex.V.X.your_Facebook.Utility.Helpers.PreferenceStore;
import com.DaldaNex.V.X.your_Facebook.Utility.Helpers.ScrollBehavior;
import com.daimajia.androidanimations.library.Techniques;
import com.github.clans.fab.FloatingActionButton;
import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.Trace;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Activity whose fields are shared between the lifecycle methods, the menu handlers and the
 * WebView callbacks, all of which run on the main thread. urlType selects which page-state scripts
 * run and which menu items stay visible.
 */
public class PopUpChatHeadHelperClass extends AppCompatActivity {

    // Design ------------------------------
    private CoordinatorLayout mainLayout;
    /**
     * bottomSheetLayout receives the half-screen layout params and the animated height changes.
     * bottomSheetAnimationLayout is the view that is revealed in and out.
     */
    private LinearLayout bottomSheetLayout, bottomSheetAnimationLayout;
    /**
     * Set as the support action bar in initViews. Its title follows the page title from
     * onPageFinished.
     */
    private Toolbar toolbar;
    /**
     * Captured right after the toolbar becomes the action bar, then recolored in applyColors.
     */
    private Drawable overflowIcon;
    /**
     * Mini FABs for photo and profile pages. They open the full photo or save it.
     */
    private FloatingActionButton saveButton, fullButton;

    // Webview -----------------------------
    private WebViewCore webView;
    /**
     * Its refreshing spinner is the loading indicator. Its post queue also schedules showSheet,
     * hideSheet and showWebView.
     */
    private SwipeRefreshLayout swipeRefresh;

    // Utility -----------------------------
    private AnimationHelper animationHelper;
    private ActivityLauncher activityLauncher;
    private PageStateHelper pageStateHelper;
    private UiHelper uiHelper;
    private FileUploadHelper fileUploadHelper;
    /**
     * Source of the color strings and of the "FullColoringKey" flag, which is compared against the
     * text "true".
     */
    private PreferenceStore prefs;
    /**
     * Main-looper handler that runs every delayed step: FAB scroll setup, photo actions, finishing
     * and closing.
     */
    private Handler handler;
    /**
     * Stays null until onCreateOptionsMenu runs, yet onBackPressed dereferences it when leaving
     * full screen.
     */
    private Menu optionsMenu;

    // Fab ---------------------------------
    private final int[] iconIds = {};
    /**
     * Parallel to iconIds. setupFab fills it with tinted vector drawables and reads index 0 for
     * the full button and 1 for the save button.
     */
    private final Drawable[] icons = new Drawable[iconIds.length];
    /**
     * Counts resource loads that received the header script. Once it reaches 10, later loads call
     * onPageReady instead.
     */
    private int loadCount = 0;

    // Helpers -----------------------------
    private String currentUrl = "", urlType = "", initialUrl = "";
    /**
     * fullScreen is true while the sheet is expanded. pageReady is false from the moment a load
     * fades the WebView out until onPageReady runs.
     */
    private Boolean fullScreen = false, pageReady = true;
    private String videoUrl = "";
    /**
     * Set when an action hands control to another activity or app, so onPause can finish this
     * sheet behind it.
     */
    private Boolean actionPending = false;
    /**
     * Prevents the title fade-in from replaying when a page finishes with the same title as
     * before.
     */
    private String lastTitle = "";
    private final String[] photoUrls = {"", ""}; // #0 = normal photos | #1 = saving photos

    // Paint | Color ----------------------
    private String mainColor = "", secondaryColor = "", accentColor = "", textColor = "";

    /**
     * Passes every activity result to fileUploadHelper, which completes any file chooser callback
     * it started.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        fileUploadHelper.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Back goes through WebView history first. With no history, the first press shrinks an
     * expanded sheet back to half height and a later press closes it.
     */
    @Override
    public void onBackPressed() {

        if (webView.canGoBack()) {
            webView.goBack();

            // Hide image buttons (before KitKat)
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                // currentUrl still names the page being left here, because goBack only starts the
                // navigation.
                if ((currentUrl.contains("photo") || currentUrl.contains("profile_id"))
                        && saveButton.getVisibility() == View.VISIBLE
                        && fullButton.getVisibility() == View.VISIBLE) {
                    animationHelper.animate(saveButton, Techniques.TakingOff, 300, View.GONE);
                    animationHelper.animate(fullButton, Techniques.TakingOff, 300, View.GONE);
                }
            }
        }
        else {
            if (fullScreen) {
                // collapseSheet does not touch the menu, so the icon is reset here to the
                // enter-full-screen image.
                optionsMenu.findItem(R.id.full_screen_btn).setIcon(uiHelper.getTintedDrawable(R.drawable.ic_fullscreen_vector, Color.parseColor(prefs.getString("TextColorKey"))));
                collapseSheet();
            }
            else {
                dismissSheet();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu reference is kept so onBackPressed can update the full-screen icon outside the
        // menu callbacks.
        getMenuInflater().inflate(R.menu.outside_menu, menu);
        optionsMenu = menu;
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Every prepare pass retints the full-screen icon with the stored text color.
        menu.findItem(R.id.full_screen_btn).setIcon(uiHelper.getTintedDrawable(R.drawable.ic_fullscreen_vector, Color.parseColor(prefs.getString("TextColorKey"))));

        // Share, copy and open link options are only kept for opened views and other urls.
        if (urlType.equals("UrlFacebookOpenView") || urlType.equals("OtherUrl")) return true;

        // Other URL kinds hide these three items, so they are disabled and made invisible on every
        // prepare.
        menu.findItem(R.id.share_btn).setEnabled(false).setVisible(false);
        menu.findItem(R.id.copy_link_btn).setEnabled(false).setVisible(false);
        menu.findItem(R.id.open_btn).setEnabled(false).setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // --------------------------- full Screen Action -----------------------------
            case (R.id.full_screen_btn):
                // The icon always shows the action the next tap will take: exit after expanding,
                // enter after collapsing.
                if (fullScreen) {
                    item.setIcon(uiHelper.getTintedDrawable(R.drawable.ic_fullscreen_vector, Color.parseColor(prefs.getString("TextColorKey"))));
                    collapseSheet();
                }
                else {
                    item.setIcon(uiHelper.getTintedDrawable(R.drawable.ic_fullscreen_exit_vector, Color.parseColor(prefs.getString("TextColorKey"))));
                    expandSheet();
                }
                // Animates the menu item's view, found by the same id as the item.
                animationHelper.animate(findViewById(R.id.full_screen_btn), Techniques.Landing, 500);
                break;

            // --------------------------- Open URL Action -----------------------------
            case (R.id.open_btn):
                uiHelper.openLink(currentUrl, "");
                // Opening the link leaves this activity, so finishing is deferred to onPause.
                actionPending = true;
                break;

            // --------------------------- Share Link -----------------------------
            case (R.id.share_btn):
                // Sharing also leaves this activity and likewise marks an action as pending.
                new StoreLinkOpener(PopUpChatHeadHelperClass.this, currentUrl).share();
                actionPending = true;
                break;

            // --------------------------- Copy Link -----------------------------
            case (R.id.copy_link_btn):
                // Copying keeps the user here, so actionPending is not set.
                uiHelper.copyToClipboard(currentUrl);
                break;

            // --------------------------- Back Action -----------------------------
            case android.R.id.home:
                // The toolbar's up arrow closes the sheet instead of navigating up.
                dismissSheet();
                break;

            default:
                // Unhandled items return false so the framework can keep looking.
                return false;
        }
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A performance trace covers the whole setup sequence and stops after the first load has
        // been started.
        Trace performance = FirebasePerformance.startTrace("PopUpClass_onCreateTrace");

        super.onCreate(savedInstanceState);

        // initData must run first: initViews and applyColors need uiHelper, prefs and the color
        // strings it creates.
        initData();
        initViews();
        applyColors();
        setupListeners();
        loadPage();

        performance.stop();
    }

    /**
     * Reads the intent, registers the close receiver, creates the helpers and loads the colors,
     * without touching any view.
     */
    private void initData() {

        // Create a new filter
        IntentFilter filter = new IntentFilter("PopUpChatHeadHelperClass");

        // Register receiver or broadcast
        registerReceiver(closeReceiver, filter);

        // The extras are checked in a fixed order and the first one present wins. Its key name
        // becomes urlType.
        Intent intent = getIntent();
        if (intent != null) {

            if (intent.hasExtra("UploadCommandoBubbleChat")) {
                initialUrl = intent.getExtras().getString("UploadCommandoBubbleChat");
                urlType = "UploadCommandoBubbleChat";
            }
            else if (intent.hasExtra("UrlFacebookOpenView")) {
                initialUrl = intent.getExtras().getString("UrlFacebookOpenView");
                urlType = "UrlFacebookOpenView";
            }
            else if (intent.hasExtra("UrlFacebookAttachment")) {
                initialUrl = intent.getExtras().getString("UrlFacebookAttachment");
                urlType = "UrlFacebookAttachment";
            }
            else if (intent.hasExtra("OtherUrl")) {
                initialUrl = intent.getExtras().getString("OtherUrl");
                urlType = "OtherUrl";
            }
            else {
                // Without any known extra, the intent's data URI is used and the page is treated
                // as "OtherUrl".
                Uri url = intent.getData();
                if (url != null) {
                    initialUrl = String.valueOf(url);

                    urlType = "OtherUrl";
                    if (!initialUrl.startsWith("https://m.facebook.com")) {
                        String getId = initialUrl.substring(initialUrl.indexOf(""));
                        initialUrl = "https://m.facebook" + getId;
                    }
                }
                else {
                    // The sheet's views exist only once onCreate is done.
                    new Handler(Looper.getMainLooper()).post(this::dismissSheet);
                }
            }
        }

        // ------------------------- Instantiate Objects -------------------------
        handler = new Handler(Looper.getMainLooper());
        // Every helper is bound to this activity, and later steps reach all of them through
        // fields.
        animationHelper = new AnimationHelper(this);
        activityLauncher = new ActivityLauncher(this);
        pageStateHelper = new PageStateHelper(this);
        uiHelper = new UiHelper(this);
        fileUploadHelper = new FileUploadHelper(this);
        prefs = new PreferenceStore(this);

        // ------------------------------------------------------------------------
        try {
            // If reading any color throws StringIndexOutOfBoundsException, all four colors are
            // cleared together.
            mainColor = prefs.getColorValue("MainColorKey");
            secondaryColor = prefs.getColorValue("SecondaryColorKey");
            accentColor = prefs.getColorValue("ColorAccentColorKey");
            textColor = prefs.getColorValue("TextColorKey");
        }
        catch (StringIndexOutOfBoundsException e) {
            mainColor = "";
            secondaryColor = "";
            accentColor = "";
            textColor = "";
        }
        // ------------------------------------------------------------------------
    }

    private void initViews() {

        // The layout must be inflated before any findViewById below.
        setContentView(R.layout.new_era_chathead_popup_layout);

        // ------------------------- Initialize Toolbar -------------------------
        toolbar = findViewById(R.id.mToolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        // Read after setSupportActionBar so applyColors tints the overflow icon the toolbar
        // actually shows.
        overflowIcon = toolbar.getOverflowIcon();

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // ----------------------------------------------------------------------

        // Main layout view | used only for the (click) action.
        mainLayout = findViewById(R.id.MainLayout);

        // ----------------------- Initialize Bottom Sheet Views ------------------------------
        bottomSheetLayout = findViewById(R.id.bottom_sheet_layout);
        bottomSheetAnimationLayout = findViewById(R.id.bottom_sheet_layout_for_animation);
        // ------------------------------------------------------------------------------------

        // Webview | FABs
        webView = findViewById(R.id.BottomSheetMainWebView);
        swipeRefresh = findViewById(R.id.BottomSheetMainSwipeView);
        saveButton = findViewById(R.id.PhotoSaveBtn);
        fullButton = findViewById(R.id.PhotoFullBtn);

        // --------------------------------- Change Status Bar Color ---------------------------------
        try {
            // Fades the status bar from transparent to the main color over 300 ms. If parsing
            // throws StringIndexOutOfBoundsException, it fades to black instead.
            uiHelper.animateStatusBarColor(PopUpChatHeadHelperClass.this, Color.TRANSPARENT, Color.parseColor(mainColor), true, 300);
        }
        catch (StringIndexOutOfBoundsException exc) {
            uiHelper.animateStatusBarColor(PopUpChatHeadHelperClass.this, Color.TRANSPARENT, Color.BLACK, true, 300);
        }
        // --------------------------------------------------------------------------------------
    }

    private void applyColors() {

        // Apply Main Colors
        toolbar.setBackgroundColor(Color.parseColor(mainColor));

        if (getSupportActionBar() != null) {
            // Arrow Action Back
            getSupportActionBar().setHomeAsUpIndicator(uiHelper.getUpIndicator(textColor));

            // Title Color
            toolbar.setTitleTextColor(Color.parseColor(textColor));

            // Apply Overflow Color Menu
            if (overflowIcon != null) {

                // mutate gives this drawable its own state, so the color filter does not spread to
                // other drawables that share the same resource.
                Drawable drawable = overflowIcon.mutate();
                drawable.setColorFilter(Color.parseColor(textColor), PorterDuff.Mode.MULTIPLY);
                toolbar.setOverflowIcon(drawable);
            }
        }

        // Full coloring paints the page background with the secondary color.
        if (prefs.getString("FullColoringKey").equals("true")) {

            swipeRefresh.setBackgroundColor(Color.parseColor(secondaryColor));

        }
        else {
            swipeRefresh.setBackgroundColor(Color.parseColor(""));
        }

        // Setup the FABs
        setupFab(fullButton, 0);
        setupFab(saveButton, 1);
    }

    /**
     * Clicks on the main layout close the sheet.
     */
    private void onDismissClick(View view) {
        dismissSheet();
    }

    private void setupListeners() {

        /***********************************************
         Close Sheet Action
         ***********************************************/

        mainLayout.setOnClickListener(this::onDismissClick);
        // ------------------------------------------------------------------------

        // Call this method with post
        // to initialize the Bottom Sheet layout and show it
        swipeRefresh.post(this::showSheet);
        // ------------------------------------------------------------------------

        // By default we set the bottom sheet to half screen
        // So, we get this only.
        CoordinatorLayout.LayoutParams parms = new CoordinatorLayout.LayoutParams(
                CoordinatorLayout.LayoutParams.MATCH_PARENT, uiHelper.getScreenSize(true) / 2);

        // Put our bottom sheet at the bottom in the coordinator layout
        parms.gravity = Gravity.BOTTOM;

        // Then the layout of the bottom sheet is set to all previous params
        bottomSheetLayout.setLayoutParams(parms);
    }

    /**
     * Reveals the animation layout over 300 ms. hideSheet plays the reverse.
     */
    private void showSheet() {

        animationHelper.revealIn(bottomSheetAnimationLayout,
                bottomSheetAnimationLayout, 300,
                2, 1);
    }

    /**
     * Posting on swipeRefresh lets this be called from any callback and run after pending layout
     * work.
     */
    private void dismissSheet() {

        swipeRefresh.post(this::hideSheet);
    }

    /**
     * The reveal-out and status bar fade both take 300 ms, and finishing waits 500 ms, so both
     * animations end before the activity goes away.
     */
    private void hideSheet() {

        animationHelper.revealOut(bottomSheetAnimationLayout,
                bottomSheetAnimationLayout, 300,
                2, 1);

        // Fade the status bar color back to transparent.
        uiHelper.animateStatusBarColor(PopUpChatHeadHelperClass.this, Color.parseColor(mainColor), Color.TRANSPARENT, true, 300);

        handler.postDelayed(this::finishNow, 500);
    }

    /**
     * The zero transition stops the system animation from playing on top of the reveal-out.
     */
    private void finishNow() {
        finish();
        overridePendingTransition(0, 0);
    }

    /**
     * Grows from half height to full height minus the status bar; for example, with 1920 px and a
     * 72 px status bar, from 960 to 1848.
     */
    private void expandSheet() {
        fullScreen = true;

        // Change status bar color
        uiHelper.animateStatusBarColor(PopUpChatHeadHelperClass.this, Color.parseColor(mainColor), Color.parseColor(secondaryColor), true, 300);

        // Now expand the bottom sheet
        animationHelper.animateHeight((uiHelper.getScreenSize(true) / 2), (uiHelper.getScreenSize(true) - uiHelper.statusBarHeight()), 300, bottomSheetLayout);
    }

    /**
     * The exact reverse of expandSheet, ending at the half height that setupListeners set.
     */
    private void collapseSheet() {
        fullScreen = false;

        // Change status bar color
        uiHelper.animateStatusBarColor(PopUpChatHeadHelperClass.this, Color.parseColor(secondaryColor), Color.parseColor(mainColor), true, 300);

        // Now collapse the bottom sheet
        animationHelper.animateHeight((uiHelper.getScreenSize(true) - uiHelper.statusBarHeight()), (uiHelper.getScreenSize(true) / 2), 300, bottomSheetLayout);

    }

    /**
     * "OtherUrl" pages get a WebViewLoader with false as its last argument, and every other kind
     * gets true.
     */
    private void loadPage() {

        if (urlType.equals("OtherUrl")) {
            new WebViewLoader(this, webView, swipeRefresh, false).load(initialUrl);
        }
        else {
            new WebViewLoader(this, webView, swipeRefresh, true).load(initialUrl);
        }

        // Scrolling
        webView.setOnScrollChangedCallback(this::onScrollChanged);

        // -------------------------------------- WebView Client --------------------------------------
        webView.setWebViewClient(new WebViewClient() {

            // Saves the page state for upload and attachment views, fades the WebView out at the
            // start of a load, and records the new URL.
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {

                // If we are over create [an initial url in intent values] or attachment then save the page state.
                if (urlType.equals("UploadCommandoBubbleChat") || urlType.equals("UrlFacebookAttachment")) {
                    pageStateHelper.savePageState(view);
                }

                // Redirect pages on lm.facebook.com neither show the spinner nor fade the page.
                if (!url.startsWith("https://lm.facebook.com")) {

                    swipeRefresh.setRefreshing(true);

                    // Fading out page until ready.
                    if (pageReady) {

                        swipeRefresh.setRefreshing(true);
                        // Clearing pageReady makes the fade-out happen once per load until
                        // onPageReady sets it again.
                        pageReady = false;
                        animationHelper.animate(webView, Techniques.FadeOut, 300, View.GONE);
                    }
                }

                // Get final page.
                currentUrl = url;
            }

            // Called once the new page is about to be drawn, which gives the upload and attachment
            // views another chance to save their state.
            @Override
            public void onPageCommitVisible(WebView view, String url) {

                // If we are over create [an initial url in intent values] or attachment then save the page state.
                if (urlType.equals("UploadCommandoBubbleChat") || urlType.equals("UrlFacebookAttachment")) {
                    pageStateHelper.savePageState(view);
                }
            }

            // Runs on every history change, including in-page changes that do not trigger
            // onPageStarted, so currentUrl and the photo buttons stay current.
            @Override
            public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
                super.doUpdateVisitedHistory(view, url, isReload);

                // From KitKat on, the url argument is used directly. Older versions read it back
                // from the view when one is available.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    currentUrl = url;
                }
                else {
                    // Initialize webview to get first url. [Before KitKat Only]
                    if (view != null && view.getUrl() != null) {
                        currentUrl = view.getUrl();
                    }
                }

                if (url.contains("facebook.com")) {

                    if (urlType.equals("UploadCommandoBubbleChat") || urlType.equals("UrlFacebookAttachment")) {
                        pageStateHelper.savePageState(view);
                    }

                    // Customizations are applied only when the URL contains "facebook.com".
                    pageStateHelper.applyCustomizations(view);

                    // Verify url.
                    if (!currentUrl.startsWith("https://touch.facebook.com/composer/mbasic")) {

                        // Make sure that the images buttons [save and full screen] are now visible
                        if (currentUrl.contains("photos/a") || currentUrl.contains("profile_id") || (currentUrl.startsWith("https://touch.facebook.com/stories/") && !currentUrl.startsWith("https://touch.facebook.com/stories/settings/") && !currentUrl.equals("https://touch.facebook.com/stories/preview/"))) {
                            fullButton.show(true);
                            saveButton.show(true);
                        }
                        // If not, so lets hide it!
                        else {
                            fullButton.hide(true);
                            saveButton.hide(true);
                        }
                    }
                }

                // The header script is injected after every history change, whatever the host.
                webView.loadUrl(new ScriptBuilder().elementScript("header"));
            }

            // Every resource from a facebook.com URL gets the common script. The first 10 loads
            // also get the header script, and later loads call onPageReady, which can reveal the
            // page before onPageFinished.
            @Override
            public void onLoadResource(WebView view, String url) {
                if (url.contains("facebook.com")) {

                    // If we are over create [an initial url in intent values] or attachment then save the page state.
                    if (urlType.equals("UploadCommandoBubbleChat") || urlType.equals("UrlFacebookAttachment")) {
                        pageStateHelper.savePageState(view);
                    }

                    view.loadUrl(new ScriptBuilder().commonScript());
                }

                // Inject the header script for the first resources only
                if (loadCount >= 10) {
                    onPageReady();
                }
                else {
                    // Example: the 11th resource finds loadCount at 10 and calls onPageReady
                    // instead of incrementing.
                    loadCount = loadCount + 1;
                    view.loadUrl(new ScriptBuilder().elementScript("header"));
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {

                // Safe to call repeatedly. Only the first call after a fade-out restarts the
                // reveal.
                onPageReady();
                // Skips null titles, redirect-page titles and titles equal to the last one shown.
                if (view.getTitle() != null && !view.getTitle().startsWith("https://lm.facebook.com") && !lastTitle.equals(view.getTitle())) {
                    toolbar.setTitle(view.getTitle());
                    lastTitle = view.getTitle();
                    animationHelper.animate(uiHelper.toolbarTitleView(toolbar), Techniques.FadeIn, 300);
                }

                // If we are over create [an initial url in intent values] or attachment then save the page state and run the page scripts.
                if (urlType.equals("UploadCommandoBubbleChat") || urlType.equals("UrlFacebookAttachment")) {

                    // Upload and attachment views run the cleanup script and then the reveal
                    // script when loading finishes.
                    pageStateHelper.savePageState(view);
                    view.loadUrl(new ScriptBuilder().cleanupScript(""));
                    view.loadUrl(new ScriptBuilder().revealScript());
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                if (url.contains("") || url.contains("view_full_size")) {

                    // Hands the URL to the list dialog as a photo dialog, and the sheet finishes
                    // once that activity takes over.
                    activityLauncher.launch(ListDialogClass.class, "PhotoDialog", url, 0, 0);
                    actionPending = true;
                    return true;

                }
                else {

                    // Attachments should not be opened.
                    if (urlType.equals("UrlFacebookAttachment")) {

                        if(url.startsWith("https://m.facebook.com/messages/read/?tid=cid")) {
                            dismissSheet();
                        }
                        // Attachment views block every navigation here. A message-thread URL also
                        // closes the sheet.
                        return true;
                    }
                    else {
                        // Returning false lets the WebView load the URL itself.
                        return false;
                    }
                }
            }

            // Any load error closes the whole sheet.
            @Override
            public void onReceivedError (WebView view, int errorCode, String description, String failingUrl){
                dismissSheet();
            }
        });
        // --------------------------------------------------------------------------------------------------

        // ---------------------------------------------- WebChrome Client ---------------------------------------------
        webView.setWebChromeClient(new WebChromeClient() {
            // The callback is never invoked, so pages receive no location access.
            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                // Do nothing
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {

                // Only pages of the site itself may ask for videos, photos or downloads.
                if (!isFacebookPage(url)) {
                    // Alerts from other sites are confirmed at once, so no dialog appears and
                    // nothing is launched.
                    result.confirm();
                    return true;
                }

                String[] messagePattern = new String[]{"MiniVideo:", "PhotoFullBtn:", "PhotoSaveBtn:"};
                int i = 0;
                for (i = 0; i < messagePattern.length && !message.contains(messagePattern[i]); i++) ;

                switch (i) {

                    // Video
                    case 0:
                        // Everything after the prefix, trimmed, is taken as the URL; for example,
                        // "MiniVideo:  abc " gives "abc". "Empty" marks a message where the prefix
                        // was not found.
                        Matcher matcher = Pattern.compile(messagePattern[0]).matcher(message);

                        if (matcher.find()) {
                            videoUrl = message.substring(matcher.end()).trim();
                        }
                        else {
                            videoUrl = "Empty";
                        }

                        // The video dialog opens only when a URL was found and the mini video
                        // player is not already running.
                        if (!videoUrl.equals("") && !videoUrl.equals("Empty") && !uiHelper.isRunning(MiniVideoPlayer.class)) {

                            activityLauncher.launch(ListDialogClass.class, "VideoDialog", videoUrl, 0, 0);
                            actionPending = true;
                        }
                        break;

                    // Full Photo
                    case 1:
                        // Same extraction as for video, stored in slot 0 for viewing.
                        Matcher fullMatcher = Pattern.compile(messagePattern[1]).matcher(message);

                        if (fullMatcher.find()) {
                            photoUrls[0] = message.substring(fullMatcher.end()).trim();
                        }
                        else {
                            photoUrls[0] = "Empty";
                        }

                        if (photoUrls[0].contains("view_full_size") || photoUrls[0].contains("")) {

                            activityLauncher.launch(MiniPhotoViewer.class, "NormalPhoto", photoUrls[0], R.anim.push_in_right_animation, R.anim.stay);
                            actionPending = true;
                        }
                        else {
                            // Clearing the slot means a rejected URL is not kept.
                            photoUrls[0] = "";
                        }
                        break;

                    // Photo Saving
                    case 2:
                        // Same extraction, stored in slot 1 for saving.
                        Matcher photoMatcher = Pattern.compile(messagePattern[2]).matcher(message);

                        if (photoMatcher.find()) {
                            photoUrls[1] = message.substring(photoMatcher.end()).trim();
                        }
                        else {
                            photoUrls[1] = "Empty";
                        }

                        if (photoUrls[1].contains("view_full_size") || photoUrls[1].contains("")) {
                            // Downloads the extracted photo with an image MIME type.
                            new FileDownloader(PopUpChatHeadHelperClass.this).download(photoUrls[1], "image/*", false);
                        }
                        else {
                            photoUrls[1] = "";
                        }
                        break;
                }

                // Confirming completes the page's alert call without ever showing a dialog.
                result.confirm();
                return true;
            }

            // Checks the camera permission first, then the storage permission. When either is
            // missing it opens the permission screen and returns false, which tells the WebView
            // that no chooser is showing and leaves the file input unset.
            @Override
            public boolean onShowFileChooser(final WebView view, final ValueCallback<Uri[]> filePathCallback,
                                             WebChromeClient.FileChooserParams fileChooserParams) {

                // Ask for the camera and storage permissions first if they are missing
                if (ActivityCompat.checkSelfPermission(PopUpChatHeadHelperClass.this,
                        Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {

                    activityLauncher.launch(PermissionController.class, "CAMERA", "CAMERA", R.anim.push_in_right_animation, R.anim.push_out_right_animation);
                    return false;

                }
                else if (ActivityCompat.checkSelfPermission(PopUpChatHeadHelperClass.this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

                    activityLauncher.launch(PermissionController.class, "WRITE_EXTERNAL_STORAGE", "WRITE_EXTERNAL_STORAGE", R.anim.push_in_right_animation, R.anim.push_out_right_animation);
                    return false;
                }
                else {
                    // Returning true tells the WebView that fileUploadHelper now owns
                    // filePathCallback and will deliver the result.
                    fileUploadHelper.showFileChooser(currentUrl, filePathCallback);
                    return true;
                }
            }

            // --------------------------------------------------------------------------------------------------------------------------------
            // Older file upload callbacks
            void openChooser(ValueCallback<Uri> mUploadMessage, String acceptType){
                fileUploadHelper.openFileChooser(mUploadMessage, currentUrl);
            }

            // Older WebView versions call these non-overridden methods by name when a page asks
            // for a file.
            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                openChooser(uploadMsg, "");
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                openChooser(uploadMsg, acceptType);
            }
            // --------------------------------------------------------------------------------------------------------------------------------

            @SuppressLint("LongLogTag")
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                // Returning true marks every console message as handled, so none reach the log.
                return true;
            }
        });

    }

    private static boolean isFacebookPage(String url) {
        if (url == null) return false;
        Uri uri = Uri.parse(url);
        String host = uri.getHost();
        return "https".equalsIgnoreCase(uri.getScheme()) && host != null
                && (host.equalsIgnoreCase("facebook.com") || host.toLowerCase().endsWith(".facebook.com"));
    }

    /**
     * On photo URLs, scrolling down past 200 px hides both buttons and any upward scroll shows
     * them again.
     */
    private void onScrollChanged(WebView view, int l, int t, int oldl, int oldt) {
        if (t > oldt && t > 200) {

            if (currentUrl.contains("photo")) {
                fullButton.hide(true);
                saveButton.hide(true);
            }

        }
        else if (t < oldt) {

            if (currentUrl.contains("photo")) {
                fullButton.show(true);
                saveButton.show(true);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroy() {
        // Releases the receiver registered in initData.
        super.onDestroy();

        // Destroy the close receiver.
        unregisterReceiver(closeReceiver);
    }

    /* Page Ready */
    private void onPageReady() {
        // Injects the header script on every call, because this runs for many resource loads.
        webView.loadUrl(new ScriptBuilder().elementScript("header"));

        if (pageReady) {
            // Nothing needs to run.
        }
        else {

            // Runs once per load: stops the spinner, marks the page ready and shows the WebView
            // 500 ms later.
            swipeRefresh.setRefreshing(false);
            pageReady = true;
            swipeRefresh.postDelayed(this::showWebView, 500);
        }
    }

    private void showWebView() {
        // Acts only if the load actually faded the WebView out to GONE.
        if (webView.getVisibility() == View.GONE) {

            if (urlType.equals("UploadCommandoBubbleChat") || urlType.equals("UrlFacebookAttachment")) {
                webView.loadUrl(new ScriptBuilder().revealScript());
            }

            // Waits another 500 ms so the reveal script can run before the fade-in.
            handler.postDelayed(this::fadeInWebView, 500);
        }
    }

    private void fadeInWebView() {

        animationHelper.animate(webView, Techniques.FadeIn, 300);
    }
    // -------------------------------------------------------------------------------------------------------------------

    private void setupFab(FloatingActionButton fab, int number) {

        // Hide the fab for now.
        fab.hide(false);
        handler.postDelayed(() -> attachScroll(fab), 500);

        for (int i = 0; i < iconIds.length; i++) {
            icons[i] = VectorDrawableCompat.create(getResources(), iconIds[i], null);
            icons[i] = DrawableCompat.wrap(icons[i]);

            // With full coloring, icons are white on a dark accent and black on a light one.
            // Otherwise they use the text color.
            if (prefs.getString("FullColoringKey").equals("true")) {

                if (uiHelper.isDarkColor(Color.parseColor(accentColor))) {
                    DrawableCompat.setTint(icons[i], Color.WHITE);
                }
                else {
                    DrawableCompat.setTint(icons[i], Color.BLACK);
                }
            }
            else {
                DrawableCompat.setTint(icons[i], Color.parseColor(textColor));
            }
        }

        // Size
        fab.setButtonSize(FloatingActionButton.SIZE_MINI);

        // Apply fab text color then item click color
        if (prefs.getString("FullColoringKey").equals("true")) {
            fab.setColorNormal(Color.parseColor(accentColor));
            fab.setColorRipple(Color.parseColor("" + textColor.substring(1)));

            // Clicking effect
            fab.setColorPressed(Color.parseColor("#" + Integer.toHexString(uiHelper.adjustBrightness(
                    uiHelper.colorFromString(accentColor), -0.25))));
        }
        else {
            fab.setColorNormal(Color.parseColor(mainColor));
            fab.setColorRipple(Color.parseColor("" + textColor.substring(1)));

            // Clicking effect
            fab.setColorPressed(Color.parseColor(secondaryColor));
        }

        // Set Icon
        fab.setImageDrawable(icons[number]);

        // When click
        fullButton.setOnClickListener(this::onFullClick);
        saveButton.setOnClickListener(this::onSaveClick);
    }

    /**
     * Links the button to the WebView's scrolling through ScrollBehavior.
     */
    private void attachScroll(FloatingActionButton fab) {
        ScrollBehavior behavior = new ScrollBehavior(this, webView, fab);
        behavior.attach(webView, false);
    }

    private void onFullClick(View view) {

        // The 300 ms delay lets the click feedback play before the action starts.
        handler.postDelayed(this::fullPhotoAction, 300);
    }

    /**
     * Profile pages open the large graph picture directly. Otherwise the page is asked to report
     * its photo URL through a "PhotoFullBtn:" alert, which onJsAlert case 1 handles.
     */
    private void fullPhotoAction() {

        // Open Personal profile image -> Full screen
        if (currentUrl.contains("profile_id")) {
            String getId = uiHelper.extractProfileId(currentUrl);
            activityLauncher.launch(MiniPhotoViewer.class, "NormalPhoto", "https://graph.facebook.com/" + getId + "/picture?type=large", R.anim.push_in_right_animation, R.anim.push_out_right_animation);
        }

        // Open photo and set photo url to intent
        else {
            webView.loadUrl(new ScriptBuilder().alertScript("PhotoFullBtn:", "", ""));
        }
    }

    private void onSaveClick(View view) {

        handler.postDelayed(this::savePhotoAction, 300);
    }

    /**
     * Profile pages download the large graph picture. Otherwise the "PhotoSaveBtn:" alert sends
     * the photo URL to onJsAlert case 2, which downloads it.
     */
    private void savePhotoAction() {

        // Open Personal profile image -> Save
        if (currentUrl.contains("profile_id")) {
            new FileDownloader(PopUpChatHeadHelperClass.this).download("https://graph.facebook.com/" + uiHelper.extractProfileId(currentUrl) + "/picture?type=large", "image/*", false);
        }
        // Open photo and set photo url to intent
        else {
            webView.loadUrl(new ScriptBuilder().alertScript("PhotoSaveBtn:", "", ""));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();

        // After an action has moved to another screen, the sheet finishes 1 s later, behind that
        // screen.
        if (actionPending) {
            handler.postDelayed(this::finishLater, 1000);
        }
    }

    private void finishLater() {
        finish();
        overridePendingTransition(0, 0);
    }
    // ------------------------------------------------------------------------------------

    // ----------------------- Close This Activity [When click on chat head] ----------------------------

    private final BroadcastReceiver closeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only broadcasts carrying the "CloseActivity" extra close the sheet, 500 ms after
            // they arrive.
            if (intent != null && intent.hasExtra("CloseActivity")) {
                handler.postDelayed(this::closeSheet, 500);
            }
        }

        private void closeSheet() {
            dismissSheet();
        }
    };
    // ---------------------------------------------------------------------------------------------------
}
