/*
 * Turns JavaScript alert messages from a chat-head page into app actions, and answers the page's
 * geolocation prompts and console output. onJsAlert looks for one of three markers: "Upload Call:"
 * hides the chat heads and launches an upload activity, while "MainTitle:" and "SubTitle:" parse a
 * title and post it to the listener after a delay. Titles are posted only when they differ from
 * the last ones posted, tracked in lastMainTitle and lastSubTitle. Geolocation is granted only to
 * https origins on the two mobile chat hosts checked by isChatOrigin.
 */
package com.DaldaNex.V.X.your_Facebook.Extras.MiniChatHead;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.DaldaNex.V.X.your_Facebook.Extras.MiniChatHead.LibraryFramework.ui.ChatHeadFragment;
import com.DaldaNex.V.X.your_Facebook.MainCore.MiniExternal.PopUpChatHeadHelperClass;
import com.DaldaNex.V.X.your_Facebook.Utility.Tools.UploadHelper.KitKatUploader.KitKatUploadOtherClasses;
import com.DaldaNex.V.X.your_Facebook.Utility.Helpers.ActivityLauncher;
import com.DaldaNex.V.X.your_Facebook.Utility.Helpers.UiHelper;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

class ChatHeadChromeClient extends WebChromeClient {

    private final ChatHeadService service;

    private final Handler handler;

    private final ChatHeadListener listener;
    private final String uploadCommand;

    /**
     * Latest parsed title. The delayed runnable reads this field when it runs, not when it is
     * posted, so a newer alert arriving within the delay shows the newer value.
     */
    private String mainTitle = "";

    private String subTitle = "";

    /**
     * Starts empty, so the first non-empty title parsed is always posted.
     */
    private String lastMainTitle = "";

    private String lastSubTitle = "";

    //*************************Constructor**************************//
    ChatHeadChromeClient(ChatHeadService service, ChatHeadListener listener, String uploadCommand) {
        this.service = service;
        this.listener = listener;
        this.uploadCommand = uploadCommand;
        // Bound to the main looper so delayed title updates and activity launches run on the UI
        // thread.
        handler = new Handler(Looper.getMainLooper());
    }

    //*************************Override Method**************************//
    @Override
    public boolean onJsAlert(WebView view, final String url, String message, JsResult result) {
        // Markers are tested in this order and the first one found wins, so a message holding both
        // "Upload Call:" and "MainTitle:" is treated as an upload. If none is found, index ends at
        // 3, no case matches, and the alert is still confirmed below.
        String[] parts = {"Upload Call:", "MainTitle:", "SubTitle:"};
        int index = 0;
        while (index < parts.length && !message.contains(parts[index]))
            index++;

        switch (index) {
            case 0:
                // The upload path runs only while the chat-head arrangement is active and the
                // heads are open; otherwise the alert is just confirmed.
                if (service.getChatHeadManager().getActiveArrangement() instanceof ChatHeadFragment) {
                    if (service.isChatHeadOpen()) {
                        service.hideChatHeads();
                        service.setChatHeadsVisible(false);
                        // No second launch while the popup helper activity is already running; the
                        // 500 ms delay lets the heads hide first.
                        if (!new UiHelper(service).isRunning(PopUpChatHeadHelperClass.class)) {
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // KitKat uses its own uploader activity; every other API level
                                    // goes through the popup helper.
                                    if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
                                        new ActivityLauncher(service).launch(KitKatUploadOtherClasses.class, "NormalSize", uploadCommand);
                                    } else {
                                        new ActivityLauncher(service).launch(PopUpChatHeadHelperClass.class, "UploadCommandoBubbleChat", uploadCommand);
                                    }
                                }
                            }, 500);
                        }
                    }
                }
                break;

            case 1:
                // Takes the text after the first marker occurrence and trims it, e.g. "MainTitle:
                // Ann" gives "Ann".
                Pattern pattern = Pattern.compile(parts[index]);
                Matcher matcher = pattern.matcher(message);

                if (matcher.find())
                    mainTitle = message.substring(matcher.end()).trim();
                else
                    mainTitle = "Empty";

                // Every "×" is stripped from the title, and its presence also hides the listener's
                // header view.
                if (mainTitle.contains("×")) {
                    mainTitle = mainTitle.replaceAll("×", "");
                    if (listener.getHeaderView().getVisibility() != View.GONE)
                        listener.getHeaderView().setVisibility(View.GONE);
                }

                if (!lastMainTitle.equals(mainTitle)) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            listener.setMainTitle(mainTitle);
                        }
                    }, 500);

                    lastMainTitle = mainTitle;
                }
                break;

            case 2:
                pattern = Pattern.compile(parts[index]);
                matcher = pattern.matcher(message);

                if (matcher.find())
                    subTitle = message.substring(matcher.end()).trim();
                else
                    subTitle = "Empty";

                if (!lastSubTitle.equals(subTitle)) {
                    // Subtitles use a longer 1000 ms delay than the 500 ms used for main titles.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            listener.setSubTitle(subTitle);
                        }
                    }, 1000);

                    lastSubTitle = subTitle;
                }
                break;
        }
        // Confirming resumes the page script, and returning true tells the WebView the alert is
        // handled, so no native dialog appears.
        result.confirm();
        return true;
    }

    @SuppressLint("LongLogTag")
    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        // Returning true marks the message as handled, so the WebView does not log it itself.
        onConsoleMessage(consoleMessage.message(), consoleMessage.lineNumber(), consoleMessage.sourceId());
        return true;
    }

    // Console messages from the WebView are ignored.
    @Override
    public void onConsoleMessage(String message, int lineNumber, String sourceID) {
    }

    @Override
    public boolean onShowFileChooser(
            WebView webView, ValueCallback<Uri[]> filePathCallback,
            WebChromeClient.FileChooserParams fileChooserParams) {
        return false;
    }

    public void openFileChooser(ValueCallback<Uri> uploadMsg) {
        handleFileChooser(uploadMsg, "");
    }

    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
        handleFileChooser(uploadMsg, acceptType);
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
        // The last argument is false, so the decision is not retained and the prompt recurs on the
        // next request.
        callback.invoke(origin, isChatOrigin(origin), false);
    }

    //*************************Class Method**************************//
    private void handleFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {

    }

    /**
     * Null origins, origins without a host and non-https schemes all give false; host names are
     * compared case-insensitively.
     */
    private boolean isChatOrigin(String origin) {
        if (origin == null)
            return false;
        Uri uri = Uri.parse(origin);
        String host = uri.getHost();
        return "https".equalsIgnoreCase(uri.getScheme()) && host != null
                && (host.equalsIgnoreCase("m.facebook.com") || host.equalsIgnoreCase("touch.facebook.com"));
    }
}
