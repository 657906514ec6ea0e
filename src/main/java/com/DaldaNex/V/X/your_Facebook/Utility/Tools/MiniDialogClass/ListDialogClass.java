/*
 * Shows a themed pop-up list activity in one of three modes chosen by an intent extra: a settings
 * picker, or an action menu for a video or photo address. onCreate has a fixed order: read the
 * extra, fill arrayStrings and the title, then size and colour the card from arrayStrings, then
 * animate it in. A settings tap stores the chosen text in PreferenceStore. A video or photo tap
 * runs the action after a delay. Every way out goes through closeDialog, which plays the exit
 * animation before finishing. openDialogClass, normalListItem and arrayStrings carry the state
 * shared by all these steps.
 */
package com.DaldaNex.V.X.your_Facebook.Utility.Tools.MiniDialogClass;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.DaldaNex.V.X.your_Facebook.Extras.MiniSwipeBack.SwipeBackLayout;
import com.DaldaNex.V.X.your_Facebook.Extras.MiniVideoPlayer.MiniPipView.MiniVideoPipView;
import com.DaldaNex.V.X.your_Facebook.Extras.MiniVideoPlayer.MiniVideoPlayer;
import com.DaldaNex.V.X.your_Facebook.R;
import com.DaldaNex.V.X.your_Facebook.Utility.Animation.AnimationHelper;
import com.DaldaNex.V.X.your_Facebook.Utility.Personalization.ImageHelper.MiniPhotoViewer;
import com.DaldaNex.V.X.your_Facebook.Utility.Tools.Download.FileDownloader;
import com.DaldaNex.V.X.your_Facebook.Utility.Tools.Permissions.PermissionController;
import com.DaldaNex.V.X.your_Facebook.Utility.Helpers.UiHelper;
import com.DaldaNex.V.X.your_Facebook.Utility.Helpers.ActivityLauncher;
import com.DaldaNex.V.X.your_Facebook.Utility.Helpers.PreferenceStore;
import com.appolica.flubber.Flubber;
import com.daimajia.androidanimations.library.Techniques;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

/**
 * Each instance serves one intent. The mode fields are set once in receiveIntentData and only read
 * afterwards.
 */
public class ListDialogClass extends AppCompatActivity {

    // =========================
    // ===== UI Components =====
    // =========================
    private CoordinatorLayout mainLayout;
    private LinearLayout contentLayout;
    private FrameLayout headView;
    private ListView listView;
    private ImageView iconView;
    private TextView titleView;

    // =========================
    // ===== Variables =========
    // =========================
    private String normalListItem = "";
    /**
     * The video address is passed unchanged to the player, the downloader or the
     * picture-in-picture service.
     */
    private String videoListItem = "";
    private String photoListItem = "";

    /**
     * Holds the rows on screen. A list position indexes straight into this array in the click
     * handlers, so the adapter and the handlers must see the same array.
     */
    private String[] arrayStrings;

    private PreferenceStore saveUserPref;
    private ActivityLauncher activityLauncher;
    private UiHelper MiniUiHelper;
    private AnimationHelper MiniAnimateHelper;

    /**
     * One of "NormalListItem", "VideoDialog" or "PhotoDialog", or empty when none of those extras
     * is present. The switches in setupListData and handleListItemClick branch on it.
     */
    private String openDialogClass = "";

    /**
     * Bound to the main looper so the delayed animation, action and close steps all run on the UI
     * thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * The chosen entry itself, such as "Red", is what gets stored, so renaming an entry changes
     * the saved value.
     */
    private final String[] led_Color_Strings = {
            "None",
            "Default",
            "Blue",
            "Green",
            "Red",
            "Yellow",
            "Cyan",
            "Purple",
            "Magenta",
            "White",
            "Black"};
    /**
     * The index order must match the position-to-minutes table in handleListItemClick (index 3 is
     * 15 minutes, index 5 is 60). Reorder both together.
     */
    private final String[] textNotification_time = {
            "1 Min (High Battery Drain)",
            "5 Min (High Battery Drain)",
            "10 Min",
            "15 Min (Recommended)",
            "30 Min",
            "1 Hour",
            "3 Hour",
            "6 Hour",
            "12 Hour",
            "24 Hour"
    };

