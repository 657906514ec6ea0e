/*
 * Shows one page in a WebViewCore inside a swipe-refresh layout and exposes it to the host
 * activity through FragmentBridge. onAttach casts the context to FacebookController and registers
 * this fragment as MainActivity's bridge. onCreateView then builds the helpers and the two photo
 * buttons, and sets up the WebView's settings, user agent, account mode and clients. The page URL
 * loads lazily, once the fragment is both user-visible and flagged loaded, from setUserVisibleHint
 * or from a check 700 ms later. Scrolling hides or shows the chat-head and photo buttons, and
 * scrollToTop animates back to the top and may reload.
 */
package com.DaldaNex.V.X.your_Facebook.MainCore.MainPackage.Fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v4.app.Fragment;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.DaldaNex.V.X.your_Facebook.MainCore.MainPackage.Activities.MainActivity;
import com.DaldaNex.V.X.your_Facebook.MainCore.MiniExternal.PopUpChatHeadHelperClass;
import com.DaldaNex.V.X.your_Facebook.MainCore.WebViewHelpers.MiniWebChromeClient;
import com.DaldaNex.V.X.your_Facebook.MainCore.WebViewHelpers.MiniWebViewClient;
import com.DaldaNex.V.X.your_Facebook.MainCore.WebViewHelpers.WebViewCore;
import com.DaldaNex.V.X.your_Facebook.R;
import com.DaldaNex.V.X.your_Facebook.Utility.Animation.AnimationHelper;
import com.DaldaNex.V.X.your_Facebook.Utility.Personalization.ImageHelper.MiniPhotoViewer;
import com.DaldaNex.V.X.your_Facebook.Utility.Tools.MiniDialogClass.ListDialogClass;
import com.DaldaNex.V.X.your_Facebook.Utility.Tools.Scripts.ScriptBuilder;
import com.DaldaNex.V.X.your_Facebook.Utility.Helpers.AccountChecker;
import com.DaldaNex.V.X.your_Facebook.Utility.Helpers.ActivityLauncher;
import com.DaldaNex.V.X.your_Facebook.Utility.Helpers.PreferenceStore;
import com.DaldaNex.V.X.your_Facebook.Utility.Helpers.ScrollBehavior;
import com.DaldaNex.V.X.your_Facebook.Utility.Helpers.UiHelper;
import com.DaldaNex.V.X.your_Facebook.Interfaces.FacebookController;
import com.DaldaNex.V.X.your_Facebook.Interfaces.FragmentBridge;
import com.daimajia.androidanimations.library.Techniques;
import com.github.clans.fab.FloatingActionButton;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ObjectAnimator;

public class MainFragment extends Fragment implements FragmentBridge {

    //Views
    private View fragmentView;
    /**
     * Same view as fragmentView; onDetach sets it to null so later visibility hints skip the view
     * work.
     */
    protected View rootView;
    /**
     * Created by the layout in initHelpers; the bridge methods hand it to the activity.
     */
    private WebViewCore webView;
    private SwipeRefreshLayout swipeRefresh;
    private FloatingActionButton photoSaveButton;
    private FloatingActionButton photoFullButton;

    // Helpers
    private UiHelper theme;
    private PreferenceStore prefs;
    private ActivityLauncher launcher;
    private AccountChecker webController;
    private MiniWebViewClient webViewClient;
    private AnimationHelper animator;

    // Important stuff
    private boolean userVisible = false;
    /**
     * Set to true the first time the fragment becomes visible and never reset. With userVisible,
     * it gates the first load of url.
     */
    private boolean loaded = false;
    /**
     * Set by the two-argument constructor; setRetainInstance keeps it across activity recreation.
     */
    private String url = "";
    /**
     * Open mode, also passed to MiniWebViewClient. Mode 0 adds the primary-mode settings, and mode
     * 4 keeps the WebView's default user agent.
     */
    private int mode = 0;
    /**
     * Runs the delayed first-load check and the delayed setup of the button scroll behavior on the
     * main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Duration in ms of the scroll-to-top animation. It goes up to 1000 once the page is scrolled
     * past 5500 px and is never lowered.
     */
    private int scrollDuration = 800;
    /**
     * Scroll offset when scrollToTop starts; onAnimationEnd reads it to decide whether to reload.
     */
    private int savedScrollY = 0;
    /**
     * Cleared when a scroll-to-top animation starts and set again when it ends, so calls made
     * during an animation are ignored.
     */
    private boolean canAnimate = true;
    /**
     * Saved to and restored from the instance-state bundle under the same key in
     * onSaveInstanceState and onCreate.
     */
    private String savedState = "";

