/*
 * Drives ListDialogClass as a sheet. Each test starts it with a VideoDialog or PhotoDialog extra
 * holding an address, clicks one row by position through tap, and checks what the click starts. On
 * the video sheet, position 0 opens MiniVideoPlayer and position 1 queues a DownloadManager
 * request. Position 3 either sends the user to PermissionController for the overlay permission or,
 * when overlays are allowed, starts the MiniVideoPipView service. One test also runs that service
 * to see its window added and removed. On the photo sheet, position 0 opens MiniPhotoViewer.
 */
package com.DaldaNex.V.X.your_Facebook.Utility.Tools.MiniDialogClass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.widget.ListView;

import com.DaldaNex.V.X.your_Facebook.Extras.MiniVideoPlayer.MiniPipView.MiniVideoPipView;
import com.DaldaNex.V.X.your_Facebook.Extras.MiniVideoPlayer.MiniVideoPlayer;
import com.DaldaNex.V.X.your_Facebook.R;
import com.DaldaNex.V.X.your_Facebook.Utility.Helpers.PreferenceStore;
import com.DaldaNex.V.X.your_Facebook.Utility.Personalization.ImageHelper.MiniPhotoViewer;
import com.DaldaNex.V.X.your_Facebook.Utility.Tools.Permissions.PermissionController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowSettings;

import java.time.Duration;

/** The video and photo sheets (started with "VideoDialog" / "PhotoDialog" as the chrome clients do). */
@RunWith(RobolectricTestRunner.class)
public class ListDialogClassTest {

    /**
     * Fixed local addresses; each test compares them with what reaches intents, requests and video
     * views.
     */
    private static final String VIDEO = "http://127.0.0.1:9/video.mp4";
    private static final String PHOTO = "http://127.0.0.1:9/photo.jpg";

    /**
     * Read when JUnit builds the test instance, which it does once for each test method.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void seedTheme() {
        // The store is initialized before any sheet is built, since every sheet is created inside
        // a test.
        new PreferenceStore(app).initialize();
    }

    /**
     * tap builds the sheet from an intent carrying the given extra and clicks the row at the given
     * position, passing the position as the id too. It then advances the main looper by 800 ms so
     * work the click posted has run before the caller inspects the results.
     */
    private ListDialogClass tap(String sheet, String url, int position) {
        Intent intent = new Intent(app, ListDialogClass.class).putExtra(sheet, url);
        ListDialogClass dialog = Robolectric.buildActivity(ListDialogClass.class, intent).setup().get();
        ListView list = dialog.findViewById(R.id.mListView);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        return dialog;
    }

    @Test
    public void playOpensThePlayerWithTheVideo() {
        Intent started = shadowOf(tap("VideoDialog", VIDEO, 0)).getNextStartedActivity();
        assertEquals(MiniVideoPlayer.class.getName(), started.getComponent().getClassName());
        // The player gets the address under VideoUrl and must hand it to its VideoView unchanged.
        assertEquals(VIDEO, started.getStringExtra("VideoUrl"));

        MiniVideoPlayer player = Robolectric.buildActivity(MiniVideoPlayer.class, started).setup().get();
        android.widget.VideoView view = player.findViewById(R.id.VideoPlayerView);
        assertEquals(VIDEO, shadowOf(view).getVideoURIString());
    }

    @Test
    public void downloadHandsTheFileToDownloadManager() {
        tap("VideoDialog", VIDEO, 1);
        DownloadManager manager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager shadow = shadowOf(manager);
        assertEquals(1, shadow.getRequestCount());
        DownloadManager.Request request = shadow.getRequest(0) != null ? shadow.getRequest(0) : shadow.getRequest(1);
        assertEquals(Uri.parse(VIDEO), shadowOf(request).getUri());
        assertEquals("video/*", shadowOf(request).getMimeType());
    }

    @Test
    public void pictureInPictureAsksForTheOverlayFirst() {
        // Each picture-in-picture test sets the overlay permission itself, so neither depends on
        // running order. With overlays refused, position 3 must start PermissionController with
        // DIALOG_OVERLAY_PERMISSION.
        ShadowSettings.setCanDrawOverlays(false);
        Intent started = shadowOf(tap("VideoDialog", VIDEO, 3)).getNextStartedActivity();
        assertEquals(PermissionController.class.getName(), started.getComponent().getClassName());
        assertTrue(started.hasExtra("DIALOG_OVERLAY_PERMISSION"));
    }

    @Test
    public void pictureInPictureStartsTheOverlayWithTheVideo() {
        ShadowSettings.setCanDrawOverlays(true);
        tap("VideoDialog", VIDEO, 3);
        // The service intent is read from the application's queue and must carry the address under
        // VideoIsStarted.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(MiniVideoPipView.class.getName(), service.getComponent().getClassName());
        assertEquals(VIDEO, service.getStringExtra("VideoIsStarted"));

        android.view.WindowManager wm = (android.view.WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        java.util.List<android.view.View> windows = ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
        // Counting the window manager's views before and after isolates the one overlay the
        // service adds, whatever views were already there.
        int before = windows.size();
        // create followed by startCommand, with flags 0 and start id 1, runs the service the way a
        // startService call would.
        MiniVideoPipView pip = Robolectric.buildService(MiniVideoPipView.class, service).create().startCommand(0, 1).get();
        windows = ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
        assertEquals(before + 1, windows.size());
        // The newest view is taken as the overlay; its PipVideoView must carry the same address.
        android.widget.VideoView view = windows.get(windows.size() - 1).findViewById(R.id.PipVideoView);
        assertEquals(VIDEO, shadowOf(view).getVideoURIString());
        // onDestroy must remove the overlay, bringing the view count back to its earlier value.
        pip.onDestroy();
        assertEquals(before, ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews().size());
    }

    @Test
    public void photoSheetOpensTheViewer() {
        Intent started = shadowOf(tap("PhotoDialog", PHOTO, 0)).getNextStartedActivity();
        // Checked for null first, so a sheet that started nothing fails this assertion instead of
        // throwing on the next line.
        assertNotNull(started);
        assertEquals(MiniPhotoViewer.class.getName(), started.getComponent().getClassName());
        assertEquals(PHOTO, started.getStringExtra("NormalPhoto"));
    }
}
