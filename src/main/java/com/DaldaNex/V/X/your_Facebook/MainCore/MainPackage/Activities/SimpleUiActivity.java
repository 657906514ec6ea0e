/*
 * Wraps the mobile site in an Android screen. A visible WebViewCore sits inside a swipe-to-refresh
 * layout under a collapsing toolbar, with two navigation drawers and optional floating buttons. A
 * second, hidden WebView loads the logged-in user's profile page, and the scripts injected into it
 * report name, picture and cover back through JS alert() calls; those values refresh the account
 * database and the preferences. onCreate runs a fixed chain of setup steps in order, because later
 * steps read fields that earlier ones fill in. The two inner client classes route page events:
 * they keep currentUrl up to date, re-apply theme scripts, toggle menu items and buttons, and turn
 * alerts from injected scripts into photo viewer, download, upload or video screens. The lifecycle
 * methods pause and resume the notification service, delayed prompts, ad runnables and fingerprint
 * listening.
 */
package com.DaldaNex.V.X.your_Facebook.MainCore.MainPackage.Activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.database.SQLException;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.hardware.fingerprint.FingerprintManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.NavigationView;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v4.app.ActivityCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.Toolbar;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import coelib.c.couluslibrary.plugin.q;

import com.DaldaNex.V.X.your_Facebook.R;
import com.DaldaNex.V.X.your_Facebook.Extras.MiniChatHead.ChatHeadService;
import com.DaldaNex.V.X.your_Facebook.Extras.MiniVideoPlayer.MiniVideoPlayer;
import com.DaldaNex.V.X.your_Facebook.Extras.Notification.MiniService;
import com.DaldaNex.V.X.your_Facebook.Extras.OreoMenuButton.OreoMenuButtonManager;
import com.DaldaNex.V.X.your_Facebook.Extras.Overlay.CheckmarkOverlay;
import com.DaldaNex.V.X.your_Facebook.Extras.PinLockLibrary.PinLockViewHelper;
import com.DaldaNex.V.X.your_Facebook.MainCore.MiniExternal.FacebookUrlHandler;
import com.DaldaNex.V.X.your_Facebook.MainCore.MiniExternal.PopUpChatHeadHelperClass;
import com.DaldaNex.V.X.your_Facebook.MainCore.MiniNavigation.ChatNavigationHelper;
import com.DaldaNex.V.X.your_Facebook.MainCore.MiniNavigation.MainNavigationHelper;
import com.DaldaNex.V.X.your_Facebook.MainCore.WebViewHelpers.WebViewCore;
import com.DaldaNex.V.X.your_Facebook.MainCore.WebViewHelpers.WebViewLoader;
import com.DaldaNex.V.X.your_Facebook.Productivity.Ads.InterstitialAdManager;
import com.DaldaNex.V.X.your_Facebook.Productivity.Ads.RewardedAdManager;
import com.DaldaNex.V.X.your_Facebook.Productivity.HomePromote.HomePromoteAds;
import com.DaldaNex.V.X.your_Facebook.Productivity.HomePromote.PromoteOtherApps;
import com.DaldaNex.V.X.your_Facebook.Productivity.MiniAnalytic.AnalyticsTracker;
import com.DaldaNex.V.X.your_Facebook.Utility.Animation.AnimationHelper;
import com.DaldaNex.V.X.your_Facebook.Utility.AppSettings.AppSettingsDialog;
import com.DaldaNex.V.X.your_Facebook.Utility.Helpers.AccountChecker;
import com.DaldaNex.V.X.your_Facebook.Utility.Helpers.ActivityLauncher;
import com.DaldaNex.V.X.your_Facebook.Utility.Helpers.DebugLogger;
import com.DaldaNex.V.X.your_Facebook.Utility.Helpers.DebugValueLogger;
import com.DaldaNex.V.X.your_Facebook.Utility.Helpers.PreferenceStore;
import com.DaldaNex.V.X.your_Facebook.Utility.Helpers.ScrollBehavior;
import com.DaldaNex.V.X.your_Facebook.Utility.Helpers.UiHelper;
import com.DaldaNex.V.X.your_Facebook.Utility.Personalization.ImageHelper.MiniPhotoViewer;
import com.DaldaNex.V.X.your_Facebook.Utility.Personalization.ImageHelper.UserImageSaver;
import com.DaldaNex.V.X.your_Facebook.Utility.Tools.Connection.ConnectionHelper;
import com.DaldaNex.V.X.your_Facebook.Utility.Tools.Download.FileDownloader;
import com.DaldaNex.V.X.your_Facebook.Utility.Tools.MiniDialogClass.ListDialogClass;
import com.DaldaNex.V.X.your_Facebook.Utility.Tools.MultiAcc.AccountDatabase;
import com.DaldaNex.V.X.your_Facebook.Utility.Tools.MultiAcc.MultiAccountDialog;
import com.DaldaNex.V.X.your_Facebook.Utility.Tools.Permissions.PermissionController;
import com.DaldaNex.V.X.your_Facebook.Utility.Tools.Scripts.PageStateHelper;
import com.DaldaNex.V.X.your_Facebook.Utility.Tools.Scripts.ScriptBuilder;
import com.DaldaNex.V.X.your_Facebook.Utility.Tools.UploadHelper.FileUploadHelper;
import com.DaldaNex.V.X.your_Facebook.Utility.Tools.UploadHelper.KitKatUploader.KitKatUploadClass;
import com.DaldaNex.V.X.your_Facebook.Utility.Tools.UploadHelper.KitKatUploader.KitKatUploadOtherClasses;
import com.daimajia.androidanimations.library.Techniques;
import com.dev21.fingerprintassistant.FingerprintAuthListener;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.image.ImageInfo;
import com.github.clans.fab.FloatingActionButton;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ObjectAnimator;

