/*
 * Shared screen helpers built on one context and a PreferenceStore over the app's own settings
 * file: colour math and tinted or ripple drawables, status bar and background colour animation,
 * sizes, messages, link intents, running-state checks, the notification job, and session and
 * prompt actions. Messages go to a snackbar on the view given to setRootLayout, or to a toast
 * while none is set. Intents started through start get FLAG_ACTIVITY_NEW_TASK when the context is
 * not an Activity. logout and restoreApp clear stored state first and then restart the app at
 * ActivityHandler in a fresh task. The prompt and promo runnables are exposed with main-thread
 * handlers so callers can post them with a delay and cancel them.
 */
package com.DaldaNex.V.X.your_Facebook.Utility.Helpers;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.CookieManager;
import android.widget.TextView;
import android.widget.Toast;

import com.DaldaNex.V.X.your_Facebook.Extras.MiniSwipeBack.SwipeBackLayout;
import com.DaldaNex.V.X.your_Facebook.MainCore.MainPackage.Activities.ActivityHandler;
import com.DaldaNex.V.X.your_Facebook.Productivity.HomePromote.PromoteOtherApps;
import com.DaldaNex.V.X.your_Facebook.R;
import com.DaldaNex.V.X.your_Facebook.Utility.Tools.MiniDialogClass.MiniDialog;
import com.evernote.android.job.JobRequest;
import com.google.android.gms.appinvite.AppInviteInvitation;

import java.util.List;

/** Colours, bars, sizes, messages, links and app-wide actions the screens share. */
public class UiHelper {

    /** Tag of the periodic notification check (android-job). */
    public static final String NOTIFICATION_JOB_TAG = "NotificationSyncJob";

    /**
     * Used for resources, system services and starting screens; whether it is an Activity decides
     * if start adds FLAG_ACTIVITY_NEW_TASK.
     */
    private final Context context;
    /**
     * The app's own file: getRippleBackground reads the accent colour, showPrompt reads
     * AllowCollecting, logout removes the stored user and restoreApp reseeds it.
     */
    private final PreferenceStore preferences;
    /**
     * Both handlers use the main looper, so the prompt and promo runnables, which start screens,
     * run on the UI thread whichever thread posts them.
     */
    private final Handler promptHandler = new Handler(Looper.getMainLooper());
    private final Handler promoHandler = new Handler(Looper.getMainLooper());
    /**
     * Built once and kept, so every getter call returns the same object; Handler.removeCallbacks
     * matches by identity and can then cancel a pending post.
     */
    private final Runnable promptRunnable = this::showPrompt;
    private final Runnable promoRunnable = this::showPromo;
    /**
     * Null until setRootLayout is called, and showMessage falls back to a toast while it is null.
     */
    private View rootLayout;

    public UiHelper(Context context) {
        this.context = context;
        this.preferences = new PreferenceStore(context);
    }

    // ----- colours -----

