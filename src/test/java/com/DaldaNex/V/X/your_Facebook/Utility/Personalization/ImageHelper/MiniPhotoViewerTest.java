/*
 * Runs MiniPhotoViewer against a local HTTP server that serves a generated 4×3 PNG, so the viewer
 * really fetches and decodes an image. One test waits for the image to appear and checks its
 * width. It then presses save and inspects the single DownloadManager request. The other test
 * starts the viewer with the animated-photo extra and checks the HTML it loads into a WebView.
 */
package com.DaldaNex.V.X.your_Facebook.Utility.Personalization.ImageHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ImageView;

import com.DaldaNex.V.X.your_Facebook.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;

import javax.imageio.ImageIO;

/** The photo viewer as the pages' photo buttons start it: the address under "NormalPhoto" / "GifPhoto". */
@RunWith(RobolectricTestRunner.class)
public class MiniPhotoViewerTest {

    /**
     * A new server is started before each test and stopped after it; photoUrl records the port it
     * was given.
     */
    private HttpServer server;
    private String photoUrl;

    @Before
    public void servePhoto() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A blank 4×3 RGB image encoded as PNG; its width of 4 is what the load check expects
        // later.
        ImageIO.write(new BufferedImage(4, 3, BufferedImage.TYPE_INT_RGB), "png", png);
        final byte[] body = png.toByteArray();
        // Port 0 lets the system choose a free port, read back below through getAddress.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Every request to /photo.png gets status 200, the PNG type, an exact body length and the
        // bytes, and then the exchange is closed.
        server.createContext("/photo.png", exchange -> {
            exchange.getResponseHeaders().add("Content-Type", "image/png");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        photoUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/photo.png";
    }

    @After
    public void stop() {
        // A delay of 0 stops the server at once, freeing its port before the next test.
        server.stop(0);
    }

    @Test
    public void loadsThePhotoAndSavesIt() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MiniPhotoViewer.class).putExtra("NormalPhoto", photoUrl);
        MiniPhotoViewer viewer = Robolectric.buildActivity(MiniPhotoViewer.class, intent).setup().get();
        ImageView image = viewer.findViewById(R.id.PhotoViewerImage);
        // The image needs real time to arrive, so the test polls. It runs up to 200 rounds of a 50
        // ms sleep plus draining the main looper, about 10 seconds, and stops as soon as a
        // drawable appears.
        for (int i = 0; i < 200 && image.getDrawable() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(image.getDrawable());
        // An intrinsic width of 4 matches the generated image.
        assertEquals(4, image.getDrawable().getIntrinsicWidth());

        viewer.findViewById(R.id.PhotoViewerSave).performClick();
        ShadowDownloadManager downloads = shadowOf((DownloadManager) viewer.getSystemService(Context.DOWNLOAD_SERVICE));
        assertEquals(1, downloads.getRequestCount());
        // Takes the request at index 0, or the one at index 1 when index 0 holds none; exactly one
        // request must have been queued.
        DownloadManager.Request request = downloads.getRequest(0) != null ? downloads.getRequest(0) : downloads.getRequest(1);
        assertEquals(Uri.parse(photoUrl), shadowOf(request).getUri());
        // The save request must keep the original address and use the generic image MIME type.
        assertEquals("image/*", shadowOf(request).getMimeType());
    }

    @Test
    public void playsAnAnimatedPictureInAPage() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MiniPhotoViewer.class).putExtra("GifPhoto", photoUrl);
        MiniPhotoViewer viewer = Robolectric.buildActivity(MiniPhotoViewer.class, intent).setup().get();
        WebView page = viewer.findViewById(R.id.PhotoViewerGif);
        // The animated picture is not decoded by the viewer; the HTML passed to
        // loadDataWithBaseURL must contain an src attribute with the address.
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("src=\"" + photoUrl + "\""));
    }
}
