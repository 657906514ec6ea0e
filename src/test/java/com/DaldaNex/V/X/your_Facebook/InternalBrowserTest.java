package com.DaldaNex.V.X.your_Facebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DownloadManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.webkit.WebView;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowLooper;

/** The old in-app browser: opens its urlString page and hands page downloads to DownloadManager. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = InternalBrowserTest.LegacyStorageRequest.class)
public class InternalBrowserTest {

    /** Robolectric's request takes only the standard folders (the rule of apps that target SDK 29 and later);
     *  an app that targets SDK 28 keeps the legacy storage, where any folder under it is made. */
    @Implements(DownloadManager.Request.class)
    public static class LegacyStorageRequest extends ShadowDownloadManager.ShadowRequest {
        @RealObject DownloadManager.Request request;

        @Implementation
        @Override
        protected DownloadManager.Request setDestinationInExternalPublicDir(String dirType, String subPath) {
            File folder = Environment.getExternalStoragePublicDirectory(dirType);
            folder.mkdirs();
            setDestinationFromBase(folder, subPath);
            return request;
        }
    }

    private static final String PAGE = "http://127.0.0.1:8/page.html";
    private static final String FILE = "http://127.0.0.1:8/files/report.pdf";

    private Internal_Browser start(String extra, String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Internal_Browser.class).putExtra(extra, url);
        return Robolectric.buildActivity(Internal_Browser.class, intent).setup().get();
    }

    private void startDownloadFromPage(Internal_Browser browser) {
        WebView webView = browser.findViewById(R.id.Main_webview);
        shadowOf(webView).getDownloadListener().onDownloadStart(FILE, "agent", "", "application/pdf", 10);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void loadsTheUrlAndEnqueuesAPageDownload() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Internal_Browser browser = start("urlString", PAGE);
        WebView webView = browser.findViewById(R.id.Main_webview);
        assertEquals(PAGE, shadowOf(webView).getLastLoadedUrl());

        startDownloadFromPage(browser);
        DownloadManager manager = (DownloadManager) browser.getSystemService(android.content.Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager shadow = shadowOf(manager);
        assertEquals(1, shadow.getRequestCount());
        assertEquals(FILE, shadowOf(shadow.getRequest(0)).getUri().toString());
    }

    @Test
    public void withoutStoragePermissionNoDownloadIsEnqueued() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Internal_Browser browser = start("urlString", PAGE);
        startDownloadFromPage(browser);
        DownloadManager manager = (DownloadManager) browser.getSystemService(android.content.Context.DOWNLOAD_SERVICE);
        assertEquals(0, shadowOf(manager).getRequestCount());
    }
}
