/*
 * Periodically fetches the signed-in user's mobile profile page with a stored session cookie,
 * reads the numeric counters from its viewport text and posts a system notification that opens the
 * matching section in Internal_Browser. onCreate starts the loop only when a cookie exists;
 * Lazi_loop reschedules itself on a main-looper handler and does each fetch on a new background
 * thread. Each cycle calls internetStatus, then the parsing code sets subject, body and
 * url_intent_servisi, which showNotification reads. onDestroy stops further cycles by clearing the
 * flag and the handler queue.
 */
package com.DaldaNex.V.X.your_Facebook;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;

import org.jsoup.Jsoup;

import java.io.IOException;

import org.jsoup.nodes.Document;

public class MiniService extends Service {
    /**
     * Raw Cookie header value read from the "CookieSave" preferences; sent unchanged with every
     * request.
     */
    String cookies;

    /**
     * Target page passed to Internal_Browser; set just before each showNotification call.
     */
    String url_intent_servisi;
    Document doc;
    Notification mNotification;
    CharSequence body;
    CharSequence subject;
    PendingIntent pIntent;
    /**
     * Set to 0 by onDestroy so a background thread already started skips its fetch.
     */
    int serviceKontrolla = 1;
    Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Written by internetStatus: 1 means Wi-Fi or mobile data is connected or connecting, 2 means
     * neither.
     */
    int kontrolla_Internet;
    Runnable runnable;

    /**
     * Poll interval in milliseconds; 300000 is five minutes.
     */
    int Sync_Time = 300000;

    /**
     * Returns null, so the service can only be started, not bound.
     */
    public IBinder onBind(Intent intent) {
        return null;
    }

    @SuppressWarnings("all")
    @Override
    public void onCreate() {
        try{

            SharedPreferences prefs = getSharedPreferences("CookieSave", MODE_PRIVATE);
            cookies = prefs.getString("cookie_key", null );//0 - for private mode
            // Without a saved cookie no loop is scheduled and the service stays idle.
            if (cookies != null){
                Lazi_loop();
            }
        }catch (IllegalArgumentException e){
            // Stops the service if reading the preferences throws IllegalArgumentException.
            stopSelf();
        }

    }

    @Override
    public void onDestroy(){

        serviceKontrolla = 0;
        // Passing null removes every pending callback, which ends the self-rescheduling loop.
        handler.removeCallbacksAndMessages(null);

    }

    @Override
    public void onStart(Intent intent, int startId) {

    }

    public void Lazi_loop(){
        SharedPreferences prefs = getSharedPreferences("PinKontrolla", MODE_PRIVATE);
        // A stored value of 0, or no stored value, falls back to the five-minute default.
        Sync_Time = prefs.getInt("sync_time", 0 );
        if (Sync_Time == 0) {
            Sync_Time = 300000;
        }
        // The first check runs only after one full interval, not at once.
        handler.postDelayed( new Runnable() {
            public void run() {

                // The network request runs off the main thread because the handler posts to the
                // main looper.
                new Thread() {

                    public void run() {
                        try {
                            if (serviceKontrolla == 1) {

                                internetStatus();
                                if (kontrolla_Internet == 1) {

                                    // The profile URL comes from preferences, falling back to the
                                    // default mobile profile page.
                                    doc =
                                            Jsoup.connect(getSharedPreferences("PinKontrolla", MODE_PRIVATE).getString("profile_url", "https://m.facebook.com/profile.php"))
                                                    .header("Cookie", cookies)

                                                    .referrer("http://www.google.com")
                                                    .userAgent("Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/535.2 (KHTML, like Gecko) Chrome/15.0.874.120 Safari/535.2")
                                                    .get();
                                    String jsoup_Elementos = doc.select( "#viewport").text();
                                    try {
                                        // the page text is split into its numeric counters
                                        String[] SplitString = jsoup_Elementos.split("\\D+");
                                        String firstCount = SplitString[1];

                                        // In the example above element 1 is "0", so nothing is
                                        // posted here.
                                        if (!firstCount.equals("0")){
                                            subject = getString(R.string.notify_text);
                                            body = getString(R.string.notify_text_message);
                                            url_intent_servisi = "https://m.facebook.com/notifications";
                                            showNotification();
                                        }

                                        String friendCount = SplitString[2];

                                        // Friends take priority over messages, and messages over
                                        // the index-4 count; in the example element 2 is "1", so
                                        // the friends notification is posted.
                                        if (friendCount.equals("0")){
                                            String messageCount = SplitString[3];
                                            if (messageCount.equals("0")){
                                                String notificationCount = SplitString[4];
                                                if (!notificationCount.equals("0")){
                                                    subject = getString(R.string.notify_text);
                                                    body = getString(R.string.notify_text_message);
                                                    url_intent_servisi = "https://m.facebook.com/notifications";
                                                    showNotification();
                                                }

                                            }else {
                                                subject = getString(R.string.message_text);
                                                body = getString(R.string.message_text_body);
                                                url_intent_servisi = "https://m.facebook.com/messages";
                                                showNotification();

                                            }

                                        }else {
                                            subject = getString(R.string.friend_text);
                                            body = getString(R.string.friend_text_body);
                                            url_intent_servisi = "https://m.facebook.com/friends";
                                            showNotification();
                                        }

                                    } catch (ArrayIndexOutOfBoundsException e2) { }
                                }
                            }
                        } catch (IOException e) {
                        }catch (NullPointerException e){ }
                    }
                }.start();
                // Keeps a reference to this runnable and reposts it, so each run schedules the
                // next one Sync_Time later.
                runnable = this;
                handler.postDelayed(runnable, Sync_Time);
            }
        }, Sync_Time);
    }

