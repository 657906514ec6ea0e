/*
 * Shows one picture whose address arrives in the intent. An animated picture is placed in a small
 * HTML page on a WebView; a still photo is downloaded and decoded on a background thread, then
 * shown on the UI thread. Save and share both pass the address kept in photoUrl to FileDownloader,
 * and close goes back.
 */
package com.DaldaNex.V.X.your_Facebook.Utility.Personalization.ImageHelper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.DaldaNex.V.X.your_Facebook.R;
import com.DaldaNex.V.X.your_Facebook.Utility.Tools.Download.FileDownloader;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Shows the photo whose address comes under "NormalPhoto", or the animated picture under
 * "GifPhoto" (played by a plain page), with buttons to save it, share it and close.
 */
public class MiniPhotoViewer extends AppCompatActivity {

    /**
     * Empty when no address came; the save and share buttons read it.
     */
    private String photoUrl = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mini_photo_viewer);

        final ImageView imageView = findViewById(R.id.PhotoViewerImage);
        final WebView gifView = findViewById(R.id.PhotoViewerGif);
        final ProgressBar progress = findViewById(R.id.PhotoViewerProgress);

        // When both extras are present, GifPhoto wins.
        boolean gif = getIntent().hasExtra("GifPhoto");
        String url = getIntent().getStringExtra(gif ? "GifPhoto" : "NormalPhoto");
        // A missing extra is stored as "", which skips the download.
        photoUrl = url == null ? "" : url;

        if (gif) {
            imageView.setVisibility(View.GONE);
            gifView.setVisibility(View.VISIBLE);
            gifView.setBackgroundColor(Color.TRANSPARENT);
            // Quotes in the address become %22 so they cannot end the src attribute early; the
            // page centres the image on black at most full width.
            gifView.loadDataWithBaseURL(null, "<html><body style=\"margin:0;background:#000;display:flex;"
                    + "align-items:center;justify-content:center;height:100vh\"><img style=\"max-width:100%\" src=\""
                    + photoUrl.replace("\"", "%22") + "\"></body></html>", "text/html", "utf-8", null);
            // The page loads on its own, so the spinner is hidden at once.
            progress.setVisibility(View.GONE);
        } else if (!photoUrl.equals("")) {
            final String address = photoUrl;
            // The download runs off the main thread, since network access there is not allowed.
            new Thread(() -> {
                Bitmap bitmap = null;
                try (InputStream in = new URL(address).openStream()) {
                    // decodeStream returns null for data it cannot decode, and that null leads to
                    // the failure toast.
                    bitmap = BitmapFactory.decodeStream(in);
                } catch (IOException ignored) {
                }
                final Bitmap photo = bitmap;
                // Views may only be touched on the UI thread, so the result is handed back there.
                runOnUiThread(() -> {
                    progress.setVisibility(View.GONE);
                    if (photo != null) {
                        imageView.setImageBitmap(photo);
                    } else {
                        Toast.makeText(MiniPhotoViewer.this, R.string.PhotoLoadFailed, Toast.LENGTH_SHORT).show();
                    }
                });
            }).start();
        }

        findViewById(R.id.PhotoViewerSave).setOnClickListener(v ->
                new FileDownloader(this).download(photoUrl, "image/*", false));
        findViewById(R.id.PhotoViewerShare).setOnClickListener(v ->
                new FileDownloader(this).download(photoUrl, "image/*", true));
        // Closing behaves as the back key, which finishes the screen.
        findViewById(R.id.PhotoViewerClose).setOnClickListener(v -> onBackPressed());
    }
}
