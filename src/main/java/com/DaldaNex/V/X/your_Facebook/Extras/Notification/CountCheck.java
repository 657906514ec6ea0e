package com.DaldaNex.V.X.your_Facebook.Extras.Notification;

import com.DaldaNex.V.X.your_Facebook.MainCore.MiniExternal.PopUpChatHeadHelperClass;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.DaldaNex.V.X.your_Facebook.R;
import com.DaldaNex.V.X.your_Facebook.Utility.Helpers.DebugLogger;
import com.DaldaNex.V.X.your_Facebook.Utility.Helpers.PreferenceStore;

import org.jsoup.Jsoup;

import java.io.IOException;
import java.util.Locale;

/**
 * What the message and the notification check share. start() fetches the account's page with the
 * session cookie on a thread of its own, reads one counter of the page's "#viewport" text (the
 * counters in the order of the older service: [1] first, [2] friends, [3] messages,
 * [4] notifications), and when it is above zero posts a notification that opens that section.
 * setRunning(false) pauses the check: a check that ends while paused posts nothing.
 */
public abstract class CountCheck {
    /** The setting that holds the page the checks read; unset, the page the code has always read. */
    public static final String PAGE_URL_KEY = "NotificationPageUrl";
    public static final String DEFAULT_PAGE_URL = "https://m.facebook.com/profile.php";

    private final Context context;
    private final PreferenceStore preferences;
    private final String settingsPrefix, sectionPath;
    private final int counterIndex, titleRes, textRes;
    private volatile boolean running = true;

    protected CountCheck(Context context, String settingsPrefix, int counterIndex, String sectionPath, int titleRes, int textRes) {
        this.context = context.getApplicationContext();
        this.preferences = new PreferenceStore(context);
        this.settingsPrefix = settingsPrefix;
        this.counterIndex = counterIndex;
        this.sectionPath = sectionPath;
        this.titleRes = titleRes;
        this.textRes = textRes;
    }

    protected abstract void setFinished(boolean finished);

    public void start() {
        setFinished(false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    check();
                } finally {
                    setFinished(true);
                }
            }
        }).start();
    }

    public void setRunning(boolean running) {
        this.running = running;
    }

    private void check() {
        String pageUrl = preferences.getString(PAGE_URL_KEY);
        if (pageUrl.equals("")) {
            pageUrl = DEFAULT_PAGE_URL;
        }
        int count;
        try {
            String text = Jsoup.connect(pageUrl).header("Cookie", preferences.getString("UserCookie")).get().select("#viewport").text();
            String[] counters = text.split("\\D+");
            count = counterIndex < counters.length ? Integer.parseInt(counters[counterIndex]) : 0;
        } catch (IOException | NumberFormatException exception) {
            new DebugLogger(settingsPrefix + " check: " + exception);
            return;
        }
        if (count > 0 && running) {
            Uri page = Uri.parse(pageUrl);
            notify(count, page.getScheme() + "://" + page.getAuthority() + sectionPath);
        }
    }

    private void notify(int count, String sectionUrl) {
        String title = context.getString(titleRes);
        String sound = preferences.getString(settingsPrefix + "SoundKey");
        Uri soundUri = sound.equals("") ? RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION) : Uri.parse(sound);
        boolean vibrate = preferences.getString(settingsPrefix + "VibrationKey").equals("true");
        String ledColor = preferences.getString(settingsPrefix + "ColorLed");
        boolean led = preferences.getString(settingsPrefix + "LedKey").equals("true") && !ledColor.equals("None");
        int ledArgb = ledColor.equals("") || ledColor.equals("Default") ? Color.WHITE : Color.parseColor(ledColor.toLowerCase(Locale.US));
        long[] vibration = {0, 300, 200, 300};

        String channelId = settingsPrefix + "Channel";
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId, title, NotificationManager.IMPORTANCE_DEFAULT);
            channel.setSound(soundUri, null);
            channel.enableVibration(vibrate);
            if (vibrate) {
                channel.setVibrationPattern(vibration);
            }
            channel.enableLights(led);
            channel.setLightColor(ledArgb);
            manager.createNotificationChannel(channel);
        }
        // The app's pop-up browser (PopUpChatHeadHelperClass) opens the URL its "UrlFacebookOpenView" extra holds.
        Intent open = new Intent(context, PopUpChatHeadHelperClass.class);
        open.putExtra("UrlFacebookOpenView", sectionUrl);
        open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(R.drawable.ic_notification_mini_icon_vector)
                .setContentTitle(title)
                .setContentText(context.getResources().getQuantityString(textRes, count, count))
                .setContentIntent(PendingIntent.getActivity(context, counterIndex, open, PendingIntent.FLAG_UPDATE_CURRENT))
                .setAutoCancel(true)
                .setOnlyAlertOnce(true)
                .setSound(soundUri);
        if (vibrate) {
            builder.setVibrate(vibration);
        }
        if (led) {
            builder.setLights(ledArgb, 1500, 1000);
        }
        manager.notify(counterIndex, builder.build());
    }
}
