/*
 * Hands an address to the system DownloadManager, saving it in the public Downloads folder under a
 * name guessed from the address and MIME type, and returns the request id. With share set, a
 * receiver registered on the application context waits for the completion broadcast carrying that
 * id. It then removes itself and opens a chooser for the saved file.
 */
package com.DaldaNex.V.X.your_Facebook.Utility.Tools.Download;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.webkit.CookieManager;
import android.webkit.URLUtil;
import android.widget.Toast;

import com.DaldaNex.V.X.your_Facebook.R;

/**
 * Saves a file of a page to the Downloads folder through Android's DownloadManager (with the page
 * view's cookies, so signed-in files load too). With share, the finished file is then offered to
 * the apps that share files.
 */
public class FileDownloader {

    private final Context context;

    public FileDownloader(Context context) {
        // Keeping the application context rather than the caller's means the completion receiver
        // registered later is not tied to a screen that may close before the download ends.
        this.context = context.getApplicationContext();
    }

    /** The id of the DownloadManager request, or -1 when the address is not one it can fetch. */
    public long download(String url, String mimeType, boolean share) {
        // isNetworkUrl accepts only http and https, so data:, blob: or file: addresses end here
        // with a failure toast and -1.
        if (url == null || !URLUtil.isNetworkUrl(url)) {
            Toast.makeText(context, R.string.DownloadFailed, Toast.LENGTH_SHORT).show();
            return -1;
        }
        String fileName = URLUtil.guessFileName(url, null, mimeType);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setMimeType(mimeType);
        // getCookie gives null when the page views hold no cookie for the address; the header is
        // then left off.
        String cookies = CookieManager.getInstance().getCookie(url);
        if (cookies != null) request.addRequestHeader("Cookie", cookies);
        request.setTitle(fileName);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
        final DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        // enqueue returns at once while the system service does the transfer, so the toast only
        // reports the start.
        final long id = manager.enqueue(request);
        Toast.makeText(context, R.string.DownloadStarted, Toast.LENGTH_SHORT).show();
        if (share) {
            context.registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context c, Intent intent) {
                    // The completion broadcast comes for every download in the system; other ids
                    // are ignored and the receiver stays registered until its own arrives.
                    if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) != id) return;
                    // Removing the receiver first means a repeated broadcast for this id opens no
                    // second chooser.
                    context.unregisterReceiver(this);
                    // Null when the download did not succeed, so then no chooser appears.
                    Uri file = manager.getUriForDownloadedFile(id);
                    if (file == null) return;
                    Intent send = new Intent(Intent.ACTION_SEND);
                    send.setType(mimeType);
                    send.putExtra(Intent.EXTRA_STREAM, file);
                    // Lets the app picked in the chooser read the content URI.
                    send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    Intent chooser = Intent.createChooser(send, context.getString(R.string.ShareLinkTitle));
                    // Needed because the chooser is started from the application context, not an
                    // activity.
                    chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(chooser);
                }
            }, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        }
        return id;
    }
}