    //Icons
    private final int[] iconIds = {};
    /**
     * Same length as iconIds; setupFab fills each slot with a tinted drawable, and position picks
     * one for a button.
     */
    private final Drawable[] icons = new Drawable[iconIds.length];

    //Context
    private FacebookController host;
    /**
     * The attached activity, set in onAttach; onDetach uses it and then sets it to null.
     */
    private Context context;

    //Required empty public constructor
    public MainFragment() {
    }

    //Constructor 
    @SuppressLint("ValidFragment")
    public MainFragment(String url, int mode) {
        this.url = url;
        this.mode = mode;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;

        // The context must be both a FacebookController and a MainActivity; if either cast fails,
        // a new ClassCastException naming the context is thrown.
        try {
            host = (FacebookController) this.context;
            ((MainActivity) this.context).fragmentBridge = this;

        } catch (ClassCastException castException) {

            throw new ClassCastException(context.toString() + " must implement IFragmentToActivity");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The bundle is null on first creation, so savedState keeps its default then.
        if (savedInstanceState != null) {
            savedState = savedInstanceState.getString("Blue_Lantern");
        }

        // The instance is retained, so url, mode and loaded survive rotation instead of being
        // rebuilt through the empty constructor.
        setRetainInstance(true);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("Blue_Lantern", savedState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        fragmentView = inflater.inflate(R.layout.new_era_main_fragment, container, false);
        rootView = fragmentView;

        // initHelpers has to come first, because configureWebView uses the views, prefs and
        // webController it creates.
        initHelpers();
        configureWebView();

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    // Initialize helpers
    private void initHelpers() {
        launcher = new ActivityLauncher(context);
        theme = new UiHelper(context);
        prefs = new PreferenceStore(context);
        animator = new AnimationHelper(context);

        // Views...
        webView = fragmentView.findViewById(R.id.MainWebView);
        swipeRefresh = fragmentView.findViewById(R.id.swipe_refresh);
        photoSaveButton = fragmentView.findViewById(R.id.PhotoSaveBtn);
        photoFullButton = fragmentView.findViewById(R.id.PhotoFullBtn);


        // Built after findViewById so that it gets the real WebView to configure.
        webController = new AccountChecker(context, webView, url, prefs);

        // Use ui helpers
        setupFab(photoFullButton, 0);
        // Position picks the icon slot: 0 for the full-view button, 1 for the save button.
        setupFab(photoSaveButton, 1);

    }

    // Configure the webves
    @SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled"})
    private void configureWebView() {

        // If setUserVisibleHint ran before the view existed, it set loaded but had no view to load
        // into. This check runs 700 ms after view creation and does that load then. If the
        // fragment is not visible yet, it does nothing, and the later hint does the load.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (userVisible && loaded) {

                    animator.animate(webView, Techniques.FadeOut, 300, View.GONE);
                    swipeRefresh.setRefreshing(true);

                    webView.loadUrl(url);
                    host.setLoading(true);
                }

            }
        }, 700);
        // Long presses on the page go to onCreateContextMenu below.
        registerForContextMenu(webView);


