/*
 * Handles a WebView's file-upload and location requests for MainActivity, and reads and writes
 * that activity's fields directly. onShowFileChooser and the older openFileChooser overloads each
 * build a camera-capture intent and a gallery pick intent. Each picks video or image kinds by
 * whether the activity's currentUrl contains "video_upload", then starts a chooser for a result,
 * with the callback stored on the activity. When camera, storage or location permission is
 * missing, the activity's intro screen is filled in and shown instead. Console messages are
 * swallowed.
 */
package com.DaldaNex.V.X.your_Facebook;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Parcelable;
import android.support.v4.app.ActivityCompat;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

class MainActivityChromeClient extends MainActivity.myWebChromeClient {
    final MainActivity activity;

    MainActivityChromeClient(MainActivity activity) {
        // The superclass is an inner class of MainActivity, so its constructor needs an enclosing
        // instance; this qualified call binds it to the given activity.
        activity.super();
        this.activity = activity;
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> valueCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        activity.hideChatHead();
        activity.hideHead();
        activity.backPressCount = 0;
        // Camera and storage permission must both be granted already; otherwise the else branch
        // asks for them and no chooser opens.
        if (ActivityCompat.checkSelfPermission(activity, "android.permission.CAMERA") ==
                PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(activity, "android.permission.WRITE_EXTERNAL_STORAGE")
                == PackageManager.PERMISSION_GRANTED){
            // A callback left from an earlier request is answered with null before it is replaced,
            // so that request is closed rather than left waiting.
            if (activity.filePathCallback != null){
                activity.filePathCallback.onReceiveValue( null);
            }
            activity.filePathCallback = valueCallback;
            File imageFile = null;
            if (activity.currentUrl.contains( "video_upload")){
                activity.launchIntent = new Intent( "android.media.action.VIDEO_CAPTURE");
            }else {
                activity.launchIntent = new Intent( "android.media.action.IMAGE_CAPTURE");
            }

            // An output file is made only when some app can handle the capture intent. If
            // createImageFile throws, imageFile stays null and the capture intent is dropped, so
            // the chooser offers picking alone.
            if (activity.launchIntent.resolveActivity( activity.getApplicationContext().getPackageManager()) != null) {
                try {
                    imageFile = activity.createImageFile();
                    activity.launchIntent.putExtra( "PhotoPath", "file:" + imageFile.getAbsolutePath());
                }
                catch (IOException e){}
                if (imageFile != null){
                    // pendingFilePath holds the same "file:" path as the PhotoPath extra, for
                    // reading the captured file once the result arrives.
                    activity.pendingFilePath = "file:" + imageFile.getAbsolutePath();
                    activity.launchIntent.putExtra( "output", Uri.fromFile( imageFile));
                }else{
                    activity.launchIntent = null;
                }
            }
            Intent pickIntent = new Intent("android.intent.action.PICK");
            if (activity.currentUrl.contains( "video_upload")){
                pickIntent.setType( "video/*");
            }else {
                // Outside video uploads the type is any, narrowed by EXTRA_MIME_TYPES to images
                // and videos.
                pickIntent.setType( "*/*");
                pickIntent.putExtra( Intent.EXTRA_MIME_TYPES, new String[]{ "image/*", "video/*"});
            }


            Intent[] initialIntents ;
            // When kept, the capture intent appears as an extra option beside the pickers.
            if (activity.launchIntent != null){
                initialIntents = new Intent[]{ activity.launchIntent };
            }else {
                initialIntents = new Intent[0];
            }

            Intent chooserIntent = new Intent("android.intent.action.CHOOSER");
            chooserIntent.putExtra( "android.intent.extra.INTENT", pickIntent);
            chooserIntent.putExtra( "android.intent.extra.TITLE", activity.getString(R.string.upload));
            chooserIntent.putExtra( "android.intent.extra.INITIAL_INTENTS", initialIntents);
            // Request code 1 marks this chooser's result; returning true tells WebView the
            // callback will be answered later.
            activity.startActivityForResult( chooserIntent, 1);
            return true;


        }else{
            // Returning false leaves valueCallback unstored; the flags and intro texts set here
            // feed showIntro.
            activity.cameraPermissionPending = 1;
            activity.storageRequested = 1;
            activity.introDescription = activity.getString(R.string.upload_storage_permission);
            activity.introTitle = activity.getString(R.string.upload_permission);
            activity.permissionColor = "#3949AB";
            activity.introImageUrl = "https://i.imgsafe.org/f22523301a.png";
            activity.showIntro();
            return false;
        }
    }


