/*
 * Tests the background checks that read unread counts from a page and post notifications. An
 * HttpServer on the loopback interface serves the page and records the Cookie header it receives.
 * MessageNotifier and NotificationHelper fetch the page off the main thread and set the static
 * isFinished flags when done, and awaitFlags polls those flags. MiniService runs both checks after
 * a "CommunicationAction" broadcast with "Resume" and stops once both flags are set; "Stop" turns
 * the checks off. The android-job tag "NotificationSyncJob" starts the service and reschedules
 * itself from the "NotificationInterval" preference.
 */
package com.DaldaNex.V.X.your_Facebook.Extras.Notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.ListView;

import com.DaldaNex.V.X.your_Facebook.Extras.Notification.MessagesUtility.MessageFlags;
import com.DaldaNex.V.X.your_Facebook.Extras.Notification.MessagesUtility.MessageNotifier;
import com.DaldaNex.V.X.your_Facebook.Extras.Notification.NotificationUtility.NotificationFlags;
import com.DaldaNex.V.X.your_Facebook.Extras.Notification.NotificationUtility.NotificationHelper;
import com.DaldaNex.V.X.your_Facebook.R;
import com.DaldaNex.V.X.your_Facebook.Utility.Helpers.PreferenceStore;
import com.DaldaNex.V.X.your_Facebook.Utility.Helpers.UiHelper;
import com.DaldaNex.V.X.your_Facebook.Utility.Tools.MiniDialogClass.ListDialogClass;
import com.evernote.android.job.Job;
import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobProxy;
import com.evernote.android.job.JobRequest;
import com.evernote.android.job.util.JobCat;
import com.evernote.android.job.v21.PlatformJobService;
import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** The message and notification checks against a page served from 127.0.0.1, the service that runs them, and the scheduled job. */
@RunWith(RobolectricTestRunner.class)
public class NotificationChecksTest {

    private HttpServer server;
    /**
     * page is read on every request, so a test can change it after setup; cookieSent holds the
     * last request's Cookie header.
     */
    private String origin, page, cookieSent;
    /**
     * With a count of 0 the handler answers at once; a test swaps in a latch of 1 to hold the
     * answer until it counts down, waiting at most 10 s.
     */
    private CountDownLatch answer = new CountDownLatch(0);
    private Application app;
    private PreferenceStore prefs;

    @Before
    public void serve() throws Exception {
        // Port 0 picks a free port, which is read back to build the origin.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/profile.php", exchange -> {
            cookieSent = exchange.getRequestHeaders().getFirst("Cookie");
            try {
                answer.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException ignored) {
            }
            byte[] body = page.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "text/html; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        origin = "http://127.0.0.1:" + server.getAddress().getPort();
        // The viewport text carries the counts the checks read: 3 messages and 2 notifications by
        // default.
        page = "<html><body><div id=\"viewport\">Home 0 Friends 0 Messages 3 Notifications 2</div></body></html>";
        app = RuntimeEnvironment.getApplication();
        prefs = new PreferenceStore(app);
        // Points the checks at this server's page instead of the usual one.
        prefs.putString(CountCheck.PAGE_URL_KEY, origin + "/profile.php");
        // The stored cookie must reach the server unchanged; the message test compares it with
        // cookieSent.
        prefs.putString("UserCookie", "c_user=7; xs=abc");
        // The flags are static and survive across tests in one run, so they are cleared here so
        // that a stale true cannot pass awaitFlags.
        MessageFlags.isFinished = false;
        NotificationFlags.isFinished = false;
    }

    @After
    public void stop() {
        server.stop(0);
    }

    @Test
    public void messageCheckPostsTheUnreadCount() throws Exception {
        prefs.putString("MessagesVibrationKey", "true");   // as NotificationSettings and ListDialogClass store them
        prefs.putString("MessagesLedKey", "true");
        prefs.putString("MessagesColorLed", "Blue");
        prefs.putString("MessagesSoundKey", "content://media/internal/audio/media/7");
        new MessageNotifier(app).start();
        awaitFlags(true, false);
        assertEquals("c_user=7; xs=abc", cookieSent);
        // Messages post as id 3, with the count in the text and a tap target of origin plus
        // "/messages".
        assertPosted(3, "New messages", "You have 3 unread messages", origin + "/messages");
        assertEquals(1, notifications().getActiveNotifications().length);
        // The channel takes its settings from the stored preferences: vibration on, lights on,
        // "Blue" mapped to Color.BLUE, and the sound URI as stored.
        NotificationChannel channel = app.getSystemService(NotificationManager.class).getNotificationChannel("MessagesChannel");
        assertTrue(channel.shouldVibrate());
        assertTrue(channel.shouldShowLights());
        assertEquals(Color.BLUE, channel.getLightColor());
        assertEquals("content://media/internal/audio/media/7", channel.getSound().toString());
    }