    public boolean isDarkColor(int color) {
        // Weighted brightness of the channels with green counting most, alpha ignored; pure red
        // gives 1 - 0.299 = 0.701, so dark, while mid grey 128 gives about 0.498, so light.
        double darkness = 1 - (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;
        // The threshold is inclusive: a darkness of exactly 0.5 counts as dark.
        return darkness >= 0.5;
    }

    public boolean isLight(int color) {
        return !isDarkColor(color);
    }

    /** Darkens (factor below 0) or lightens (above 0) each channel by the factor. */
    public int adjustBrightness(int color, double factor) {
        // Alpha passes through unchanged; only the three colour channels are moved.
        return Color.argb(Color.alpha(color), channel(Color.red(color), factor),
                channel(Color.green(color), factor), channel(Color.blue(color), factor));
    }

    private int channel(int value, double factor) {
        // A negative factor scales the value toward 0 and a positive one moves it that fraction of
        // the way to 255; with 100, factor 0.2 gives 100 + 155 * 0.2 = 131 and factor -0.2 gives
        // 80.
        double result = factor < 0 ? value * (1 + factor) : value + (255 - value) * factor;
        // Clamping keeps factors beyond plus or minus 1 inside 0..255; Math.round on a double
        // gives a long, hence the cast after the clamp.
        return (int) Math.max(0, Math.min(255, Math.round(result)));
    }

    public int lighten(int color) {
        // Moves each channel 20% of the way toward white.
        return adjustBrightness(color, 0.2);
    }

    public int colorFromString(String color) {
        // Color.parseColor throws IllegalArgumentException for text it cannot read, such as an
        // empty string.
        return Color.parseColor(color);
    }

    public Drawable getTintedDrawable(int drawableRes, int color) {
        // mutate gives this drawable its own state, so the tint does not spread to other uses of
        // the same resource; wrap lets DrawableCompat tint it on older platforms too.
        Drawable drawable = DrawableCompat.wrap(ContextCompat.getDrawable(context, drawableRes).mutate());
        DrawableCompat.setTint(drawable, color);
        return drawable;
    }

    /** The toolbar's back arrow in the given colour. */
    public Drawable getUpIndicator(String color) {
        return getTintedDrawable(R.drawable.abc_ic_ab_back_material, Color.parseColor(color));
    }

    /** A rounded button background in the accent colour, with a ripple from Lollipop on. */
    public Drawable getRippleBackground() {
        // Throws from parseColor if the accent key holds an empty value, so the store must be
        // initialized first.
        return createBackground(preferences.getString("ColorAccentColorKey"));
    }

    public Drawable createBackground(String color) {
        GradientDrawable shape = new GradientDrawable();
        // An 8dp radius converted to pixels; at density 2.0 that is 16 px.
        shape.setCornerRadius(8 * context.getResources().getDisplayMetrics().density);
        shape.setColor(Color.parseColor(color));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // With a null mask the ripple is clipped to the content layer, so it stays inside the
            // rounded shape.
            return new RippleDrawable(ColorStateList.valueOf(Color.parseColor("#33000000")), shape, null);
        }
        // Before Lollipop the shape is returned without touch feedback.
        return shape;
    }

    // ----- bars and windows -----

    /** Colours the status bar (and the navigation bar when asked) from one colour to another over ms, at once when ms is 0. */
    public void animateStatusBarColor(final Activity activity, int from, int to, final boolean navigationBar, int ms) {
        // Window bar colours exist only from Lollipop on, so older versions keep their bars
        // unchanged.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        final Window window = activity.getWindow();
        // A duration of zero or less skips the animator and sets the final colour directly.
        if (ms <= 0) {
            window.setStatusBarColor(to);
            if (navigationBar) window.setNavigationBarColor(to);
            return;
        }
        // ArgbEvaluator blends each channel separately, so the colours pass through true
        // in-between shades rather than through raw integer steps.
        ValueAnimator animator = ValueAnimator.ofObject(new ArgbEvaluator(), from, to);
        animator.setDuration(ms);
        animator.addUpdateListener(animation -> {
            int color = (Integer) animation.getAnimatedValue();
            window.setStatusBarColor(color);
            if (navigationBar) window.setNavigationBarColor(color);
        });
        animator.start();
    }

    /**
     * Runs on every platform version, since it only sets the view's background; the view is
     * captured and updated on each frame.
     */
    public void animateBackgroundColor(final View view, int from, int to, int ms) {
        ValueAnimator animator = ValueAnimator.ofObject(new ArgbEvaluator(), from, to);
        animator.setDuration(ms);
        animator.addUpdateListener(animation -> view.setBackgroundColor((Integer) animation.getAnimatedValue()));
        animator.start();
    }

    /** The view showMessage puts its snackbar on. */
    public void setRootLayout(Activity activity, View root) {
        // Kept for the helper's lifetime; from here on showMessage uses a long snackbar on this
        // view.
        rootLayout = root;
    }