    public void internetStatus() {
        // Both managers come from the same system service; only the queried network type differs.
        ConnectivityManager connManager1 = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);                   // Here We Check if Wi-Fi is Connected
        NetworkInfo mWifi = connManager1.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        ConnectivityManager connManager2 = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);                   // Here We Check if Mobile Data is Connected
        NetworkInfo mMobile = connManager2.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        // Wi-Fi is checked first, so mobile data is consulted only when Wi-Fi is absent or down.
        if (mWifi != null && mWifi.isConnectedOrConnecting()) {
            kontrolla_Internet = 1;
        } else if (mMobile != null && mMobile.isConnectedOrConnecting()) {
            kontrolla_Internet = 1;
        } else {
            kontrolla_Internet = 2;
        }
    }

    public void showNotification() {
        Uri alarmSound = RingtoneManager. getDefaultUri(RingtoneManager.TYPE_NOTIFICATION) ;
        Bundle bundle = new Bundle();
        // Internal_Browser reads the target URL from the "servis_intent" extra.
        bundle.putString("servis_intent", url_intent_servisi);

        Intent intent = new Intent(getApplicationContext(), Internal_Browser.class);
        intent.putExtras(bundle);

        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) ;

        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its
        // extras, so tapping opens the most recently set URL.
        pIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent,PendingIntent.FLAG_UPDATE_CURRENT);

        // The accent colour is set only on Lollipop and later; otherwise the two branches build
        // the same notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mNotification = new NotificationCompat.Builder(this)
                    .setContentTitle( subject)

                    .setContentText( body)
                    .setSmallIcon(R.drawable.ic_notifications_active)
                    .setColor(Color.parseColor("#FF2E4976"))
                    .setContentIntent(pIntent)
                    .setSound(alarmSound)
                    .setLights( Color.CYAN, 1500, 1000)
                    .setAutoCancel(true)
                    .build();
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            // Only alert once means that replacing an already shown notification does not play the
            // sound or flash the lights again.
            mNotification.flags |= Notification.FLAG_ONLY_ALERT_ONCE;

            // The fixed ID 122 makes each new notification replace the previous one rather than
            // add another.
            notificationManager.notify( 122, mNotification);

        } else {

            mNotification = new NotificationCompat.Builder(this)
                    .setContentTitle( subject)

                    .setContentText( body)
                    .setSmallIcon(R.drawable.ic_notifications_active)

                    .setContentIntent(pIntent)
                    .setSound(alarmSound)
                    .setLights( Color.CYAN, 1500, 1000)
                    .setAutoCancel(true)
                    .build();
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            mNotification.flags |= Notification.FLAG_ONLY_ALERT_ONCE;

            notificationManager.notify( 122, mNotification);

        }
    }
}