        // Cached resources are used even when expired; the network is used only when nothing is
        // cached.
        webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);


        //Disable images based on user pref
        if (prefs.getString("DisablePicturesKey").equals("true"))
            webView.getSettings().setLoadsImagesAutomatically(false);

        // Website font size...
        switch (prefs.getString("TextSizeInsideKey")) {

            // Text zoom is in percent of normal size. "Normal" and any value not listed keep the
            // WebView's default zoom.
            case "Tiny":

                webView.getSettings().setTextZoom(50);
                break;

            case "Small":

                webView.getSettings().setTextZoom(75);
                break;


            case "Normal":

                break;


            case "Large":

                webView.getSettings().setTextZoom(150);
                break;

            case "Extra Large":

                webView.getSettings().setTextZoom(200);
                break;
        }


        if (prefs.getString("DisablePicturesKey").equals("true"))
            webView.getSettings().setLoadsImagesAutomatically(false);

        // Configure the settings to be user frienly :)
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setBuiltInZoomControls(false);
        // 1024 * 1024 * 8 = 8,388,608 bytes, an 8 MB app cache.
        webView.getSettings().setAppCacheMaxSize(1024 * 1024 * 8);
        webView.getSettings().setSaveFormData(false);
        webView.getSettings().setSavePassword(false);
        webView.getSettings().setGeolocationEnabled(true);

        // API 21 and newer render through a hardware layer; older versions use a software layer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.setLayerType(WebView.LAYER_TYPE_HARDWARE, null);

        } else {
            webView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);

        }
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setScrollbarFadingEnabled(true);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setSupportZoom(true);
        webView.setHapticFeedbackEnabled(true);
        webView.setLongClickable(true);


        // User agent settings
        if (mode != 4) {

            // Unless mode is 4, a desktop-style user agent replaces the default one: KitKat and
            // newer get the first string, older versions the second.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

                webView.getSettings().setUserAgentString(
                        "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_10) AppleWebKit/538.44 (KHTML, like Gecko) Version/8.0 Safari/538.44");

            } else {

                webView.getSettings().setUserAgentString(
                        "Mozilla/5.0 (X11; Linux x86_64) AppleWebKit/534.24 (KHTML, like Gecko) Chrome/11.0.696.34 Safari/534.24");

            }
        }

        if (mode == 0) {

            webController.applyPrimaryModeSettings();

        }

        // Any non-empty stored C_User value selects the logged-in settings; otherwise the
        // logged-out ones are applied.
        if (!prefs.getString("C_User").equals("")) {

            webController.applyLoggedInSettings();

        } else {

            webController.applyLoggedOutSettings();

        }

        //Apply scroll behavior regarding open modes
        webView.setOnScrollChangedCallback((webView, l, t, oldL, oldT) -> onScrollChanged(webView, l, t, oldL, oldT));

        // Set the colors of the swipe refresh view.
        applyRefreshColors(swipeRefresh);

        //Use our custom helper.
        webViewClient = new MiniWebViewClient(context, swipeRefresh, mode, host, webView, webController,
                photoSaveButton, photoFullButton);
        // The client is kept in a field so setUserVisibleHint can set its initialized flag.
        webView.setWebViewClient(webViewClient);

        // User our custom Web chrome client
        webView.setWebChromeClient(new MiniWebChromeClient(context, host));

    }

    // Scroll webview
    private void onScrollChanged(WebView aWebView, int l, int t, int oldL, int oldT) {
        // Hiding needs a downward move with t above 200, while showing reacts to any upward move.
        // For example, t 150 from 100 hides nothing, and t 300 from 250 hides the buttons.
        if (t > oldT && t > 200) { // Scrolling down


            // getChatHeads() can return null, and the isHidden check avoids starting the same hide
            // animation on every scroll event.
            if (host.getChatHeads() != null) {
                if (!host.getChatHeads().getButton().isHidden())
                    host.getChatHeads().getButton().hide(true);
            }

            // The photo buttons follow the scroll only when the current URL contains "photo".
            if (getCurrentUrl().contains("photo")) {

                photoFullButton.hide(true);
                photoSaveButton.hide(true);
            }

        } else if (t < oldT) { // Scrolling up

            if (host.getChatHeads() != null) {
                if (host.getChatHeads().getButton().isHidden())
                    host.getChatHeads().getButton().show(true);
            }

            if (getCurrentUrl().contains("photo")) {

                photoFullButton.show(true);
                photoSaveButton.show(true);
            }
        }

        // Once t passes 5500, for example at 6000, later scrollToTop animations last 1000 ms
        // instead of 800.
        if (t > 5500) { // Use 1000 as scroll duration...

            scrollDuration = 1000;
        }
    }

    // Color the swipe refresh view
    private void applyRefreshColors(SwipeRefreshLayout aRefreshLayout) {

        //Color the refresh button
        // Apply full coloring.

        if (prefs.getString("FullColoringKey").equals("true")) {
            // With full coloring, the accent color fills the spinner background, and the arrow is
            // white on a dark accent or black on a light one.
            aRefreshLayout.setProgressBackgroundColorSchemeColor(Color.parseColor(prefs.getString("ColorAccentColorKey")));

            if (theme.isDarkColor(Color.parseColor(prefs.getString("ColorAccentColorKey")))) {
                aRefreshLayout.setColorSchemeColors(Color.WHITE);

            } else {

                aRefreshLayout.setColorSchemeColors(Color.BLACK);
            }

        } else {

            // Without full coloring, the main color is the background and the text color is the
            // arrow.
            aRefreshLayout.setProgressBackgroundColorSchemeColor(Color.parseColor(prefs.getString("MainColorKey")));
            aRefreshLayout.setColorSchemeColors(Color.parseColor(prefs.getString("TextColorKey")));
        }

        // Set on refresh listener...
        swipeRefresh.setOnRefreshListener(() -> reloadPage());

    }

    // Reload the webview when needed
    private void reloadPage() {
        // Same steps as the first load, except reload() fetches the current page again rather than
        // url.
        animator.animate(webView, Techniques.FadeOut, 300, View.GONE);
        swipeRefresh.setRefreshing(true);
        webView.reload();
        host.setLoading(true);
    }

    // Fragment bridge...
    @Override
    public String getCurrentUrl() {

        // Never returns null: before the view exists or a page loads it returns "NotLoaded", so
        // callers can use contains and startsWith directly.
        return (webView != null && webView.getUrl() != null) ? webView.getUrl() : "NotLoaded";

    }

    @Override
    public FloatingActionButton getActionButton(boolean isSaveButton) {

        // true returns the save button and false the full-view button.
        return isSaveButton ? photoSaveButton : photoFullButton;
    }

    // Return to the top of the view
    @Override
    public void scrollToTop(boolean showProgress) {

        if (canAnimate) {

            canAnimate = false;
            // The starting offset is stored before the animation moves scrollY, so onAnimationEnd
            // can compare it.
            savedScrollY = webView.getScrollY();

            // The app bar is expanded at the same time, so the top of the page is not hidden
            // behind a collapsed bar.
            host.getAppBarLayout().setExpanded(true);
            ObjectAnimator scrollAnimator = ObjectAnimator.ofInt
                    (webView, "scrollY", webView.getScrollY(), 0);

            scrollAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {

                    // A reload happens only when the scroll started more than 5000 px down and the
                    // caller asked for progress. For example, 6000 with showProgress reloads,
                    // while 3000 just scrolls.
                    if (savedScrollY > 5000 && showProgress) {

                        animator.animate(webView, Techniques.FadeOut, 300, View.GONE);
                        swipeRefresh.setRefreshing(true);
                        webView.reload();
                        host.setLoading(true);
                    }
                    canAnimate = true;
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }
            });

            // The animation starts 200 ms after the call and runs for scrollDuration, 800 or 1000
            // ms.
            scrollAnimator.setStartDelay(200);
            scrollAnimator.setDuration(scrollDuration);
            scrollAnimator.start();
        }
    }

    // Check if the data is loaded.
    @Override
    public void setUserVisibleHint(boolean isVisibleHint) {

        super.setUserVisibleHint(isVisibleHint);

        // The flag is stored on every call, so the delayed check in configureWebView sees the
        // latest visibility.
        userVisible = isVisibleHint;

        // Only the first visible hint goes further, because loaded stays true after it.
        if (userVisible && !loaded) {

            loaded = true;

            // rootView is null when the hint arrives before onCreateView or after onDetach. In
            // that case loaded stays true and no load happens here.
            if (rootView != null) { // The fragment is now visible...

                webViewClient.initialized = true;

                if (userVisible && loaded) {

                    animator.animate(webView, Techniques.FadeOut, 300, View.GONE);
                    swipeRefresh.setRefreshing(true);
                    webView.loadUrl(url);
                    host.setLoading(true);

                }
            }
        }
    }

    // Reapply the logged-in web features.
    @Override
    public void refreshFeatures() {
        // webController is null until initHelpers runs from onCreateView.
        if (webController != null) {

            webController.applyLoggedInSettings();
        }
    }

    // Return the current swipe refresh layout
    @Override
    public SwipeRefreshLayout getSwipeRefresh() {

        if (swipeRefresh == null) { // Something went wrong...

            ((Activity) context).finish();
            theme.showMessage(getString(R.string.ErrorMessage));
        }

        return swipeRefresh;
    }

    // Return the current view
    @Override
    public WebViewCore getWebView() {

        try { // Something went wrong
            return webView;

        } catch (NullPointerException e) {

            ((Activity) context).finishAffinity();
            theme.showMessage(getString(R.string.ErrorMessage));
            return null;
        }
    }

    @Override
    public void onDetach() {

        // Cleared before the detach, so a late visibility hint skips the view work.
        rootView = null;

        super.onDetach();

        if (((Activity) context).isFinishing())  // not on a rotation or a removed page
            ((Activity) context).finishAffinity();
        // Cleared last, because the isFinishing check above still needs it.
        context = null;
    }

    // Setup Fab for use
    private void setupFab(final FloatingActionButton myFab, int position) {

        // The button starts hidden with no animation; the scroll handlers show it on photo pages.
        myFab.hide(false);

        // The scroll behavior that ties the button to the WebView is attached 500 ms later on the
        // main looper.
        handler.postDelayed(() -> setupScrollBehavior(myFab), 500);

        // Loop through all the icons and apply apropriate color
        for (int i = 0; i < iconIds.length; i++) {     // apply the colors to each fab

            // Each icon is loaded as a vector and wrapped so DrawableCompat can tint it.
            icons[i] = VectorDrawableCompat.create(context.getResources(), iconIds[i], null);     // Get icon resource
            icons[i] = DrawableCompat.wrap(icons[i]);           // Apply wrapped drawables

            // Icon tint follows the same rule as the refresh spinner: white or black against the
            // accent color under full coloring, otherwise the text color.
            if (prefs.getString("FullColoringKey").equals("true")) {

                if (theme.isDarkColor(Color.parseColor(prefs.getString("ColorAccentColorKey")))) {

                    DrawableCompat.setTint(icons[i], Color.WHITE);

                } else {

                    DrawableCompat.setTint(icons[i], Color.BLACK);
                }

            } else {

                DrawableCompat.setTint(icons[i], Color.parseColor(prefs.getString("TextColorKey")));
            }
        }

        // Both photo buttons use the mini size.
        myFab.setButtonSize(FloatingActionButton.SIZE_MINI);


        // Apply full coloring :)

        if (prefs.getString("FullColoringKey").equals("true")) {
            // Apply the full coloring over the colors
            // Apply full coloring.
            myFab.setColorNormal(Color.parseColor(prefs.getString("ColorAccentColorKey")));
            myFab.setColorRipple(Color.parseColor("" + prefs.getString("TextColorKey").substring(1)));
            // The pressed color is the accent darkened through adjustBrightness(-0.25) and written
            // back as hex with a '#'. For example, an int of 0xFF336699 becomes "#ff336699".
            myFab.setColorPressed(Color.parseColor("#" +
                    Integer.toHexString(theme.adjustBrightness(theme.colorFromString(prefs.getString("ColorAccentColorKey")), -0.25))));

        } else {

            // Without full coloring, the button uses the main color and the secondary color when
            // pressed.
            myFab.setColorNormal(Color.parseColor(prefs.getString("MainColorKey")));
            myFab.setColorRipple(Color.parseColor("" + prefs.getString("TextColorKey").substring(1)));
            myFab.setColorPressed(Color.parseColor(prefs.getString("SecondaryColorKey")));
        }
        myFab.setImageDrawable(icons[position]);

        // Listeners for the fabs
        photoFullButton.setOnClickListener(view -> onPhotoFullClick(view));

        // Each setupFab call sets the listeners on both buttons, so the second call replaces them
        // with the same handlers.
        photoSaveButton.setOnClickListener(view -> onPhotoSaveClick(view));
    }

    // Setup Scroll bahavior for the main webview
    private void setupScrollBehavior(FloatingActionButton fab) {

        ScrollBehavior myBehavior = new ScrollBehavior(getContext(), fragmentView, fab);
        myBehavior.attach(webView, false);
    }

    // Apply Click listeners for fab clicks
    private void onPhotoFullClick(View v) { // Watch out here for fb stories

        // On a URL with profile_id, the extracted id goes into a large profile picture URL, which
        // opens in MiniPhotoViewer. Story pages and other pages instead load a ScriptBuilder
        // script tagged "PhotoFullBtn:" into the page.
        if (getCurrentUrl().contains("profile_id")) {
            launcher.launch(MiniPhotoViewer.class, "NormalPhoto",
                    "https://graph.facebook.com/" + theme.extractProfileId(getCurrentUrl()) + "/picture?type=large",
                    R.anim.push_in_right_animation, R.anim.push_out_right_animation);

        } else if (getCurrentUrl().startsWith("https://touch.facebook.com/stories/")) { // Story
            // Get the image src
            webView.loadUrl(new ScriptBuilder().alertChildProperty
                    ("PhotoFullBtn:", "", 0, "picture img", 0, "src"
                    ));

        } else { // Simple photo...

            // Plain photo pages use the simpler script with the same "PhotoFullBtn:" tag.
            webView.loadUrl(new ScriptBuilder().alertScript("PhotoFullBtn:", "", ""));
        }
    }

    private void onPhotoSaveClick(View v) { // Watch out here for fb stories

        // This uses the same branches as the full-view click, but a profile picture URL is loaded
        // into the WebView itself, and the scripts carry the "PhotoSaveBtn:" tag.
        if (getCurrentUrl().contains("profile_id")) {

            webView.loadUrl("https://graph.facebook.com/" + theme.extractProfileId(getCurrentUrl()) + "/picture?type=large");

        } else if (getCurrentUrl().startsWith("https://touch.facebook.com/stories/")) { // story photo

            webView.loadUrl(new ScriptBuilder().alertChildProperty
                    ("PhotoSaveBtn:", "", 0, "picture img", 0, "src"
                    ));

        } else { // Simple photo...

            webView.loadUrl(new ScriptBuilder().alertScript("PhotoSaveBtn:", "", ""));
        }
    }

    // Long clicks on webView
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        // getExtra() is null when nothing linkable or image-like is under the long press, and then
        // no action is taken.
        if (webView.getHitTestResult().getExtra() != null) {

            // The hit-test extra is the link or image URL under the press.
            final String image = webView.getHitTestResult().getExtra();

            // Only plain links and image links are handled; other hit types show nothing.
            if (webView.getHitTestResult().getType() == WebView.HitTestResult.SRC_ANCHOR_TYPE ||
                    webView.getHitTestResult().getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {


                if (image.contains("https://video") || image.endsWith("fbcdn.net/hvideo") ||
                        image.contains("") || image.endsWith("https://video-frt")
                        || image.contains("")) {

                    launcher.launch(ListDialogClass.class, "VideoDialog", image, 0, 0);

                } else if (image.endsWith("png") ||
                        image.endsWith("jpeg") ||
                        image.endsWith("jpg") ||
                        image.contains("https://fbcdn-photos") || image.contains(".jpg") ||
                        image.contains(".jpeg") || image.contains(".png")
                        || image.contains("")) {

                    launcher.launch(MiniPhotoViewer.class, "NormalPhoto", image,
                            R.anim.push_in_right_animation, R.anim.push_out_right_animation);

                } else if (image.startsWith("https://touch.facebook.com") || image.startsWith("https://m.facebook.com")) {

                    launcher.launch(PopUpChatHeadHelperClass.class, "UrlFacebookOpenView", image);

                } else {

                    launcher.launch(PopUpChatHeadHelperClass.class, "OtherUrl", image);
                }
            }
        }
    }
}
