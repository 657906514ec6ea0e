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

class InternalBrowserChromeClient extends Internal_Browser.myWebChromeClient {
    final Internal_Browser browser;

    InternalBrowserChromeClient(Internal_Browser browser) {
        browser.super();
        this.browser = browser;
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> valueCallback,
                                     WebChromeClient.FileChooserParams fileChooserParams) {
        if (ActivityCompat.checkSelfPermission(this.browser, "android.permission.CAMERA") ==
                PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this.browser, "android.permission.WRITE_EXTERNAL_STORAGE")
                == PackageManager.PERMISSION_GRANTED){
            if (browser.filePathCallback != null){
                browser.filePathCallback.onReceiveValue( null);
            }
            browser.filePathCallback = valueCallback;
            File imageFile = null;

            if (webView.getUrl().contains( "video_upload")){
                browser.launchIntent = new Intent( "android.media.action.VIDEO_CAPTURE");
            }else {
                browser.launchIntent = new Intent( "android.media.action.IMAGE_CAPTURE");
            }

            if (browser.launchIntent.resolveActivity( browser.getApplicationContext().getPackageManager()) != null) {
                try {
                    imageFile = browser.createImageFile();
                    browser.launchIntent.putExtra( "PhotoPath", "file:" + imageFile.getAbsolutePath());
                }
                catch (IOException e){}
                if (imageFile != null){
                    browser.cameraImagePath = "file:" + imageFile.getAbsolutePath();
                    browser.launchIntent.putExtra( "output", Uri.fromFile( imageFile));
                }else{
                    browser.launchIntent = null;
                }
            }
            Intent pickIntent = new Intent("android.intent.action.PICK");
            if (webView.getUrl().contains( "video_upload")){
                pickIntent.setType( "video/*");
            }else {
                pickIntent.setType( "*/*");
                pickIntent.putExtra( Intent.EXTRA_MIME_TYPES, new String[]{ "image/*", "video/*"});
            }

            
            Intent[] initialIntents ;
            if (browser.launchIntent != null){
                initialIntents = new Intent[]{ browser.launchIntent };
            }else {
                initialIntents = new Intent[0];
            }

            Intent chooserIntent = new Intent("android.intent.action.CHOOSER");
            chooserIntent.putExtra( "android.intent.extra.INTENT", pickIntent);
            chooserIntent.putExtra( "android.intent.extra.TITLE", browser.getString(R.string.upload));
            chooserIntent.putExtra( "android.intent.extra.INITIAL_INTENTS", initialIntents);
            browser.startActivityForResult( chooserIntent, 1);
            return true;

            
        }else{
            browser.cameraRequested = 1;
            browser.storageRequested = 1;
            browser.introDescription = browser.getString(R.string.upload_storage_permission);
            browser.introTitle = browser.getString(R.string.upload_permission);
            browser.introColor = "#3949AB";
            browser.introImageUrl = "https://i.imgsafe.org/f22523301a.png";
            browser.showIntro();
            return false;
        }
    }

    public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType) {
        browser.uploadCallback = valueCallback;

        try {

            //1. Δημιουργία camera intent
            File file = new File( Environment.getExternalStoragePublicDirectory( Environment.DIRECTORY_PICTURES), browser.getString(R.string.app_name));
            if (!file.exists()) {
                file.mkdirs();
            }
            browser.cameraUri = Uri.fromFile( new File( file + File.separator + "IMG_" + String.valueOf(System.currentTimeMillis()) + ".jpg"));
            if (browser.webView.getUrl().contains( "video_upload")){
                browser.resultIntent = new Intent( "android.media.action.VIDEO_CAPTURE");
            }else {
                browser.resultIntent = new Intent( "android.media.action.IMAGE_CAPTURE");
            }
            browser.resultIntent.putExtra( "output", browser.cameraUri);

            //2. Βασικό Intent για ανεβασμα αρχείο από το φάκελο
            Intent intent = new Intent( "android.intent.action.PICK");
            if (browser.webView.getUrl().contains( "video_upload")){
                intent.setType( "video/*");
            }else {
                intent.setType( "*/*");
                intent.putExtra( Intent.EXTRA_MIME_TYPES, new String[]{ "image/*", "video/*"});
            }


            //3. Ενοποίηση τους σε μια λίστα
            Intent chooser = Intent.createChooser(intent, browser.getString(R.string.upload));
            chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Parcelable[] { browser.resultIntent });
            browser.startActivityForResult( chooser, 2888);
        }
        catch (Exception e) {
            Toast.makeText( browser.getApplicationContext(), browser.getString( R.string.error_message), Toast.LENGTH_LONG).show();
        }
    }


    public void openFileChooser(ValueCallback<Uri> valueCallback) {
        this.openFileChooser( valueCallback, "");
    }


    public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
        this.openFileChooser( valueCallback, acceptType);
    }

    @Override
    public boolean onConsoleMessage(android.webkit.ConsoleMessage consolemessage)
    {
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
        browser.locationRequested = 1;
        if (ActivityCompat.checkSelfPermission(browser, "android.permission.ACCESS_FINE_LOCATION") !=
                PackageManager.PERMISSION_GRANTED){
            browser.introDescription = browser.getString(R.string.check_in_permission);
            browser.introTitle = browser.getString(R.string.check_in_permission_title);
            browser.introColor = "#AD492A";
            browser.introImageUrl = "https://i.imgsafe.org/f1e71b4494.png";
            browser.showIntro();
        }else {
            LocationManager locationManager = (LocationManager) browser.getSystemService(Context.LOCATION_SERVICE);
            boolean gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            if(browser.gpsDialogShown == 0 && !gpsEnabled)
            {
                browser.gpsDialogShown = 1;
                browser.showGpsDialog();
            }
        }
        callback.invoke(origin, ActivityCompat.checkSelfPermission(browser, "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED, false);
    }

}