import java.io.File;
import java.net.URISyntaxException;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SimpleUiActivity extends AppCompatActivity implements FingerprintAuthListener {
     /**
      * Read only in onResume: once the usage counter has reached 13, the rate prompt is posted
      * only while this flag is false.
      */
     public static boolean rateEnabled = true;
     /**
      * Every delayed UI step in this class is posted through this main-looper handler, so all of
      * them run on the UI thread in posting order.
      */
     private final Handler mainHandler = new Handler(Looper.getMainLooper());
     private final int[] iconResIds = {};
     /**
      * Holds one tinted, wrapped copy of each drawable listed in iconResIds; styleFab fills it and
      * picks an entry by its position argument (0 for the full-view button, 1 for the save
      * button).
      */
     private final Drawable[] tintedIcons = new Drawable[iconResIds.length];
     /**
      * Slots 0 to 3 hold the payload of the most recent alert of each kind handled by
      * SimpleUiActivityWebChromeClient, indexed in the same order as its prefix array; "Empty"
      * marks an alert whose prefix could not be matched.
      */
     private final String[] mediaUrls = {"", "", "", "", "", "", "", ""};
     /**
      * Public so other screens can set it; onResume consumes it once, re-applies the logged-in
      * WebView settings and opens the multi-account dialog 300 ms later.
      */
     public Boolean needsAccountRefresh = false;
     private CoordinatorLayout coordinatorLayout;
     private AppBarLayout appBarLayout;
     private Toolbar toolbar;
     private ImageView toolbarImage;
     private FloatingActionButton photoSaveBtn, photoFullBtn;
     private DrawerLayout drawerLayout;
     private NavigationView mainNavigationView, chatNavigationView;
     private View firstHeaderView, secondNavView;
     private TextView headerNameView, clientNameView;
     private ImageView headerImageView;
     private SimpleDraweeView profileImageView, coverImageView, userIconView;
     private View underTitleFillView, chatNavInflateView;
     private AlertDialog alertDialog;
     private SwipeRefreshLayout swipeRefreshLayout;
     /**
      * webView is the page the user sees; backgroundWebView is never shown and is used by
      * loadHiddenPage only to scrape profile data.
      */
     private WebViewCore webView, backgroundWebView;
     private ActivityLauncher activityLauncher;
     private AccountChecker accountChecker;
     private UserImageSaver userImageSaver;
     private AccountDatabase accountDatabase;
     private MenuItem multiAccMenuItem, scrollUpMenuItem, chatBubbleMenuItem, externalOpenMenuItem;
     private PreferenceStore prefs;
     private Handler imageCheckHandler;
     private Runnable imageCheckTask;
     private q plugin;
     private FileUploadHelper fileUploadHelper;
     private UiHelper uiHelper;
     private HomePromoteAds homePromoteAds;
     private AnimationHelper animationHelper;
     private ScriptBuilder scriptBuilder;
     private ConnectionHelper connectionHelper;
     private PageStateHelper pageStateHelper;
     private InterstitialAdManager interstitialAdManager;
     private RewardedAdManager rewardedAdManager;
     private AnalyticsTracker analyticsTracker;
     private PinLockViewHelper pinLockViewHelper;
     private com.dev21.fingerprintassistant.FingerprintResultsHandler fingerprintAuthenticator;
     private com.dev21.fingerprintassistant.FingerprintHelper fingerprintPrefs;
     private CheckmarkOverlay checkmarkOverlay;
     private OreoMenuButtonManager oreoMenuButton;
     /**
      * Target of the back-button fallback and of the first load; onPageStarted and onPageFinished
      * clear history whenever this exact URL loads, so that back from home reaches the exit logic.
      */
     private String homeUrl = "https://touch.facebook.com/";
     /**
      * Guards scrollToTop against overlapping animations; it is cleared when an animation starts
      * and set again only in onAnimationEnd.
      */
     private boolean canScroll = true;
     /**
      * Animation length for scrollToTop in ms; onWebScrollChanged raises it to 1000 once the page
      * has been scrolled past 5500 px and nothing lowers it again.
      */
     private int scrollDuration = 800;
     private int savedScrollY = 0;
     private String mainColor = "", secondaryColor = "", accentColor = "", textColor = "";
     private String clientName = "", profilePicUrl = "", coverUrl = "";
     /**
      * Set false by onReceivedError and back to true at the next onPageStarted; showWebContent
      * reveals the floating menu button only while it is true.
      */
     private boolean connectionOk = true;
     /**
      * Set false only by startWelcome, which keeps showWebContent from posting the floating button
      * while the welcome and restart sequence runs.
      */
     private Boolean showWelcome = true;
     /**
      * Counts onLoadResource calls since the last onPageStarted; after 10 resources every further
      * one calls onPageLoaded, so the spinner can clear before onPageFinished arrives.
      */
     private int loadCount = 0;
     /**
      * While true, each onPageFinished with a non-empty URL runs checkCookies; it is cleared once
      * a c_user cookie is seen and set again when the device-based login page starts.
      */
     private Boolean cookieCheckNeeded = true;
     /**
      * Starts true so that the first onPageLoaded hides the spinner; every reload path sets it
      * again, and onPageLoaded acts only once per reload because it clears the flag first.
      */
     private boolean reloadPending = true;
     /**
      * One-shot latch that stops a burst of "Upload Call:" alerts from opening more than one
      * upload screen; on KitKat onResume opens the latch again.
      */
     private boolean kitKatUploadAllowed = true;
     /**
      * Set by the avatar listener when a final image arrives while a retry task exists;
      * checkImageLoaded then stops re-posting itself.
      */
     private boolean imageLoaded = false;
     /**
      * Last URL seen by any page callback. It drives photo-button visibility, menu item choice,
      * chat-bubble mode and the back-button fallback.
      */
     private String currentUrl = "";
     /**
      * bubbleId and bubbleUrl keep startChatBubble's arguments so that the broadcast sent 500 ms
      * after a fresh service start carries the same values.
      */
     private String bubbleId = "";
     private String bubbleUrl = "";
     /**
      * Restored from the "MiniBackButtonAds" preference, so the back-button ad cadence in
      * handleBackButtonAds carries over between launches.
      */
     private int adCounter;
     /**
      * Time of the last first back press on the exit path; a second press within 1500 ms of it
      * takes the exit branch in handleDoubleBackExit.
      */
     private long lastBackPress;

     @Override
     public void onBackPressed() {
          // Once rating is done, both ad banners are destroyed on every back press, before any of
          // the navigation handling below.
          if (prefs.getString("RateDone").equals("true")) {
               if (interstitialAdManager != null) {
                    interstitialAdManager.banner.destroyAd();
               }
               if (rewardedAdManager != null) {
                    rewardedAdManager.banner.destroyAd();
               }
          }

          // Back handling goes in priority order: close the open floating menu, else close an open
          // drawer, else go back in WebView history, else load home, else scroll to top, else run
          // the double-press exit.
          if (oreoMenuButton != null && oreoMenuButton.getMenu().isOpened()) {
               oreoMenuButton.getMenu().close(true);
          } else {
               if (drawerLayout.isDrawerOpen(mainNavigationView) || drawerLayout.isDrawerOpen(chatNavigationView)) {
                    drawerLayout.closeDrawers();
               } else {
                    if (webView.canGoBack()) {
                         webView.goBack();
                    } else {
                         // A null getUrl means nothing has loaded yet, so there is no page to
                         // leave; otherwise any page without history that is not home sends the
                         // user home instead of exiting.
                         if (webView.getUrl() != null && !currentUrl.equals(homeUrl)) {
                              webView.loadUrl(homeUrl);
                         } else {
                              // Beyond 500 px of scroll the first back press only scrolls up;
                              // scrollToTop(true) also reloads when the saved position was past
                              // 5000 px.
                              if (webView.getScrollY() > 500) {
                                   scrollToTop(true);
                              } else {
                                   handleDoubleBackExit();
                              }
                         }
                    }
                    // On pre-KitKat devices on a photo or profile page, both photo buttons are
                    // animated away after whichever back action ran above, but only when both are
                    // visible.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT && (currentUrl.contains("photo") || currentUrl.contains("profile_id"))) {
                         if (photoSaveBtn.getVisibility() == View.VISIBLE && photoFullBtn.getVisibility() == View.VISIBLE) {
                              animationHelper.animate(photoSaveBtn, Techniques.TakingOff, 300, View.GONE);
                              animationHelper.animate(photoFullBtn, Techniques.TakingOff, 300, View.GONE);
                         }
                    }
               }
          }
     }

     @Override
     public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
          super.onCreateContextMenu(menu, v, menuInfo);
          // The hit test describes the long-pressed element. Only links and image links are
          // handled, and for them getExtra holds the target URL.
          if (webView.getHitTestResult().getExtra() != null) {
               final String extra = webView.getHitTestResult().getExtra();
               if (webView.getHitTestResult().getType() == WebView.HitTestResult.SRC_ANCHOR_TYPE || webView.getHitTestResult().getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                    // The checks run in a fixed order: video patterns first, then image extensions
                    // and CDN prefixes, then the host decides which of the two chat-head modes
                    // opens the link.
                    if (extra.contains("https://video") || extra.endsWith("fbcdn.net/hvideo") || extra.contains("")
                            || extra.endsWith("https://video-frt") || extra.contains("")) {
                         activityLauncher.launch(ListDialogClass.class, "VideoDialog", extra, 0, 0);
                    } else {
                         if (extra.endsWith("png") || extra.endsWith("jpeg") || extra.endsWith("jpg") || extra.contains("https://fbcdn-photos")
                                 || extra.contains(".jpg") || extra.contains(".jpeg") || extra.contains(".png") || extra.contains("")) {
                              activityLauncher.launch(MiniPhotoViewer.class, "NormalPhoto", extra,
                                      R.anim.push_in_right_animation, R.anim.push_out_right_animation);
                         } else {
                              // Links on the touch or m host open in the "UrlFacebookOpenView"
                              // mode; any other host uses "OtherUrl".
                              if (!extra.startsWith("https://touch.facebook.com") && !extra.startsWith("https://m.facebook.com")) {
                                   activityLauncher.launch(PopUpChatHeadHelperClass.class, "OtherUrl", extra);
                              } else {
                                   activityLauncher.launch(PopUpChatHeadHelperClass.class, "UrlFacebookOpenView", extra);
                              }
                         }
                    }
               }
          }
     }

     @Override
     public void onActivityResult(int requestCode, int resultCode, Intent intent) {
          // Every result is handed to both helpers, with no filtering by request code in this
          // method.
          fileUploadHelper.onActivityResult(requestCode, resultCode, intent);
          uiHelper.handleActivityResult(requestCode, resultCode, intent);
     }

     @Override
     public boolean onPrepareOptionsMenu(Menu menu) {
          // The four items are cached in fields so that doUpdateVisitedHistory can toggle them per
          // page; until this method has run the fields are null, which is why that method
          // null-checks them.
          multiAccMenuItem = menu.findItem(R.id.multi_acc);
          scrollUpMenuItem = menu.findItem(R.id.ScrollUpMenuItem);
          chatBubbleMenuItem = menu.findItem(R.id.mChatBubbleMenuItem);
          externalOpenMenuItem = menu.findItem(R.id.mExternalOpenMenuItem);
          final MenuItem more = menu.findItem(R.id.more_settings);
          // Each icon is tinted with the theme text color so it stays readable on the toolbar,
          // which applyColors painted with the main color.
          more.setIcon(uiHelper.getTintedDrawable(R.drawable.ic_settings_more_vector, Color.parseColor(textColor)));

          final MenuItem scrollUp = menu.findItem(R.id.ScrollUpMenuItem);
          scrollUp.setIcon(uiHelper.getTintedDrawable(R.drawable.ic_arrow_upward_vector, Color.parseColor(textColor)));

          final MenuItem chatBubble = menu.findItem(R.id.mChatBubbleMenuItem);
          chatBubble.setIcon(uiHelper.getTintedDrawable(R.drawable.ic_bubble_chat_vector, Color.parseColor(textColor)));

          final MenuItem exteternalOpen = menu.findItem(R.id.mExternalOpenMenuItem);
          exteternalOpen.setIcon(uiHelper.getTintedDrawable(R.drawable.ic_open_vector, Color.parseColor(textColor)));


          // Needs multiAccMenuItem, which was assigned at the top of this method, because the
          // avatar lives in that item's action view.
          updateMenuAvatar();
          return super.onPrepareOptionsMenu(menu);
     }

     @Override
     public boolean onCreateOptionsMenu(Menu menu) {
          getMenuInflater().inflate(R.menu.main_activity_menu, menu);
          return true;
     }

     @Override
     public boolean onOptionsItemSelected(MenuItem item) {
          switch (item.getItemId()) {
               case R.id.ScrollUpMenuItem: {
                    scrollToTop(false);
                    return true;
               }
               case R.id.mChatBubbleMenuItem: {
                    // A URL containing the buddy-list click type opens the bubble in buddy-list
                    // mode, any other in message-list mode; in both cases every touch-host prefix
                    // is rewritten to the m host.
                    if (currentUrl.contains("click_type=buddylist")) {
                         startChatBubble("ChatBuddyList", currentUrl.replaceAll("https://touch.facebook.com/", "https://m.facebook.com/"));
                    } else {
                         startChatBubble("MessageChatList", currentUrl.replaceAll("https://touch.facebook.com/", "https://m.facebook.com/"));
                    }
                    return true;
               }
               case R.id.mExternalOpenMenuItem: {
                    if (currentUrl.contains("click_type=buddylist")) {
                         // Uses the same buddy-list check and host rewrite as the bubble item, but
                         // opens the page full-screen in FacebookUrlHandler.
                         activityLauncher.launch(FacebookUrlHandler.class, "BuddyChatSection", currentUrl.replaceAll("https://touch.facebook.com/", "https://m.facebook.com/"),
                                 R.anim.push_in_right_animation, R.anim.push_out_right_animation);
                    } else {
                         activityLauncher.launch(FacebookUrlHandler.class, "MessageSection", currentUrl.replaceAll("https://touch.facebook.com/", "https://m.facebook.com/"),
                                 R.anim.push_in_right_animation, R.anim.push_out_right_animation);
                    }
                    return true;
               }
               case R.id.more_settings: {
                    new AppSettingsDialog(this).show();
                    return true;
               }
               case R.id.multi_acc: {
                    // The menu opens the multi-account dialog with true as the last argument;
                    // checkMultiAccount opens the same dialog with false.
                    final MultiAccountDialog multiAccountDialog = new MultiAccountDialog(SimpleUiActivity.this, accountDatabase, prefs, true);
                    multiAccountDialog.show();
                    return true;
               }
          }
          return false;
     }

     @Override
     protected void onCreate(Bundle savedInstanceState) {
          // Has to run before setContentView so that vector drawables referenced from the inflated
          // layout resolve through the compat loader.
          AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
          super.onCreate(savedInstanceState);
          setContentView(R.layout.new_era_simple_ui_layout);
          // The order matters: views need uiHelper and the analytics tracker from initServices,
          // colors need the views and color strings, security and navigation need the drawer, and
          // setupWebView needs the accountChecker made in initViews.
          initServices();
          initViews();
          applyColors();
          setupSecurity();
          setupNavigation();
          setupWebView();
          initAdsAndPlugin(savedInstanceState);
     }

     private void initServices() {
          prefs = new PreferenceStore(this);
          // Opens the multi-account database that backs MiniDB, one row per stored account with
          // id, name, image, cover and cookie.
          accountDatabase = new AccountDatabase(this, "MiniDB.sqlite", null, 1);
          try {
               accountDatabase.execSql("CREATE TABLE IF NOT EXISTS MiniDB(Id INTEGER PRIMARY KEY AUTOINCREMENT, ClientID VARCHAR, name VARCHAR, image VARCHAR, cover VARCHAR, info_cok VARCHAR)");
          } catch (SQLException sqLiteException) {
               // When the table cannot be created, the database is reset, every stored session key
               // is removed and the app restarts through ActivityHandler. finish() does not return
               // early, so the rest of this setup still runs on this instance.
               accountDatabase.reset();
               prefs.remove("UserCookie");
               prefs.remove("C_User");
               prefs.remove("ClientName");
               prefs.remove("ClientImgSrc");
               prefs.remove("ClientCoverSrc");
               finish();
               startActivity(new Intent(this, ActivityHandler.class));
               overridePendingTransition(R.anim.stay, R.anim.dil_anim);
          }
          fileUploadHelper = new FileUploadHelper(this);
          activityLauncher = new ActivityLauncher(this);
          uiHelper = new UiHelper(this);
          homePromoteAds = new HomePromoteAds(this);
          userImageSaver = new UserImageSaver(this);
          animationHelper = new AnimationHelper(this);
          connectionHelper = new ConnectionHelper(this);
          pageStateHelper = new PageStateHelper(this);
          scriptBuilder = new ScriptBuilder();
          interstitialAdManager = new InterstitialAdManager(this);
          rewardedAdManager = new RewardedAdManager(this);
          analyticsTracker = new AnalyticsTracker(this);
          // Each setup phase is bracketed by startSection and startTimers and ends by stopping the
          // trace and the timer, so each phase is measured on its own.
          analyticsTracker.startSection("intVariables");
          analyticsTracker.startTimers();

          // Fills in defaults. A missing name becomes the app name; a missing image or cover
          // becomes "Error", which updateMenuAvatar treats as no picture and answers by starting
          // the retry loop.
          if (prefs.getString("ClientName").equals("")) {
               prefs.putString("ClientName", getString(R.string.app_name));
          }
          if (prefs.getString("ClientImgSrc").equals("")) {
               prefs.putString("ClientImgSrc", "Error");
          }
          if (prefs.getString("ClientCoverSrc").equals("")) {
               prefs.putString("ClientCoverSrc", "Error");
          }

          // Restores the back-press ad counter written by handleBackButtonAds.
          adCounter = prefs.getInt("MiniBackButtonAds");
          prefs.sync();

          // If reading any color throws StringIndexOutOfBoundsException, all four color strings
          // are reset together.
          try {
               mainColor = prefs.getColorValue("MainColorKey");
               secondaryColor = prefs.getColorValue("SecondaryColorKey");
               accentColor = prefs.getColorValue("ColorAccentColorKey");
               textColor = prefs.getColorValue("TextColorKey");
          } catch (StringIndexOutOfBoundsException e) {
               mainColor = "";
               secondaryColor = "";
               accentColor = "";
               textColor = "";
          }

          // Notifications are scheduled only for a logged-in account with notifications or
          // messages enabled, and only if MiniService is not already running; the arguments
          // convert to 5000, 10000 and 1000 ms.
          if (!prefs.getString("C_User").equals("")) {
               if (prefs.getString("NotificationKey").equals("true") || prefs.getString("MessagesKey").equals("true")) {
                    if (!uiHelper.isServiceRunning(MiniService.class)) {
                         uiHelper.scheduleNotifications(TimeUnit.SECONDS.toMillis(5), TimeUnit.SECONDS.toMillis(10), TimeUnit.SECONDS.toMillis(1));
                    }
               }
          }
          // Seeds coverUrl from preferences, so a tap on the header cover works before the hidden
          // page has scraped a fresh value.
          coverUrl = prefs.getString("ClientCoverSrc");
          analyticsTracker.finishSection();
          analyticsTracker.logEvent("MainActivity.class", "OnCreate App");
          analyticsTracker.getTrace().stop();
          analyticsTracker.getTimer().stop();
     }

     private void initViews() {
          analyticsTracker.startSection("Load_Views");
          analyticsTracker.startTimers();
          // Makes the main container visible, before the individual views are looked up.
          findViewById(R.id.LoadMainView).setVisibility(View.VISIBLE);

          coordinatorLayout = findViewById(R.id.MainCoordinatorLayout);
          appBarLayout = findViewById(R.id.appBarLayout);
          toolbar = findViewById(R.id.mToolbar);
          toolbarImage = findViewById(R.id.mToolbarImageView);
          // Reads C_User and toolbarImage, so it has to run after the toolbar views are found.
          updateTitle();
          setSupportActionBar(toolbar);
          swipeRefreshLayout = findViewById(R.id.mSwipeRefreshLayout);
          webView = findViewById(R.id.mWebViewCore);
          backgroundWebView = findViewById(R.id.mWebViewCoreBackground);
          photoSaveBtn = findViewById(R.id.PhotoSaveBtn);
          photoFullBtn = findViewById(R.id.PhotoFullBtn);
          drawerLayout = findViewById(R.id.Navigation_DrawerLayout);
          mainNavigationView = findViewById(R.id.MainNavigationView);
          firstHeaderView = findViewById(R.id.FirstView_MainNavigationView);
          secondNavView = findViewById(R.id.Second_MainNavigationView);
          // Header name and icon are looked up inside firstHeaderView rather than the activity,
          // because the header is its own sub-tree of the main navigation view.
          headerNameView = firstHeaderView.findViewById(R.id.First_View_Header_ClientName);
          headerImageView = firstHeaderView.findViewById(R.id.First_View_Header_Profile_ClientImageView);
          profileImageView = findViewById(R.id.Header_Profile_ClientImageView);
          coverImageView = findViewById(R.id.Header_Cover_ClientImageView);
          clientNameView = findViewById(R.id.Header_ClientName);
          underTitleFillView = findViewById(R.id.UnderTitleFill_Second_NavigationView);
          chatNavigationView = findViewById(R.id.ChatNavigationView);
          chatNavInflateView = findViewById(R.id.ChatNavigationView_InflateView);
          checkmarkOverlay = new CheckmarkOverlay(this);
          analyticsTracker.getTrace().stop();
          analyticsTracker.getTimer().stop();

          // With collapsing turned off, clearing the scroll flags keeps the toolbar pinned while
          // the WebView scrolls.
          if (prefs.getString("ToolbarCollapseKey").equals("false")) {
               AppBarLayout.LayoutParams mLayoutParams = (AppBarLayout.LayoutParams) toolbar.getLayoutParams();
               mLayoutParams.setScrollFlags(0);
          }
          // Bound to the visible WebView; setupWebView calls prepare and the login-state settings
          // on it, and checkCookies reads cookies through it.
          accountChecker = new AccountChecker(this, webView, "https://touch.facebook.com/", prefs);
     }

     private void applyColors() {
          analyticsTracker.startSection("ColorWidgets");
          analyticsTracker.startTimers();
          // The app bar itself is transparent and the toolbar carries the main color; the status
          // bar is animated from transparent to the secondary color.
          appBarLayout.setBackgroundColor(Color.TRANSPARENT);
          uiHelper.animateStatusBarColor(this, Color.TRANSPARENT, Color.parseColor(secondaryColor), false, 0);

          toolbar.setBackgroundColor(Color.parseColor(mainColor));
          toolbar.setTitleTextColor(Color.parseColor(textColor));
          if (toolbar.getOverflowIcon() != null) {
               // mutate() gives this toolbar its own copy of the overflow drawable, so the color
               // filter does not tint other users of the same resource.
               Drawable drawable = toolbar.getOverflowIcon().mutate();
               drawable.setColorFilter(Color.parseColor(textColor), PorterDuff.Mode.MULTIPLY);
               toolbar.setOverflowIcon(drawable);
          }

          // The second argument picks the icon from tintedIcons: 0 for the full-view button, 1 for
          // the save button.
          styleFab(photoFullBtn, 0);
          styleFab(photoSaveBtn, 1);

          // Full coloring paints the drawer header and backgrounds with the theme colors.
          // Otherwise the header uses the main color on a light neutral background and the client
          // name is drawn in black.
          if (prefs.getString("FullColoringKey").equals("true")) {
               headerNameView.setTextColor(Color.parseColor(accentColor));
               headerImageView.setColorFilter(Color.parseColor(accentColor));
               coordinatorLayout.setBackgroundColor(Color.parseColor(secondaryColor));
               firstHeaderView.setBackgroundColor(Color.parseColor(mainColor));
               underTitleFillView.setBackgroundColor(Color.parseColor(mainColor));
               clientNameView.setTextColor(Color.parseColor(textColor));
          } else {
               headerNameView.setTextColor(Color.parseColor(mainColor));
               headerImageView.setColorFilter(Color.parseColor(mainColor));
               coordinatorLayout.setBackgroundColor(Color.parseColor(""));
               firstHeaderView.setBackgroundColor(Color.parseColor("#FFFAFAFA"));
               underTitleFillView.setBackgroundColor(Color.parseColor("#FFFAFAFA"));
               clientNameView.setTextColor(Color.BLACK);
          }
          analyticsTracker.getTrace().stop();
          analyticsTracker.getTimer().stop();
     }

     private void setupSecurity() {
          // The pin lock view is only set up when the security preference is on; the root layout
          // is handed to uiHelper in both cases.
          if (prefs.getString("SecurityKey").equals("true")) {
               setupPinLock();
          }
          uiHelper.setRootLayout(this, coordinatorLayout);
     }

     private void setupNavigation() {
          // Both helpers get the same drawerLayout, and each fills one of the two drawers.
          new MainNavigationHelper(this, null, this, firstHeaderView, secondNavView, mainNavigationView, drawerLayout)
                  .setup(toolbar);
          new ChatNavigationHelper(this, null, this, chatNavInflateView, chatNavigationView, drawerLayout, toolbar)
                  .setup();

          // The profile picture in the header opens the bookmark page; the cover opens the photo
          // viewer.
          profileImageView.setOnClickListener(this::onBookmarkClick);
          coverImageView.setOnClickListener(this::onProfileCoverClick);
     }

     private void onBookmarkClick(View view) {
          activityLauncher.launch(FacebookUrlHandler.class, "BookMarkPage",
                  "https://m.facebook.com/me", R.anim.push_in_right_animation,
                  R.anim.push_out_right_animation);
     }

     private void onProfileCoverClick(View view) {
          // coverUrl is read at click time, so after the hidden page has scraped a new cover the
          // tap shows that one.
          activityLauncher.launch(MiniPhotoViewer.class, "NormalPhoto", coverUrl,
                  R.anim.push_in_right_animation,
                  R.anim.push_out_right_animation);
     }

     private void setupWebView() {
          accountChecker.prepare();

          // Logged-out users get the logged-out WebView settings and both drawers are locked
          // closed, since there is no account to show.
          if (!prefs.getString("C_User").equals("")) {
               accountChecker.applyLoggedInSettings();
          } else {
               accountChecker.applyLoggedOutSettings();
               drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
          }

          registerForContextMenu(webView);

          new WebViewLoader(this, webView, swipeRefreshLayout,
                  true).load(homeUrl);

          // The spinner stays on until onPageLoaded sees reloadPending, which starts true.
          swipeRefreshLayout.setRefreshing(true);
          swipeRefreshLayout.setOnRefreshListener(this::reloadPage);

          webView.setWebViewClient(new SimpleUiActivityWebViewClient());
          webView.setWebChromeClient(new SimpleUiActivityWebChromeClient());
          // Forwards WebViewCore's scroll callback to onWebScrollChanged, which shows and hides
          // the floating controls.
          webView.setOnScrollChangedCallback((view, x, y, oldx, oldy) ->
                  onWebScrollChanged(view, x, y, oldx, oldy));
     }

     private void reloadPage() {
          // Fades the page out and shows the spinner; setting reloadPending makes the next
          // onPageLoaded stop the spinner and fade the page back in.
          animationHelper.animate(webView, Techniques.FadeOut, 300, View.GONE);
          swipeRefreshLayout.setRefreshing(true);
          webView.reload();
          reloadPending = true;
     }

     private void onWebScrollChanged(WebView web, int x, int y, int oldX, int oldY) {
          // Scrolling down past 200 px hides the floating button, and on photo pages the two photo
          // buttons as well; any upward movement shows them again. Example: y going from 300 to
          // 250 shows them.
          if (y > oldY) {
               if (y > 200) {
                    if (oreoMenuButton != null && !oreoMenuButton.getButton().isHidden()) {
                         oreoMenuButton.getButton().hide(true);
                    }
                    if (currentUrl.contains("photo")) {
                         photoFullBtn.hide(true);
                         photoSaveBtn.hide(true);
                    }
               }
          } else if (y < oldY) {
               if (oreoMenuButton != null && oreoMenuButton.getButton().isHidden()) {
                    oreoMenuButton.getButton().show(true);
               }
               if (currentUrl.contains("photo")) {
                    photoFullBtn.show(true);
                    photoSaveBtn.show(true);
               }
          }
          // Once the page has been scrolled past 5500 px, later scroll-to-top animations take 1000
          // ms instead of 800.
          if (y > 5500) {
               scrollDuration = 1000;
          }
     }

     @Override
     public void onAuthentication(int status, CharSequence error, FingerprintManager.AuthenticationResult result, int errorCode) {
          // The status is dispatched on errorCode. 1000 shows the failure message after 1500 ms,
          // 2000 shows the not-recognized message, 3000 does nothing, and 4000 restarts listening
          // on API 23 and above and then unlocks the pin view.
          switch (errorCode) {
               case 1000:
                    mainHandler.postDelayed(this::showFingerprintFailed, 1500);
                    break;
               case 2000:
                    pinLockViewHelper.showMessage(getString(R.string.PinLock_fingerprint_not_recognized_string),
                            getString(R.string.PinLock_fingerprint_intro_string),
                            true);
                    break;
               case 3000:
                    break;
               case 4000:
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                         fingerprintAuthenticator.restartListening(fingerprintPrefs.getFingerprintManager(), fingerprintPrefs.getCryptoObject());
                    }
                    pinLockViewHelper.unlock(true);
                    break;
          }
     }

     private void showFingerprintFailed() {
          pinLockViewHelper.getIconView().setImageResource(R.drawable.ic_error_vector);
          pinLockViewHelper.getMessageView().setText(getString(R.string.PinLock_fingerprint_failed_string));
     }

     private void initAdsAndPlugin(Bundle savedInstanceState) {
          // Runs only on a fresh start. After recreate() (see onConfigurationChanged) the bundle
          // is non-null, so the interstitial manager and plugin are not set up again and plugin
          // stays null.
          if (savedInstanceState == null) {
               interstitialAdManager.init();
               plugin = new q(SimpleUiActivity.this);
               plugin.e();
          }
     }

     private void setupFloatingButton() {
          if (prefs.getString("FloatingButtonKey").equals("true")) {
               // The floating menu is inflated from its stub only when the preference is on, and
               // its scroll behavior is attached 500 ms later on the main handler.
               final ViewStub oreoViewStub = findViewById(R.id.mOreoViewStub);
               oreoMenuButton = new OreoMenuButtonManager(this, oreoViewStub);
               oreoMenuButton.inflate();

               mainHandler.postDelayed(this::applyScrollBehavior, 500);
          }
     }

     private void applyScrollBehavior() {
          // Attaches the show/hide-on-scroll behavior for the floating menu button; it
          // dereferences oreoMenuButton, which setupFloatingButton created before posting this.
          final ScrollBehavior scrollBehavior = new ScrollBehavior(this, webView,
                  oreoMenuButton.getButton());
          scrollBehavior.attach(webView, true);
     }

     public WebViewCore getWebView() {
          return webView;
     }

     public SwipeRefreshLayout getSwipeRefreshLayout() {
          return swipeRefreshLayout;
     }

     public boolean isReloadPending() {
          return reloadPending;
     }

     public void setReloadPending(boolean reloadPending) {
          this.reloadPending = reloadPending;
     }

     private void styleFab(FloatingActionButton fab, int position) {
          // The button starts hidden without animation; doUpdateVisitedHistory shows it on photo
          // pages. Its scroll behavior is attached 500 ms later.
          fab.hide(false);
          mainHandler.postDelayed(() -> applyScrollBehaviorTo(fab), 500);

          for (int i = 0; i < iconResIds.length; i++) {
               tintedIcons[i] = VectorDrawableCompat.create(getResources(), iconResIds[i], null);
               tintedIcons[i] = DrawableCompat.wrap(tintedIcons[i]);
               // With full coloring the icon is white or black depending on whether the accent
               // color is dark, so it contrasts with the accent-colored button; otherwise the icon
               // uses the text color.
               if (prefs.getString("FullColoringKey").equals("true")) {
                    if (uiHelper.isDarkColor(Color.parseColor(prefs.getString("ColorAccentColorKey")))) {
                         DrawableCompat.setTint(tintedIcons[i], Color.WHITE);
                    } else {
                         DrawableCompat.setTint(tintedIcons[i], Color.BLACK);
                    }
               } else {
                    DrawableCompat.setTint(tintedIcons[i], Color.parseColor(prefs.getString("TextColorKey")));
               }
          }

          fab.setButtonSize(FloatingActionButton.SIZE_MINI);

          if (prefs.getString("FullColoringKey").equals("true")) {
               fab.setColorNormal(Color.parseColor(prefs.getString("ColorAccentColorKey")));
               fab.setColorRipple(Color.parseColor("" + prefs.getString("TextColorKey").substring(1)));
               // The pressed color is the accent passed through adjustBrightness with -0.25,
               // written as hex behind a "#".
               fab.setColorPressed(Color.parseColor("#"
               + Integer.toHexString(uiHelper.adjustBrightness(uiHelper.colorFromString(prefs.getString("ColorAccentColorKey")), -0.25))));
          } else {
               fab.setColorNormal(Color.parseColor(prefs.getString("MainColorKey")));
               fab.setColorRipple(Color.parseColor("" + prefs.getString("TextColorKey").substring(1)));
               fab.setColorPressed(Color.parseColor(prefs.getString("SecondaryColorKey")));
          }

          fab.setImageDrawable(tintedIcons[position]);

          // Both click listeners are set on each call, so after the two styleFab calls from
          // applyColors each button has its listener whichever button was styled last.
          photoFullBtn.setOnClickListener(this::onPhotoFullClick);
          photoSaveBtn.setOnClickListener(this::onPhotoSaveClick);
     }

     private void applyScrollBehaviorTo(FloatingActionButton fab) {
          final ScrollBehavior scrollBehavior = new ScrollBehavior(SimpleUiActivity.this, webView, fab);
          scrollBehavior.attach(webView, false);
     }

     private void onPhotoFullClick(View view) {
          // On a profile page the profile id is taken from the URL and the large picture from the
          // Graph picture endpoint is opened directly.
          if (currentUrl.contains("profile_id")) {
               final String param = uiHelper.extractProfileId(currentUrl);
               activityLauncher.launch(MiniPhotoViewer.class, "NormalPhoto",
                       "https://graph.facebook.com/" + param + "/picture?type=large",
                       R.anim.push_in_right_animation, R.anim.push_out_right_animation);
          } else if (currentUrl.startsWith("https://touch.facebook.com/stories/")) {
               // On a stories page a script reads the src of the first "picture img" child and
               // reports it in an alert prefixed "PhotoFullBtn:"; case 1 of the chrome client's
               // onJsAlert then opens the viewer.
               webView.loadUrl(new ScriptBuilder().alertChildProperty("PhotoFullBtn:", "",
                       0, "picture img"
                       , 0, "src"));
          } else {
               webView.loadUrl(new ScriptBuilder().alertScript("PhotoFullBtn:", "",
                       ""));
          }
     }

     private void onPhotoSaveClick(View view) {
          // The save button follows the same three branches, but a profile picture is loaded into
          // the WebView itself, and the script alerts use "PhotoSaveBtn:", which case 2 turns into
          // a FileDownloader call.
          if (currentUrl.contains("profile_id")) {
               webView.loadUrl("https://graph.facebook.com/" + uiHelper.extractProfileId(currentUrl) + "/picture?type=large");
          } else if (currentUrl.startsWith("https://touch.facebook.com/stories/")) {
               webView.loadUrl(new ScriptBuilder().alertChildProperty("PhotoSaveBtn:", "",
                       0, "picture img"
                       , 0, "src"));
          } else {
               webView.loadUrl(new ScriptBuilder().alertScript("PhotoSaveBtn:", "", ""));
          }
     }

     private void setupPinLock() {
          pinLockViewHelper = new PinLockViewHelper(this);
          // Inflates the pin view from its stub over the drawer layout; fingerprint unlock is
          // added only when the fingerprint preference is on and the device runs API 23 or above.
          pinLockViewHelper.setUpPinView(R.id.PinLockViewStub, "InputIncome", drawerLayout);
          if (prefs.getString("FingerprintSecurityKey").equals("true")) {
               if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    setupFingerprint();
               }
          }
     }

     private void setupFingerprint() {
          fingerprintPrefs = new com.dev21.fingerprintassistant.FingerprintHelper(this, "MiniFingerPrint");
          // Any result other than 600 turns the fingerprint preference off and hides the pin
          // view's fingerprint icon and message, leaving only PIN entry.
          if (fingerprintPrefs.checkAndEnableFingerPrintService() == 600) {
               if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    fingerprintAuthenticator = new com.dev21.fingerprintassistant.FingerprintResultsHandler(this);
                    fingerprintAuthenticator.setFingerprintAuthListener(this);
                    // Registers this activity as the listener, so results arrive in
                    // onAuthentication; onStop stops listening and onResume starts again when
                    // needed.
                    fingerprintAuthenticator.startListening(fingerprintPrefs.getFingerprintManager(), fingerprintPrefs.getCryptoObject());
               }
          } else {
               prefs.putString("FingerprintSecurityKey", "false");
               pinLockViewHelper.getIconView().setImageResource(0);
               pinLockViewHelper.getIconView().setVisibility(View.GONE);
               pinLockViewHelper.getMessageView().setVisibility(View.GONE);
          }
     }

     private void updateMenuAvatar() {
          // The multi-account item shows a custom action view whose image view holds the avatar.
          final FrameLayout menuRoot = (FrameLayout) multiAccMenuItem.getActionView();
          userIconView = menuRoot.findViewById(R.id.user_icon_ImageView);
          // The icon is tinted with the text color while no photo is shown; onFinalImageSet
          // removes the tint once a real image arrives.
          userIconView.setColorFilter(Color.parseColor(textColor));
          if (!prefs.getString("C_User").equals("")) {
               multiAccMenuItem.setEnabled(true).setVisible(true);
               scrollUpMenuItem.setEnabled(true).setVisible(true);

               final ContextWrapper contextWrapper = new ContextWrapper(SimpleUiActivity.this);
               final File imagePath = contextWrapper.getDir("MiniImageDir", MODE_PRIVATE);
               // The cached avatar file is named after the stored client name and kept in the
               // private image directory, so a change of name looks for a different file.
               final File icon = new File(imagePath, prefs.getString("ClientName") + ".jpeg");

               // With a known picture source, the local file is used when it exists and the remote
               // URL otherwise; with "Error" the 5-second retry loop starts instead.
               if (!prefs.getString("ClientImgSrc").equals("Error")) {
                    if (!icon.exists()) {
                         loadAvatar(Uri.parse(prefs.getString("ClientImgSrc")));
                    } else {
                         loadAvatar(Uri.fromFile(icon));
                    }
               } else {
                    startImageCheck();
               }
          }
          // A tap on the avatar runs the same handler as the multi-account menu item.
          menuRoot.setOnClickListener(this::onMenuAvatarClick);
     }

     private void onMenuAvatarClick(View v) {
          onOptionsItemSelected(multiAccMenuItem);
     }

     private void loadAvatar(Uri imageUri) {
          // The Object-typed Fresco callbacks cast and forward to ImageInfo overloads; apart from
          // onFinalImageSet every callback is empty.
          final ControllerListener controllerListener = new ControllerListener() {
               @Override
               public void onIntermediateImageSet(String id, Object imageInfo) {
                    onIntermediateImageSet(id, (ImageInfo) imageInfo);
               }

               @Override
               public void onRelease(String s) {
               }

               public void onIntermediateImageSet(String id, ImageInfo imageInfo) {
               }

               @Override
               public void onSubmit(String id, Object imageInfo) {
               }

               @Override
               public void onIntermediateImageFailed(String id, Throwable throwable) {
               }

               // Once the avatar is shown the retry loop is no longer needed
               public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
                    userIconView.setColorFilter(Color.TRANSPARENT);
                    // imageCheckTask is non-null only after startImageCheck has run, so loads that
                    // are not part of a retry loop leave imageLoaded unchanged.
                    if (imageCheckTask != null) {
                         imageLoaded = true;
                         imageCheckHandler.removeCallbacks(imageCheckTask);
                         imageCheckHandler.removeMessages(0);
                    }
               }

               @Override
               public void onFailure(String id, Throwable throwable) {
               }

               @Override
               public void onFinalImageSet(String s, Object o, Animatable animatable) {
                    onFinalImageSet(s, (ImageInfo) o, animatable);
               }
          };
          final DraweeController controller = Fresco.newDraweeControllerBuilder().setUri(imageUri)
                  .setControllerListener(controllerListener).build();
          userIconView.setController(controller);
     }

     // Detects a fresh login through the c_user cookie and loads the profile in the hidden WebView
     private void checkCookies() {
          // Opens its own helper on the same database file instead of using the accountDatabase
          // field.
          AccountDatabase db = new AccountDatabase(this, "MiniDB.sqlite", null, 1);
          try {
               String cookie = accountChecker.getCookie("https://.facebook.com/");
               // With no cookie or no c_user entry nothing changes and cookieCheckNeeded stays
               // true, so the next onPageFinished checks again.
               if (cookie != null) {
                    if (cookie.contains("c_user")) {
                         // The welcome sequence starts only when no user was stored before,
                         // meaning this cookie is a fresh login.
                         if (prefs.getString("C_User").equals("")) {
                              startWelcome();
                         }
                         cookieCheckNeeded = false;
                         String uid = accountChecker.getCookieValue(accountChecker.getCookie("https://.facebook.com/"), "c_user");
                         // An account not yet in MiniDB has its id and cookie stored. A known
                         // account whose stored cookie differs and whose new cookie contains the
                         // stored id has its cookie column updated and the history cleared.
                         // Anything else is only logged.
                         if (!db.hasEntry("MiniDB", "ClientID", uid)) {
                              prefs.putString("C_User", uid);
                              prefs.putString("UserCookie", accountChecker.getCookie("https://.facebook.com/"));
                         } else if (!prefs.getString("UserCookie").equals(cookie) && cookie.contains(prefs.getString("C_User"))) {
                              prefs.putString("C_User", uid);
                              String mochange = "Mo_Ndrysho";
                              // The same marker string is passed for the name, image and cover
                              // columns, with the new cookie in the last position.
                              db.update(prefs.getString("C_User"), mochange, mochange, mochange, cookie);
                              prefs.putString("UserCookie", cookie);
                              webView.clearHistory();
                         } else {
                              new DebugLogger("Mo Bo Update Cookie");
                         }
                         // The profile page of the detected id is then loaded in the hidden
                         // WebView in mobile mode, and its scraped values reach onJsAlert below.
                         loadHiddenPage("https://m.facebook.com/" + uid, cookie, false);
                    }
               }
          } catch (NullPointerException e) {
               e.printStackTrace();
          }
     }

     @SuppressLint("SetJavaScriptEnabled")
     private void loadHiddenPage(String url, String userCookie, final boolean desktopMode) {
          // Desktop mode always uses a desktop user agent. In mobile mode, devices above KitKat
          // also get a desktop agent and KitKat or older get an older mobile one.
          if (desktopMode) {
               backgroundWebView.getSettings().setUserAgentString("Mozilla/5.0 (Macintosh; Intel "
              + "Mac OS X 10_10) AppleWebKit/538.44 (KHTML, like " + "Gecko) Version/8.0 Safari/538.44");
          } else {
               if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                    backgroundWebView.getSettings().setUserAgentString("Mozilla/5."
                            + "0 (Macintosh; Intel Mac OS X 10_10) AppleW"
                            + "ebKit/538.44 (KHTML, like Gecko) " + "Version/8"
                            + ".0 Safari/538.44");
               } else {
                    backgroundWebView.getSettings().setUserAgentString("Mozilla/5"
                            + ".0 (Linux; U; Android 2.2.1; en-ca; LG-P505R "
                            + "Build/FRG83) AppleWebKit/533.1 (KHTML, like G"
                            + "ecko) Version/4.0 Mobile Safari/533.1");
               }
          }

          // The scrape needs only markup and image URLs, so cached pages are used when available,
          // images are not fetched, and form or password saving is off; JavaScript must be on for
          // the injected scripts.
          backgroundWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
          backgroundWebView.getSettings().setLoadsImagesAutomatically(false);
          backgroundWebView.getSettings().setJavaScriptEnabled(true);
          backgroundWebView.getSettings().setSaveFormData(false);
          backgroundWebView.getSettings().setSavePassword(false);
          backgroundWebView.getSettings().setGeolocationEnabled(true);

          backgroundWebView.loadUrl(url);
          backgroundWebView.setWebViewClient(new WebViewClient() {

               @Override
               public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
                    super.doUpdateVisitedHistory(view, url, isReload);
               }

               @Override
               public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    return false;
               }

               @SuppressLint("CommitPrefEdits")
               @Override
               public void onPageFinished(WebView view, String url) {
               }

               @Override
               public void onPageStarted(WebView view, String url, Bitmap favicon) {
               }

               @Override
               public void onLoadResource(WebView view, String url) {

                    // Every resource load injects all three profile scripts again (indices 0, 1
                    // and 2), so values still missing at one point are reported once more of the
                    // page has loaded.
                    if (desktopMode) {

                         view.loadUrl(new ScriptBuilder().desktopProfileScript(0));
                         view.loadUrl(new ScriptBuilder().desktopProfileScript(1));
                         view.loadUrl(new ScriptBuilder().desktopProfileScript(2));
                    } else {
                         view.loadUrl(new ScriptBuilder().mobileProfileScript(0));
                         view.loadUrl(new ScriptBuilder().mobileProfileScript(1));
                         view.loadUrl(new ScriptBuilder().mobileProfileScript(2));
                    }
               }



               @Override
               public void onPageCommitVisible(WebView view, String url) {
               }
          });

          backgroundWebView.setWebChromeClient(new WebChromeClient() {
               // The injected scripts report profile data through alert() messages with a key prefix
               @Override
               public boolean onJsAlert(WebView view, String alertUrl, String message, JsResult result) {
                    // The scan stops at the first prefix the message contains; a message with none
                    // of them leaves counter at 3, which matches no case, so nothing is parsed.
                    String[] dirField = new String[]{"ClientName:", "ProfilePic:", "CoverPic:"};
                    int counter = 0;
                    while (!(counter >= dirField.length) && !message.contains(dirField[counter])) {
                         ++counter;
                    }
                    Matcher matcher;
                    switch (counter) {
                         case 0:
                              matcher = Pattern.compile(dirField[0]).matcher(message);
                              if (matcher.find()) {
                                   clientName = "";
                                   // The value is whatever follows the prefix, trimmed. Example:
                                   // "ClientName: Ann Lee" gives "Ann Lee".
                                   clientName = message.substring(matcher.end()).trim();
                              } else {
                                   clientName = "";
                              }
                              break;
                         case 1:
                              matcher = Pattern.compile(dirField[1]).matcher(message);
                              if (matcher.find()) {
                                   profilePicUrl = "";
                                   profilePicUrl = message.substring(matcher.end()).trim();
                                   // A literal "0" is kept as it is and checked later; any other
                                   // value loses the url( ) wrapper and its quotes. Example:
                                   // ProfilePic: url("p.jpg") gives p.jpg.
                                   if (!profilePicUrl.equals("0")) {
                                        profilePicUrl = profilePicUrl.replace("url(", "").replace(")", "").replace("\"", "");
                                   }
                              } else {
                                   profilePicUrl = "";
                              }
                              break;
                         case 2:
                              matcher = Pattern.compile(dirField[2]).matcher(message);
                              if (matcher.find()) {
                                   coverUrl = "";
                                   coverUrl = message.substring(matcher.end()).trim();
                                   if (!coverUrl.equals("0")) {
                                        coverUrl = coverUrl.replace("url(", "");
                                        coverUrl = coverUrl.replace(")", "");
                                        coverUrl = coverUrl.replaceAll("[\"]", "");
                                        // A cover on one fixed CDN host prefix is rewritten to
                                        // another fixed host prefix before it is stored.
                                        if (coverUrl.startsWith("https://scontent-fa3-1.xx.fbcdn.net")) {
                                             coverUrl = coverUrl.replaceAll("https://scontent-fa3-1.xx.fbcdn.net", "https://scontent-fra3-1.xx.fbcdn.net");
                                        }
                                   }
                              } else {
                                   coverUrl = "";
                              }
                    }

                    // Each alert carries only one field, but the three fields persist between
                    // alerts, so this runs only after name, picture and cover have all arrived, in
                    // any order.
                    if (!clientName.equals("") && !profilePicUrl.equals("") && !coverUrl.equals("")) {
                         if (accountDatabase.hasEntry("MiniDB", "ClientID", prefs.getString("C_User"))) {
                              // Updates happen only when the hidden page's URL contains the stored
                              // user id, so a profile page of some other account cannot overwrite
                              // this account's row.
                              if (url.contains(prefs.getString("C_User"))) {
                                   if (!prefs.getString("ClientName").equals(clientName)) {
                                        // "0" and "Back" are never stored as names.
                                        if (!clientName.equals("0") && !clientName.equals("Back")) {
                                             accountDatabase.update(prefs.getString("C_User"), clientName, "Mo_Ndrysho", "Mo_Ndrysho",
                                                     "Mo_Ndrysho");
                                             prefs.putString("ClientName", clientName);
                                        }
                                   }

                                   // Both sources get the start marker prepended, so the helper
                                   // always finds it, and the picture is compared by the part up
                                   // to ".jpg?" rather than by the whole URL.
                                   String oldImageSrc = uiHelper.substringBetween("StartRow-" + prefs.getString("ClientImgSrc"), "StartRow-", ".jpg?");
                                   String newImageSrc = uiHelper.substringBetween("StartRow-" + profilePicUrl, "StartRow-", ".jpg?");
                                   // A changed picture updates only the image column, saves a copy
                                   // under the client name, stores the new source and refreshes
                                   // the toolbar avatar at once.
                                   if (!oldImageSrc.equals(newImageSrc) && !profilePicUrl.equals("0")) {
                                        accountDatabase.update(prefs.getString("C_User"), "Mo_Ndrysho", profilePicUrl, "Mo_Ndrysho", "Mo_Ndrysho");
                                        userImageSaver.save(prefs.getString("ClientName"), profilePicUrl);
                                        prefs.putString("ClientImgSrc", profilePicUrl);
                                        loadAvatar(Uri.parse(profilePicUrl));
                                   }

                                   String oldCoverSrc = uiHelper.substringBetween("StartRow-" + prefs.getString("ClientCoverSrc"), "StartRow-", ".jpg?");
                                   String newCoverSrc = uiHelper.substringBetween("StartRow-" + coverUrl, "StartRow-", ".jpg?");
                                   // The cover follows the same rule, stored under the client name
                                   // with "_Cover" appended; the toolbar is not refreshed for it.
                                   if (!oldCoverSrc.equals(newCoverSrc) && !coverUrl.equals("0")) {
                                        accountDatabase.update(prefs.getString("C_User"), "Mo_Ndrysho", "Mo_Ndrysho", coverUrl, "Mo_Ndrysho");
                                        userImageSaver.save(prefs.getString("ClientName") + "_Cover", coverUrl);
                                        prefs.putString("ClientCoverSrc", coverUrl);
                                   }

                                   // The cookie handed to loadHiddenPage replaces the stored one
                                   // only when it is non-empty, different, and contains the stored
                                   // user id.
                                   if (userCookie != null) {
                                        if (!userCookie.equals("") && !prefs.getString("UserCookie").equals(userCookie)) {
                                             if (userCookie.contains(prefs.getString("C_User"))) {
                                                  accountDatabase.update(prefs.getString("C_User"), "Mo_Ndrysho", "Mo_Ndrysho",
                                                          "Mo_Ndrysho", userCookie);
                                                  prefs.putString("UserCookie", userCookie);
                                             }
                                        }
                                   }

                                   // Once a real name is known, loading in the visible WebView is
                                   // stopped.
                                   if (!clientName.equals("0") && !clientName.equals("")) {
                                        if (webView != null) {
                                             try {
                                                  webView.stopLoading();
                                             } catch (NullPointerException ignored) {
                                             }
                                        }
                                   }
                              }
                         } else {
                              // First sighting of an account: a row is inserted with the stored
                              // cookie and the preferences are filled in. The visible WebView is
                              // then stopped and destroyed, and when checkCookies started the
                              // welcome sequence that sequence ends in restartApp.
                              if (!accountDatabase.hasEntry("MiniDB", "ClientID", prefs.getString("C_User"))) {
                                   if (!clientName.equals("0") && !clientName.equals("Back")) {
                                        accountDatabase.insertClient(prefs.getString("C_User"), clientName, profilePicUrl, coverUrl, prefs.getString("UserCookie"));
                                        prefs.putString("ClientName", clientName);
                                        prefs.putString("ClientImgSrc", profilePicUrl);
                                        prefs.putString("ClientCoverSrc", coverUrl);
                                        webView.stopLoading();
                                        webView.destroy();
                                        System.gc();
                                   }
                              }
                         }
                    }

                    // confirm() lets the page's alert() call return, and returning true means the
                    // WebView shows no dialog of its own.
                    result.confirm();
                    return true;
               }

               @Override
               @SuppressLint("LongLogTag")
               public boolean onConsoleMessage(ConsoleMessage cm) {
                    // Console messages go to an empty overload; returning true marks them handled.
                    onConsoleMessage(cm.message(), cm.lineNumber(), cm.sourceId());
                    return true;
               }

               @Override
               public void onConsoleMessage(String message, int lineNumber, String sourceID) {
               }
          });
     }

     private void startWelcome() {
          // Clearing showWelcome keeps showWebContent from posting the floating button. The chain
          // below takes about 3500 ms: 200 to the progress overlay, 1500 to hiding it, 300 to the
          // presentation, then 1500 to the restart.
          showWelcome = false;
          mainHandler.postDelayed(this::showWelcomeProgress, 200);
     }

     private void showWelcomeProgress() {
          animationHelper.animate(swipeRefreshLayout, Techniques.TakingOff, 400);
          checkmarkOverlay.showProgress(R.id.NewClientProgressViewStub, 0,
                  getString(R.string.Preparing));
          showWelcomeMessage(getString(R.string.Welcome), R.drawable.ic_check_vector);
     }

     private void showWelcomeMessage(final String welcome, final int icon) {
          // The welcome text and the icon are carried through each delayed step, arriving in
          // showPresentation.
          mainHandler.postDelayed(() -> hideProgressAndShowPresentation(icon, welcome), 1500);
     }

     private void hideProgressAndShowPresentation(final int icon, final String welcome) {
          try {
               // The overlay view may not exist, so a NullPointerException here only skips the
               // slide-out animation and the chain goes on.
               animationHelper.animate(checkmarkOverlay.getView(), Techniques.SlideOutDown, 300, View.GONE);
          } catch (NullPointerException ignored) {
          }
          mainHandler.postDelayed(() -> showPresentation(icon, welcome), 300);
     }

     private void showPresentation(final int icon, final String welcome) {
          checkmarkOverlay.showPresentation(R.id.NewClientPresentationViewStub, icon, welcome);
          mainHandler.postDelayed(this::restartApp, 1500);
     }

     private void restartApp() {
          // finishAffinity closes every activity of this task; ActivityHandler then starts in a
          // fresh task with the newly stored account.
          finishAffinity();
           final Intent intent = new Intent(SimpleUiActivity.this, ActivityHandler.class);
               intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
               startActivity(intent);
               overridePendingTransition(R.anim.push_in_right_animation, R.anim.push_out_right_animation);
     }

     public void startChatBubble(String idWrapper, String currentUrl) {
          // Both values are stored before the permission check so the later broadcast can send
          // them, even if it is delayed.
          bubbleId = idWrapper;
          bubbleUrl = currentUrl;
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
               // On API 23 and above without overlay permission, the permission screen opens and
               // nothing else happens; the user must ask for the bubble again once it is granted.
               if (!uiHelper.canDrawOverlays(SimpleUiActivity.this)) {
                    activityLauncher.launch(PermissionController.class, "DIALOG_OVERLAY_PERMISSION", "DIALOG_OVERLAY_PERMISSION",
                            R.anim.push_in_right_animation, R.anim.push_out_right_animation);
                    return;
               }
               showChatBubble();
          } else {
               showChatBubble();
          }
     }

     private void showChatBubble() {
          // A fresh service start is foreground on API 26 and above; the broadcast then waits 500
          // ms, while an already running service gets it at once.
          if (!uiHelper.isServiceRunning(ChatHeadService.class)) {
               final Intent chatHeadIntent = new Intent(getBaseContext(), ChatHeadService.class);
              if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                   startForegroundService(chatHeadIntent);
              } else {
                   startService(chatHeadIntent);
              }
               mainHandler.postDelayed(this::showChatBubbleDelayed, 500);
          } else {
               sendBubbleBroadcast(bubbleId, bubbleUrl);
          }
     }

     private void showChatBubbleDelayed() {
          sendBubbleBroadcast(bubbleId, bubbleUrl);
     }

     private void sendBubbleBroadcast(String idWrapper, String currentUrl) {  
          // An implicit broadcast on the "BubbleNotification" action, carrying the mode under
          // "IDWrapper" and the page under "MiniServiceUrl".
          final Intent intent = new Intent("BubbleNotification");
          intent.putExtra("IDWrapper", idWrapper);
          intent.putExtra("MiniServiceUrl", currentUrl);
          sendBroadcast(intent);
     }

     private void updateTitle() {
          // Logged out, the toolbar shows the login title and no logo. Logged in, the title is
          // blanked and the logo is shown, tinted with the text color.
          if (prefs.getString("C_User").equals("")) {
               toolbar.setTitle(getString(R.string.LoginWithFacebook));
               toolbarImage.setVisibility(View.GONE);
          } else {
               toolbarImage.setImageResource(R.drawable.ic_mini_vector);
               toolbarImage.setColorFilter(Color.parseColor(prefs.getString("TextColorKey")));
               final Toolbar.LayoutParams toolbarLayout;
               if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    // Both orientations make the logo a fifth-ish of the screen size uiHelper
                    // reports, with true asked in landscape. Example: 1080 / 4.7 = 229.8, cast to
                    // 229 px wide.
                    double screenWidth = uiHelper.getScreenSize(true);
                    toolbarLayout = new Toolbar.LayoutParams((int) (screenWidth / 4.7), Toolbar.LayoutParams.WRAP_CONTENT);
               } else {
                    double screenWidth = uiHelper.getScreenSize(false);
                    toolbarLayout = new Toolbar.LayoutParams((int) (screenWidth / 4.7), Toolbar.LayoutParams.WRAP_CONTENT);
               }
               toolbarLayout.gravity = Gravity.START;
               toolbarImage.setLayoutParams(toolbarLayout);
               toolbar.setTitle("");
          }
     } 

     private void onPageLoaded() {
          // Checking and clearing reloadPending means only the first call after a reload acts; the
          // extra calls from onLoadResource after 10 resources do nothing.
          if (isReloadPending()) {
               setReloadPending(false);
               swipeRefreshLayout.setRefreshing(false);
               // The page is shown 400 ms after the spinner stops.
               swipeRefreshLayout.postDelayed(this::showWebContent, 400);
          }
     }

     private void showWebContent() {
          // A page hidden by a reload (View.GONE) is faded in first; in both cases the page and
          // the swipe layout are then cross-faded over 600 ms.
          if (webView.getVisibility() == View.GONE) {
               animationHelper.animate(webView, Techniques.FadeIn, 1);
               animationHelper.crossFade(webView, swipeRefreshLayout, 600, 1, View.GONE);
          } else {
               animationHelper.crossFade(webView, swipeRefreshLayout, 600, 1, View.GONE);
          }
          // The floating menu button appears 600 ms later only for a logged-in user, when no
          // welcome sequence is running and the last load had no error.
          if (!prefs.getString("C_User").equals("")) {
               if (showWelcome) {
                    if (connectionOk) {
                         mainHandler.postDelayed(this::showOreoButton, 600);
                    }
               }
          }
     }

     private void showOreoButton() {
          // The floating menu is created lazily the first time a page finishes loading; after that
          // it is only shown again.
          if (oreoMenuButton == null) {
               setupFloatingButton();
          } else {
               if (oreoMenuButton.getButton() != null) {
                    oreoMenuButton.getButton().show(true);
               }
          }
     }

     public void scrollToTop(final boolean showProgress) {
          if (canScroll) {
               // The start position is saved before the animation so onAnimationEnd can decide on
               // a reload after scrollY has reached 0.
               canScroll = false;
               savedScrollY = webView.getScrollY();
               // The app bar is expanded so the collapsed toolbar comes back together with the top
               // of the page.
               appBarLayout.setExpanded(true);
               final ObjectAnimator objectAnimator = ObjectAnimator.ofInt(webView, "scrollY", webView.getScrollY(), 0);
               objectAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                         // When called from back (showProgress true) from more than 5000 px down,
                         // the page is also reloaded. Example: from 6000 px the page scrolls up
                         // and then reloads; from 3000 px it only scrolls.
                         if (savedScrollY > 5000 && showProgress) {
                              animationHelper.animate(webView, Techniques.FadeOut, 300, View.GONE);
                              swipeRefreshLayout.setRefreshing(true);
                              webView.reload();
                              reloadPending = true;
                         }
                         canScroll = true;
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }
               });
               // The animation starts 200 ms after the call and runs for scrollDuration, 800 or
               // 1000 ms.
               objectAnimator.setStartDelay(200);
               objectAnimator.setDuration(scrollDuration);
               objectAnimator.start();
          }
     }

     private void handleDoubleBackExit() {
          // A second press within 1500 ms exits. Example: first press at 10000 ms stores that
          // time; a press at 11200 is inside the window (11500 > 11200), one at 11600 is not and
          // starts a new window.
          if (lastBackPress + 1500 > System.currentTimeMillis()) {
               // While the custom snackbar flag is set, a message is shown instead of exiting;
               // onPause clears the flag.
               if (prefs.getString("CostumeSnackBarShow").equals("true")) {
                    uiHelper.showMessage(getString(R.string.CompleteActionPlease));
               } else {
                    if (prefs.getString("CloseConfirmKey").equals("true")) {
                         showExitDialog();
                    } else {
                         // Without the confirm preference the home screen is brought to the front;
                         // this activity is not finished and stays in the background.
                         System.gc();
                         final Intent intent = new Intent(Intent.ACTION_MAIN);
                         intent.addCategory(Intent.CATEGORY_HOME);
                         intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                         startActivity(intent);
                    }
               }
          } else {
               // A first press shows the hint, starts the window, and counts one step toward the
               // back-button ad.
               uiHelper.showMessage(getString(R.string.Back_button_press_again));
               lastBackPress = System.currentTimeMillis();
               handleBackButtonAds();
          }
     }

     @Override
     public void onResume() {
          super.onResume();
          // While the activity is in front, the running notification service gets "Stop"; onPause
          // sends "Resume" and mirrors the state in the CheckIfIsActiveService preference.
          if (uiHelper.isServiceRunning(MiniService.class)) {
               final Intent intent = new Intent("CommunicationAction");
               intent.putExtra("NotificationSection", "Stop");
               sendBroadcast(intent);
               prefs.putString("CheckIfIsActiveService", "false");
          }

          // The flag is cleared before anything else, so the refresh runs once per request.
          if (needsAccountRefresh) {
               needsAccountRefresh = false;
               accountChecker.applyLoggedInSettings();
               final Handler handler = new Handler(Looper.getMainLooper());
               handler.postDelayed(this::checkMultiAccount, 300);
          }

          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
               // Restarts fingerprint listening that onStop ended, skipping it when the handler is
               // already listening.
               if (fingerprintAuthenticator != null) {
                    if (!fingerprintAuthenticator.isAlreadyListening()) {
                         fingerprintAuthenticator.startListening(fingerprintPrefs.getFingerprintManager(), fingerprintPrefs.getCryptoObject());
                    }
               }
          }

          if (prefs.getString("RateDone").equals("false")) {
               // While rating is not done, each resume with a counter from 0 to 12 adds one. From
               // 13 on, the prompt is posted after 2000 ms when rateEnabled is false; that takes
               // 13 resumes starting from 0.
               if (prefs.getLong("RateAppUsage") >= 0 && prefs.getLong("RateAppUsage") < 13) {
                    prefs.putLong("RateAppUsage", (prefs.getLong("RateAppUsage") + 1));
               } else {
                    if (!rateEnabled) {
                         mainHandler.postDelayed(uiHelper::showRatePrompt, 2000);
                    }
               }
          }
          // Runnables that onPause removed are posted again (2500, 5000, 7500 and 5000 ms); when a
          // helper has no runnable yet, the first display is posted instead.
          if (uiHelper.getPromptRunnable() != null) {
               uiHelper.getPromptHandler().postDelayed(uiHelper.getPromptRunnable(), 2500);
          } else {
               mainHandler.postDelayed(this::showUiHelperPrompt, 2000);
          }

          if (uiHelper.getPromoRunnable() != null) {
               uiHelper.getPromoHandler().postDelayed(uiHelper.getPromoRunnable(), 5000);
          } else {
               mainHandler.postDelayed(this::showPromoIfNeeded, 4000);
          }

          if (homePromoteAds.getRunnable() != null) {
               homePromoteAds.getHandler().postDelayed(homePromoteAds.getRunnable(), 7500);
          } else {
               mainHandler.postDelayed(this::showHomePromo, 6000);
          }

          if (rewardedAdManager.getRunnable() != null) {
               rewardedAdManager.getHandler().postDelayed(rewardedAdManager.getRunnable(), 5000);
          } else {
               rewardedAdManager.load();
          }

          // The consent dialog is shown at most once. The first-time flag is written before the
          // dialog, so a later resume never repeats it.
          if (!prefs.getString("CollectDataFirstTime").equals("true") 
                  && prefs.getString("ShowCollectDialogPref").equals("true")
                  && prefs.getString("AllowCollecting").equals("true")) {
               prefs.putString("CollectDataFirstTime", "true");
               if (interstitialAdManager != null) {
                    interstitialAdManager.showConsentDialog();
               }
          }

          // On KitKat the upload latch opens again on each resume, after the upload screen has
          // closed.
          if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
               if (kitKatUploadAllowed != true) {
                    kitKatUploadAllowed = true;
               }
          }

     }

     private void checkMultiAccount() {
          // Opens the same dialog as the menu item, but with false as the last argument.
          final MultiAccountDialog multiAccountDialog = new MultiAccountDialog(SimpleUiActivity.this, accountDatabase, prefs, false);
          multiAccountDialog.show();
     }

     private void showUiHelperPrompt() {
          uiHelper.showPrompt();
     }

     private void showPromoIfNeeded() {
          // The promo is skipped while PromoteOtherApps reports itself visible.
          if (PromoteOtherApps.visible == false) {
               uiHelper.showPromo();
          }
     }

     private void showHomePromo() {
          homePromoteAds.show();
     }

     @Override
     public void onPause() {
          super.onPause();
          // Mirrors onResume: the notification service resumes while the activity is in the
          // background.
          if (uiHelper.isServiceRunning(MiniService.class)) {
               final Intent intent = new Intent("CommunicationAction");
               intent.putExtra("NotificationSection", "Resume");
               sendBroadcast(intent);
               prefs.putString("CheckIfIsActiveService", "true");
          }

          // Every delayed prompt and ad runnable is removed so none fires over another app;
          // onResume posts them again.
          if (homePromoteAds.getRunnable() != null) {
               homePromoteAds.getHandler().removeCallbacks(homePromoteAds.getRunnable());
               homePromoteAds.getHandler().removeMessages(0);
          }
          if (uiHelper.getPromptRunnable() != null) {
               uiHelper.getPromptHandler().removeCallbacks(uiHelper.getPromptRunnable());
               uiHelper.getPromptHandler().removeMessages(0);
          }
          if (uiHelper.getPromoRunnable() != null) {
               uiHelper.getPromoHandler().removeCallbacks(uiHelper.getPromoRunnable());
               uiHelper.getPromoHandler().removeMessages(0);
          }
          if (rewardedAdManager.getRunnable() != null) {
               rewardedAdManager.getHandler().removeCallbacks(rewardedAdManager.getRunnable());
               rewardedAdManager.getHandler().removeMessages(0);
          }
          // The snackbar flag never survives a pause, so back-to-exit works normally after
          // returning.
          if (prefs.getString("CostumeSnackBarShow").equals("true")) {
               prefs.putString("CostumeSnackBarShow", "false");
          }
     }

     @Override
     protected void onStart() {
          super.onStart();

     }

     @Override
     public void onStop() {
          super.onStop();
          // Listening is stopped whenever the screen is not visible; onResume starts it again.
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
               if (fingerprintAuthenticator != null) {
                    fingerprintAuthenticator.stopListening();
               }
          }
     }

     @Override
     public void onDestroy() {
          super.onDestroy();
          // The ad managers are destroyed through their static instances, not the fields, so
          // whichever instance is current is released.
          if (RewardedAdManager.instance != null) {
               RewardedAdManager.instance.destroy();
          }
          if (InterstitialAdManager.instance != null) {
               InterstitialAdManager.instance.destroy();
          }
          // plugin is null after a restored start, since only initAdsAndPlugin with a null bundle
          // creates it.
          if (plugin != null) {
               plugin.b(SimpleUiActivity.this);
          }
     }

     @Override
     public void onConfigurationChanged(Configuration configuration) {
          super.onConfigurationChanged(configuration);
          if (prefs.getString("SecurityKey").equals("true")) {
               if (pinLockViewHelper != null) {
                    // Only a still-locked pin screen forces recreate(), so the lock view is
                    // rebuilt for the new configuration; once unlocked the activity keeps its
                    // state through the change.
                    if (!pinLockViewHelper.isUnlocked()) {
                         recreate();
                    }
               }
          }
     }

     private void handleBackButtonAds() {
          new DebugValueLogger("initMoneyMakerBackKey - ", "Rate osht - " + prefs.getString("RateDone") + " MiniBackButtonAds - " + prefs.getInt("MiniBackButtonAds"));
          // Ads are counted only after rating is done. From 0, the press counted at 4 preloads and
          // the next one, at 5, shows the ad and resets. The counter then saves as 1, so later ads
          // come every fifth counted press.
          if (prefs.getString("RateDone").equals("true")) {
               if (adCounter == 4) {
                    interstitialAdManager.preload();
               }
               if (adCounter == 5) {
                    interstitialAdManager.show();
                    adCounter = 0;
                    // The reset is saved here, and adCounter++ below then saves 1, so the stored
                    // value never stays at 0.
                    prefs.putInt("MiniBackButtonAds", 0);
               }
               adCounter++;
               prefs.putInt("MiniBackButtonAds", adCounter);
          }
     }

     private void startImageCheck() {
          // The check runs at once and then every 5000 ms until imageLoaded is set.
          if (!imageLoaded) {
               imageCheckHandler = new Handler();
               imageCheckTask = this::checkImageLoaded;
               imageCheckTask.run();
          }
     }

     private void checkImageLoaded() {
          if (imageLoaded) {
               imageCheckHandler.removeCallbacks(imageCheckTask);
               imageCheckHandler.removeMessages(0);
               return;
          } else {
               // Each retry clears Fresco's caches, including the last scraped picture URL, and
               // reloads the stored source; while the source is still "Error" the loop only waits.
               if (!prefs.getString("ClientImgSrc").equals("Error")) {
                    final ImagePipeline imagePipeline = Fresco.getImagePipeline();
                    imagePipeline.evictFromCache(Uri.parse(profilePicUrl));
                    imagePipeline.clearCaches();
                    loadAvatar(Uri.parse(prefs.getString("ClientImgSrc")));
               }
          }
          // Re-posting itself keeps the loop going until onFinalImageSet sets imageLoaded.
          imageCheckHandler.postDelayed(imageCheckTask, 5000);
     }

     private void showExitDialog() {
          AlertDialog.Builder alertDial;
          // A dark main color gets the dark dialog style only with the AMOLED preference,
          // otherwise the white one; a light main color always gets the dark style.
          if (uiHelper.isDarkColor(Color.parseColor(prefs.getString("MainColorKey")))) {
               if (prefs.getString("AmoledKey").equals("true")) {
                    alertDial = new AlertDialog.Builder(SimpleUiActivity.this, R.style.MainDialogStyleDark);
               } else {
                    alertDial = new AlertDialog.Builder(SimpleUiActivity.this, R.style.MainDialogStyleWhite);
               }
          } else {
               alertDial = new AlertDialog.Builder(SimpleUiActivity.this, R.style.MainDialogStyleDark);
          }

          alertDial.setTitle(getString(R.string.ExitMini));
          alertDial.setMessage(getString(R.string.AreYouSureMessage)).setIcon(uiHelper.getTintedDrawable(R.drawable.ic_door_closed_vector, Color.parseColor(prefs.getString("MainColorKey"))));
          alertDial.setPositiveButton(getString(R.string.Yes), this::onExitConfirmed)
                  .setNegativeButton(getString(R.string.No), this::onExitCancelled)
                  .setNeutralButton(getString(R.string.RatePreference_TitleString), new DialogInterface.OnClickListener() {
                       @Override
                       public void onClick(DialogInterface dialog, int which) {
                            uiHelper.openStorePage(getString(R.string.AppPackageName));
                       }
                  });
          alertDialog = alertDial.create();
          alertDialog.setCanceledOnTouchOutside(true);
          alertDialog.setCancelable(true);
          if (!isFinishing()) {
               alertDialog.show();
          }
          // Button colors are set after show() because an AlertDialog only creates its buttons
          // when it is shown.
          alertDialog.getButton(DialogInterface.BUTTON_NEUTRAL)
                  .setTextColor(Color.parseColor(prefs.getString("ColorAccentColorKey")));
          alertDialog.getButton(DialogInterface.BUTTON_POSITIVE)
                  .setTextColor(Color.parseColor(prefs.getString("MainColorKey")));
          alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE)
                  .setTextColor(Color.parseColor(prefs.getString("MainColorKey")));
     }

     private void onExitConfirmed(DialogInterface dialogInterface, int i) {
          // Confirming sends the user to the home screen, like a plain double press; the activity
          // is not finished.
          alertDialog.dismiss();
          System.gc();
          final Intent intent = new Intent(Intent.ACTION_MAIN);
          intent.addCategory(Intent.CATEGORY_HOME);
          intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
          startActivity(intent);
     }

     private void onExitCancelled(DialogInterface dialogInterface, int i) {
          alertDialog.dismiss();
     }

     private class SimpleUiActivityWebChromeClient extends WebChromeClient {
          // Injected scripts report actions through alert() messages with a key prefix
          @Override
          public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
               // The index of the first prefix found selects the case below. Example: the KitKat
               // hook's "Upload Call:Green Light" gives case 0 with payload "Green Light"; a
               // message with none of the four prefixes gives 4 and is only confirmed.
               String[] dirField = new String[]{"Upload Call:", "PhotoFullBtn:", "PhotoSaveBtn:", "MiniVideo:"};
               int counter = 0;
               while (!(counter >= dirField.length) && !message.contains(dirField[counter])) {
                    ++counter;
               }

               Matcher matcher;
               switch (counter) {
                    case 0:
                         matcher = Pattern.compile(dirField[0]).matcher(message);
                         if (matcher.find()) {
                              mediaUrls[0] = message.substring(matcher.end()).trim();
                         } else {
                              mediaUrls[0] = "Empty";
                         }

                         // The upload screen opens only when it is not already running and the
                         // latch is open; the latch then closes until onResume on KitKat. A
                         // payload starting with "New KitKat Upload" picks the new mode, anything
                         // else (such as "Green Light") picks "NormalSize".
                         if (!uiHelper.isRunning(KitKatUploadOtherClasses.class) && kitKatUploadAllowed == true) {
                              kitKatUploadAllowed = false;
                              if (mediaUrls[0].startsWith("New KitKat Upload")) {
                                   activityLauncher.launch(KitKatUploadOtherClasses.class, "NewKitKatUpload", currentUrl,
                                           R.anim.push_in_up_animation, R.anim.push_out_up_animation);
                              } else {
                                   activityLauncher.launch(KitKatUploadOtherClasses.class, "NormalSize", currentUrl,
                                           R.anim.push_in_up_animation, R.anim.push_out_up_animation);
                              }
                         }
                         break;


                    case 1:
                         matcher = Pattern.compile(dirField[1]).matcher(message);
                         if (matcher.find()) {
                              mediaUrls[1] = message.substring(matcher.end()).trim();
                         } else {
                              mediaUrls[1] = "Empty";
                         }

                         // Case 1 comes from the photo full-view scripts: when the payload check
                         // passes the URL opens in the viewer, otherwise its slot is cleared.
                         if (mediaUrls[1].contains("view_full_size") || mediaUrls[1].contains("")) {
                              activityLauncher.launch(MiniPhotoViewer.class, "NormalPhoto", mediaUrls[1],
                                      R.anim.push_in_right_animation, R.anim.stay);
                         } else {
                              mediaUrls[1] = "";
                         }
                         break;
                    case 2:
                         matcher = Pattern.compile(dirField[2]).matcher(message);
                         if (matcher.find()) {
                              mediaUrls[2] = message.substring(matcher.end()).trim();
                         } else {
                              mediaUrls[2] = "Empty";
                         }

                         // Case 2 comes from the photo save scripts and hands the URL to
                         // FileDownloader as an image download.
                         if (mediaUrls[2].contains("view_full_size") || mediaUrls[2].contains("")) {
                              new FileDownloader(SimpleUiActivity.this).download(mediaUrls[2], "image/*", false);
                         } else {
                              mediaUrls[2] = "";
                         }
                         break;
                    case 3:
                         matcher = Pattern.compile(dirField[3]).matcher(message);
                         if (matcher.find()) {
                              mediaUrls[3] = message.substring(matcher.end()).trim();
                         } else {
                              mediaUrls[3] = "Empty";
                         }

                         // Case 3 opens the video dialog unless the payload is empty or "Empty";
                         // when the mini player is already running, break leaves the switch, so
                         // the alert is still confirmed below.
                         if (!mediaUrls[3].equals("") && !mediaUrls[3].equals("Empty")) {
                              if (uiHelper.isRunning(MiniVideoPlayer.class)) {
                                   break;
                              }
                              activityLauncher.launch(ListDialogClass.class, "VideoDialog", mediaUrls[3], 0, 0);
                         }
                         break;
               }

               result.confirm();
               return true;
          }

          @Override
          public void onConsoleMessage(String message, int lineNumber, String sourceID) {
          }

          @SuppressLint("LongLogTag")
          @Override
          public boolean onConsoleMessage(ConsoleMessage cm) {
               onConsoleMessage(cm.message(), cm.lineNumber(), cm.sourceId());
               return true;
          }

          @Override
          public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
               // Camera permission is checked first, then storage. Each missing one opens the
               // permission screen and returns false, so the WebView gives up on this chooser and
               // the user has to tap upload again.
               if (ActivityCompat.checkSelfPermission(SimpleUiActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    activityLauncher.launch(PermissionController.class, "CAMERA",
                            "CAMERA", R.anim.push_in_right_animation,
                            R.anim.push_out_right_animation);
                    return false;
               }
               if (ActivityCompat.checkSelfPermission(SimpleUiActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    activityLauncher.launch(PermissionController.class, "WRITE_EXTERNAL_STORAGE",
                            "WRITE_EXTERNAL_STORAGE", R.anim.push_in_right_animation,
                            R.anim.push_out_right_animation);
                    return false;
               }
               // With both permissions granted, the upload helper takes the callback and later
               // completes it from onActivityResult.
               fileUploadHelper.showFileChooser(currentUrl, filePathCallback);
               return true;
          }

          /**
           * The two openFileChooser overloads both route here; the upload helper gets the
           * single-Uri callback together with the current page URL.
           */
          private void uploadFile(ValueCallback<Uri> uploadFile, String acceptType) {
               fileUploadHelper.openFileChooser(uploadFile, currentUrl);
          }

          public void openFileChooser(ValueCallback<Uri> uploadFile) {
               uploadFile(uploadFile, "");
          }

          public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType, String capture) {
               uploadFile(uploadFile, acceptType);
          }


          @Override
          public void onGeolocationPermissionsShowPrompt(final String origin,
                                                         final GeolocationPermissions.Callback callback) {
               // Without location permission the permission screen opens; with it,
               // uiHelper.enableLocation runs.
               if (ActivityCompat.checkSelfPermission(SimpleUiActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    activityLauncher.launch(PermissionController.class, "ACCESS_FINE_LOCATION",
                            "ACCESS_FINE_LOCATION", R.anim.push_in_right_animation,
                            R.anim.push_out_right_animation);
               } else {
                    uiHelper.enableLocation();
               }

               // The origin is answered at once with the current grant state and retain set to
               // false. On the first request that is a denial, and the site is asked again on its
               // next request.
               callback.invoke(origin, ActivityCompat.checkSelfPermission(SimpleUiActivity.this,
                       Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED, false);
          }
     }

     private class SimpleUiActivityWebViewClient extends WebViewClient {
          @Override
          public void onPageStarted(WebView view, String url, Bitmap favicon) {
               // Clearing history whenever home starts loading means back on home falls through to
               // the scroll or exit steps of onBackPressed.
               if (url.equals("https://touch.facebook.com/")) {
                    webView.clearHistory();
               }
               currentUrl = url;

               // Styling starts as soon as loading begins, so the page seldom shows unstyled;
               // onPageCommitVisible, onLoadResource and onPageFinished apply it again.
               if (prefs.getString("C_User").equals("")) {
                    pageStateHelper.applyLoggedOutStyle(view);
               } else {
                    pageStateHelper.applyTheme(view);
               }

               // Each new page restarts the 10-resource count used to fire onPageLoaded early.
               loadCount = 0;
               // A page starting after an error marks the connection as back, for both this
               // activity and ConnectionHelper.
               if (!connectionOk) {
                    connectionOk = true;
                    connectionHelper.connected = true;
               }
               // The device-based login page means an account switch or re-login, so cookie
               // checking turns on again.
               if (url.startsWith("https://touch.facebook.com/login/device-based")) {
                    cookieCheckNeeded = true;
               }
               // The composer prompt page is hidden behind the spinner until onPageLoaded shows it
               // again.
               if (url.startsWith("https://touch.facebook.com/composer/mbasic/?mnt_query&prompt_id")) {
                    animationHelper.animate(webView, Techniques.FadeOut, 300, View.GONE);
                    swipeRefreshLayout.setRefreshing(true);
                    reloadPending = true;
               }
          }

          @Override
          public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
               super.doUpdateVisitedHistory(view, url, isReload);
               if (url.contains("facebook.com")) {
                    pageStateHelper.applyLayoutStyle(view);
               }

               // On KitKat and above the callback's URL is used; older versions read it from the
               // WebView and skip a null.
               if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    currentUrl = url;
               } else {
                    if (view != null && view.getUrl() != null) {
                         currentUrl = view.getUrl();
                    }
               }

               if (!currentUrl.startsWith("https://touch.facebook.com/composer/mbasic")) {
                    // && binds tighter than ||, so the stories exclusions apply only to the
                    // stories test. Photo and profile pages always show the buttons, and stories
                    // pages do except settings and preview. Composer pages leave the buttons as
                    // they are.
                    if (currentUrl.contains("photo") || currentUrl.contains("profile_id")
                            || currentUrl.startsWith("https://touch.facebook.com/stories/")
                            && !currentUrl.startsWith("https://touch.facebook.com/stories/settings/")
                            && !currentUrl.equals("https://touch.facebook.com/stories/preview/")) {
                         photoFullBtn.show(true);
                         photoSaveBtn.show(true);
                    } else {
                         photoFullBtn.hide(true);
                         photoSaveBtn.hide(true);
                    }
               }

               if (currentUrl.startsWith("https://touch.facebook.com/stories/")) {
                    // Stories pages get a floating-menu manager created but not inflated when none
                    // exists yet; an existing button is hidden.
                    if (oreoMenuButton == null || oreoMenuButton.getButton() == null) {
                         ViewStub oreoViewStub = findViewById(R.id.mOreoViewStub);
                         oreoMenuButton = new OreoMenuButtonManager(SimpleUiActivity.this, oreoViewStub);
                    } else {
                         oreoMenuButton.getButton().hide(true);
                    }
               }

               if (!prefs.getString("C_User").equals("")) {
                    if (multiAccMenuItem != null
                            && scrollUpMenuItem != null
                            && chatBubbleMenuItem != null
                            && externalOpenMenuItem != null
                            ) {
                         // Precedence again: (not read and not thread) or the "more" list. A
                         // message thread shows the chat-bubble and external-open items and hides
                         // multi-account and scroll-up; other pages do the reverse.
                         if (!currentUrl.startsWith("https://touch.facebook.com/messages/read/")
                                 && !currentUrl.startsWith("https://touch.facebook.com/messages/thread/")
                                 || currentUrl.startsWith("https://touch.facebook.com/messages/?more")) {
                              multiAccMenuItem.setEnabled(true).setVisible(true);
                              scrollUpMenuItem.setEnabled(true).setVisible(true);
                              chatBubbleMenuItem.setEnabled(false).setVisible(false);
                              externalOpenMenuItem.setEnabled(false).setVisible(false);
                         } else {
                              multiAccMenuItem.setEnabled(false).setVisible(false);
                              scrollUpMenuItem.setEnabled(false).setVisible(false);
                              chatBubbleMenuItem.setEnabled(true).setVisible(true);
                              externalOpenMenuItem.setEnabled(true).setVisible(true);
                         }
                    }
               }
          }

          @Override
          public void onPageCommitVisible(WebView view, String url) {
               // Styling is applied again when content first becomes visible, which covers parts
               // rendered after onPageStarted.
               currentUrl = url;
               if (url.contains("facebook.com")) {
                    if (prefs.getString("C_User").equals("")) {
                         pageStateHelper.applyLoggedOutStyle(view);
                    } else {
                         pageStateHelper.applyLayoutStyle(view);
                         pageStateHelper.applyTheme(view);
                    }
               }
          }

          @Override
          public void onLoadResource(WebView view, String url) {
               if (url.contains("facebook.com")) {
                    if (prefs.getString("C_User").equals("")) {
                         pageStateHelper.applyLoggedOutStyle(view);
                    } else {
                         pageStateHelper.applyTheme(view);
                    }
               }

               // Up to 10 resources only add to the count; from the eleventh on, each one calls
               // onPageLoaded, which acts only while reloadPending is set.
               if (loadCount >= 10) {
                    onPageLoaded();
               } else {
                    loadCount++;
               }

               // The common script is injected on every resource load, so elements added later are
               // processed as well.
               view.loadUrl(scriptBuilder.commonScript());

               // On KitKat, click hooks are attached that raise "Upload Call:Green Light", which
               // the chrome client's case 0 turns into the KitKat upload screen.
               if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
                    view.loadUrl(scriptBuilder.alertOnClick("",
                            "Upload Call:Green Light"));
                    view.loadUrl(scriptBuilder.alertOnClick("collapse nowrap mfss fcg",
                            "Upload Call:Green Light"));
                    view.loadUrl(scriptBuilder.alertOnClick("",
                            "Upload Call:Green Light"));
               }
          }

          @Override
          public void onPageFinished(WebView view, String url) {
               currentUrl = url;
               onPageLoaded();

               if (prefs.getString("C_User").equals("")) {
                    pageStateHelper.applyLoggedOutStyle(view);
               } else {
                    pageStateHelper.applyTheme(view);
               }

               // checkCookies runs only while cookieCheckNeeded is set, so after a login is
               // detected it no longer runs on each page.
               if (url != null && !url.equals("") && cookieCheckNeeded) {
                    checkCookies();
               }

               if (url != null) {
                    if (url.equals("https://touch.facebook.com/")) {
                         webView.clearHistory();
                    }
               }
          }

          @Override
          public boolean shouldOverrideUrlLoading(WebView view, String url) {
               // Touch and m host links stay in the WebView (false), except logout, which uiHelper
               // handles, and KitKat composer links, which open in their own screens.
               if (url.startsWith("https://touch.facebook.com/")
                       || url.startsWith("https://m.facebook.com/")) {
                    if (url.startsWith("https://touch.facebook.com/logout.php?")) {
                         uiHelper.logout();
                         return true;
                    }

                    if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
                         if (url.startsWith("https://touch.facebook.com/composer/mbasic")) {
                              if (url.contains("view_photo")) {
                                   activityLauncher.launch(KitKatUploadClass.class, "NormalSize", url,
                                           R.anim.push_in_up_animation, R.anim.push_out_up_animation);
                              } else {
                                   activityLauncher.launch(FacebookUrlHandler.class, "NormalSize", url,
                                           R.anim.push_in_up_animation, R.anim.push_out_up_animation);
                              }
                              return true;
                         }
                    }
                    return false;
               } else {
                    // A www host link is rewritten to the touch host and loaded here, so it stays
                    // inside the app.
                    if (url.startsWith("https://www.facebook.com/")) {
                         view.loadUrl(url.replaceAll("https://www.facebook.com/",
                                 "https://touch.facebook.com/"));
                    } else {
                         if (url.contains("")) {
                              activityLauncher.launch(ListDialogClass.class, "PhotoDialog", url, 0, 0);
                         } else {
                              if (url.contains("https://play.google.com")) {
                                   final Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url));
                                   startActivity(intent);
                                   view.stopLoading();
                              } else {
                                   if (url.startsWith("intent://")) {
                                        try {
                                             Context context = view.getContext();
                                             Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);

                                             if (intent != null) {
                                                  // Parsed intent URIs may open only browsable
                                                  // activities; clearing component and selector leaves
                                                  // the choice to intent resolution, and nothing
                                                  // starts when no activity resolves.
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
                                        } catch (URISyntaxException ignored) {
                                        }
                                   } else {
                                        // With no store app installed, the web store page is
                                        // loaded from the market URI's host and query. Example:
                                        // host "details" and query "id=x" give a
                                        // store/apps/details?id=x path.
                                        if (Uri.parse(url).getScheme().equals("market")) {
                                             try {
                                                  Intent intent = new Intent(Intent.ACTION_VIEW);
                                                  intent.setData(Uri.parse(url));
                                                  Activity host = (Activity) view.getContext();
                                                  host.startActivity(intent);
                                             } catch (ActivityNotFoundException e) {
                                                  Uri uri = Uri.parse(url);
                                                  view.loadUrl("http://play.google.com/store/apps/" + uri.getHost() + "?" + uri.getQuery());
                                             }
                                        } else {
                                             if (url.startsWith("")) {
                                                  final Intent dailIntent = new Intent(Intent.ACTION_DIAL);
                                                  dailIntent.setData(Uri.parse(url));
                                                  startActivity(dailIntent);
                                             } else {
                                                  if (url.startsWith("mailto:")) {
                                                  } else {
                                                       // YouTube links go to the YouTube app when it is
                                                       // installed, otherwise to uiHelper.openLink.
                                                       if (url.contains("youtube.com")) {
                                                            try {
                                                                 Intent intent = new Intent(Intent.ACTION_VIEW);
                                                                 intent.setPackage("com.google.android.youtube");
                                                                 intent.setData(Uri.parse(url));
                                                                 startActivity(intent);
                                                            } catch (ActivityNotFoundException ex) {
                                                                 uiHelper.openLink(url, "");
                                                            }
                                                       } else {
                                                            // GIF links open in the photo viewer in its GifPhoto
                                                            // mode; any other link goes to uiHelper.openLink
                                                            // with the page title, or an empty one when there is
                                                            // no title.
                                                            if (url.endsWith(".gif")) {
                                                                 activityLauncher.launch(MiniPhotoViewer.class, "GifPhoto", url,
                                                                         R.anim.push_in_right_animation, R.anim.push_out_right_animation);
                                                            } else {
                                                                 if (view.getTitle() != null) {
                                                                      uiHelper.openLink(url, view.getTitle());
                                                                 } else {
                                                                      uiHelper.openLink(url, "");
                                                                 }
                                                            }
                                                       }
                                                  }
                                             }
                                        }
                                   }
                              }
                         }
                    }
                    // Every link outside the two site hosts is consumed here; the WebView itself
                    // loads only the rewritten www link and the store fallback.
                    return true;
               }
          }

          @Override
          public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
               // An error hides the page and marks both connection flags offline; the next
               // onPageStarted sets them back to true.
               webView.setVisibility(View.INVISIBLE); 
                     connectionHelper.connected = false;
                     connectionOk = false;
                     if (swipeRefreshLayout.isRefreshing()) {
                          swipeRefreshLayout.setRefreshing(false);
                     }
                     // When the device is offline the swipe layout fades out and a retry runs 200
                     // ms later; when it is online, the error view is shown in its place.
                     if (!connectionHelper.isOnline()) {
                          animationHelper.animate(swipeRefreshLayout, Techniques.FadeOut, 100, View.GONE);
                          mainHandler.postDelayed(this::refreshAfterError, 200);
                     } else {
                          connectionHelper.showErrorView(swipeRefreshLayout);
                     }
                     // An open floating menu is closed and its button hidden, so it does not cover
                     // the error state.
                     if (oreoMenuButton != null) {
                          if (oreoMenuButton.getMenu().isOpened()) {
                               oreoMenuButton.getMenu().close(true);
                          }
                          oreoMenuButton.getButton().hide(true);
                     }
          }

          private void refreshAfterError() {
               // The retry reloads through ConnectionHelper using the same WebView and swipe
               // layout.
               connectionHelper.retryLoad(webView, swipeRefreshLayout, true);
          }
     }
}