    /**
     * Older WebView entry point; acceptType is never read. The callback is stored before the try,
     * so it stays set even when the catch shows the error toast.
     */
    public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType) {
        activity.backPressCount = 0;
        activity.fileUploadCallback = valueCallback;
        try {

            //1. Δημιουργία camera intent
            File file = new File( Environment.getExternalStoragePublicDirectory( Environment.DIRECTORY_PICTURES), "Mini For Facebook");
            if (!file.exists()) {
                file.mkdirs();
            }
            // The target is IMG_ plus the current time in milliseconds with .jpg, inside a
            // subfolder of the public Pictures directory that is created on demand.
            activity.cameraFileUri = Uri.fromFile( new File( file + File.separator + "IMG_" + String.valueOf(System.currentTimeMillis()) + ".jpg"));
            if (activity.currentUrl.contains( "video_upload")){
                activity.resultIntent = new Intent( "android.media.action.VIDEO_CAPTURE");
            }else {
                activity.resultIntent = new Intent( "android.media.action.IMAGE_CAPTURE");
            }
            activity.resultIntent.putExtra( "output", activity.cameraFileUri);

            //2. Βασικό Intent για ανεβασμα αρχείο από το φάκελο
            Intent intent = new Intent( "android.intent.action.PICK");
            if (activity.currentUrl.contains( "video_upload")){
                intent.setType( "video/*");
            }else {
                intent.setType( "*/*");
                intent.putExtra( Intent.EXTRA_MIME_TYPES, new String[]{ "image/*", "video/*"});
            }


            //3. Ενοποίηση τους σε μια λίστα
            Intent chooser = Intent.createChooser(intent, activity.getString(R.string.upload));
            // This chooser's result comes back under request code 2888, distinct from the 1 used
            // by onShowFileChooser.
            chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Parcelable[] { activity.resultIntent });
            activity.startActivityForResult( chooser, 2888);
        }
        catch (Exception e) {
            Toast.makeText( activity.getApplicationContext(), activity.getString( R.string.error_message), Toast.LENGTH_LONG).show();

        }
    }


    public void openFileChooser(ValueCallback<Uri> valueCallback) {
        this.openFileChooser( valueCallback, "");
    }


    @Override
    public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
        this.openFileChooser( valueCallback, acceptType);
    }

    @Override
    public boolean onConsoleMessage(android.webkit.ConsoleMessage consolemessage)
    {
        // Returning true marks the message as handled; it goes to the three-argument overload,
        // which does nothing.
        onConsoleMessage(consolemessage.message(), consolemessage.lineNumber(), consolemessage.sourceId());
        return true;
    }

    @Override
    public void onConsoleMessage(String message, int lineNumber, String sourceID)
    {
        // console output is ignored
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(String origin , android.webkit.GeolocationPermissions.Callback callback)
    {
        // The pending flag is set on every prompt, whether or not the permission is already
        // granted.
        activity.locationPermissionPending = 1;
        if (ActivityCompat.checkSelfPermission(activity, "android.permission.ACCESS_FINE_LOCATION") !=
                PackageManager.PERMISSION_GRANTED){
            activity.introDescription = activity.getString(R.string.gps_dialog_message);
            activity.introTitle = activity.getString(R.string.gps_dialog);
            activity.permissionColor = "#AD492A";
            activity.introImageUrl = "https://i.imgsafe.org/f1e71b4494.png";
            activity.showIntro();
        }else {
            // With permission granted, a disabled GPS provider leads to the activity's GPS dialog.
            LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
            boolean gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            if(!gpsEnabled)
            {
                activity.showGpsDialog();
            }
        }
        // The callback is answered at once with the permission state as it is now, so while the
        // intro is showing the origin gets false. Retain is false, so the answer isn't remembered
        // and the next request prompts again.
        callback.invoke(origin, ActivityCompat.checkSelfPermission(activity, "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED, false);
    }

}