    /**
     * Looks for the child TextView whose text equals the toolbar title, so callers can animate or
     * style the title itself.
     */
    public View toolbarTitleView(Toolbar toolbar) {
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View child = toolbar.getChildAt(i);
            if (child instanceof TextView && ((TextView) child).getText().equals(toolbar.getTitle())) {
                return child;
            }
        }
        // When no child matches, for example with no title set, the toolbar itself is returned so
        // callers still get a view.
        return toolbar;
    }

    // ----- sizes -----

    /** The screen's height when asked, else its width, in pixels. */
    public int getScreenSize(boolean height) {
        return height ? context.getResources().getDisplayMetrics().heightPixels
                : context.getResources().getDisplayMetrics().widthPixels;
    }

    public int statusBarHeight() {
        // getIdentifier returns 0 when the platform has no such dimension, and the height is then
        // reported as 0.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /** Height of the action bar in pixels. */
    public int getBarHeight() {
        TypedValue value = new TypedValue();
        // Resolves the theme's action bar size; 56dp at density 3 becomes 168 px, and a theme
        // without the attribute yields 0.
        if (context.getTheme().resolveAttribute(R.attr.actionBarSize, value, true)) {
            return TypedValue.complexToDimensionPixelSize(value.data, context.getResources().getDisplayMetrics());
        }
        return 0;
    }

    /** Lets the user close the screen by dragging it off the edge (SwipeBackLayout.EDGE_*), with fling back when asked. */
    public void setupSwipeBack(SwipeBackLayout layout, int edge, boolean flingBack) {
        layout.setDragEdge(edge);
        layout.setEnableFlingBack(flingBack);
    }

    public void setMargins(View view, int left, int top, int right, int bottom) {
        // Views whose layout params carry no margins are left untouched without error.
        if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) view.getLayoutParams()).setMargins(left, top, right, bottom);
            // Changing the params in place does not relayout by itself, so requestLayout is needed
            // for the new margins to show.
            view.requestLayout();
        }
    }

    public void setElevation(View view, double elevation) {
        // ViewCompat does nothing on versions before Lollipop, where elevation does not exist.
        ViewCompat.setElevation(view, (float) elevation);
    }

    // ----- messages and text -----

    public void showMessage(String message) {
        // The snackbar stays long on the root view; without one a short toast shows instead.
        if (rootLayout != null) {
            Snackbar.make(rootLayout, message, Snackbar.LENGTH_LONG).show();
        } else {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
    }

    public void copyToClipboard(String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied text serves as the clip's label as well, and the message then repeats it to
        // the user.
        clipboard.setPrimaryClip(ClipData.newPlainText(text, text));
        showMessage(text);
    }

    /** The text between the first open mark and the next close mark, or "" when either is missing. */
    public String substringBetween(String text, String open, String close) {
        // Example: text "a[b]c", open "[" and close "]" give start 2 and end 3, so the result is
        // "b".
        int start = text.indexOf(open);
        if (start < 0) return "";
        start += open.length();
        // The close mark is searched only after the open mark, so one that also occurs earlier is
        // skipped.
        int end = text.indexOf(close, start);
        return end < 0 ? "" : text.substring(start, end);
    }

    /** The profile id ("profile.php?id=N") or user name (first path part) of a profile URL. */
    public String extractProfileId(String url) {
        Uri uri = Uri.parse(url);
        String id = uri.getQueryParameter("id");
        if (id != null) return id;
        List<String> segments = uri.getPathSegments();
        return segments.isEmpty() ? "" : segments.get(0);
    }

    // ----- links -----

    public void openLink(String url, String title) {
        // Opens the address in whichever app handles it; if none does, ActivityNotFoundException
        // reaches the caller.
        startView(Uri.parse(url));
    }

    public void openStorePage(String packageName) {
        try {
            // The market scheme opens the store app when one is installed.
            startView(Uri.parse("market://details?id=" + packageName));
        } catch (android.content.ActivityNotFoundException e) {
            // With no app for the market scheme, the same page opens as a web address instead.
            startView(Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
        }
    }

    public void openInstagram(String user) {
        startView(Uri.parse("https://instagram.com/_u/" + user));
    }

    public void openTwitter(String user) {
        startView(Uri.parse("https://twitter.com/" + user));
    }

    public void openSnapchat(String user) {
        startView(Uri.parse("https://snapchat.com/add/" + user));
    }

    public void openLinkedIn(String profile) {
        startView(Uri.parse("https://www.linkedin.com/in/" + profile));
    }

    public void openYouTube(String id, boolean user) {
        // The flag picks the path: "user/" for a user name, else "channel/" for a channel id.
        startView(Uri.parse("https://www.youtube.com/" + (user ? "user/" : "channel/") + id));
    }

    public void openGooglePlus(String id) {
        startView(Uri.parse("https://plus.google.com/" + id));
    }

    public void openTelegram(String name) {
        startView(Uri.parse("https://t.me/" + name));
    }

    public void sendEmail(String address, String subject) {
        // ACTION_SENDTO with a mailto address limits the choice to mail apps; the chooser is
        // titled with the subject.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + address));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        start(Intent.createChooser(intent, subject));
    }

    private void startView(Uri uri) {
        start(new Intent(Intent.ACTION_VIEW, uri));
    }

    private void start(Intent intent) {
        // Starting a screen from a context that is not an Activity without FLAG_ACTIVITY_NEW_TASK
        // throws, so the flag is added there.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    // ----- app info -----

    public void showVersionInfo() {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // Shows the version name followed by the version code in parentheses.
            showMessage(info.versionName + " (" + info.versionCode + ")");
        } catch (PackageManager.NameNotFoundException e) {
            // If the package info cannot be read, only the package name is shown.
            showMessage(context.getPackageName());
        }
    }

    public void showDeveloperInfo() {
        // Shows the app's label and package name, joined by " - ".
        showMessage(context.getApplicationInfo().loadLabel(context.getPackageManager()) + " - " + context.getPackageName());
    }

    // ----- running state and permissions -----

    @SuppressWarnings("deprecation")
    public boolean isServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Matches by fully qualified class name; on newer platforms this list holds only the app's
        // own services.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /** Whether an activity of the class is in one of the app's tasks. */
    @SuppressWarnings("deprecation")
    public boolean isRunning(Class<?> activityClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningTaskInfo task : manager.getRunningTasks(Integer.MAX_VALUE)) {
            // Only the top and base activity of each task are compared, so an activity further
            // down a task's stack is not found.
            if ((task.topActivity != null && activityClass.getName().equals(task.topActivity.getClassName()))
                    || (task.baseActivity != null && activityClass.getName().equals(task.baseActivity.getClassName()))) {
                return true;
            }
        }
        return false;
    }

    public boolean canDrawOverlays(Context context) {
        // Before Marshmallow the overlay permission is granted at install, so the check always
        // passes there; this uses the context passed in, not the field.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }

    /** The background check runs only with a network connection. */
    @SuppressWarnings("deprecation")
    public boolean canRunService() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // No active network gives null and so false; a network that is still connecting also gives
        // false.
        return info != null && info.isConnected();
    }

    /** Opens the location settings when no location provider is on. */
    public void enableLocation() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Either provider being on is enough; settings open only when GPS and network location are
        // both off.
        if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER) && !manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            start(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
        }
    }

    /** The settings hub's invite (request 99): tells how many invitations went out, or that none did. */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // 99 must match the request code the invite was started with; any other result is ignored.
        if (requestCode != 99) return;
        String[] ids = AppInviteInvitation.getInvitationIds(resultCode, data);
        // The count serves both to pick the plural form and as its format argument; 3 invitations
        // choose the plural text showing 3.
        showMessage(ids == null || ids.length == 0 ? context.getString(R.string.NoInvitationSent)
                : context.getResources().getQuantityString(R.plurals.InvitationsSent, ids.length, ids.length));
    }

    // ----- notifications -----

    /** Schedules the notification check (android-job) to run between start and end ms, retrying after backoff ms. */
    public void scheduleNotifications(long startMs, long endMs, long backoffMs) {
        // setUpdateCurrent replaces a pending job with the same tag, so repeated calls keep one
        // schedule; retries back off exponentially, and the job runs only while connected.
        new JobRequest.Builder(NOTIFICATION_JOB_TAG)
                .setExecutionWindow(startMs, endMs)
                .setBackoffCriteria(backoffMs, JobRequest.BackoffPolicy.EXPONENTIAL)
                .setRequiredNetworkType(JobRequest.NetworkType.CONNECTED)
                .setUpdateCurrent(true)
                .build()
                .schedule();
    }

    // ----- session -----

    /** Logs the current user out: the web session's cookies and the stored user go. */
    public void logout() {
        // Removes every cookie of the web views without waiting for a callback; flush then writes
        // the cookie store to disk.
        CookieManager.getInstance().removeAllCookies(null);
        CookieManager.getInstance().flush();
        // Removes the stored user's cookie, id, name and picture addresses, so the restart opens
        // signed out.
        preferences.remove("UserCookie");
        preferences.remove("C_User");
        preferences.remove("ClientName");
        preferences.remove("ClientImgSrc");
        preferences.remove("ClientCoverSrc");
        restart();
    }

    public void logOutAllUsers() {
        // Removes the stored accounts' database before the current session is logged out.
        context.deleteDatabase("MiniDB.sqlite");
        logout();
    }

    /** Puts every setting back to its first-start value and restarts. */
    public void restoreApp() {
        // commit writes the emptied file at once, before the reseed and restart.
        context.getSharedPreferences(PreferenceStore.FILE_NAME, Context.MODE_PRIVATE).edit().clear().commit();
        // Key by key: a clear() is reported to the open settings screen's listener with a null key.
        SharedPreferences defaults = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = defaults.edit();
        for (String key : defaults.getAll().keySet()) editor.remove(key);
        // Written synchronously, so the settings screens read their defaults when the restart
        // opens them.
        editor.commit();
        // The file is now empty, so every seed value is written afresh.
        preferences.initialize();
        restart();
    }

    private void restart() {
        Intent intent = new Intent(context, ActivityHandler.class);
        // FLAG_ACTIVITY_CLEAR_TASK takes effect only together with FLAG_ACTIVITY_NEW_TASK; it
        // empties the existing task so the app starts over at ActivityHandler.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    // ----- prompts -----

    public void showRatePrompt() {
        Intent intent = new Intent(context, MiniDialog.class);
        // The extra carries the rate message's text to the dialog screen.
        intent.putExtra("RateView", context.getString(R.string.rta_dialog_message));
        start(intent);
    }

    /** Asks once whether data may be collected, until AllowCollecting holds an answer. */
    public void showPrompt() {
        // PreferenceStore reads a missing key as "", so the dialog opens until some answer is
        // stored.
        if (preferences.getString("AllowCollecting").isEmpty()) {
            Intent intent = new Intent(context, MiniDialog.class);
            intent.putExtra("mCollectInfo", "mCollectInfo");
            start(intent);
        }
    }

    public void showPromo() {
        // Opens the screen that promotes other apps.
        start(new Intent(context, PromoteOtherApps.class));
    }

    public Runnable getPromptRunnable() {
        // Always the same runnable, so a caller can cancel its pending post on the prompt handler.
        return promptRunnable;
    }

    public Handler getPromptHandler() {
        return promptHandler;
    }

    public Runnable getPromoRunnable() {
        // Always the same runnable, so a caller can cancel its pending post on the promo handler.
        return promoRunnable;
    }

    public Handler getPromoHandler() {
        return promoHandler;
    }
}