    @Test
    public void notificationCheckPostsTheUnreadCount() throws Exception {
        new NotificationHelper(app).start();
        awaitFlags(false, true);
        // Notifications post as id 4 with the count 2, opening origin plus "/notifications".
        assertPosted(4, "New notifications", "You have 2 new notifications", origin + "/notifications");
        assertEquals(1, notifications().getActiveNotifications().length);
        NotificationChannel channel = app.getSystemService(NotificationManager.class).getNotificationChannel("NotificationChannel");
        assertFalse(channel.shouldVibrate());                 // vibration and LED stay off until switched on
        assertFalse(channel.shouldShowLights());
    }

    @Test
    public void noNewsPostsNothing() throws Exception {
        // Messages and Notifications are both 0 here, so neither check posts anything; the Friends
        // count of 4 plays no part in either check.
        page = "<html><body><div id=\"viewport\">Home 0 Friends 4 Messages 0 Notifications 0</div></body></html>";
        new MessageNotifier(app).start();
        new NotificationHelper(app).start();
        awaitFlags(true, true);
        assertEquals(0, notifications().getActiveNotifications().length);
    }

    @Test
    public void unreachablePageStillFinishesTheCheck() throws Exception {
        server.stop(0);                              // the service waits for the flag, so a failed fetch must set it too
        new MessageNotifier(app).start();
        awaitFlags(true, false);
        assertEquals(0, notifications().getActiveNotifications().length);
    }

    @Test
    public void serviceRunsBothChecksAndStopsWhenBothFinish() throws Exception {
        prefs.putString("MessagesKey", "true");
        prefs.putString("NotificationKey", "true");
        // create plus startCommand posts the foreground notice on the channel
        // "NotificaitonService", spelled as the service spells it.
        ServiceController<MiniService> service = Robolectric.buildService(MiniService.class, new Intent(app, MiniService.class)).create().startCommand(0, 1);
        assertEquals("NotificaitonService", shadowOf(service.get()).getLastForegroundNotification().getChannelId());
        answer = new CountDownLatch(1);              // the page answers only when released
        broadcast("Resume");                         // the app leaves the foreground (SimpleUiActivity.onPause)
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // The held answer keeps both checks running, so the service must not have stopped yet
        // after 1 s.
        assertNull(shadowOf(app).getNextStoppedService());   // the checks are still running
        answer.countDown();
        awaitFlags(true, true);
        assertNotNull(notifications().getNotification(3));
        assertNotNull(notifications().getNotification(4));
        // Once both flags are set, idling lets the service notice and stop itself.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertEquals(MiniService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // The active flag stays "true" after a finished pass.
        assertEquals("true", prefs.getString("CheckIfIsActiveService"));
        assertTrue(shadowOf(service.get()).isForegroundStopped());   // the notice goes after 6 s
        service.destroy();
    }

    @Test
    public void stopBroadcastPausesTheChecks() throws Exception {
        prefs.putString("MessagesKey", "true");
        prefs.putString("NotificationKey", "true");
        prefs.putString("CheckIfIsActiveService", "true");
        answer = new CountDownLatch(1);              // the page answers only when released
        ServiceController<MiniService> service = Robolectric.buildService(MiniService.class).create();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        broadcast("Stop");                           // the app comes to the foreground (SimpleUiActivity.onResume)
        // "Stop" turns the active flag "false" while the fetches are still held.
        assertEquals("false", prefs.getString("CheckIfIsActiveService"));
        answer.countDown();
        awaitFlags(true, true);
        // After release the checks finish but post nothing, because the flag went false first.
        assertNull(notifications().getNotification(3));
        assertNull(notifications().getNotification(4));
        service.destroy();
    }

