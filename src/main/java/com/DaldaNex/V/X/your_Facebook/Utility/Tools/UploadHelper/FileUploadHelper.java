/*
 * Serves both web-view file-chooser callbacks: it stores the page's callback, builds camera,
 * gallery and document intents, and shows them through FileChooserLauncher under FILES_REQUEST or
 * FILE_REQUEST. For image uploads it first creates an empty cache file, exposed through a
 * FileProvider, for the camera to write into. When the activity passes its result back, the chosen
 * URIs, or the camera file when the result holds no data, go to the waiting callback, which is
 * then cleared.
 */
package com.DaldaNex.V.X.your_Facebook.Utility.Tools.UploadHelper;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.webkit.ValueCallback;

import java.io.File;
import java.io.IOException;

/**
 * File choosers for the upload fields of a page: a photo from the camera, or files from the
 * gallery or the document picker (videos only on a video upload page). The activity hands its
 * results to onActivityResult, which answers the page's callback (null on cancel).
 */
public class FileUploadHelper {

    /**
     * Separate codes tell onActivityResult which of the two callbacks to answer.
     */
    public static final int FILES_REQUEST = 5101;
    public static final int FILE_REQUEST = 5102;

    private final Activity activity;
    private ValueCallback<Uri[]> filesCallback;
    private ValueCallback<Uri> fileCallback;
    /**
     * The latest camera target, kept from launch until the result; a later image launch replaces
     * it.
     */
    private Uri cameraUri;

    public FileUploadHelper(Activity activity) {
        this.activity = activity;
    }

    /** The chooser of WebChromeClient.onShowFileChooser (several files). */
    public void showFileChooser(String currentUrl, ValueCallback<Uri[]> callback) {
        // A still-pending callback is answered with null, as a cancel, before being replaced, so
        // the earlier request is closed.
        if (filesCallback != null) filesCallback.onReceiveValue(null);
        filesCallback = callback;
        launch(currentUrl, true, FILES_REQUEST);
    }

    /** The chooser of the older openFileChooser (one file). */
    public void openFileChooser(ValueCallback<Uri> callback, String currentUrl) {
        if (fileCallback != null) fileCallback.onReceiveValue(null);
        fileCallback = callback;
        launch(currentUrl, false, FILE_REQUEST);
    }

    private void launch(String currentUrl, boolean multiple, int requestCode) {
        String type = currentUrl != null && currentUrl.contains("video") ? "video/*" : "image/*";
        Intent captureIntent = null;
        // The camera is offered only for images; a video page gets the gallery and document
        // picker.
        if (type.equals("image/*")) {
            try {
                File dir = new File(activity.getCacheDir(), "camera");
                dir.mkdirs();
                File photo = File.createTempFile("photo_", ".jpg", dir);
                // The authority must match the app's declared provider; a mismatch throws
                // IllegalArgumentException, caught below.
                cameraUri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", photo);
                captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
                captureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            } catch (IOException | IllegalArgumentException e) {
                // Without a camera file no camera choice is offered, and a result with no data
                // yields nothing.
                cameraUri = null;
            }
        }
        Intent pickIntent = new Intent(Intent.ACTION_PICK);
        pickIntent.setType(type);
        Intent documentIntent = new Intent(Intent.ACTION_GET_CONTENT);
        documentIntent.addCategory(Intent.CATEGORY_OPENABLE);
        documentIntent.setType(type);
        // EXTRA_ALLOW_MULTIPLE exists from API 18; the single-file path never sets it.
        if (multiple && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            documentIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        }
        new FileChooserLauncher(activity, captureIntent, pickIntent, documentIntent, filesCallback, fileCallback,
                requestCode).launch();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != FILES_REQUEST && requestCode != FILE_REQUEST) return;
        Uri[] result = null;
        if (resultCode == Activity.RESULT_OK) {
            // ClipData is read first so every item of a multiple pick is returned.
            if (data != null && data.getClipData() != null) {
                ClipData clip = data.getClipData();
                result = new Uri[clip.getItemCount()];
                for (int i = 0; i < clip.getItemCount(); i++) result[i] = clip.getItemAt(i).getUri();
            } else if (data != null && data.getData() != null) {
                result = new Uri[]{data.getData()};
            } else if (cameraUri != null) {
                result = new Uri[]{cameraUri};
            }
        }
        // Only the callback matching the code is answered, then cleared so it cannot receive a
        // second result.
        if (requestCode == FILES_REQUEST && filesCallback != null) {
            filesCallback.onReceiveValue(result);
            filesCallback = null;
        } else if (requestCode == FILE_REQUEST && fileCallback != null) {
            // The single-file callback gets only the first URI, e.g. the first of three picked
            // items.
            fileCallback.onReceiveValue(result == null ? null : result[0]);
            fileCallback = null;
        }
    }
}
