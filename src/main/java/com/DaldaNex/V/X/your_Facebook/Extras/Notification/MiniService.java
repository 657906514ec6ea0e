/*
 * Runs the message and notification checks in a short-lived service. onCreate registers a
 * broadcast receiver and builds the helpers. On Android O and later it shows a brief foreground
 * notice. After one second it starts a loop on the main thread that repeats every 10 seconds. The
 * "CheckIfIsActiveService" preference works as a gate: the loop starts the enabled helpers only
 * while it reads "true", stopAndCollectGarbage sets it back to "true", and the receiver turns it
 * off or on for "Stop" and "Resume". onDestroy unregisters the receiver and cancels all pending
 * posts.
 */
package com.DaldaNex.V.X.your_Facebook.Extras.Notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.util.AndroidRuntimeException;

import com.DaldaNex.V.X.your_Facebook.Extras.Notification.MessagesUtility.MessageNotifier;
import com.DaldaNex.V.X.your_Facebook.Extras.Notification.MessagesUtility.MessageFlags;
import com.DaldaNex.V.X.your_Facebook.Extras.Notification.NotificationUtility.NotificationHelper;
import com.DaldaNex.V.X.your_Facebook.R;
import com.DaldaNex.V.X.your_Facebook.Utility.Helpers.DebugLogger;
import com.DaldaNex.V.X.your_Facebook.Utility.Helpers.UiHelper;
import com.DaldaNex.V.X.your_Facebook.Utility.Helpers.PreferenceStore;
import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.Trace;

public class MiniService extends Service {
    private com.DaldaNex.V.X.your_Facebook.Extras.Notification.MessagesUtility.MessageNotifier messageNotifier;
    private com.DaldaNex.V.X.your_Facebook.Extras.Notification.NotificationUtility.NotificationHelper notificationHelper;
    private PreferenceStore preferences;
    private UiHelper sessionManager;
    private MainActivityReciver receiver;
    /**
     * notificationSection keeps the last "NotificationSection" extra that the receiver read.
     */
    private String notificationSection = "", lastAction = "";
    /**
     * Stays true until a pass finds the gate open and starts the helpers; after that, each pass
     * only checks the finished flags.
     */
    private boolean isActive = true;
    /**
     * Bound to the main looper, so the loop and its checks run on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Kept in a field so the task can repost itself and onDestroy can remove it.
     */
    private Runnable periodicTask;

