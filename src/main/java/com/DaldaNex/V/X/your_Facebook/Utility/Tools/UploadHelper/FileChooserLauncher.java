package com.DaldaNex.V.X.your_Facebook.Utility.Tools.UploadHelper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;

import java.util.ArrayList;

/**
 * Opens one chooser for a page's upload field: the document picker, with the camera and the
 * gallery picker offered beside it. The activity's onActivityResult receives the pick under the
 * request code and hands it to the page's callback.
 */
public class FileChooserLauncher {

    private final Activity activity;
    private final Intent captureIntent;
    private final Intent pickIntent;
    private final Intent documentIntent;
    private final int requestCode;

    // The callbacks stay with the caller, which answers them in its onActivityResult.
    public FileChooserLauncher(Activity activity, Intent captureIntent, Intent pickIntent, Intent documentIntent,
                               ValueCallback<Uri[]> filesCallback, ValueCallback<Uri> fileCallback, int requestCode) {
        this.activity = activity;
        this.captureIntent = captureIntent;
        this.pickIntent = pickIntent;
        this.documentIntent = documentIntent;
        this.requestCode = requestCode;
    }

    public void launch() {
        ArrayList<Intent> extra = new ArrayList<>();
        if (captureIntent != null && captureIntent.resolveActivity(activity.getPackageManager()) != null) {
            extra.add(captureIntent);
        }
        if (pickIntent != null) {
            extra.add(pickIntent);
        }
        Intent chooser = Intent.createChooser(documentIntent, null);
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, extra.toArray(new Intent[0]));
        activity.startActivityForResult(chooser, requestCode);
    }
}
