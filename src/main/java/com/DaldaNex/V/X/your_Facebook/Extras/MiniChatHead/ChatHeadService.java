/*
 * A foreground service that creates a ChatHeadManager and turns each "BubbleNotification"
 * broadcast into a head that is added, put in the row and shown. onCreate goes foreground before
 * checking the overlay permission and stops itself when it is missing, leaving chatHeadManager
 * null. The public methods forward to the manager, so they need the permission granted and
 * onDestroy not yet run.
 */
package com.DaldaNex.V.X.your_Facebook.Extras.MiniChatHead;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;

import com.DaldaNex.V.X.your_Facebook.R;

/**
 * Chat heads over other apps. SimpleUiActivity starts this foreground service once it has the
 * overlay permission and then sends "BubbleNotification" with the head's type ("IDWrapper":
 * "MessageChatList" or "ChatBuddyList") and page ("MiniServiceUrl").
 */
public class ChatHeadService extends Service {

    private static final String CHANNEL_ID = "ChatHeadService";

    private static final int NOTIFICATION_ID = 4208;

    private ChatHeadManager chatHeadManager;

    private final BroadcastReceiver bubbleReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String type = intent.getStringExtra("IDWrapper");
            String url = intent.getStringExtra("MiniServiceUrl");
            // A broadcast lacking either extra is ignored.
            if (type == null || url == null)
                return;
            // Order matters: the head is registered, then its bubble is placed in the row, and
            // only then is the row made visible.
            addChatHead(type, url);
            updateChatHeads();
            setChatHeadsVisible(true);
        }
    };

    //*************************Override Method**************************//
    @Override
    public void onCreate() {
        super.onCreate();
        // Runs before any early return, so the service is in the foreground even in the path where
        // it stops itself right after.
        showForegroundNotice();
        // canDrawOverlays exists from API 23; before that the overlay permission is granted at
        // install, so the check is skipped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {
            stopSelf();
            return;
        }
        chatHeadManager = new ChatHeadManager(this);
        registerReceiver(bubbleReceiver, new IntentFilter("BubbleNotification"));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_NOT_STICKY: if the system kills the process the service is not restarted, and
        // heads return only when it is started again.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Null when onCreate stopped early; the receiver was then never registered and must not be
        // unregistered.
        if (chatHeadManager != null) {
            unregisterReceiver(bubbleReceiver);
            chatHeadManager.destroy();
            chatHeadManager = null;
        }
        stopForeground(true);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    //*************************Class Method**************************//
    public ChatHeadManager getChatHeadManager() {
        return chatHeadManager;
    }

    public boolean isChatHeadOpen() {
        return chatHeadManager.isOpen();
    }

    /** Closes the open head and hides the row of heads. */
    public void hideChatHeads() {
        chatHeadManager.minimize();
        chatHeadManager.setVisible(false);
    }

    public void setChatHeadsVisible(boolean visible) {
        chatHeadManager.setVisible(visible);
    }

    public void addChatHead(String type, String url) {
        chatHeadManager.addChatHead(type, url);
    }

    public void updateChatHeads() {
        chatHeadManager.updateChatHeads();
    }

    /** The type of the selected head: "MessageChatList" or "ChatBuddyList". */
    public String getChatHeadType() {
        return chatHeadManager.getSelectedType();
    }

    /** Closes the open head; the row of heads stays. */
    public void minimizeChatHeads() {
        chatHeadManager.minimize();
    }

    private void showForegroundNotice() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel is created on every onCreate; createNotificationChannel with an existing
            // id does not add a second channel.
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    getString(R.string.chat_head_channel), NotificationManager.IMPORTANCE_LOW);
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(channel);
        }
        // The fixed NOTIFICATION_ID means a later start replaces this notification rather than
        // stacking another.
        startForeground(NOTIFICATION_ID, new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.chat_head_notification_icon)
                .setContentTitle(getString(R.string.chat_head_notification))
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .build());
    }
}
