/*
 * Turns tagged JavaScript alerts from a WebView page into app actions: badge updates, upload
 * screens, a photo viewer, image downloads and a video dialog. onJsAlert picks the message type by
 * the first tag the text contains, stores the text after that tag in the matching slot of
 * matchedValues, then calls the FacebookController listener or opens a screen through
 * ActivityLauncher. File chooser and geolocation requests check runtime permissions first and open
 * PermissionController when one is missing. Console messages are swallowed.
 */
package com.DaldaNex.V.X.your_Facebook.MainCore.WebViewHelpers;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.DaldaNex.V.X.your_Facebook.Extras.MiniVideoPlayer.MiniVideoPlayer;
import com.DaldaNex.V.X.your_Facebook.R;
import com.DaldaNex.V.X.your_Facebook.Utility.Personalization.ImageHelper.MiniPhotoViewer;
import com.DaldaNex.V.X.your_Facebook.Utility.Tools.MiniDialogClass.ListDialogClass;
import com.DaldaNex.V.X.your_Facebook.Utility.Tools.Permissions.PermissionController;
import com.DaldaNex.V.X.your_Facebook.Utility.Tools.UploadHelper.KitKatUploader.KitKatUploadOtherClasses;
import com.DaldaNex.V.X.your_Facebook.Utility.Tools.Download.FileDownloader;
import com.DaldaNex.V.X.your_Facebook.Utility.Helpers.ActivityLauncher;
import com.DaldaNex.V.X.your_Facebook.Utility.Helpers.UiHelper;
import com.DaldaNex.V.X.your_Facebook.Interfaces.FacebookController;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MiniWebChromeClient extends WebChromeClient {

    /**
     * One slot per entry of webPatterns in onJsAlert, same index; each keeps the last value
     * received for its type.
     */
    private final String[] matchedValues = new String[]{ "", "", "", "", "", "", "" ,""};
    private final Context context;
    private final FacebookController listener;
    private final ActivityLauncher launcher;
    private final UiHelper serviceHelper;

    public MiniWebChromeClient(Context context, FacebookController interfaceContext) {

        this.context = context;
        this.listener = interfaceContext;
        this.launcher = new ActivityLauncher(context);
        this.serviceHelper = new UiHelper(context);

    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {

        final String[] webPatterns = new String[]{ "News:", "Friend:", "Messages:", "Notification:", "Upload Call:",
                "PhotoFullBtn:", "PhotoSaveBtn:" , "MiniVideo:"};
        int determineJsType = 0;
        // First tag found wins, checked in array order; with no tag the index ends at 8, no case
        // matches and the alert is only confirmed.
        for (; determineJsType < webPatterns.length; determineJsType++){

            if(message.contains(webPatterns[determineJsType]))
                break;

        }

        switch(determineJsType) {
            case 0: {
                // The tags hold no regex metacharacters, so each compiles to a literal match and
                // find() lands on the same text that contains() found.
                Pattern pattern = Pattern.compile(webPatterns[0]);
                Matcher matcher = pattern.matcher(message);
                if (matcher.find())
                    this.matchedValues[0] = message.substring(matcher.end()).trim();
                else
                    this.matchedValues[0] = "Empty";
                // Example: "News: 5" stores "5" and shows badge 0 with "5"; "News: 0" hides it
                // and, only for this tab, passes "" instead of the value.
                if (!this.matchedValues[0].equals("0"))
                    this.listener.updateBadge(true, 0, this.matchedValues[0]);
                else
                    this.listener.updateBadge(false, 0, "");
                break;
            }
            case 1: {
                Pattern pattern = Pattern.compile(webPatterns[1]);
                Matcher matcher = pattern.matcher(message);
                if (matcher.find())
                    this.matchedValues[1] = message.substring(matcher.end()).trim();
                else
                    this.matchedValues[1] = "Empty";
                // Same rule as News for tab 1; a hidden badge still receives the stored value,
                // here "0".
                if (!this.matchedValues[1].equals("0"))
                    this.listener.updateBadge(true, 1, this.matchedValues[1]);
                else
                    this.listener.updateBadge(false, 1, this.matchedValues[1]);
                break;
            }
            case 2: {
                Pattern pattern = Pattern.compile(webPatterns[2]);
                Matcher matcher = pattern.matcher(message);
                if (matcher.find())
                    this.matchedValues[2] = message.substring(matcher.end()).trim();
                else
                    this.matchedValues[2] = "Empty";
                if (!this.matchedValues[2].equals("0"))
                    this.listener.updateBadge(true, 2, this.matchedValues[2]);
                else
                    this.listener.updateBadge(false, 2, this.matchedValues[2]);
                break;
            }
            case 3: {
                Pattern pattern = Pattern.compile(webPatterns[3]);
                Matcher matcher = pattern.matcher(message);
                if (matcher.find())
                    this.matchedValues[3] = message.substring(matcher.end()).trim();
                else
                    this.matchedValues[3] = "Empty";
                if (!this.matchedValues[3].equals("0"))
                    this.listener.updateBadge(true, 3, this.matchedValues[3]);
                else
                    this.listener.updateBadge(false, 3, this.matchedValues[3]);
                break;
            }
            case 4: {
                Pattern pattern = Pattern.compile(webPatterns[4]);
                Matcher matcher = pattern.matcher(message);
                if (matcher.find())
                    this.matchedValues[4] = message.substring(matcher.end()).trim();
                else
                    this.matchedValues[4] = "Empty";
                // The ready flag is cleared before launching, so later Upload Call alerts open
                // nothing until the listener reports ready again.
                if (this.listener.isUploadReady()) {
                    this.listener.setUploadReady(false);

                    // A value starting with "New KitKat Upload" opens the upload screen in
                    // NewKitKatUpload mode; any other value uses NormalSize; both take the
                    // listener's upload type.
                    if (this.matchedValues[4].startsWith("New KitKat Upload")) {
                        this.launcher.launch(KitKatUploadOtherClasses.class, "NewKitKatUpload",
                                this.listener.getUploadType(true), R.anim.push_in_up_animation, R.anim.push_out_up_animation);
                    }
                    else {
                        this.launcher.launch(KitKatUploadOtherClasses.class, "NormalSize",
                                this.listener.getUploadType(true), R.anim.push_in_up_animation, R.anim.push_out_up_animation);
                    }
                }
                break;
            }
            case 5 : {
                Pattern pattern = Pattern.compile(webPatterns[5]);
                Matcher matcher = pattern.matcher(message);
                if (matcher.find())
                   this.matchedValues[5] = message.substring(matcher.end()).trim();
                else
                    this.matchedValues[5] = "Empty";
                // Only values containing one of the two marker substrings are opened in the photo
                // viewer; any other value is cleared to "".
                if(this.matchedValues[5].contains("view_full_size") || this.matchedValues[5].contains("fbcdn.net/"))
                    this.launcher.launch(MiniPhotoViewer.class, "NormalPhoto", this.matchedValues[5],
                            R.anim.push_in_right_animation, R.anim.stay);
                else
                    this.matchedValues[5] = "";
                break;
            }
            case 6 : {
                Pattern pattern = Pattern.compile(webPatterns[6]);
                Matcher matcher = pattern.matcher(message);
                if (matcher.find())
                    this.matchedValues[6] = message.substring(matcher.end()).trim();
                else
                    this.matchedValues[6] = "Empty";
                // Same filter as the full photo case, but the URL is handed to FileDownloader as
                // an image instead of being shown.
                if(this.matchedValues[6].contains("view_full_size") || this.matchedValues[6].contains("fbcdn.net/"))
                    new FileDownloader(context).download(this.matchedValues[6], "image/*", false);
                else
                    this.matchedValues[6] = "";
                break;
            }
            case 7 : {
                Pattern pattern = Pattern.compile(webPatterns[7]);
                Matcher matcher = pattern.matcher(message);
                if (matcher.find())
                    this.matchedValues[7] = message.substring(matcher.end()).trim();
                else
                    this.matchedValues[7] = "Empty";
                // The video dialog opens only for a non-empty value that is not the "Empty"
                // placeholder and only while UiHelper does not report MiniVideoPlayer as running.
                if(!this.matchedValues[7].equals("") && !this.matchedValues[7].equals("Empty")
                        && !this.serviceHelper.isRunning(MiniVideoPlayer.class))
                    this.launcher.launch(ListDialogClass.class, "VideoDialog", this.matchedValues[7], 0,
                            0);
                break;
            }
        }

        // Confirming lets the page's alert() call return; returning true tells the WebView this
        // client handled it, so no default dialog appears.
        result.confirm();
        return true;
    }

    @Override
    public void onConsoleMessage(String message, int lineNumber, String sourceID) {}

    @Override
    @SuppressLint("LongLogTag")
    public boolean onConsoleMessage(ConsoleMessage consoleMessage){

            // Routes to the empty legacy overload; returning true marks the message handled, so
            // the WebView does not log it itself.
            this.onConsoleMessage(consoleMessage.message(), consoleMessage.lineNumber(),
                    consoleMessage.sourceId());
            return true;

    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                     FileChooserParams fileChooserParams) {

        // Camera is checked before storage, so a single call opens at most one permission screen;
        // returning false means filePathCallback is never invoked for this request.
        if(ActivityCompat.checkSelfPermission(this.context,
                Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED){

            this.launcher.launch(PermissionController.class, "CAMERA",
                    "CAMERA", R.anim.push_in_right_animation, R.anim.push_out_right_animation);
            return false;

        }
        // Reached only once camera access is granted.
        if(ActivityCompat.checkSelfPermission(this.context,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){

            this.launcher.launch(PermissionController.class, "WRITE_EXTERNAL_STORAGE",
                    "WRITE_EXTERNAL_STORAGE", R.anim.push_in_right_animation,
                    R.anim.push_out_right_animation);
            return false;

        }

        // With both permissions granted, the upload helper owns filePathCallback and must complete
        // it; true tells the WebView to wait for that.
        this.listener.getUploadHelper().showFileChooser(this.listener.getUploadType(false), filePathCallback);
        return true;

    }


    /**
     * acceptType is not consulted; the chooser's type comes from the listener's upload type, as
     * with onShowFileChooser.
     */
    private void launchFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {

         this.listener.getUploadHelper().openFileChooser(uploadMsg, this.listener.getUploadType(false));
    }

    /**
     * Not an override: the single-Uri chooser signature used by older WebView versions, with no
     * permission checks.
     */
    public void openFileChooser(ValueCallback<Uri> uploadMsg) {
        launchFileChooser(uploadMsg,"");
    }


    /**
     * acceptType is passed on but ignored by launchFileChooser, and capture is dropped.
     */
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {

        launchFileChooser(uploadMsg,acceptType);

    }

    @Override
    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {

        // When fine location is missing, only the permission screen opens and location is not
        // enabled; otherwise UiHelper enables location.
        if (ActivityCompat.checkSelfPermission(this.context, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {

            this.launcher.launch(PermissionController.class, "ACCESS_FINE_LOCATION",
                    "ACCESS_FINE_LOCATION", R.anim.push_in_right_animation,
                    R.anim.push_out_right_animation);

        }
        else this.serviceHelper.enableLocation();
            // Runs in both branches: permission is checked again here, so a request that just
            // opened the permission screen is answered as denied, and retain=false means the
            // origin is asked again next time.
            callback.invoke(origin, ActivityCompat.checkSelfPermission(this.context, Manifest.permission.ACCESS_FINE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED, false);

    }


}