    @Override
    public void onCreate() {
        // The trace covers the setup work in onCreate and is stopped at its end.
        Trace mTrace = FirebasePerformance.startTrace("MiniService_onCreateTrace");
        receiver = new MainActivityReciver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("CommunicationAction");
        // Unregistered in onDestroy; onReceive uses both helpers, which are created just below on
        // the same main thread.
        registerReceiver(receiver, filter);
        preferences = new PreferenceStore(this);
        messageNotifier = new MessageNotifier(this);
        notificationHelper = new NotificationHelper(this);
        sessionManager = new UiHelper(this);
        // NotificationChannel exists only from API 26, so the notice is limited to O and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            showForegroundNotice();
        }
        // stopService only requests the stop, so the rest of onCreate still runs; the posts it
        // queues are cleared in onDestroy.
        if (!sessionManager.canRunService()) {
            stopService(new Intent(getBaseContext(), MiniService.class));
        }
        try {
            // The first pass waits 1000 ms; later passes wait 10000 ms.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Starts the enabled checks once, then stops the service as soon as they have finished
                    periodicTask = new Runnable() {
                        @Override
                        public void run() {
                            if (isActive) {
                                if (preferences.getString("SimpleUi").equals("true")) {
                                    // Starts each helper whose key is "true", then writes "false"
                                    // and clears isActive, so the helpers start at most once in
                                    // this service instance.
                                    if (preferences.getString("CheckIfIsActiveService").equals("true")) {
                                        if (preferences.getString("MessagesKey").equals("true")) {
                                            messageNotifier.start();
                                        }
                                        if (preferences.getString("NotificationKey").equals("true")) {
                                            notificationHelper.start();
                                        }
                                        preferences.putString("CheckIfIsActiveService", "false");
                                        isActive = false;
                                    }
                                } else {
                                    if (preferences.getString("CheckIfIsActiveService").equals("true")) {
                                        if (preferences.getString("MessagesKey").equals("true")) {
                                            messageNotifier.start();
                                        }
                                        if (preferences.getString("NotificationKey").equals("true")) {
                                            notificationHelper.start();
                                        }
                                        preferences.putString("CheckIfIsActiveService", "false");
                                        isActive = false;
                                    }
                                }
                            }
                            // Picks the finished flags to wait for. With MessagesKey "true" and
                            // NotificationKey "false", only the third branch applies, so the stop
                            // waits for MessageFlags.isFinished alone. With both keys off, the
                            // service stops on the first pass.
                            if (preferences.getString("MessagesKey").equals("true") && preferences.getString("NotificationKey").equals("true")) {
                                if (com.DaldaNex.V.X.your_Facebook.Extras.Notification.MessagesUtility.MessageFlags.isFinished && com.DaldaNex.V.X.your_Facebook.Extras.Notification.NotificationUtility.NotificationFlags.isFinished) {
                                    MiniService.this.stopAndCollectGarbage();
                                }
                            } else if (preferences.getString("NotificationKey").equals("true")) {
                                if (com.DaldaNex.V.X.your_Facebook.Extras.Notification.NotificationUtility.NotificationFlags.isFinished) {
                                    MiniService.this.stopAndCollectGarbage();
                                }
                            } else if (preferences.getString("MessagesKey").equals("true")) {
                                if (com.DaldaNex.V.X.your_Facebook.Extras.Notification.MessagesUtility.MessageFlags.isFinished) {
                                    MiniService.this.stopAndCollectGarbage();
                                }
                            } else {
                                MiniService.this.stopAndCollectGarbage();
                            }
                            // Reposts unconditionally, even after a stop request; the chain ends
                            // only when onDestroy removes it.
                            handler.postDelayed(periodicTask, 10000);
                        }
                    };
                    periodicTask.run();
                }
            }, 1000);
        } catch (IllegalArgumentException | AndroidRuntimeException exception) {
            stopService(new Intent(getBaseContext(), MiniService.class));
        }
        mTrace.stop();
    }

    @Override
    public IBinder onBind(Intent i) {
        return null;
    }

    @Override
    public void onStart(Intent i, int sId) {
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(receiver);
        handler.removeCallbacksAndMessages(null);   // the first pass too, if still waiting
        if (periodicTask != null) {
            handler.removeCallbacks(periodicTask);
            handler.removeMessages(0);
        }
    }

    /**
     * Creates a low-importance channel with badges off and enters the foreground with a
     * notification that has only a small icon. After 6 seconds it leaves the foreground again.
     */
    private void showForegroundNotice() {
        new DebugLogger("StartServiceAgain");
        String channelId = "NotificaitonService";
        String channelName = "Notification Channel Service";
        NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_LOW);
        notificationChannel.setShowBadge(false);
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(notificationChannel);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), channelId);
        notificationBuilder.setSmallIcon(R.drawable.ic_notification_mini_icon_vector);
        // The id is the clock modulo 10000, plus 1, so it falls in 1 to 10000 (0 is refused). For
        // example, a time ending in 1234567 gives 4568.
        startForeground((int) (System.currentTimeMillis() % 10000L) + 1, notificationBuilder.build());
        // new Handler() binds to the calling thread's looper; it is called from onCreate, so that
        // is the main looper.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Passing true also removes the notification.
                MiniService.this.stopForeground(true);
            }
        }, 6000);
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        // canRunService is called only when "C_User" is non-empty and NotificationKey or
        // MessagesKey is "true"; its result decides whether the superclass method is called a
        // second time.
        if (!preferences.getString("C_User").equals("")) {
            if (preferences.getString("NotificationKey").equals("true") || preferences.getString("MessagesKey").equals("true")) {
                if (sessionManager.canRunService()) {
                    super.onTaskRemoved(rootIntent);
                }
            }
        }
    }

    private void stopAndCollectGarbage() {
        // Reopening the gate lets the next instance of this service start the helpers again.
        preferences.putString("CheckIfIsActiveService", "true");
        stopService(new Intent(getBaseContext(), MiniService.class));
        // Only a hint to the runtime; the collection is not guaranteed to run.
        Runtime.getRuntime().gc();
    }

    /**
     * Calls canRunService under the same conditions as onTaskRemoved and discards its result.
     */
    private Thread.UncaughtExceptionHandler crashHandler = new Thread.UncaughtExceptionHandler() {
        @Override
        public void uncaughtException(Thread t, Throwable e) {
            if (!preferences.getString("C_User").equals("")) {
                if (preferences.getString("NotificationKey").equals("true") || preferences.getString("MessagesKey").equals("true")) {
                    sessionManager.canRunService();
                }
            }
        }
    };

    public class MainActivityReciver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only "CommunicationAction" is handled; other actions fall through the switch with no
            // effect.
            switch (intent.getAction()) {
                case "CommunicationAction":
                    if (intent.hasExtra("NotificationSection")) {
                        notificationSection = intent.getStringExtra("NotificationSection");
                        // "Stop" pauses both helpers and closes the gate. "Resume" restarts both
                        // helpers and reopens the gate. Any other value is only stored.
                        if (notificationSection.equals("Stop")) {
                            messageNotifier.setRunning(false);
                            notificationHelper.setRunning(false);
                            preferences.putString("CheckIfIsActiveService", "false");
                        } else if (notificationSection.equals("Resume")) {
                            messageNotifier.setRunning(true);
                            notificationHelper.setRunning(true);
                            preferences.putString("CheckIfIsActiveService", "true");
                        }
                    }
                    break;
            }
        }
    }
}