    // ==============================================================
    // 📌 Activity Lifecycle
    // ==============================================================
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_dialog_class);

        // Views and helpers must exist before the later steps touch titleView, iconView or
        // saveUserPref.
        initializeComponents();
        receiveIntentData();
        // This must run before applyThemeAndStyle, because that method reads arrayStrings.length
        // to pick the card height.
        setupListData();
        applyThemeAndStyle();
        startEntranceAnimation();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        handleBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rebuilds the whole dialog so the card size, which comes from the screen size, is worked
        // out again for the new configuration.
        recreate();
    }

    // ==============================================================
    // 📌 Initialization
    // ==============================================================
    private void initializeComponents() {
        MiniUiHelper = new UiHelper(this);
        saveUserPref = new PreferenceStore(this);
        MiniAnimateHelper = new AnimationHelper(this);
        activityLauncher = new ActivityLauncher(this);

        SwipeBackLayout swipeBackLayout = findViewById(R.id.swipeBackLayout);
        // Lets the user close the dialog by swiping from the left edge.
        MiniUiHelper.setupSwipeBack(swipeBackLayout, SwipeBackLayout.EDGE_LEFT, false);

        mainLayout = findViewById(R.id.mMainLayoutDialog);
        contentLayout = findViewById(R.id.mContentLayout);
        headView = findViewById(R.id.DialogHeadView);
        listView = findViewById(R.id.mListView);
        titleView = findViewById(R.id.mTitleTextView);
        iconView = findViewById(R.id.mImageView);
    }

    // ==============================================================
    // 📌 Receive Intent Data
    // ==============================================================
    private void receiveIntentData() {
        Intent intent = getIntent();
        // Only the first extra found, in the order Normal, Video, Photo, decides the mode. Any
        // later ones are ignored.
        if (intent != null && intent.getExtras() != null) {
            if (intent.hasExtra("NormalListItem")) {
                openDialogClass = "NormalListItem";
                try {
                    this.normalListItem = intent.getExtras().getString("NormalListItem");
                } catch (NullPointerException e) {
                    //Ignore Error
                }
            } else if (intent.hasExtra("VideoDialog")) {
                openDialogClass = "VideoDialog";
                try {
                    this.videoListItem = intent.getExtras().getString("VideoDialog");
                } catch (NullPointerException e) {
                    //Ignore Error
                }
            } else if (intent.hasExtra("PhotoDialog")) {
                openDialogClass = "PhotoDialog";
                try {
                    this.photoListItem = intent.getExtras().getString("PhotoDialog");
                } catch (NullPointerException e) {
                    //Ignore Error
                }
            }
        }
    }

    // ==============================================================
    // 📌 Animation
    // ==============================================================
    private void startEntranceAnimation() {
        // The slide-up starts 100 ms after onCreate returns, through the main handler rather than
        // inline.
        mainHandler.postDelayed(this::animateContentSlideUp, 100);
    }

    private void animateContentSlideUp() {
        MiniAnimateHelper.playPreset(contentLayout, Flubber.AnimationPreset.SLIDE_UP, 500);
    }

    /**
     * The exit animation lasts 300 ms and onEnd is posted 310 ms later, so finishing happens only
     * after the animation has completed.
     */
    private void animateContentExit(Runnable onEnd) {
        MiniAnimateHelper.animate(contentLayout, Techniques.TakingOff, 300);
        mainHandler.postDelayed(onEnd, 310);
    }

    // ==============================================================
    // 📌 UI Setup
    // ==============================================================
    private void applyThemeAndStyle() {
        // Every colour comes from a stored string passed to Color.parseColor, which throws
        // IllegalArgumentException for text it cannot parse. The stored values must be valid
        // colour strings.
        MiniUiHelper.animateStatusBarColor(this, 0,
                Color.parseColor(saveUserPref.getString("SecondaryColorKey")), false, 0);

        CoordinatorLayout.LayoutParams layoutParams;
        // More than four rows gives the card a fixed height of half of getScreenSize(true), so the
        // list scrolls inside it. Four or fewer wraps the content. In both cases the width is
        // getScreenSize(false) divided by 1.3 and truncated; for example, 1080 gives 830.
        if (arrayStrings.length > 4) {
            layoutParams = new CoordinatorLayout.LayoutParams(
                    (int) (MiniUiHelper.getScreenSize(false) / 1.3),
                    (int) ((double) MiniUiHelper.getScreenSize(true) / 2));
        } else {
            layoutParams = new CoordinatorLayout.LayoutParams(
                    (int) (MiniUiHelper.getScreenSize(false) / 1.3),
                    CoordinatorLayout.LayoutParams.WRAP_CONTENT);
        }
        layoutParams.gravity = Gravity.CENTER;
        contentLayout.setLayoutParams(layoutParams);

        headView.setBackground(MiniUiHelper.getTintedDrawable(
                R.drawable.top_round_corner_background,
                Color.parseColor(saveUserPref.getString("ColorAccentColorKey"))));
        // Setting a listener, even null, makes the header clickable, so taps on it are consumed
        // and do not reach mainLayout's close handler.
        headView.setOnClickListener(null);

        titleView.setBackgroundColor(Color.parseColor(saveUserPref.getString("MainColorKey")));
        titleView.setTextColor(Color.parseColor(saveUserPref.getString("TextColorKey")));
        // The title is made clickable for the same reason as the header, so tapping it does not
        // close the dialog.
        titleView.setOnClickListener(null);

        // The icon tint follows the header's accent colour: white on a dark accent and black on a
        // light one, for contrast.
        if (MiniUiHelper.isDarkColor(Color.parseColor(saveUserPref.getString("ColorAccentColorKey")))) {
            iconView.setColorFilter(Color.WHITE);
        } else {
            iconView.setColorFilter(Color.BLACK);
        }

        contentLayout.setBackground(MiniUiHelper.getTintedDrawable(
                R.drawable.round_corner_background,
                Color.parseColor(saveUserPref.getString("MainColorKey"))));
    }

    // ==============================================================
    // 📌 Simple Dialog Setup
    // ==============================================================
    private void setupListData() {
        // The video and photo modes load their rows from resources here. The settings mode
        // branches further on normalListItem.
        switch (openDialogClass) {
            case "NormalListItem":
                loadNormalListItem();
                break;
            case "VideoDialog":
                titleView.setText(getString(R.string.ChooseAction));
                iconView.setImageResource(R.drawable.ic_video_library_vector);
                arrayStrings = getResources().getStringArray(R.array.VideoDialogString);
                break;
            case "PhotoDialog":
                titleView.setText(getString(R.string.ChooseAction));
                iconView.setImageResource(R.drawable.ic_photo_wallpaper_vector);
                arrayStrings = getResources().getStringArray(R.array.PhotoDialogString);
                break;
        }

        // The array is copied into an ArrayList before it is handed to the adapter.
        ArrayList<String> arrayList = new ArrayList<>(Arrays.asList(arrayStrings));
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_1, arrayList) {
            @NonNull
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Every bind, including a recycled convertView, gets the text colour again, so no
                // row keeps the default theme colour.
                View view = super.getView(position, convertView, parent);
                TextView text = view.findViewById(android.R.id.text1);
                text.setTextColor(Color.parseColor(saveUserPref.getString("TextColorKey")));
                return view;
            }
        };

        listView.setAdapter(arrayAdapter);
        // Removing the divider leaves rows separated only by their own padding.
        listView.setDivider(null);
        listView.setOnItemClickListener((parent, view, position, itemId)
                -> handleListItemClick(parent, view, position, itemId));

        // A tap on the background layout outside the card closes the dialog.
        mainLayout.setOnClickListener(this::handleMainLayoutClick);
    }

    private void loadNormalListItem() {
        // Both LED keys show the same colour list under the same title. Only the preference they
        // are saved to differs later.
        switch (normalListItem) {
            case "LookFeelPreference":
                titleView.setText(getString(R.string.LookFeelKey_Title));
                iconView.setImageResource(R.drawable.ic_palette_vector);
                arrayStrings = getResources().getStringArray(R.array.LookFeelPreferenceMenuArray);
                break;
            case "NotificationCheckKey":
                titleView.setText(getString(R.string.NotificationCheck_Title));
                iconView.setImageResource(R.drawable.ic_timer_vector);
                arrayStrings = textNotification_time;
                break;
            case "NotificationColorLed":
                titleView.setText(getString(R.string.Led_Color_Title));
                iconView.setImageResource(R.drawable.ic_palette_vector);
                arrayStrings = led_Color_Strings;
                break;
            case "MessagesColorLed":
                titleView.setText(getString(R.string.Led_Color_Title));
                iconView.setImageResource(R.drawable.ic_palette_vector);
                arrayStrings = led_Color_Strings;
                break;
            case "BrowserPreference":
                titleView.setText(getString(R.string.BrowserKey_Title));
                iconView.setImageResource(R.drawable.ic_browser_vector);
                arrayStrings = getResources().getStringArray(R.array.BrowserPreferenceMenuArray);
                break;
            case "MessageOpenPreference":
                titleView.setText(getString(R.string.MessageOpenKey_Title));
                iconView.setImageResource(R.drawable.ic_message_vector);
                arrayStrings = getResources().getStringArray(R.array.MessageOpenPreferenceMenuArray);
                break;
            case "TextSizeInsidePreference":
                titleView.setText(getString(R.string.TextSizeInsideKey_Title));
                iconView.setImageResource(R.drawable.ic_format_size_vector);
                arrayStrings = getResources().getStringArray(R.array.TextSizeInsidePreferenceMenuArray);
                break;
            case "DesignPreference":
                titleView.setText(getString(R.string.DesignKey_Title));
                iconView.setImageResource(R.drawable.ic_palette_vector);
                arrayStrings = getResources().getStringArray(R.array.DesignPreferenceMenuArray);
                break;
        }
    }

    // ==============================================================
    // 📌 Event Handlers
    // ==============================================================
    private void handleListItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // A video or photo action is posted 700 ms ahead. The close below is posted at 300 ms and
        // finishes about 310 ms after that, around 610 ms, so the action runs after the dialog has
        // gone.
        switch (openDialogClass) {
            case "VideoDialog":
                mainHandler.postDelayed(() -> handleVideoDialogItem(position), 700);
                break;
            case "PhotoDialog":
                mainHandler.postDelayed(() -> handlePhotoDialogItem(position), 700);
                break;
            case "NormalListItem":
                switch (normalListItem) {
                    case "LookFeelPreference":
                        // The stored value is the row text itself, not its index.
                        saveUserPref.putString("LookFeelPreference", arrayStrings[position]);
                        break;
                    case "DesignPreference":
                        saveUserPref.putString("DesignPreference", arrayStrings[position]);
                        break;
                    case "NotificationCheckKey":
                        saveUserPref.putString("NotificationCheckKey", arrayStrings[position]);
                        // Turns the position into minutes, following the order of
                        // textNotification_time. For example, position 6 ("3 Hour") stores 180 and
                        // position 9 stores 1440.
                        switch (position) {
                            case 0:
                                saveUserPref.putInt("NotificationInterval", 1);
                                break;
                            case 1:
                                saveUserPref.putInt("NotificationInterval", 5);
                                break;
                            case 2:
                                saveUserPref.putInt("NotificationInterval", 10);
                                break;
                            case 3:
                                saveUserPref.putInt("NotificationInterval", 15);
                                break;
                            case 4:
                                saveUserPref.putInt("NotificationInterval", 30);
                                break;
                            case 5:
                                saveUserPref.putInt("NotificationInterval", 60);
                                break;
                            case 6:
                                saveUserPref.putInt("NotificationInterval", 180);
                                break;
                            case 7:
                                saveUserPref.putInt("NotificationInterval", 360);
                                break;
                            case 8:
                                saveUserPref.putInt("NotificationInterval", 720);
                                break;
                            case 9:
                                saveUserPref.putInt("NotificationInterval", 1440);
                                break;
                        }
                        // The window is the stored interval to five minutes later; the backoff is
                        // 5 s. For a stored 15 the arguments are 900000, 1200000 and 5000.
                        MiniUiHelper.scheduleNotifications(TimeUnit.MINUTES.toMillis(saveUserPref.getInt("NotificationInterval")),
                                TimeUnit.MINUTES.toMillis(saveUserPref.getInt("NotificationInterval") + 5),
                                TimeUnit.SECONDS.toMillis(5));
                        break;
                    case "NotificationColorLed":
                        saveUserPref.putString("NotificationColorLed", arrayStrings[position]);
                        break;
                    case "MessagesColorLed":
                        saveUserPref.putString("MessagesColorLed", arrayStrings[position]);
                        break;
                    case "BrowserPreference":
                        // Three settings are saved under a key that differs from the mode name:
                        // BrowserKey, MessageOpenKey and TextSizeInsideKey.
                        saveUserPref.putString("BrowserKey", arrayStrings[position]);
                        break;
                    case "MessageOpenPreference":
                        saveUserPref.putString("MessageOpenKey", arrayStrings[position]);
                        break;
                    case "TextSizeInsidePreference":
                        saveUserPref.putString("TextSizeInsideKey", arrayStrings[position]);
                        break;
                }
                break;
        }
        // Every tap closes the dialog, including taps in the video and photo modes and on settings
        // not matched above.
        mainHandler.postDelayed(this::closeDialog, 300);
    }

    private void handleVideoDialogItem(int position) {
        switch (position) {
            case 0:
                // If the floating player service is already running, it is restarted with this
                // video rather than opening the full-screen player.
                if (MiniUiHelper.isServiceRunning(MiniVideoPipView.class)) {
                    startVideoPipNow();
                } else {
                    activityLauncher.launch(MiniVideoPlayer.class,
                            "VideoUrl", videoListItem, R.anim.push_in_right_animation, R.anim.stay);
                }
                break;
            case 1:
                // Positions 1 and 2 call the same download and differ only in the final boolean
                // flag.
                new FileDownloader(this).download(videoListItem, "video/*", false);
                break;
            case 2:
                new FileDownloader(this).download(videoListItem, "video/*", true);
                break;
            case 3:
                // On API 23 and later, picture-in-picture first needs overlay permission. Without
                // it, this opens PermissionController and does not start the player from here.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (!MiniUiHelper.canDrawOverlays(this)) {
                        activityLauncher.launch(PermissionController.class,
                                "DIALOG_OVERLAY_PERMISSION", "DIALOG_OVERLAY_PERMISSION",
                                R.anim.push_in_right_animation, R.anim.push_out_right_animation);
                    } else {
                        startVideoPipNow();
                    }
                } else {
                    startVideoPipNow();
                }
                break;
        }
    }

    private void handlePhotoDialogItem(int position) {
        switch (position) {
            case 0:
                activityLauncher.launch(MiniPhotoViewer.class,
                        "NormalPhoto", photoListItem, R.anim.push_in_right_animation, R.anim.push_out_right_animation);
                break;
            case 1:
                new FileDownloader(this).download(photoListItem, "image/*", false);
                break;
            case 2:
                new FileDownloader(this).download(photoListItem, "image/*", true);
                break;
        }
    }

    private void handleMainLayoutClick(View view) {
        // A background tap closes through closeDialog, so the exit animation still plays.
        closeDialog();
    }

    private void handleBackPressed() {
        // Back, and the toolbar home button, also close through closeDialog, so the exit animation
        // still plays.
        closeDialog();
    }

    private void startVideoPipNow() {
        Intent serviceIntent = new Intent(this, MiniVideoPipView.class);
        // The service is stopped before being started again, so a running instance is replaced and
        // receives the new address under "VideoIsStarted".
        stopService(serviceIntent);
        serviceIntent.putExtra("VideoIsStarted", videoListItem);
        startService(serviceIntent);
    }

    private void closeDialog() {
        // finish runs in the callback only after the exit animation. overridePendingTransition(0,
        // 0) stops the system adding a second transition, and a garbage collection is then
        // requested.
        animateContentExit(() -> {
            finish();
            overridePendingTransition(0, 0);
            Runtime.getRuntime().gc();
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home button closes the dialog just as back does and reports the event as
        // handled.
        if (item.getItemId() == android.R.id.home) {
            handleBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