    @Test
    public void serviceStoppedInItsFirstSecondRunsNoPass() {
        // With no active network, onCreate stops the service at once.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);   // offline: onCreate stops it
        ServiceController<MiniService> service = Robolectric.buildService(MiniService.class).create();
        assertEquals(MiniService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        service.destroy();
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        // Thirty idle seconds after destroy show that no pass scheduled at creation still runs and
        // stops the service again.
        assertNull(shadowOf(app).getNextStoppedService());       // no pass ran and stopped it again
    }

    @Test
    public void broadcastWithoutExtrasIsIgnored() {
        prefs.putString("CheckIfIsActiveService", "true");
        ServiceController<MiniService> service = Robolectric.buildService(MiniService.class).create();
        // A broadcast without "NotificationSection" must leave the active flag unchanged.
        app.sendBroadcast(new Intent("CommunicationAction"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("true", prefs.getString("CheckIfIsActiveService"));
        service.destroy();
    }

    @Test
    @Config(instrumentedPackages = "com.DaldaNex.V.X.your_Facebook.Extras.Notification")   // the service reads Robolectric's clock
    public void foregroundNoticeIdIsNotZeroOnARoundClock() {
        // With the instrumented package, the service reads this clock; at 20000 ms the service
        // must still produce a notice id of 1, not 0.
        SystemClock.setCurrentTimeMillis(20000);                 // a device refuses startForeground with id 0
        ServiceController<MiniService> service = Robolectric.buildService(MiniService.class).create();
        assertEquals(1, shadowOf(service.get()).getLastForegroundNotificationId());
        service.destroy();
    }

    @Test
    public void scheduledJobStartsTheService() throws Exception {
        freshJobManager();
        // Passes 5 s, 10 s and 1 s to scheduleNotifications; exactly one request must exist under
        // the tag.
        new UiHelper(app).scheduleNotifications(TimeUnit.SECONDS.toMillis(5), TimeUnit.SECONDS.toMillis(10), TimeUnit.SECONDS.toMillis(1));
        Set<JobRequest> requests = JobManager.instance().getAllJobRequestsForTag("NotificationSyncJob");
        assertEquals(1, requests.size());

        PlatformJobService platform = Robolectric.buildService(PlatformJobService.class).get();
        // JobProxy.Common runs the pending request as the platform job service would, without
        // waiting for the scheduler.
        JobProxy.Common common = new JobProxy.Common(platform, new JobCat("test"), requests.iterator().next().getJobId());
        JobRequest request = common.getPendingRequest(true, true);
        assertEquals(Job.Result.SUCCESS, common.executeJobRequest(request, null));
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(MiniService.class.getName(), started.getComponent().getClassName());
        requests = JobManager.instance().getAllJobRequestsForTag("NotificationSyncJob");   // no interval picked: the recommended 15 min
        assertEquals(1, requests.size());
        // With no "NotificationInterval" stored, the job reschedules itself 15 minutes out.
        assertEquals(TimeUnit.MINUTES.toMillis(15), requests.iterator().next().getStartMs());
        prefs.putInt("NotificationInterval", 30);
        assertEquals(Job.Result.SUCCESS, common.executeJobRequest(request, null));
        // A stored interval of 30 is read as minutes: the next start moves to 30 minutes.
        assertEquals(TimeUnit.MINUTES.toMillis(30), JobManager.instance().getAllJobRequestsForTag("NotificationSyncJob").iterator().next().getStartMs());
    }

    @Test
    public void intervalChoiceSchedulesTheCheckInMinutes() throws Exception {
        freshJobManager();
        new PreferenceStore(app).initialize();
        Intent intent = new Intent(app, ListDialogClass.class).putExtra("NormalListItem", "NotificationCheckKey");
        ListDialogClass dialog = Robolectric.buildActivity(ListDialogClass.class, intent).setup().get();
        ListView list = dialog.findViewById(R.id.mListView);
        // Item 3 of the "NotificationCheckKey" list is "15 Min (Recommended)"; its id 3 is passed
        // too.
        list.performItemClick(list.getAdapter().getView(3, null, list), 3, 3);      // "15 Min (Recommended)"
        assertEquals(15, prefs.getInt("NotificationInterval"));
        JobRequest request = JobManager.instance().getAllJobRequestsForTag("NotificationSyncJob").iterator().next();
        assertEquals(TimeUnit.MINUTES.toMillis(15), request.getStartMs());
        // The choice schedules a window from 15 min (900000 ms) to 20 min (1200000 ms).
        assertEquals(TimeUnit.MINUTES.toMillis(20), request.getEndMs());
    }

    /** android-job keeps one manager per process: bind a new one to this test's app. */
    private void freshJobManager() throws Exception {
        // Clears the private static "instance" field so that create builds a manager for this
        // test's application; if that field is renamed, getDeclaredField throws
        // NoSuchFieldException.
        Field instance = JobManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        JobManager.create(app);
    }

    private void broadcast(String section) {
        app.sendBroadcast(new Intent("CommunicationAction").putExtra("NotificationSection", section));
        // Idles the main looper so the receiver has run before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls every 20 ms for up to 10 s, since the checks finish off the main thread, and waits
     * only on the flags asked for. For example, (true, false) ignores NotificationFlags.
     */
    private void awaitFlags(boolean messages, boolean notifications) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while ((messages && !MessageFlags.isFinished || notifications && !NotificationFlags.isFinished) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertTrue("check finished", (!messages || MessageFlags.isFinished) && (!notifications || NotificationFlags.isFinished));
    }

    private void assertPosted(int id, String title, String text, String opens) {
        Notification notification = notifications().getNotification(id);
        assertNotNull(notification);
        assertEquals(title, notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(text, notification.extras.getString(Notification.EXTRA_TEXT));
        // The tap target is checked by class name, with the URL carried in "UrlFacebookOpenView".
        Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals("com.DaldaNex.V.X.your_Facebook.MainCore.MiniExternal.PopUpChatHeadHelperClass", intent.getComponent().getClassName());
        assertEquals(opens, intent.getStringExtra("UrlFacebookOpenView"));
    }

    private org.robolectric.shadows.ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) app.getSystemService(android.content.Context.NOTIFICATION_SERVICE));
    }
}
