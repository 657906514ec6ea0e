package com.DaldaNex.V.X.your_Facebook;

import com.DaldaNex.V.X.your_Facebook.MainCore.MainPackage.Activities.SplashScreen;
import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.support.v4.app.NotificationCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.support.customtabs.CustomTabsIntent;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.gitonway.lee.niftymodaldialogeffects.lib.NiftyDialogBuilder;
import com.lsjwzh.widget.materialloadingprogressbar.CircleProgressBar;
import com.melnykov.fab.FloatingActionButton;
import com.rubengees.introduction.entity.Slide;

import com.github.pwittchen.swipe.library.Swipe;
import com.github.pwittchen.swipe.library.SwipeListener;
import com.konifar.fab_transformation.FabTransformation;
import com.rubengees.introduction.IntroductionConfiguration;
import uk.co.senab.photoview.PhotoViewAttacher;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * All browser state lives in this activity's fields; the inner client classes, receivers and
 * handlers read and write those fields directly, so changing what one field means requires
 * checking every callback that touches it.
 */
public class Internal_Browser extends AppCompatActivity
        implements Animation.AnimationListener
{
	/**
	 * Static, so every instance shares this one list; onDestroy removes the closing activity from
	 * it.
	 */
	private static ArrayList<Activity> activities = new ArrayList<Activity>();
	/**
	 * checkPermissions requests these together under request code 1. onRequestPermissionsResult
	 * acts on only three of them (storage, fine location and camera) and ignores the rest.
	 */
	private final String[] permissions = {Manifest.permission.WRITE_CONTACTS, Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
	myWebChromeClient chromeClient;
	int gpsDialogShown = 0;
	Intent launchIntent;
	Intent resultIntent;
	Snackbar noConnectionSnackbar;
	Snackbar errorSnackbar;
	NiftyDialogBuilder photoDialog;
	View photoDialogView;
	Toolbar toolbar;
	private CircleProgressBar progressBar;
	private SwipeRefreshLayout swipeRefresh;
	private Drawable backArrow;
	private int iconColor;
	String textColorHex;
	Drawable iconDrawable;
	private SearchView searchView;
	private Menu optionsMenu;
	/**
	 * Starts empty, so the image-address tests in onCreate are false unless an intent extra
	 * supplies a value. onPageStarted and onPageFinished keep it in step with the WebView, so the
	 * later tests in onPrepareOptionsMenu and onBackPressed follow the page now shown.
	 */
	private String currentUrl = "";
	/**
	 * Tells downloadFinishedReceiver what to do when a download completes. 0 shows a toast and
	 * moves to 2, 1 shares the file and moves back to 0, and 2 makes the receiver do nothing until
	 * a handler sets 0 or 1 again. For example, the share button sets 1; when the download
	 * finishes the file is shared and the mode returns to 0.
	 */
	private int downloadMode = 0;
	private String mimeType;
	private String fileName;
	private FloatingActionButton fab;
	private View toolbarFooter;
	private RelativeLayout phaseLayout;
	/**
	 * True only between onStartTransform and onEndTransform of the footer-to-fab transform at the
	 * end of onCreate, so a second transform is not started on top of a running one.
	 */
	private boolean fabAnimating;
	private ImageView imageView;
	private PhotoViewAttacher imageZoomAttacher;
	private PhotoViewAttacher dialogZoomAttacher;
	private String themeColorHex;
	private int themeColorValue;
	/**
	 * Static, so one value is shared by every instance; onPause and onResume change it only above
	 * API 18.
	 */
	static boolean resumed;
	private Swipe gestureDetector;
	WebView webView;
	private FrameLayout mainFrame;
	private FrameLayout videoFrame;
	String introTitle;
	String introColor;
	String introImageUrl;
	String introDescription;

	private TextView exitButton;

	MenuItem uploadMenuItem;
	ValueCallback<Uri> uploadCallback;
	ValueCallback<Uri[]> filePathCallback;
	String cameraImagePath;
	/**
	 * Starts at 1 and drops to 0 after the denied-permission intro has been shown, so that intro
	 * appears at most once per activity instance.
	 */
	int introPending = 1;

	// Used below Android 3.2: shows a notification once a download is complete
	private final BroadcastReceiver downloadCompleteReceiver = new BroadcastReceiver() {
		// Registered only by the older branch of downloadFile, the one for SDK at most
		// HONEYCOMB_MR2. On each completion it shows a toast and broadcasts that external storage
		// was mounted. It then posts a notification whose tap opens the file named by
		// getDownloadPath with the current mimeType. Both of those come from the fields the dialog
		// handlers set just before the download started.
		@Override
		public void onReceive(Context context, Intent intent) {
			Toast.makeText(getApplicationContext(), getString(R.string.download_finished), Toast.LENGTH_SHORT).show();
			sendBroadcast(new Intent("android.intent.action.MEDIA_MOUNTED", Uri.parse("file://" + Environment.getExternalStorageDirectory())));
			try {
				Intent openIntent = new Intent();
				openIntent.setAction(Intent.ACTION_VIEW);
				openIntent.setDataAndType(Uri.fromFile(new File(getDownloadPath())), mimeType);
				PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, openIntent, 0);
				Notification notification = new NotificationCompat.Builder(getApplicationContext())
						.setContentTitle(getString(R.string.app_name))
						.setContentText(getString(R.string.download_finished))
						.setSmallIcon(android.R.drawable.stat_sys_download_done)
						.setContentIntent(pendingIntent)
						.build();
				// FLAG_AUTO_CANCEL removes the notification once it is tapped. The fixed id 0
				// makes each new completion replace the previous notification instead of adding
				// another.
				notification.flags |= Notification.FLAG_AUTO_CANCEL;
				((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).notify(0, notification);
			} catch (ActivityNotFoundException e) {
				// Reached when no activity could be found; opens a store search for gallery apps
				// instead.
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/search?q=Gallery&c=apps")));
			}
		}
	};

	// Shares the file after it was downloaded for sharing, otherwise reports the finished download
	private final BroadcastReceiver downloadFinishedReceiver = new BroadcastReceiver() {
		// onCreate registers this on the application context above API 18, and onDestroy
		// unregisters it under the same condition. After a plain download the mode is 2, so a
		// later completion that arrives while it is still 2 shows nothing.
		@Override
		public void onReceive(Context context, Intent intent) {
			if (downloadMode == 1) {
				shareDownloadedFile();
				downloadMode = 0;
			} else if (downloadMode == 0) {
				Toast.makeText(Internal_Browser.this, getString(R.string.download_finished), Toast.LENGTH_SHORT).show();
				downloadMode = 2;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Index 0 is used when nothing is saved. For indexes 0 to 8, themeColorHex is the toolbar
		// color and themeColorValue a darker shade. The darker shade is used for the status and
		// navigation bars, the spinners, dialog buttons and snackbars. Index 9 reads both values
		// from a second preferences file; any other index leaves both fields unset.
		int theme_number = getSharedPreferences("maj_men_ngjyrat", Context.MODE_PRIVATE).getInt("maj_men_dialog_numri", 0);
		switch(theme_number){
			case 0:
				themeColorHex = "#2E4976";
				// Masking with 0xFFFFFF drops the alpha byte and "#%06X" prints six hex digits, so
				// parsing again gives the opaque color. For example, #1d2d49 masks to 0x1D2D49,
				// prints as "#1D2D49" and parses back to 0xFF1D2D49.
				themeColorValue = Color.parseColor(String.format("#%06X", (0xFFFFFF & Color.parseColor("#1d2d49"))));
				break;
			case 1:
				themeColorHex = "#3498db";
				themeColorValue = Color.parseColor(String.format("#%06X", (0xFFFFFF & Color.parseColor("#1D6EA5"))));
				break;
			case 2:
				themeColorHex = "#9b59b6";
				themeColorValue = Color.parseColor(String.format("#%06X", (0xFFFFFF & Color.parseColor("#713B87"))));
				break;
			case 3:
				themeColorHex = "#16a085";
				themeColorValue = Color.parseColor(String.format("#%06X", (0xFFFFFF & Color.parseColor("#0D5E4D"))));
				break;
			case 4:
				themeColorHex = "#f1c40f";
				themeColorValue = Color.parseColor(String.format("#%06X", (0xFFFFFF & Color.parseColor("#C19C0B"))));
				break;
			case 5:
				themeColorHex = "#d35400";
				themeColorValue = Color.parseColor(String.format("#%06X", (0xFFFFFF & Color.parseColor("#853500"))));
				break;
			case 6:
				themeColorHex = "#34495e";
				themeColorValue = Color.parseColor(String.format("#%06X", (0xFFFFFF & Color.parseColor("#19232E"))));
				break;
			case 7:
				themeColorHex = "#F44336";
				themeColorValue = Color.parseColor(String.format("#%06X", (0xFFFFFF & Color.parseColor("#B8150A"))));
				break;
			case 8:
				themeColorHex = "#000000";
				themeColorValue = Color.parseColor(String.format("#%06X", (0xFFFFFF & Color.parseColor("#000000"))));
				break;
			case 9:
				themeColorHex = getSharedPreferences("ngjyrat", Context.MODE_PRIVATE).getString("ngjyra_costum", null);
				themeColorValue = getSharedPreferences("ngjyrat", Context.MODE_PRIVATE).getInt("status_bar_ngjyra", 0);
				break;
			default:
				break;
		}
		{
			// The layout has to be set before the findViewById calls below, which would otherwise
			// return null.
			setContentView(R.layout.internt_borwser_layout);

			// Registered on the application context, not on this activity. onDestroy unregisters
			// from the same context under the same version test; the two must stay in step,
			// because unregistering a receiver that was never registered throws.
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2) {
				getApplicationContext().registerReceiver(downloadFinishedReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
			}
			toolbar = findViewById(R.id.toolbar);
			setSupportActionBar(toolbar);
			getSupportActionBar().setHomeButtonEnabled(true);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setDisplayShowHomeEnabled(true);
			getSupportActionBar().setTitle(getString(R.string.loading_text));
			// Read before the theme branch so the overflow icon can take the same foreground color
			// as the title and back arrow.
			Drawable overflowDrawable = toolbar.getOverflowIcon();

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				backArrow = ContextCompat.getDrawable(this, R.drawable.ic_arrow_back);
			} else {
				backArrow = getResources().getDrawable(R.drawable.ic_arrow_back);
			}
			// isDarkColor picks the foreground: a dark theme gets a white title, arrow, overflow
			// icon and iconColor, a light one black. The textColorHex chosen here is reused by
			// snackbars and the photo dialog. mutate() gives this toolbar its own drawable state,
			// so the color filter does not reach other users of the same icon.
			if (isDarkColor(Color.parseColor(themeColorHex))) {
				if (overflowDrawable != null) {
					Drawable wrapDrawable = overflowDrawable.mutate();
					wrapDrawable.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
					wrapDrawable.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
					toolbar.setOverflowIcon(wrapDrawable);
				}
				textColorHex = "#ffffff";
				backArrow.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
				getSupportActionBar().setHomeAsUpIndicator(backArrow);
				toolbar.setTitleTextColor(Color.WHITE);
				iconColor = Color.WHITE;
			} else {
				if (overflowDrawable != null) {
					Drawable wrapDrawable = overflowDrawable.mutate();
					wrapDrawable.setColorFilter(Color.BLACK, PorterDuff.Mode.MULTIPLY);
					toolbar.setOverflowIcon(wrapDrawable);
				}
				textColorHex = "#000000";
				backArrow.setColorFilter(Color.BLACK, PorterDuff.Mode.MULTIPLY);
				getSupportActionBar().setHomeAsUpIndicator(backArrow);
				toolbar.setTitleTextColor(Color.BLACK);
				iconColor = Color.BLACK;
			}
			toolbar.setBackgroundColor(Color.parseColor(themeColorHex));
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				Window window = getWindow();
				// setStatusBarColor only takes effect while the window draws the system bar
				// backgrounds, so that flag is added first. The status bar color goes through the
				// same alpha-stripping format as in the theme switch.
				window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
				window.setStatusBarColor(Color.parseColor(String.format("#%06X", (0xFFFFFF & themeColorValue))));
				window.setNavigationBarColor(themeColorValue);
			}
			mainFrame = findViewById(R.id.frame);
			videoFrame = findViewById(R.id.video_frame);
			exitButton = findViewById(R.id.exit_button_video);
			webView = findViewById(R.id.Main_webview);
			swipeRefresh = findViewById(R.id.swiperefresh);
			imageView = findViewById(R.id.ImageView);
			progressBar = findViewById(R.id.progress2);
			progressBar.setColorSchemeColors(themeColorValue);
			fab = findViewById(R.id.fab);
			toolbarFooter = findViewById(R.id.toolbar_footer);
			// #64000000 is black with alpha 0x64 (100 of 255), which gives a translucent strip
			// behind the image controls.
			toolbarFooter.setBackgroundColor(Color.parseColor("#64000000"));
			// Read the page to open and the mode from the launching intent
			final Intent intent = getIntent();
			// Extras are tested in a fixed order and only the first key present is used. pi_login
			// and page_kontrolla set pageMode 1, mesazhe_kit 2, servis_intent 3 and video_player
			// 7; urlString leaves it at 0. All of these except urlString and page_kontrolla also
			// change the refresh layout's margins and turn pull-to-refresh off. pageMode has to be
			// known here because configureWebView reads it below.
			if (intent != null) {
				if (intent.hasExtra("pi_login")) {
					pageMode = 1;
					try {
						// A NullPointerException from missing extras is swallowed and currentUrl
						// stays empty. An empty address then fails every image test and goes to
						// loadUrl.
						currentUrl = getIntent().getExtras().getString("pi_login");
					} catch (NullPointerException ignored) {
					}
					FrameLayout.LayoutParams mlp = (FrameLayout.LayoutParams) swipeRefresh.getLayoutParams();
					mlp.setMargins(0, 15, 0, 0);
					swipeRefresh.setLayoutParams(mlp);
					swipeRefresh.requestLayout();
					swipeRefresh.setEnabled(false);
				} else if (intent.hasExtra("video_player")) {
					pageMode = 7;
					try {
						currentUrl = getIntent().getExtras().getString("video_player");
					} catch (NullPointerException ignored) {
					}
					FrameLayout.LayoutParams mlp = (FrameLayout.LayoutParams) swipeRefresh.getLayoutParams();
					mlp.setMargins(0, 15, 0, 0);
					swipeRefresh.setLayoutParams(mlp);
					swipeRefresh.requestLayout();
					swipeRefresh.setEnabled(false);
					getSupportActionBar().setTitle(getString(R.string.minis_video_player));
				} else if (intent.hasExtra("urlString")) {
					try {
						currentUrl = getIntent().getExtras().getString("urlString");
					} catch (NullPointerException ignored) {
					}
				} else if (intent.hasExtra("page_kontrolla")) {
					pageMode = 1;
					try {
						currentUrl = getIntent().getExtras().getString("page_kontrolla");
					} catch (NullPointerException ignored) {
					}
				} else if (intent.hasExtra("mesazhe_kit")) {
					pageMode = 2;
					try {
						currentUrl = getIntent().getExtras().getString("mesazhe_kit");
					} catch (NullPointerException ignored) {
					}
					FrameLayout.LayoutParams mlp = (FrameLayout.LayoutParams) swipeRefresh.getLayoutParams();
					mlp.setMargins(0, 15, 0, 0);
					swipeRefresh.setLayoutParams(mlp);
					swipeRefresh.requestLayout();
					swipeRefresh.setEnabled(false);
				} else if (intent.hasExtra("servis_intent")) {
					pageMode = 3;
					try {
						currentUrl = getIntent().getExtras().getString("servis_intent");
					} catch (NullPointerException ignored) {
					}
					FrameLayout.LayoutParams mlp = (FrameLayout.LayoutParams) swipeRefresh.getLayoutParams();
					mlp.setMargins(0, 0, 0, 0);
					swipeRefresh.setLayoutParams(mlp);
					swipeRefresh.requestLayout();
					swipeRefresh.setEnabled(false);
				}
			}

			// Setup cookie support
			CookieManager.getInstance().setAcceptCookie(true);

			// Setup the web view and its clients
			chromeClient = new InternalBrowserChromeClient(this);
			// configureWebView runs after the pageMode switch above, because the desktop user
			// agent it may set depends on that mode.
			webView.setWebChromeClient(chromeClient);
			configureWebView(webView);
			webView.setWebViewClient(new myWebViewClient());

			if (currentUrl.endsWith("png") ||
					currentUrl.endsWith("jpeg") ||
					currentUrl.endsWith("jpg") ||
					currentUrl.contains("https://fbcdn-photos") ||
					currentUrl.contains("https://scontent-") ||
					currentUrl.contains(".jpg") ||
					currentUrl.contains(".jpeg") ||
					currentUrl.contains(".png")
					) {
				getWindow().getDecorView().setBackgroundColor(Color.BLACK);
				mainFrame.setBackgroundColor(Color.BLACK);
				getSupportActionBar().setTitle(getString(R.string.mini_photo_viewer));
				toolbar.setBackgroundColor(Color.parseColor("#64000000"));

				// API 11 to 13 only dims the system bars. API 16 and up lets the layout extend
				// behind the status bar while keeping its insets stable. API 14 and 15 match
				// neither test and keep the normal window.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB
						&& Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
					getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
				} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
							| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
				}
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					getWindow().setStatusBarColor(Color.parseColor("#94000000"));
					getWindow().setNavigationBarColor(Color.BLACK);
				}
				// Set up only in image mode; dispatchTouchEvent feeds it while imageView is
				// visible. Of its eight callbacks, only a finished downward swipe acts: it closes
				// the activity with a fade.
				gestureDetector = new Swipe();
				gestureDetector.setListener(new SwipeListener() {
					@Override
					public void onSwipingLeft(MotionEvent event) {

					}

					@Override
					public void onSwipedLeft(MotionEvent event) {

					}

					@Override
					public void onSwipingRight(MotionEvent event) {

					}

					@Override
					public void onSwipedRight(MotionEvent event) {

					}

					@Override
					public void onSwipingUp(MotionEvent event) {

					}

					@Override
					public void onSwipedUp(MotionEvent event) {

					}

					@Override
					public void onSwipingDown(MotionEvent event) {

					}

					@Override
					public void onSwipedDown(MotionEvent event) {
						Drawable downloadIcon, shareIcon;
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
							downloadIcon = ContextCompat.getDrawable(Internal_Browser.this, R
									.drawable.ic_file_download);
							shareIcon = ContextCompat.getDrawable(Internal_Browser.this, R
									.drawable.ic_action_share);
						} else {
							downloadIcon = getResources().getDrawable(R.drawable.ic_file_download);
							shareIcon = getResources().getDrawable(R.drawable.ic_action_share);
						}
						LightingColorFilter filter1 = new LightingColorFilter(Color.BLACK, iconColor);
						downloadIcon.setColorFilter(filter1);
						shareIcon.setColorFilter(filter1);
						Internal_Browser.this.finish();
						Internal_Browser.this.overridePendingTransition(R.anim.fade_in, R.anim.dil_anim);
					}
				});
				// A tap on the photo or outside it toggles the full-screen overlay through
				// toggleFullscreen.
				imageZoomAttacher = new PhotoViewAttacher(imageView);
				imageZoomAttacher.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
					@Override
					public void onPhotoTap(View view, float x, float y) {
						toggleFullscreen();
					}

					@Override
					public void onOutsidePhotoTap() {
						toggleFullscreen();
					}
				});

				// Picasso shows a placeholder while loading and an error drawable on failure;
				// onError adds nothing, so the spinner then stays. On success it waits 300 ms and
				// shrinks the spinner. When that animation ends it hides the spinner, folds a
				// visible fab into the footer bar and fades the image in. It then calls update()
				// so the zoom attacher measures the new drawable.
				Picasso.with(getApplicationContext()).load(currentUrl).placeholder(R.drawable.ic_wallpaper).error(R.drawable.ic_error).into(imageView, new Callback() {
					@Override
					public void onSuccess() {
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								Animation animation = AnimationUtils.loadAnimation(getBaseContext(), R.anim.scale_down);
								progressBar.setAnimation(animation);
								animation.setAnimationListener(new Animation.AnimationListener() {
									@Override
									public void onAnimationStart(Animation animation) {

									}

									@Override
									public void onAnimationEnd(Animation animation) {
										progressBar.setVisibility(View.GONE);
										Animation imageViewAnimation = AnimationUtils.loadAnimation(getBaseContext(), R.anim.fade_in);
										imageView.setAnimation(imageViewAnimation);
										if (fab.getVisibility() == View.VISIBLE) {
											FabTransformation.with(fab).transformTo(toolbarFooter);
											fab.setVisibility(View.INVISIBLE);
										}
										imageView.setVisibility(View.VISIBLE);
										imageZoomAttacher.update();
										imageViewAnimation.setAnimationListener(new Animation.AnimationListener() {
											@Override
											public void onAnimationStart(Animation animation) {

											}

											@Override
											public void onAnimationEnd(Animation animation) {
												// Requests a collection once the image has faded in;
												// both calls are only hints to the runtime.
												Runtime.getRuntime().gc();
												System.gc();
											}

											@Override
											public void onAnimationRepeat(Animation animation) {

											}
										});
									}


									@Override
									public void onAnimationRepeat(Animation animation) {

									}
								});

							}
						}, 300);
					}

					@Override
					public void onError() {

					}
				});

				// The share and download controls sit in this layout. The WebView is hidden and
				// stopped because the image is shown natively.
				phaseLayout = findViewById(R.id.relative_laout_phase);
				phaseLayout.setVisibility(View.VISIBLE);
				swipeRefresh.setVisibility(View.GONE);
				webView.setVisibility(View.GONE);
				webView.stopLoading();
				TextView shareTextView = findViewById(R.id.Share_Photo_Button);
				TextView downloadTextView = findViewById(R.id.Download_Photo_Button);

				Drawable downloadIcon, shareIcon;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					downloadIcon = ContextCompat.getDrawable(this, R
							.drawable.ic_file_download);
					shareIcon = ContextCompat.getDrawable(this, R
							.drawable.ic_action_share);
				} else {
					downloadIcon = getResources().getDrawable(R.drawable.ic_file_download);
					shareIcon = getResources().getDrawable(R.drawable.ic_action_share);
				}
				LightingColorFilter filter = new LightingColorFilter(Color.WHITE, Color.WHITE);
				downloadIcon.setColorFilter(filter);
				shareIcon.setColorFilter(filter);
				// Both buttons get the same circular light-gray ripple.
				int rippleColor = Color.parseColor("#E0E0E0");
				com.desmond.ripple.RippleConfig rippleBuilder = new com.desmond.ripple.RippleConfig();
				rippleBuilder.setType(com.desmond.ripple.RippleCompatDrawable.Type.CIRCLE);
				rippleBuilder.setRippleColor(rippleColor);
				com.desmond.ripple.RippleCompat.apply(shareTextView, rippleBuilder);
				com.desmond.ripple.RippleCompat.apply(downloadTextView, rippleBuilder);

				// mimeType and downloadUrl are set first because getDownloadPath reads
				// downloadUrl. A file already in the download folder is shared at once. Otherwise
				// downloadMode 1 makes downloadFinishedReceiver share the file after
				// DownloadManager finishes.
				shareTextView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mimeType = "image/*";
						downloadUrl = currentUrl;
						if (new File(getDownloadPath()).exists()) {
							shareDownloadedFile();
						} else {
							downloadMode = 1;
							downloadFile(currentUrl);
							Toast.makeText(Internal_Browser.this, getString(R.string.preparing_process), Toast.LENGTH_SHORT).show();
						}
					}
				});

				// Derives the path the same way as the share button. An existing file is opened
				// through a chooser instead of being downloaded again. A new download uses mode 0,
				// so completion only shows a toast.
				downloadTextView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						mimeType = "image/*";
						downloadUrl = currentUrl;
						if (new File(getDownloadPath()).exists()) {
							Toast.makeText(Internal_Browser.this, getString(R.string.download_exist), Toast.LENGTH_SHORT).show();
							openDownloadedFile();
						} else {
							downloadMode = 0;
							downloadFile(currentUrl);
							Toast.makeText(Internal_Browser.this, getString(R.string.download_start), Toast.LENGTH_SHORT).show();
						}
					}
				});
			} else {
				System.gc();
				// Any address that failed the image test is loaded in the WebView.
				webView.loadUrl(currentUrl);
			}

			// Setup the swipe-to-refresh layout colors in accordance to the
			// theme
			swipeRefresh.setColorSchemeColors(themeColorValue);
			// The spinner colors follow the theme. The runnable is posted before
			// setRefreshing(true), so the spinner shows now and is cleared about 500 ms later.
			// When offline, the WebView holds the error page from onReceivedError, so currentUrl
			// is loaded again instead of calling reload(), which would repeat that page.
			swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
				@Override
				public void onRefresh() {
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							swipeRefresh.setRefreshing(false);
						}
					}, 500);
					if (offlineFlag == 1) webView.loadUrl(currentUrl);
					else {
						webView.reload();

								getSupportActionBar().setTitle(getString(R.string.refreshing_title));

					}
					swipeRefresh.setRefreshing(true);
				}
			});

			/*
			Setup the behavior of all download requests
			 */
			webView.setDownloadListener(new DownloadListener() {
				@Override
				public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
					if (url.contains("https://video-") || url.endsWith("mp4") || url.endsWith("3gp") || url.contains(".3gp") || url.contains(".mp4")) {
						showVideoDialog(url);
					} else if (url.endsWith("png") ||
							url.endsWith("jpeg") ||
							url.endsWith("jpg") ||
							url.endsWith("gif") ||
							url.contains("https://fbcdn-photos") ||
							url.contains("https://scontent-") ||
							url.contains(".png") ||
							url.contains(".jpg")
							) {
						showImageDownloadDialog(url);
					} else {
						showFileDownloadDialog(url);
					}
				}
			});

			//Behavior of the fab
			fab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Tapping the fab expands it into the footer bar; once the fab is no longer
					// visible, further taps do nothing.
					if (fab.getVisibility() == View.VISIBLE) {
						FabTransformation.with(fab).transformTo(toolbarFooter);
					}
				}
			});

			// At creation the footer folds back into the fab over 1000 ms, unless the fab is
			// already showing or a transform is running.
			if (fab.getVisibility() != View.VISIBLE && !fabAnimating) {
				FabTransformation.with(fab).duration(1000)
						.setListener(new FabTransformation.OnTransformListener() {
							@Override
							public void onStartTransform() {
								fabAnimating = true;
							}

							@Override
							public void onEndTransform() {
								fabAnimating = false;
							}
						})
						.transformFrom(toolbarFooter);
			}
		}
	}

	@Override
	public void onAnimationStart(Animation animation) {

	}

	@Override
	public void onAnimationEnd(Animation animation) {

	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}

	/**
	 * Counts onLoadResource calls; the title, snackbar and spinner updates there start only at 50.
	 * onPageStarted shows the spinner again and resets the count only when 50 was reached. A page
	 * with 30 resources therefore never updates the title from onLoadResource, which leaves that
	 * to onPageFinished.
	 */
	private int resourceLoadCount = 0;

	/**
	 * Keeps navigation inside the activity's WebView and routes special addresses elsewhere. All
	 * of its decisions read and write the activity's fields.
	 */
	class myWebViewClient extends WebViewClient {
		/**
		 * visitedUrl is the address the share, open and copy menu items act on. From API 19 the
		 * WebView is registered for a context menu only while the address looks like an image, and
		 * unregistered otherwise.
		 */
		@Override
		public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
			super.doUpdateVisitedHistory(view, url, isReload);
			visitedUrl = url;

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				if (url.endsWith("png") ||
						url.endsWith("jpeg") ||
						url.endsWith("jpg") ||
						url.contains(".jpg") ||
						url.contains(".jpeg") ||
						url.contains(".png")) {
					registerForContextMenu(webView);
				} else {
					unregisterForContextMenu(webView);
				}
			}
		}

		/**
		 * currentUrl is replaced on every page start, so image tests elsewhere see the new page.
		 */
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			currentUrl = url;
			if (resourceLoadCount >= 50) {
				progressBar.setVisibility(View.VISIBLE);
				resourceLoadCount = 0;
			}
		}

		/**
		 * Once 50 resources have loaded, the title shows the page title, or the fixed video-player
		 * title in mode 7. It shows the loading text while no page title exists, and the offline
		 * text for one pass after an error. Clearing offlineFlag here makes the next pass show the
		 * real title and lets back handling treat the page as online again. animationStarted makes
		 * the spinner-hiding step run once per activity.
		 */
		@Override
		public void onLoadResource(WebView view, String url) {
			resourceLoadCount++;
			if (resourceLoadCount >= 50) {
				if (pageMode != 7) {
					if (view.getTitle() == null) {
						getSupportActionBar().setTitle(getString(R.string.loading_text));
					} else {
						if (offlineFlag == 0) {
							getSupportActionBar().setTitle(view.getTitle());
							if (noConnectionSnackbar != null) noConnectionSnackbar.dismiss();

						} else {
							getSupportActionBar().setTitle(getString(R.string.offline_text));
						}
						if (offlineFlag == 1) offlineFlag = 0;
					}

				} else {
							getSupportActionBar().setTitle(getString(R.string.minis_video_player));
				}

				if (animationStarted == 0) {
					animationStarted = 1;
					Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.scale_down);
					progressBar.setVisibility(View.GONE);
					progressBar.setAnimation(animation);
				}
			}
		}

		/**
		 * Acts only while the spinner is visible. It sets the title by the same rules as
		 * onLoadResource, without the snackbar and flag changes, and hides the spinner when the
		 * shrink animation ends.
		 */
		@Override
		public void onPageFinished(WebView view, String url) {
			if (progressBar.getVisibility() == View.VISIBLE) {
				if (pageMode != 7) {
					if (view.getTitle() == null) {
						getSupportActionBar().setTitle(getString(R.string.loading_text));
					} else {
						if (offlineFlag == 0) {
							getSupportActionBar().setTitle(view.getTitle());
						} else {
							getSupportActionBar().setTitle(getString(R.string.offline_text));
						}
					}
				} else {
					getSupportActionBar().setTitle(getString(R.string.minis_video_player));
				}
				Animation animation = AnimationUtils.loadAnimation(getBaseContext(), R.anim.scale_down);
				progressBar.setAnimation(animation);
				animation.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {

					}

					@Override
					public void onAnimationEnd(Animation animation) {
						progressBar.setVisibility(View.GONE);
					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}
				});
			}

			currentUrl = url;
			// Runs on API 19 only. In mode 3, the activity closes when the package checked by
			// isChromeInstalled is present, and the address, with the m. host changed to the
			// mbasic host, opens in a Custom Tab. Photo-chooser and profile-picture pages also go
			// to a Custom Tab, while the WebView stops and steps back to the previous page.
			if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
				if (pageMode == 3) {
					if (isChromeInstalled()) {
						finish();
					}
					url = url.replaceAll("https://m.facebook.com", "https://mbasic.facebook.com");
					openInChromeTab(url);
				}
				if (url.contains("Fchoose_photo")) {
					openInChromeTab(url);
					webView.stopLoading();
					webView.goBack();
				} else if (url.contains("profilepic")) {
					webView.stopLoading();
					webView.goBack();
					openInChromeTab("https://m.facebook.com/profile_picture");
				}
			}

			if (url.startsWith("intent://")) {
				try {
				    Context context = view.getContext();
				    Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
				    if (intent != null) {
				        view.stopLoading();
				        restrictToBrowsable(intent);

				        PackageManager packageManager = context.getPackageManager();
				        ResolveInfo info = packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
				        if (info != null) {
				            context.startActivity(intent);
				        }
				    }
				} catch (URISyntaxException e) {

				}
			} else if (url.contains("https://play.google.com")) {
				//Open google play app
				Intent openApps = new Intent("android.intent.action.VIEW", Uri.parse(url));
				// Store links leave the app through a VIEW intent and the WebView steps back; in
				// modes 1 and 7 the activity also closes.
				startActivity(openApps);
				webView.stopLoading();
				webView.goBack();
				if (pageMode == 1 || pageMode == 7) {
					finish();
				}
			}

		}

		/**
		 * Returning true keeps the address out of the WebView; false lets it load. Tests run top
		 * to bottom and the first match wins, so an address containing both .mp4 and .png gets the
		 * video dialog. On API 19 the extra redirects run first and may still fall through to the
		 * tests below.
		 */
		@SuppressWarnings("deprecation")
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
				if (url.contains("composer/mbasic")) {
					webView.stopLoading();
					webView.goBack();
					openInChromeTab("https://m.facebook.com/photos/upload");
				} else if (url.contains("Fchoose_photo")) {
					openInChromeTab(url);
					webView.stopLoading();
					webView.goBack();
				} else if (url.contains("profilepic")) {
					webView.stopLoading();
					webView.goBack();
					openInChromeTab("https://m.facebook.com/profile_picture");
				} else if (url.contains("profilepic")) {
					webView.stopLoading();
					webView.goBack();
					openInChromeTab("https://m.facebook.com/profile_picture");
				} else if (url.contains("read/?tid") || url.contains("click_type=buddylist")) {
					webView.stopLoading();
					webView.goBack();
					url = url.replaceAll("https://m.facebook.com", "https://mbasic.facebook.com");
					webView.loadUrl(url);
				} else if (url.contains("messages/photo/")) {
					webView.stopLoading();
					webView.goBack();
					webView.reload();
					openInChromeTab(url);
				}
			}
			// Outbound links through this redirect address are dropped: loading stops and nothing
			// opens.
			if (url.contains("http://lm.facebook.com/l.php?u=http")) {
				webView.stopLoading();
				return true;
			} else if (url.contains("https://video-") || url.endsWith("fbcdn.net/hvideo") || url.contains(".mp4") || url.endsWith("https://video-frt") || url.contains("https://fbcdn")) {
				showVideoDialog(url);
				return true;
			} else if (url.endsWith("png") ||
					url.endsWith("jpeg") ||
					url.endsWith("jpg") ||
					url.contains(".jpg") ||
					url.contains(".jpeg") ||
					url.contains(".svg") ||
					url.contains(".png")
					) {
				showImageDialog(url);
				return true;
			} else if (Uri.parse(url).getScheme().equals("market")) {
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(url));
					Activity host = (Activity) view.getContext();
					host.startActivity(intent);
					return true;
				} catch (android.content.ActivityNotFoundException e) {
					Uri uri = Uri.parse(url);
					view.loadUrl("http://play.google.com/store/apps/" + uri.getHost() + "?" + uri.getQuery());
					return false;
				}
			} else if (url.startsWith("intent://")) {
				try {
				    Context context = view.getContext();
				    Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
				    if (intent != null) {
				        view.stopLoading();
						restrictToBrowsable(intent);
						PackageManager packageManager = context.getPackageManager();
						final ResolveInfo info = packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
						if (info != null) {
							context.startActivity(intent);
						} else {
							try{
								Intent openUrlIntent = new Intent("android.intent.action.VIEW",  Uri.parse(url));
								startActivity(openUrlIntent);
							}
							catch (ActivityNotFoundException anfe1){
								webView.goBack();
								try{
									startActivity(new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=com.example.minibrowser")));
								}catch (ActivityNotFoundException excep){
									startActivity(new Intent("android.intent.action.VIEW", Uri.parse("http://play.google.com/store/apps/details?id=com.example.minibrowser")));
								}
							}
						}
					}
				} catch (URISyntaxException e) {
				}
				return true;
			} else if (url.startsWith("tel:")) {
				Intent intent = new Intent(Intent.ACTION_DIAL);
				intent.setData(Uri.parse(url));
				startActivity(intent);
				return true;
			} else if (url.startsWith("mailto:")) {
				sendEmail(url.substring(7));
				return true;
			} else if (url.contains("https://play.google.com")) {
				//Open google play app
				Intent openApps = new Intent("android.intent.action.VIEW", Uri.parse(url));
				startActivity(openApps);
				if (!webView.canGoBack()) {
					finish();
				}
				return true;
			}

			// Every address not matched above loads normally in the WebView.
			return false;
		}

		/**
		 * Replaces the failed page with an inline HTML notice and sets offlineFlag, which the
		 * refresh listener, onBackPressed and onLoadResource read. The indefinite snackbar offers
		 * the Wi-Fi settings and uses the theme colors. onLoadResource dismisses it once a titled
		 * page loads while online.
		 */
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			//Load the error in html format
			try {
				webView.loadData("<html><center><body><br><br><h1>" + getString(R.string.app_name) + "</h1><h2>" + getString(R.string.internet_problem) + "</h2>" +
						getString(R.string.internet_offline_message) + "<p><h3>" + getString(R.string.gold_finger_team) + "</h1></body><p><i>" + getString(R.string.internet_swipe_info) + "</i></p>" +
						"</center>" +
						"</html>", "text/html", "UTF-8");
			} catch (NullPointerException e) {
				Toast.makeText(Internal_Browser.this, getString(R.string.error_message), Toast.LENGTH_SHORT).show();
			}

			offlineFlag = 1;
			swipeRefresh.setRefreshing(false);

			//Use the snackbar to indicate that there is no connection.
			noConnectionSnackbar = Snackbar.make(webView, getString(R.string.snack_bar_no_connection), Snackbar.LENGTH_INDEFINITE)
					.setAction(getString(R.string.snack_bar_no_connection_button),
							new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
								}
							});
			noConnectionSnackbar.setActionTextColor(Color.parseColor(textColorHex));
			//Recolor the snackbar to match the theme color
			View snackbarView = noConnectionSnackbar.getView();
			snackbarView.setBackgroundColor(Color.parseColor(themeColorHex));
			//Change the font color of the snackbar button and text
			TextView snackbarTextView = snackbarView.findViewById(R.id.snackbar_text);
			snackbarTextView.setTextColor(Color.parseColor(textColorHex));
			noConnectionSnackbar.show();
		}

		/**
		 * message/rfc822 limits the chooser to apps that accept email; with no such app a toast is
		 * shown.
		 */
		private void sendEmail(String emailAddress) {
			Intent emailIntent = new Intent(Intent.ACTION_SEND);
			emailIntent.setType("message/rfc822");
			emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{emailAddress});
			try {
				startActivity(Intent.createChooser(emailIntent, getString(R.string.email_provider)));
			} catch (android.content.ActivityNotFoundException e) {
				Toast.makeText(Internal_Browser.this, getString(R.string.no_email_provider), Toast.LENGTH_SHORT).show();
			}
		}

		private void restrictToBrowsable(Intent intent) {
			intent.addCategory(Intent.CATEGORY_BROWSABLE);
			intent.setComponent(null);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
				intent.setSelector(null);
			}
		}
	}

	/**
	 * Must run after pageMode is set. LOAD_CACHE_ELSE_NETWORK serves cached copies even when they
	 * are stale, and fetches only when nothing is cached. Hardware layers are used from API 19 and
	 * software layers on API 11 to 18.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void configureWebView(WebView webView) {
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setAppCacheEnabled(true);
		settings.setSupportZoom(true);
		settings.setAppCacheMaxSize(1);
		settings.setSaveFormData(false);
		settings.setBuiltInZoomControls(true);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			settings.setDisplayZoomControls(false);
		}
		settings.setGeolocationEnabled(true);
		settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		webView.setBackgroundColor(Color.parseColor("#ffffff"));
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		webView.setHapticFeedbackEnabled(true);
		webView.setLongClickable(true);
		// Messages and service pages are loaded with a desktop user agent
		if (pageMode == 2 || pageMode == 3) {
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2) {
				settings.setUserAgentString("Mozilla/5.0 (Macintosh; Intel Mac OS X 10_10) AppleWebKit/538.44 (KHTML, like Gecko) Version/8.0 Safari/538.44");
			}
		}
	}

	/**
	 * The prefix is "JPEG_", the current time as yyyyMMdd_HHmmss, and an underscore.
	 * createTempFile appends a unique part and ".jpg" in the public Pictures folder, and throws
	 * IOException when the file cannot be created.
	 */
	@SuppressLint("SimpleDateFormat")
	final File createImageFile() throws IOException {

		// Create the image file name
		String imageFileName = "JPEG_" + new SimpleDateFormat("yyyyMMdd_HHmmss")
				.format(new Date()) + "_";

		File filesDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		return File.createTempFile(imageFileName,  /* prefix */
				".jpg",           /* suffix */
				filesDir          /* directory */);
	}

	/**
	 * Expanding search animates the toolbar from the theme color to white over 250 ms and turns
	 * the system bars gray. It also darkens the overflow icon, swaps the close icon and hides the
	 * Shko_termo scroll-to-top item. Collapsing reverses this and re-tints the overflow icon
	 * through tintOverflowIcon.
	 */
	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		getMenuInflater().inflate(R.menu.minis_browser_menu, menu);
		optionsMenu = menu;
		MenuItem searchItem = menu.findItem(R.id.search_menu_item);
		searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
		MenuItemCompat.setOnActionExpandListener(searchItem, new MenuItemCompat.OnActionExpandListener() {
			@Override
			public boolean onMenuItemActionCollapse(final MenuItem item) {
				tintOverflowIcon();
				int colorFrom = Color.WHITE;
				ValueAnimator colorAnimation = ValueAnimator.ofObject(new com.nineoldandroids.animation.ArgbEvaluator(), colorFrom, Color.parseColor(themeColorHex));
				colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					@Override
					public void onAnimationUpdate(ValueAnimator animator) {
						int colorValue = (int) animator.getAnimatedValue();
						toolbar.setBackgroundColor(colorValue);
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
							getWindow().setStatusBarColor(themeColorValue);
							getWindow().setNavigationBarColor(themeColorValue);
						}
					}
				});
				colorAnimation.setDuration(250);
				colorAnimation.start();
				menu.findItem(R.id.Shko_termo).setVisible(true);
				return true;
			}

			@Override
			public boolean onMenuItemActionExpand(MenuItem item) {
				ImageView closeButton = searchView.findViewById(R.id.search_close_btn);
				closeButton.setImageResource(R.drawable.ic_clear_all);
				Drawable overflowDrawable = toolbar.getOverflowIcon();
				if (overflowDrawable != null) {
					Drawable wrapDrawable = overflowDrawable.mutate();
					wrapDrawable.setColorFilter(Color.BLACK, PorterDuff.Mode.MULTIPLY);
					toolbar.setOverflowIcon(wrapDrawable);
				}
				int colorFrom = Color.parseColor(themeColorHex);
				int colorTo = Color.WHITE;
				ValueAnimator colorAnimation = ValueAnimator.ofObject(new com.nineoldandroids.animation.ArgbEvaluator(), colorFrom, colorTo);
				colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

					@Override
					public void onAnimationUpdate(ValueAnimator animator) {
						int colorValue = (int) animator.getAnimatedValue();
						toolbar.setBackgroundColor(colorValue);
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
							getWindow().setStatusBarColor(Color.GRAY);
							getWindow().setNavigationBarColor(Color.GRAY);
						}
					}
				});
				colorAnimation.setDuration(250);
				colorAnimation.start();
				menu.findItem(R.id.Shko_termo).setVisible(false);
				return true;
			}
		});

		searchView.setIconifiedByDefault(true);
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String query) {
				getSupportActionBar().setTitle(getString(R.string.loading_text));
				if (query.contains("www.")) {
					webView.loadUrl(query.contains("://") ? query : "http://" + query);
				} else if (query.length() == 0) {
					webView.loadUrl("https://www.google.com");
				} else {
					try {
						webView.loadUrl("https://www.google.com/search?q=" + Uri.encode(query));
					} catch (NullPointerException e) {
						webView.loadUrl("https://www.google.com");
					}
				}
				return false;
			}

			@Override
			public boolean onQueryTextChange(String newText) {
				return false;
			}
		});

		SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
		searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
		SearchView.SearchAutoComplete autoCompleteTextView = searchView.findViewById(R.id.search_src_text);
		// The text is black because the toolbar is white while search is open.
		autoCompleteTextView.setHintTextColor(Color.BLACK);
		autoCompleteTextView.setTextColor(Color.BLACK);
		return true;
	}

	/**
	 * Runs before the menu is shown, so it tracks currentUrl and the WebView address at that
	 * moment. In image mode the back arrow and title turn white and the whole group_menu group is
	 * removed. Otherwise modes 1, 2, 3 and 7 hide search, and on API 19 the upload item shows only
	 * on message-thread addresses.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		if (currentUrl.endsWith("png") ||
				currentUrl.endsWith("jpeg") ||
				currentUrl.endsWith("jpg") ||
				currentUrl.contains("https://fbcdn-photos") ||
				currentUrl.contains("https://scontent-") ||
				currentUrl.contains(".jpg") ||
				currentUrl.contains(".jpeg") ||
				currentUrl.contains(".png")
				) {
			backArrow.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
			getSupportActionBar().setHomeAsUpIndicator(backArrow);
			toolbar.setTitleTextColor(Color.WHITE);
			if (optionsMenu != null) {
				optionsMenu.removeGroup(R.id.group_menu);
			}
		} else {
			MenuItem menu_go_top = menu.findItem(R.id.Shko_termo);
			MenuItem menu_search = menu.findItem(R.id.search_menu_item);
			uploadMenuItem = menu.findItem(R.id.kit_kat_upload);

			if (pageMode == 1 || pageMode == 2 || pageMode == 3 || pageMode == 7) {
				menu_search.setVisible(false);
				if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
					if (webView.getUrl().contains("read/?tid") || webView.getUrl().contains("click_type=buddylist") || webView.getUrl().contains("messages/thread")) {
						uploadMenuItem.setEnabled(true);
						uploadMenuItem.setVisible(true);
					} else {
						uploadMenuItem.setVisible(false);
						uploadMenuItem.setVisible(false);
					}
					uploadMenuItem.setIcon(getResources().getDrawable(R.drawable.ic_add_a_photo));
							Drawable d;
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
							d = getResources().getDrawable(R.drawable.ic_add_a_photo, getTheme());
						} else {
							d = getResources().getDrawable(R.drawable.ic_add_a_photo);
						}
						d.setColorFilter(iconColor, PorterDuff.Mode.MULTIPLY);
				}
			}
			menu_go_top.setIcon(getResources().getDrawable(R.drawable.ic_arrow_upward));
			menu_search.setIcon(getResources().getDrawable(R.drawable.ic_search));
			Drawable arrowUpIcon, searchIcon;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				arrowUpIcon = getResources().getDrawable(R.drawable.ic_arrow_upward, getTheme());
				searchIcon = getResources().getDrawable(R.drawable.ic_search, getTheme());
			} else {
				arrowUpIcon = getResources().getDrawable(R.drawable.ic_arrow_upward);
				searchIcon = getResources().getDrawable(R.drawable.ic_search);
			}

			arrowUpIcon.setColorFilter(iconColor, PorterDuff.Mode.MULTIPLY);
			searchIcon.setColorFilter(iconColor, PorterDuff.Mode.MULTIPLY);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		Drawable downloadIcon, shareIcon;
		switch (item.getItemId()) {
			case R.id.Shko_termo:
				// Above API 18, an ObjectAnimator drives the WebView's scrollY property from its
				// current value to 0 over one second. Older versions jump straight to the top.
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2) {
					ObjectAnimator scrollAnimator = ObjectAnimator.ofInt(webView, "scrollY", webView.getScrollY(), 0);
					scrollAnimator.setDuration(1000);
					scrollAnimator.start();
				} else {
					webView.scrollTo(0, 0);
				}
				result = true;
				break;
			case R.id.kit_kat_upload:
				// Uploading files needs the basic site opened in a Chrome tab
				String url = webView.getUrl();
				url = url.replaceAll("m.facebook", "mbasic.facebook");
				openInChromeTab(url);
				result = true;
				break;
			case R.id.search_menu_item:
				result = true;
				break;
			case android.R.id.home:
				// overridePendingTransition after finish sets the closing animation. It uses the
				// same mode rules as onBackPressed: image mode first, and mode 3 also reopens
				// SplashScreen.
				finish();
				System.gc();
				if (currentUrl.endsWith("png") ||
						currentUrl.endsWith("jpeg") ||
						currentUrl.endsWith("jpg") ||
						currentUrl.contains("https://fbcdn-photos") ||
						currentUrl.contains("https://scontent-") ||
						currentUrl.contains(".jpg") ||
						currentUrl.contains(".jpeg") ||
						currentUrl.contains(".png")
						) {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				downloadIcon = ContextCompat.getDrawable(this, R
						.drawable.ic_file_download);
				shareIcon = ContextCompat.getDrawable(this, R
						.drawable.ic_action_share);
			} else {
				downloadIcon = getResources().getDrawable(R.drawable.ic_file_download);
				shareIcon = getResources().getDrawable(R.drawable.ic_action_share);
			}
			LightingColorFilter filter = new LightingColorFilter(Color.WHITE, iconColor);
			downloadIcon.setColorFilter(filter);
			shareIcon.setColorFilter(filter);

			overridePendingTransition(R.anim.fade_in, R.anim.dil_anim);
				} else if (pageMode == 1 || pageMode == 2 || pageMode == 7) {
					overridePendingTransition(R.anim.fade_in, R.anim.dil_anim);
				} else if (pageMode == 3) {
					startActivity(new Intent(this, SplashScreen.class));
					overridePendingTransition(R.anim.left_in, R.anim.right_out);
				} else {
					overridePendingTransition(R.anim.hyn_anim, R.anim.posht_per_nolt);
				}
				result = true;
				break;
			case R.id.share_item_external:
				try {
					// visitedUrl stays null until doUpdateVisitedHistory runs. If the first
					// attempt throws a NullPointerException, the catch copies currentUrl in and
					// tries again.
					shareText(visitedUrl);
				} catch (NullPointerException npException) {
					visitedUrl = currentUrl;
					shareText(visitedUrl);
				}
				result = true;
				break;
			case R.id.open_extrenal_item:
				try {
					try {
						Intent openUrlIntent = new Intent("android.intent.action.VIEW");
						openUrlIntent.setData(Uri.parse(visitedUrl));
						startActivity(openUrlIntent);
					} catch (NullPointerException npException) {
						visitedUrl = currentUrl;
						Intent openUrlIntent = new Intent("android.intent.action.VIEW");
						openUrlIntent.setData(Uri.parse(visitedUrl));
						startActivity(openUrlIntent);
					}
				} catch (ActivityNotFoundException anfe) {
					Toast.makeText(this, getString(R.string.error_message), Toast.LENGTH_SHORT).show();
				}
				result = true;
				break;
			case R.id.copy_link_item:
				try {
					// Below API 11 only the text ClipboardManager exists; newer versions use
					// ClipData with a label. Either way, the confirmation toast follows the try.
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
					ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
					clipboard.setText(visitedUrl);
				} else {
					android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
					ClipData clip = ClipData.newPlainText(getString(R.string.copy_text), visitedUrl);
					clipboard.setPrimaryClip(clip);
				}
				} catch (NullPointerException npException) {
					visitedUrl = currentUrl;
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
					ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
					clipboard.setText(visitedUrl);
				} else {
					android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
					ClipData clip = ClipData.newPlainText(getString(R.string.copy_text), visitedUrl);
					clipboard.setPrimaryClip(clip);
				}
				}
				Toast.makeText(getApplicationContext(), getString(R.string.copy_is_copied_text), Toast.LENGTH_SHORT).show();
				result = true;
				break;
			default:
				result = false;
				break;
		}
		return result;
	}

	/*
		When the back button is pressed we want the back button of the web view to hit first.
	 */
	@Override
	public void onBackPressed() {
		// Offline, back always closes the activity. Online, an open full-screen video closes first
		// and image mode closes with a fade. Otherwise the WebView steps back through its history
		// before the activity closes. The closing animation depends on pageMode, and mode 3 also
		// reopens SplashScreen.
		if (offlineFlag == 0) {
			if (hasCustomView()) {
				hideCustomView();
			} else if (currentUrl.endsWith("png") ||
					currentUrl.endsWith("jpeg") ||
					currentUrl.endsWith("jpg") ||
					currentUrl.contains("https://fbcdn-photos") ||
					currentUrl.contains("https://scontent-") ||
					currentUrl.contains(".jpg") ||
					currentUrl.contains(".jpeg") ||
					currentUrl.contains(".png")
					) {
				Drawable downloadIcon, shareIcon;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					downloadIcon = ContextCompat.getDrawable(this, R
							.drawable.ic_file_download);
					shareIcon = ContextCompat.getDrawable(this, R
							.drawable.ic_action_share);
				} else {
					downloadIcon = getResources().getDrawable(R.drawable.ic_file_download);
					shareIcon = getResources().getDrawable(R.drawable.ic_action_share);
				}
				LightingColorFilter filter = new LightingColorFilter(Color.WHITE, iconColor);
				downloadIcon.setColorFilter(filter);
				shareIcon.setColorFilter(filter);

				finish();
				overridePendingTransition(R.anim.fade_in, R.anim.dil_anim);
			} else {
				if (webView.canGoBack()) {
					webView.goBack();
				} else {
					finish();
					if (pageMode == 1 || pageMode == 2 || pageMode == 7) {
						overridePendingTransition(R.anim.fade_in, R.anim.dil_anim);
					} else if (pageMode == 3) {
						finish();
						System.gc();
						startActivity(new Intent(this, SplashScreen.class));
						overridePendingTransition(R.anim.left_in, R.anim.right_out);
					} else {
						overridePendingTransition(R.anim.hyn_anim, R.anim.posht_per_nolt);
					}
				}
			}
		} else {
			Runtime.getRuntime().gc();
			finish();
			if (pageMode == 1 || pageMode == 2 || pageMode == 7) {
				overridePendingTransition(R.anim.fade_in, R.anim.dil_anim);
			} else if (pageMode == 3) {
				finish();
				System.gc();
				startActivity(new Intent(this, SplashScreen.class));
				overridePendingTransition(R.anim.left_in, R.anim.right_out);
			} else {
				overridePendingTransition(R.anim.hyn_anim, R.anim.posht_per_nolt);
			}
		}
	}

	/**
	 * Used for pages the WebView is not given: photo upload, profile pictures, and mode 3 on API
	 * 19. When isChromeInstalled is true, it builds a Custom Tab in the theme color. It pins the
	 * intent to that package when the package is among the handlers, then launches. Otherwise a
	 * dialog explains what is needed, and both of its buttons just close it.
	 */
	public void openInChromeTab(String url) {
		if (isChromeInstalled()) {
			final CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder()
			.setToolbarColor(Color.parseColor(themeColorHex))
			.setInstantAppsEnabled(true)
			.enableUrlBarHiding()
			.setShowTitle(true)
			.setStartAnimations(getApplicationContext(), R.anim.hyn_anim, R.anim.fade_out)
			.setExitAnimations(getApplicationContext(), R.anim.fade_in, R.anim.dil_anim)
			.build();
			Intent intent = customTabsIntent.intent;
			intent.setData(Uri.parse(url));
			final PackageManager pm = getPackageManager();
			final List<ResolveInfo> resInfoList = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
			for (ResolveInfo resolveInfo : resInfoList) {
				String packageName = resolveInfo.activityInfo.packageName;
				if (TextUtils.equals(packageName, "com.android.chrome")) {
					customTabsIntent.intent.setPackage("com.android.chrome");
				}
			}
			customTabsIntent.launchUrl(this, Uri.parse(url));
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getString(R.string.chrome_need_install));
			builder.setMessage(getString(R.string.chrome_need_install_message));
			builder.setPositiveButton(getString(android.R.string.ok), null);
			builder.setNegativeButton(getString(android.R.string.cancel), null);
			AlertDialog alertDialog = builder.create();
			alertDialog.show();
			Button cancelButton = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
			cancelButton.setTextColor(Color.parseColor("#E91E63"));
			Button okButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
			okButton.setTextColor(Color.parseColor("#E91E63"));
		}
	}

	/**
	 * getPackageInfo throws when the package is not installed; any exception counts as not
	 * installed.
	 */
	private boolean isChromeInstalled() {
		boolean installed;
		try {
			getPackageManager().getPackageInfo("com.android.chrome", 0);
			installed = true;
		} catch (Exception e) {
			installed = false;
		}
		return installed;
	}

	/*
		Webview video fullscreen support
	 */

	private View customView;
	/**
	 * 1 while a full-screen video is active, so onConfigurationChanged changes window flags only
	 * during playback.
	 */
	private int fullscreenFlag = 0;

	/**
	 * Kept so onHideCustomView can tell the WebView the custom view is gone.
	 */
	private WebChromeClient.CustomViewCallback customViewCallback;

	/**
	 * Moves full-screen video out of the page into videoFrame and back. Its state is kept in
	 * customView, customViewCallback and fullscreenFlag on the activity.
	 */
	class myWebChromeClient extends WebChromeClient {
		/**
		 * The overload with an orientation ignores it and forwards to the two-argument version.
		 */
		@Override
		public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) {
			onShowCustomView(view, callback);
		}

		private View loadingProgressView;

		/**
		 * Inflated on first use and then reused, so each later call returns the same spinner view.
		 */
		@Override
		public View getVideoLoadingProgressView() {
			if (loadingProgressView == null) {
				loadingProgressView = LayoutInflater.from(Internal_Browser.this).inflate(R.layout.video_progress, webView, false);
				CircleProgressBar circleProgressBar = loadingProgressView.findViewById(R.id.progressBar3);
				circleProgressBar.setColorSchemeColors(themeColorValue);
			}
			return loadingProgressView;
		}


		/**
		 * When a custom view is already shown, the new one is refused through its callback.
		 * Otherwise the page is hidden, the toolbar slides up by its bottom edge, the system bars
		 * turn black, the exit button appears and the screen stays on. 400 ms later the view is
		 * attached and the background fades from white to black over 300 ms. customView is set
		 * only in that delayed run, so hasCustomView stays false for the first 400 ms. The
		 * NoSuchMethodError catches fall back on versions without animate() or setBackground().
		 */
		@Override
		public void onShowCustomView(final View view, final CustomViewCallback callback) {
			fullscreenFlag = 1;
			if (customView != null) {
				callback.onCustomViewHidden();
			} else {
				final Animation animationFadeIn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.hyn_anim);
				mainFrame.setVisibility(View.GONE);
				try {
					toolbar.animate().translationY(-toolbar.getBottom()).setInterpolator(new AccelerateInterpolator(2)).start();
				} catch (NoSuchMethodError e) {
					toolbar.setVisibility(View.GONE);
				}
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					Window window = getWindow();
					window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
					window.setStatusBarColor(Color.BLACK);
					getWindow().setNavigationBarColor(Color.BLACK);
				}
				exitButton.setVisibility(View.VISIBLE);
				exitButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if (hasCustomView()) {
							hideCustomView();
						}
					}
				});
				int exitButtonSize = getResources().getInteger(R.integer.dialog_buttons_size);
				exitButton.setBackgroundColor(Color.BLACK);
				exitButton.setTextSize(exitButtonSize);
				exitButton.setText(getString(R.string.exit_button));
				exitButton.setGravity(Gravity.CENTER);
				exitButton.setTypeface(Typeface.DEFAULT_BOLD);
				videoFrame.setAnimation(animationFadeIn);
				videoFrame.setVisibility(View.VISIBLE);
				videoFrame.setBackgroundColor(Color.WHITE);


				getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
				customView = view;
				videoFrame.addView(view);
				customViewCallback = callback;
				try {
					ColorDrawable[] color = {new ColorDrawable(Color.WHITE), new ColorDrawable(Color.BLACK)};
					TransitionDrawable trans = new TransitionDrawable(color);
					trans.setCrossFadeEnabled(true);
					videoFrame.setBackground(trans);
					trans.startTransition(300);
				} catch (NoSuchMethodError e1) {
					videoFrame.setBackgroundColor(Color.BLACK);
				}
					}
				}, 400);
			}
		}

		/**
		 * Reverses onShowCustomView while a view is shown. The view is removed and its callback
		 * told at once, while the frame fades out 200 ms later. customView then becomes null, so
		 * hasCustomView turns false and back navigation returns to the page.
		 */
		@Override
		public void onHideCustomView() {
			exitButton.setVisibility(View.GONE);
			fullscreenFlag = 0;
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			if (customView != null) {
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				final Animation animationFadeOut = AnimationUtils.loadAnimation(getBaseContext(), R.anim.dil_anim);
				mainFrame.setVisibility(View.VISIBLE);
				try {
					toolbar.animate().translationY(0).setInterpolator(new DecelerateInterpolator(2)).start();
				} catch (NoSuchMethodError e) {
					toolbar.setVisibility(View.VISIBLE);
				}
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					Window window = getWindow();
					window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
					window.setStatusBarColor(themeColorValue);
					getWindow().setNavigationBarColor(themeColorValue);
				}

				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						videoFrame.startAnimation(animationFadeOut);
						videoFrame.setVisibility(View.GONE);
					}
				}, 200);
				videoFrame.removeView(customView);
				customViewCallback.onCustomViewHidden();
				customView = null;
			}
		}
	}

	/**
	 * Acts only during video (fullscreenFlag 1): landscape hides the status bar and the exit
	 * button, and portrait brings both back.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		int newRotation = getResources().getConfiguration().orientation;
		if (fullscreenFlag == 1) {
			switch (newRotation) {
				case Configuration.ORIENTATION_LANDSCAPE:
					getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
					if (exitButton != null) exitButton.setVisibility(View.GONE);
					break;
				case Configuration.ORIENTATION_PORTRAIT:
					getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
					if (exitButton != null) exitButton.setVisibility(View.VISIBLE);
					break;
				default:
					break;
			}
		}
	}

	/**
	 * overlayHidden flips on every call. Hiding runs only while the fab is hidden, that is, while
	 * the footer is shown. The footer then folds into the fab, the window goes full screen and the
	 * toolbar slides up. 200 ms later the controls slide down 1000 px over 500 ms and are then
	 * removed. Showing runs only while the fab is visible and restores all of this.
	 */
	private void toggleFullscreen() {
		imageZoomAttacher.update();
		if (overlayHidden == 0) {
			overlayHidden = 1;
			if (fab.getVisibility() != View.VISIBLE) {
				FabTransformation.with(fab).transformFrom(toolbarFooter);
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2) {
					toolbar.animate().translationY(-toolbar.getBottom()).setInterpolator(new AccelerateInterpolator()).start();
				} else {
					toolbar.setVisibility(View.GONE);
				}
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						Animation animation = new TranslateAnimation(0.0f, 0.0f, 0.0f, 1000.0f);
						animation.setDuration(500);
						animation.setAnimationListener(new Animation.AnimationListener() {
							@Override
							public void onAnimationStart(Animation animation) {

							}

							@Override
							public void onAnimationEnd(Animation animation) {
								phaseLayout.setVisibility(View.GONE);
							}

							@Override
							public void onAnimationRepeat(Animation animation) {

							}
						});
						phaseLayout.startAnimation(animation);
					}
				}, 200);
			}
		} else {
			overlayHidden = 0;
			if (fab.getVisibility() == View.VISIBLE) {
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2) {
					toolbar.animate().translationY(0).setInterpolator(new DecelerateInterpolator()).start();
				} else {
					toolbar.setVisibility(View.VISIBLE);
				}
				phaseLayout.setVisibility(View.VISIBLE);
				FabTransformation.with(fab).transformTo(toolbarFooter);
			}
		}
	}

	int locationRequested = 0;
	int storageRequested = 0;
	int cameraRequested = 0;

	/**
	 * Closes any text-selection action mode, then above API 18 pauses the WebView and clears
	 * resumed.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		finishActionMode();
		if(Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2) {
			if (webView != null) {
				webView.onPause();
			}
			resumed = false;
		}
	}

	/**
	 * If webView is null it is looked up again instead of being resumed, so onResume never calls
	 * into a missing view.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2) {
			if (webView != null) {
				webView.onResume();
			} else {
				webView = findViewById(R.id.Main_webview);
			}
			resumed = true;
		}
	}

	private int overlayHidden = 0;
	private ActionMode actionMode;

	/**
	 * actionMode holds the mode only between these two callbacks, which lets finishActionMode
	 * close it from onPause.
	 */
	@Override
	public void onActionModeStarted(ActionMode mode) {
		super.onActionModeStarted(mode);
		actionMode = mode;
	}

	private void finishActionMode() {
		if (actionMode != null) actionMode.finish();
	}

	@Override
	public void onActionModeFinished(ActionMode mode) {
		super.onActionModeFinished(mode);
		actionMode = null;
	}

	/**
	 * Receivers are unregistered under the version tests that guard their registration. The
	 * old-style receiver is registered only once a download starts, so unregistering it may throw,
	 * and that exception is ignored. The photo dialog is dismissed so no window outlives the
	 * activity, and the image and WebView release their content.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
			try {
				if (downloadCompleteReceiver != null) {
					unregisterReceiver(downloadCompleteReceiver);
				}
			} catch (Exception e) {
			}
		}
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2) {
			getApplicationContext().unregisterReceiver(downloadFinishedReceiver);
		}
		if (photoDialog != null && photoDialog.isShowing()) photoDialog.dismiss();
		if (imageView != null) {
			imageView.destroyDrawingCache();
			imageView.setImageResource(0);
		}
		if (webView != null) {
			webView.removeAllViews();
			webView.destroy();
		}

		activities.remove(this);
		finish();
	}

	/**
	 * Repeats the old-receiver cleanup from onDestroy and dismisses the photo dialog while the
	 * activity is not visible.
	 */
	@Override
	public void onStop() {
		super.onStop();
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
			try {
				if (downloadCompleteReceiver != null) {
					unregisterReceiver(downloadCompleteReceiver);
				}
			} catch (Exception e) {
			}
		}
		if (photoDialog != null && photoDialog.isShowing()) photoDialog.dismiss();
	}

	/**
	 * The swipe detector sees events only while the image is visible. Every event still goes
	 * through the normal dispatch, so zoom and taps keep working.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event ) {
		if (imageView.getVisibility() == View.VISIBLE) gestureDetector.dispatchTouchEvent(event);
		return super.dispatchTouchEvent(event);
	}


	/*
			Show all of the download and share dialogs
	 */

	private String visitedUrl;

	/**
	 * Inflates a dialog with three buttons. Close dismisses it. Full screen opens the image in
	 * another app, falling back to a plain VIEW intent. Download shares an existing file or starts
	 * a download with the current downloadMode. The image loads through Picasso, with zoom on
	 * success. On failure, or when Picasso rejects an empty address with IllegalArgumentException,
	 * the dialog closes and a themed snackbar offers the same external viewer. The dialog is shown
	 * only while the activity is not finishing.
	 */
	public void showImageDialog(final String url) {
		photoDialogView = LayoutInflater.from(this).inflate(R.layout.rate_dialog, webView, false);
		final ImageView photoImageView = photoDialogView.findViewById(R.id.imagview_rate);
		final CircleProgressBar loadingCircle = photoDialogView.findViewById(R.id.dialog_loading);
		TextView closeButton = photoDialogView.findViewById(R.id.later_btn);
		TextView fullscreenButton = photoDialogView.findViewById(R.id.close_btn);
		TextView downloadButton = photoDialogView.findViewById(R.id.rate_btn);
		TextView rate_text = photoDialogView.findViewById(R.id.rate_text);
		rate_text.setVisibility(View.GONE);
		loadingCircle.setVisibility(View.VISIBLE);
		loadingCircle.setColorSchemeColors(themeColorValue);
		closeButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_clear, 0, 0);
		fullscreenButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_ondemand_video, 0, 0);
		downloadButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_file_download, 0, 0);
		Typeface thinFont;
		try {
			thinFont = Typeface.createFromAsset(getAssets(), "fonts/Segan-Light.ttf");
		} catch (RuntimeException e) {
			thinFont = Typeface.DEFAULT;
		}
		closeButton.setText(getString(R.string.close_btn));
		fullscreenButton.setText(getString(R.string.fullscreen_btn));
		downloadButton.setText(getString(R.string.download_btn));
		closeButton.setTypeface(thinFont, Typeface.BOLD);
		fullscreenButton.setTypeface(thinFont, Typeface.BOLD);
		downloadButton.setTypeface(thinFont, Typeface.BOLD);
		int size = getResources().getInteger(R.integer.dialog_buttons_size);
		fullscreenButton.setTextSize(size);
		downloadButton.setTextSize(size);
		closeButton.setTextSize(size);
		fullscreenButton.setBackgroundColor(themeColorValue);
		closeButton.setBackgroundColor(themeColorValue);
		downloadButton.setBackgroundColor(themeColorValue);
		closeButton.setTextColor(Color.parseColor(textColorHex));
		fullscreenButton.setTextColor(Color.parseColor(textColorHex));
		downloadButton.setTextColor(Color.parseColor(textColorHex));
		int[] resourceIdArray = {R.drawable.ic_clear, R.drawable.ic_ondemand_video, R.drawable.ic_file_download};
		for (int i : resourceIdArray) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				iconDrawable = getResources().getDrawable(i, getTheme());
			} else {
				iconDrawable = getResources().getDrawable(i);
			}
			LightingColorFilter filter = new LightingColorFilter(Color.BLACK, Color.parseColor(textColorHex));
			iconDrawable.setColorFilter(filter);
		}
		com.desmond.ripple.RippleConfig rippleBuilder = new com.desmond.ripple.RippleConfig();
		rippleBuilder.setType(com.desmond.ripple.RippleCompatDrawable.Type.CIRCLE);
		rippleBuilder.setRippleColor(themeColorValue);
		photoDialog = NiftyDialogBuilder.getInstance(this);
		photoDialog.withTitle(getResources().getString(R.string.mini_photo_viewer))
				.withTitleColor(Color.parseColor(textColorHex))
				.withMessage(getString(R.string.dialog_download_actions))
				.withMessageColor(Color.parseColor(textColorHex))
				.isCancelable(true)
				.isCancelableOnTouchOutside(true)
				.withDialogColor(Color.parseColor(themeColorHex))
				.withEffect(com.gitonway.lee.niftymodaldialogeffects.lib.Effectstype.RotateLeft)
				.withDuration(700)
				.setCustomView(photoDialogView, this);
		if (!isFinishing()) photoDialog.show();
		DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				Drawable iconDrawable;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					iconDrawable = ContextCompat.getDrawable(Internal_Browser.this, R
							.drawable.ic_clear);
				} else {
					iconDrawable = getResources().getDrawable(R.drawable.ic_clear);
				}
				LightingColorFilter filter = new LightingColorFilter(Color.BLACK, Color.BLACK);
				iconDrawable.setColorFilter(filter);
				photoImageView.setImageResource(0);
				Runtime.getRuntime().gc();
				System.gc();
			}
		};
		photoDialog.setOnDismissListener(dismissListener);

		try {
			Picasso.with(getApplicationContext()).load(url).into(photoImageView, new Callback() {
				@Override
				public void onSuccess() {
					loadingCircle.setVisibility(View.GONE);
					photoImageView.setVisibility(View.VISIBLE);
					dialogZoomAttacher = new PhotoViewAttacher(photoImageView);
					photoImageView.setVisibility(View.VISIBLE);
					dialogZoomAttacher.update();
					Runtime.getRuntime().gc();
					System.gc();
				}

				@Override
				public void onError() {
					photoDialog.dismiss();
					errorSnackbar = Snackbar.make(webView, getString(R.string.snack_bar_error_photo), Snackbar.LENGTH_LONG)
					.setAction(getString(R.string.snack_bar_error_try_btn), new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							try {
								Intent intent = new Intent();
								intent.setAction(android.content.Intent.ACTION_VIEW);
								intent.setDataAndType(Uri.parse(url), "image/*");
								startActivity(intent);
							} catch (android.content.ActivityNotFoundException anfe) {
								Intent openUrlIntent = new Intent("android.intent.action.VIEW", Uri.parse(url));
								startActivity(openUrlIntent);
							}
						}
					});
					errorSnackbar.setActionTextColor(Color.parseColor(textColorHex));
					View snackbarView = errorSnackbar.getView();
					snackbarView.setBackgroundColor(Color.parseColor(themeColorHex));
					TextView snackbarTextView = snackbarView.findViewById(R.id.snackbar_text);
					snackbarTextView.setTextColor(Color.parseColor(textColorHex));
					errorSnackbar.show();
				}
			});
		} catch (IllegalArgumentException e) {
			photoDialog.dismiss();
			errorSnackbar = Snackbar.make(webView, getString(R.string.snack_bar_error_photo), Snackbar.LENGTH_LONG)
							.setAction(getString(R.string.snack_bar_error_try_btn), new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						try {
							Intent intent = new Intent();
							intent.setAction(android.content.Intent.ACTION_VIEW);
							intent.setDataAndType(Uri.parse(url), "image/*");
							startActivity(intent);
						} catch (android.content.ActivityNotFoundException anfe) {
							Intent openUrlIntent = new Intent("android.intent.action.VIEW", Uri.parse(url));
							startActivity(openUrlIntent);
						}
					}
				});
			errorSnackbar.setActionTextColor(Color.parseColor(textColorHex));
			View snackbarView = errorSnackbar.getView();
			snackbarView.setBackgroundColor(Color.parseColor(themeColorHex));
			TextView snackbarTextView = snackbarView.findViewById(R.id.snackbar_text);
			snackbarTextView.setTextColor(Color.parseColor(textColorHex));
			errorSnackbar.show();
		}
		// The ripple listener runs each button's action after its ripple finishes.
		com.desmond.ripple.RippleCompat.apply(fullscreenButton, rippleBuilder, new com.desmond.ripple.RippleCompatDrawable.OnFinishListener() {
		@Override
		public void onFinish() {
			try {
				Intent intent = new Intent();
				intent.setAction(android.content.Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.parse(url), "image/*");
				startActivity(intent);
			} catch (android.content.ActivityNotFoundException anfe) {
				Intent openUrlIntent = new Intent("android.intent.action.VIEW", Uri.parse(url));
				startActivity(openUrlIntent);
			}
		}
	});
		com.desmond.ripple.RippleCompat.apply(closeButton, rippleBuilder, new com.desmond.ripple.RippleCompatDrawable.OnFinishListener() {
		@Override
		public void onFinish() {
			photoDialog.dismiss();
		}
	});
		com.desmond.ripple.RippleCompat.apply(downloadButton, rippleBuilder, new com.desmond.ripple.RippleCompatDrawable.OnFinishListener() {
		@Override
		public void onFinish() {
			mimeType = "image/*";
			downloadUrl = url;

			if (new File(getDownloadPath()).exists()) {
				shareDownloadedFile();
			} else {
				downloadFile(url);
				Toast.makeText(Internal_Browser.this, getString(R.string.download_start), Toast.LENGTH_SHORT).show();
			}
		}
	});
	}

	/**
	 * Sends plain text through a chooser, with the app name as subject.
	 */
	public void shareText(String strtext) {
		Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT,  getString(R.string.app_name));
		intent.putExtra(Intent.EXTRA_TEXT, strtext);
		startActivity(Intent.createChooser(intent,  getString(R.string.share_with)));
	}

	/*
		Downloads a file into the app folder, asking for the storage permission first when needed
	 */
	private void downloadFile(String url) {
		// Above API 18 the storage permission is checked first. When it is missing,
		// storageRequested is set and an intro slide explains the need; that slide later calls
		// checkPermissions to raise the system request. In that case no download is queued here.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2) {
			if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
				storageRequested = 1;
				introDescription = getString(R.string.download_storage_permission);
				introTitle = getString(R.string.storage_permission_title);
				introColor = "#2196F3";
				introImageUrl = "https://i.imgsafe.org/f29fdbafbc.png";
				showIntro();
			} else {
				try {
					// Creates the folder first; setDestinationInExternalPublicDir below writes
					// into the same folder name under external storage.
					File downloadDir = new File(Environment.getExternalStorageDirectory() + "/Mini For Facebook");
					if (!downloadDir.exists()) {
						downloadDir.mkdirs();
					}
					// The test looks for the literal text "[%]", while the regex removes every
					// percent sign. For example, "a[%]b%20c" becomes "a[]b20c", while an address
					// with only "%20" escapes is left untouched.
					if (url.contains("[%]")) {
						url = url.replaceAll("[%]", "");
					}
					Uri downloadUri = Uri.parse(url);
					String[] urlParts = url.split("/");
					String name = urlParts[urlParts.length - 1];
					if (name.contains("?")) {
						name = name.substring(0, name.lastIndexOf("?"));
					}
					DownloadManager.Request request = new DownloadManager.Request(downloadUri);
					request.setDescription(getString(R.string.download_start));
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
						request.allowScanningByMediaScanner();
						request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
					}
					request.setDestinationInExternalPublicDir("/Mini For Facebook", name);
					((DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
				} catch (Exception e) {
					// Any failure, including a malformed address, is reported with a toast and the
					// address is handed to another app instead.
					Toast.makeText(this, getString(R.string.error_message), Toast.LENGTH_SHORT).show();
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				}
			}
		} else {
			try {
				File downloadDir = new File(Environment.getExternalStorageDirectory() + "/Mini For Facebook");
				if (!downloadDir.exists()) {
					downloadDir.mkdirs();
				}
				if (url.contains("[%]")) {
					url = url.replaceAll("[%]", "");
				}
				String[] urlParts = url.split("/");
				// Below API 14 every "https" in the address becomes "http" before the request is
				// built. The old-style receiver is registered here, after the request is queued.
				Uri downloadUri = Uri.parse(url.replace("https", "http"));
				String name = urlParts[urlParts.length - 1];
				if (name.contains("?")) {
					name = name.substring(0, name.lastIndexOf("?"));
				}
				DownloadManager.Request request = new DownloadManager.Request(downloadUri);
				request.setDescription(getString(R.string.download_start));
				request.setTitle("Mini For Facebook -");
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					request.allowScanningByMediaScanner();
					request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
				}
				request.setDestinationInExternalPublicDir("/Mini For Facebook", name);
				((DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
				registerReceiver(downloadCompleteReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
			} catch (Exception e) {
				Toast.makeText(this, getString(R.string.error_message), Toast.LENGTH_SHORT).show();
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			}
		}
	}

	// Local path of the file behind the url of the last download asked for
	private String downloadUrl;
	private String getDownloadPath() {
		if (downloadUrl.contains("[%]")) {
			downloadUrl = downloadUrl.replaceAll("[%]", "");
		}
		String[] urlParts = downloadUrl.split("/");
		fileName = urlParts[urlParts.length - 1];
		String name = fileName.contains("?") ? fileName.substring(0, fileName.lastIndexOf("?")) : fileName;
		return Environment.getExternalStorageDirectory() + "/Mini For Facebook/" + name;
	}

	private void openDownloadedFile() {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(getDownloadPath())), mimeType);
		startActivity(Intent.createChooser(intent, getString(R.string.open_with)));
	}

	/**
	 * Shares the downloaded file through a chooser, typed by mimeType.
	 */
	private void shareDownloadedFile() {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_SEND);
		intent.setType(mimeType);
		intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(getDownloadPath())));
		startActivity(Intent.createChooser(intent, getString(R.string.share_with)));
	}

	/*
	 Make sure that all permissions are granted to prevent crashes
	  */

	private boolean checkPermissions() {
		// Collects every entry of the permissions array not yet granted and asks for all of them
		// in one request with code 1. It returns true only when nothing was missing. With camera
		// and storage missing, both are requested together and false is returned.
		List<String> listPermissionsNeeded = new ArrayList<>();
		for (String p : permissions) {
			int result = ContextCompat.checkSelfPermission(this,p);
			if (result != PackageManager.PERMISSION_GRANTED) {
				listPermissionsNeeded.add(p);
			}
		}
		if (!listPermissionsNeeded.isEmpty()) {
			ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), 1);
			return false;
		}
		return true;
	}

	/**
	 * Builds one slide from introTitle, introDescription and introColor. Callers set these before
	 * showIntro, and introColor must be a parseable color string.
	 */
	private List<Slide> buildIntroSlides() {
		List<Slide> slides = new ArrayList<>();
		slides.add(new Slide().withTitle(introTitle).withDescription(introDescription).withColor(Color.parseColor(introColor)));
		return slides;

	}

	/**
	 * Only request code 1 is handled. The grant loop runs only when the first result is granted,
	 * and inside it each granted permission is matched by name. For [storage, camera] with results
	 * [granted, denied], storage is handled and camera skipped. Results [denied, granted] show the
	 * denied-permission intro instead, at most once per instance through introPending.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		switch (requestCode) {
			case 1: {
				// If request is granted perform the operations.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					for (int i = 0; i < permissions.length; i++) {
						if (grantResults[i] != PackageManager.PERMISSION_GRANTED) continue;
						switch(permissions[i]){
							case Manifest.permission.WRITE_EXTERNAL_STORAGE:
								if (storageRequested == 1) {
									// The snackbar appears 500 ms after the result arrives.
									// storageRequested is cleared, so it fires once per request.
									new Handler().postDelayed(new Runnable() {
										@Override
										public void run() {
											showPermissionSnackbar();
										}
									}, 500);
									storageRequested = 0;
								}
								break;
							case Manifest.permission.ACCESS_FINE_LOCATION:
								if (locationRequested == 1) {
									showGpsDialog();
									locationRequested = 0;
								}
								break;
							case Manifest.permission.WRITE_CONTACTS:
								break;
							case Manifest.permission.READ_PHONE_STATE:
								break;
							case Manifest.permission.CAMERA:
								if (cameraRequested == 1) {
											new Handler().postDelayed(new Runnable() {
												@Override
												public void run() {
													showPermissionSnackbar();
												}
											}, 500);

									cameraRequested = 0;
								}
								break;
							case Manifest.permission.ACCESS_COARSE_LOCATION:
								break;
						}
					}
				} else {
					// Permission has been denied
					if (introPending == 1) {
						introDescription = getString(R.string.denied_permission);
						introTitle = getString(R.string.denied_permission_title);
						introColor = "#F44336";
						introImageUrl = "https://i.imgsafe.org/dd49d20574.png";
						showIntro();
						introPending = 0;
					}

				}
			}
		}
	}

	/**
	 * Anchors on the decor view so the snackbar also shows in image mode, where the WebView is
	 * hidden.
	 */
	private void showPermissionSnackbar() {
		Snackbar snackbar = Snackbar.make(getWindow().getDecorView(), getString(R.string.permission_granted), Snackbar.LENGTH_LONG);
			View permissionSnackbarView = snackbar.getView();
			permissionSnackbarView.setBackgroundColor(themeColorValue);
			TextView snackbarTextView = permissionSnackbarView.findViewById(R.id.snackbar_text);
			snackbarTextView.setTextColor(Color.WHITE);
			snackbar.show();
	}

	/**
	 * Not cancelable, so only the buttons close it; OK opens the location settings.
	 */
	final void showGpsDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(false);
		builder.setTitle(getString(R.string.gps_dialog));
		builder.setMessage(getString(R.string.gps_dialog_message));
		builder.setInverseBackgroundForced(true);
		builder.setPositiveButton( getString(android.R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
			}
		});
		builder.setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		});
		final AlertDialog alert = builder.create();
		alert.show();
		alert.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(themeColorValue);
		alert.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(themeColorValue);
	}

	/**
	 * Shows the single intro slide. On the first slide the title and text get the light font, and
	 * the image is sized to the screen divided by 2.1 and loaded. One second after the load
	 * succeeds or fails, checkPermissions raises the system request. On a 1080×1920 screen,
	 * 1080/2.1 ≈ 514.3 rounds up to 515 wide and 1920/2.1 ≈ 914.3 rounds up to 915 tall.
	 */
	final void showIntro() {
		new com.rubengees.introduction.a_2(this)
				.a(buildIntroSlides())
				.b(false)
				.a(0)
				.a(false)
				.a(new IntroductionConfiguration.OnSlideListener() {
					@Override
					protected void onSlideInit(final int position, final TextView title, final ImageView image, final TextView description) {
						Runtime.getRuntime().gc();

						Typeface thinFont;
						try {
							thinFont = Typeface.createFromAsset(Internal_Browser.this.getAssets(), "fonts/Segan-Light.ttf");
						} catch (RuntimeException e) {
							thinFont = Typeface.DEFAULT;
						}

						title.setTypeface(thinFont);
						title.setTextSize(25);
						description.setTypeface(thinFont);

						DisplayMetrics metrics = new DisplayMetrics();
						Internal_Browser.this.getWindowManager().getDefaultDisplay().getMetrics(metrics);

						double height = metrics.heightPixels / 2.1;
						double width = metrics.widthPixels / 2.1;
						int imageWidth = Double.valueOf(Math.ceil(width)).intValue();
						int imageHeight = Double.valueOf(Math.ceil(height)).intValue();
						LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(imageWidth, imageHeight);
						llp.gravity = Gravity.CENTER;
						image.setLayoutParams(llp);

						switch (position) {
							case 0:
								Picasso.with(image.getContext()).load(introImageUrl).error(R.drawable.splash_icon).into(image, new Callback() {
									@Override
									public void onSuccess() {
										YoYo.with(Techniques.Landing).duration(1000).playOn(image);
										new Handler().postDelayed(new Runnable() {
											@Override
											public void run() {
												if (checkPermissions()) {
												}
											}
										}, 1000);
									}

									@Override
									public void onError() {
										new Handler().postDelayed(new Runnable() {
											@Override
											public void run() {
												if (checkPermissions()) {
												}
											}
										}, 1000);
									}
								});
								break;
							default:
								break;
						}
					}
				}).a();
		overridePendingTransition(R.anim.hyn_anim, R.anim.fade_out);
	}

	/**
	 * Re-applies the overflow tint after search collapses, since expanding forced it black; it
	 * uses the same dark-color rule as onCreate.
	 */
	public void tintOverflowIcon() {
		Drawable overflowDrawable = toolbar.getOverflowIcon();
		if (isDarkColor(Color.parseColor(themeColorHex))) {

			if (overflowDrawable != null) {
				Drawable wrapDrawable = overflowDrawable.mutate();
				wrapDrawable.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);

				wrapDrawable.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
				toolbar.setOverflowIcon(wrapDrawable);
			}
		} else {
			if (overflowDrawable != null) {
				Drawable wrapDrawable = overflowDrawable.mutate();
				wrapDrawable.setColorFilter(Color.BLACK, PorterDuff.Mode.MULTIPLY);
				toolbar.setOverflowIcon(wrapDrawable);
			}
		}
	}

	/**
	 * Computes brightness as 0.299 R + 0.587 G + 0.114 B and scales it to 0..1. A color counts as
	 * dark when 1 minus that value is at least 0.4, which means brightness at most 153. For
	 * #2E4976: 13.754 + 42.851 + 13.452 = 70.06, /255 ≈ 0.275, 1 − 0.275 = 0.725, so it is dark
	 * and gets a white foreground. For #f1c40f: 72.06 + 115.05 + 1.71 = 188.82, ≈ 0.740, giving
	 * 0.260, so it is light and gets black.
	 */
	private boolean isDarkColor(int bg) {
		return !((1 - (0.299 * Color.red(bg) + 0.587 * Color.green(bg) + 0.114 * Color.blue(bg)) / 255) < 0.4);
	}

	/**
	 * 1 from onReceivedError until the next titled pass of onLoadResource. While it is 1, back
	 * closes the activity and a refresh reloads currentUrl.
	 */
	private int offlineFlag = 0;
	/**
	 * One-shot guard so onLoadResource hides the spinner only the first time 50 resources are
	 * reached.
	 */
	private int animationStarted = 0;
	/**
	 * 0 for urlString or no extra, 1 for pi_login or page_kontrolla, 2 for mesazhe_kit, 3 for
	 * servis_intent and 7 for video_player. Menus, titles, back navigation and the user agent all
	 * read it.
	 */
	private int pageMode = 0;

	private void showFileDownloadDialog(final String url) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.app_name))
				.setMessage(getString(R.string.download_request_file))
				.setCancelable(true)
				.setPositiveButton(getString(R.string.download_btn), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						mimeType = "*/*";
						downloadUrl = url;
						if (new File(getDownloadPath()).exists()) {
							Toast.makeText(Internal_Browser.this, getString(R.string.download_exist), Toast.LENGTH_SHORT).show();
							openDownloadedFile();
						} else {
							downloadMode = 0;
							downloadFile(url);
							Toast.makeText(Internal_Browser.this, getString(R.string.download_start), Toast.LENGTH_SHORT).show();
						}
					}

				})
				.setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {

					}
				});
		final AlertDialog alert = builder.create();
		alert.show();
		alert.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(themeColorValue);
		alert.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(themeColorValue);
	}

	private void showImageDownloadDialog(final String url) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.app_name))
				.setMessage(getString(R.string.dialog_download_actions))
				.setCancelable(true)
				.setPositiveButton(getString(R.string.download_btn), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						mimeType = "image/*";
						downloadUrl = url;
						if (new File(getDownloadPath()).exists()) {
							Toast.makeText(Internal_Browser.this, getString(R.string.download_exist), Toast.LENGTH_SHORT).show();
							openDownloadedFile();
						} else {
							downloadMode = 0;
							downloadFile(url);
							Toast.makeText(Internal_Browser.this, getString(R.string.download_start), Toast.LENGTH_SHORT).show();
						}
					}

				})
				.setNegativeButton(getString(R.string.fullscreen_btn), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						Bundle bundle = new Bundle();
						bundle.putString("urlString", url);
						Intent shfletuesi_intent = new Intent(Internal_Browser.this, Internal_Browser.class);
						shfletuesi_intent.putExtras(bundle);
						startActivity(shfletuesi_intent);
					}

				});
		final AlertDialog alert = builder.create();
		alert.show();
		alert.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(themeColorValue);
		alert.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(themeColorValue);
	}

	/**
	 * True only while a full-screen video view is attached: from the delayed run in
	 * onShowCustomView until onHideCustomView.
	 */
	public boolean hasCustomView() {
		return customView != null;
	}

	/**
	 * Goes through chromeClient so the exit button and back press run the same hide steps as the
	 * WebView does.
	 */
	public void hideCustomView() {
		chromeClient.onHideCustomView();
	}

	private void showVideoDialog(final String url) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.app_name))
				.setMessage(getString(R.string.dialog_download_actions))
				.setCancelable(true)
				.setPositiveButton(getString(R.string.download_btn), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						mimeType = "video/*";
						downloadUrl = url;
						if (new File(getDownloadPath()).exists()) {
							Toast.makeText(Internal_Browser.this, getString(R.string.download_exist), Toast.LENGTH_SHORT).show();
							openDownloadedFile();
						} else {
							downloadMode = 0;
							downloadFile(url);
							Toast.makeText(Internal_Browser.this, getString(R.string.download_start), Toast.LENGTH_SHORT).show();
						}
					}

				})
				.setNegativeButton(getString(R.string.watch_online), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						openVideoPlayer(url);
					}

				});
		final AlertDialog alert = builder.create();
		alert.show();
		alert.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(themeColorValue);
		alert.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(themeColorValue);
	}

	private void openVideoPlayer(String url) {
		try {
			Intent videoIntent = new Intent(android.content.Intent.ACTION_VIEW);
			videoIntent.setDataAndType(
					Uri.parse(url), "video/*"
			);
			startActivity(videoIntent);
		} catch (ActivityNotFoundException anfe2) {
			anfe2.printStackTrace();
			// No video player installed: offer MX Player
			final AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getString(R.string.app_name))
					.setMessage(getString(R.string.video_player_missing))
					.setCancelable(true)
					.setPositiveButton( android.R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							try {
								startActivity(new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=com.mxtech.videoplayer.ad")));
							}catch (ActivityNotFoundException excep){
								startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/details?id=com.mxtech.videoplayer.ad")));
							}
						}

					});
			final AlertDialog alert = builder.create();
			alert.show();
			alert.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(themeColorValue);
			alert.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(themeColorValue);
		}
	}

	/**
	 * Used by the pre-API-21 upload path when the camera returns no result intent.
	 */
	Uri cameraUri = null;   //URI of the image captured by the Camera

	/**
	 * Hands the result of a file chooser to the pending web upload callback.
	 * Below Android 5.0 a single file upload is handled.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// From API 21, request code 1 with a pending filePathCallback gets one Uri, or null when
		// cancelled. The Uri comes from cameraImagePath when there is no result intent, and from
		// the intent's data otherwise. The callback is cleared after one call, so a later result
		// cannot reach it. Older versions handle request code 2888 and uploadCallback the same
		// way.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			if (requestCode == 1 && filePathCallback != null) {
				Uri[] result = null;
				if (resultCode == RESULT_OK) {
					if (intent == null) {
						if (cameraImagePath != null) {
							result = new Uri[]{ Uri.parse(cameraImagePath) };
						}
					} else {
						String imageDataString = intent.getDataString();
						if (imageDataString != null) {
							result = new Uri[]{ Uri.parse(imageDataString) };
						}
					}
				}
				filePathCallback.onReceiveValue(result);
				filePathCallback = null;
			} else {
				super.onActivityResult(requestCode, resultCode, intent);
			}
		} else {
			if (requestCode != 2888)
				return;
			if (null == uploadCallback)
				return;
			Uri result = null;
			try {
				if (resultCode != RESULT_OK) {
					result = null;
				} else {
					// retrieve from the private variable if the intent is null
					result = intent == null ? cameraUri : intent.getData();
				}
			} catch (Exception e) {
				Toast.makeText(getApplicationContext(), getString(R.string.error_message), Toast.LENGTH_LONG).show();
			}
			uploadCallback.onReceiveValue(result);
			uploadCallback = null;
		}
	}
}
