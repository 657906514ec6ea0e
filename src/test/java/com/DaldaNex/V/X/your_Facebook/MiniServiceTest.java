package com.DaldaNex.V.X.your_Facebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import com.sun.net.httpserver.HttpServer;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The old notification service: reads the counters of the profile page (served on 127.0.0.1) with the stored cookie. */
@RunWith(RobolectricTestRunner.class)
public class MiniServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private HttpServer server;
    /**
     * Written on the server's handler thread and read on the test thread, hence volatile.
     */
    private volatile String cookieSent;

    private void serve(String counters) throws Exception {
        // Port 0 lets the system pick a free port, read back later through getAddress().getPort().
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/profile.php", exchange -> {
            cookieSent = exchange.getRequestHeaders().getFirst("Cookie");
            // The body is encoded as UTF-8, and its byte length is sent as the content length.
            byte[] page = ("<html><body><div id=\"viewport\">" + counters + "</div></body></html>").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "text/html");
            exchange.sendResponseHeaders(200, page.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(page);
            }
        });
        server.start();
        // commit() writes synchronously, so the cookie and URL are saved before the service is
        // created.
        app.getSharedPreferences("CookieSave", Context.MODE_PRIVATE).edit().putString("cookie_key", "c_user=42").commit();
        app.getSharedPreferences("PinKontrolla", Context.MODE_PRIVATE).edit()
                .putString("profile_url", "http://127.0.0.1:" + server.getAddress().getPort() + "/profile.php")
                .putInt("sync_time", 1000).commit();
    }

    @After
    public void tearDown() {
        if (server != null) server.stop(0);
    }

    /** Starts the service, lets one check run and waits for its fetch thread. */
    private Notification runOneCheck() throws Exception {
        Robolectric.buildService(MiniService.class).create();
        // Idling for the 1000 ms that serve stores as sync_time lets the first timed check run.
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Polls at most 100 times 50 ms, about 5 s, and returns null if notification 122 never
        // appears.
        for (int i = 0; i < 100 && shadowOf(manager).getNotification(122) == null; i++) Thread.sleep(50);
        return shadowOf(manager).getNotification(122);
    }

    @Test
    public void newMessagesPostANotificationThatOpensTheBrowserOnMessages() throws Exception {
        serve("Notifications 0 Friends 0 Messages 2 More 0");
        Notification notification = runOneCheck();
        assertNotNull(notification);
        assertEquals("c_user=42", cookieSent);
        assertEquals(app.getString(R.string.message_text), notification.extras.getString(Notification.EXTRA_TITLE));

        // The saved Intent is the one the notification's PendingIntent would start.
        Intent opened = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(Internal_Browser.class.getName(), opened.getComponent().getClassName());
        Internal_Browser browser = Robolectric.buildActivity(Internal_Browser.class, opened).setup().get();
        WebView webView = browser.findViewById(R.id.Main_webview);
        assertEquals("https://m.facebook.com/messages", shadowOf(webView).getLastLoadedUrl());

        // leaving the page the notification opened goes to the app's start screen
        browser.onBackPressed();
        assertEquals("com.DaldaNex.V.X.your_Facebook.MainCore.MainPackage.Activities.SplashScreen",
                shadowOf(browser).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void noNewsPostsNothing() throws Exception {
        serve("Notifications 0 Friends 0 Messages 0 More 0");
        Robolectric.buildService(MiniService.class).create();
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        // An absent notification cannot be polled for, so this waits until the request has arrived
        // and then 300 ms more for the answer to be handled.
        for (int i = 0; i < 100 && cookieSent == null; i++) Thread.sleep(50);
        Thread.sleep(300);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNull(shadowOf(manager).getNotification(122));
    }

    @Test
    public void aCountWithAZeroDigitStillCountsAsNews() throws Exception {
        // Only the digits differ from the first test, so a count of 10 is expected to post the
        // same message notification as a count of 2.
        serve("Notifications 0 Friends 0 Messages 10 More 0");
        Notification notification = runOneCheck();
        assertNotNull(notification);
        assertEquals(app.getString(R.string.message_text), notification.extras.getString(Notification.EXTRA_TITLE));
    }
}
