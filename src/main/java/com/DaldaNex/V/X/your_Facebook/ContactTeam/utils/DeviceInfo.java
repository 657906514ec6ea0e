/*
 * Builds the report text fresh on each call from the package manager, Build fields, display
 * metrics and default locale, appending one fixed key per line with the chosen line break after
 * each, including the last.
 */
package com.DaldaNex.V.X.your_Facebook.ContactTeam.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.DisplayMetrics;

import java.util.Locale;

/**
 * The device and app facts sent with a feedback message, one "name: value" a line.
 */
public class DeviceInfo {

    /**
     * @param html true gives "<br>" line breaks, false plain new lines
     */
    public static String collect(Context context, boolean html) {
        String lineBreak = html ? "<br>" : "\n";
        StringBuilder info = new StringBuilder();
        try {
            // Flags 0 ask for no extra package details; only versionName and versionCode are read.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            info.append("App version: ").append(packageInfo.versionName).append(" (").append(packageInfo.versionCode).append(")").append(lineBreak);
        } catch (PackageManager.NameNotFoundException e) {
            // On failure the line keeps its key with "unknown", so every report has the same lines
            // in the same order.
            info.append("App version: unknown").append(lineBreak);
        }
        info.append("Package: ").append(context.getPackageName()).append(lineBreak);
        info.append("Android: ").append(Build.VERSION.RELEASE).append(" (API ").append(Build.VERSION.SDK_INT).append(")").append(lineBreak);
        info.append("Device: ").append(Build.MANUFACTURER).append(" ").append(Build.MODEL).append(" (").append(Build.DEVICE).append(")").append(lineBreak);
        info.append("Brand: ").append(Build.BRAND).append(lineBreak);
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Sizes are raw pixels from the display metrics, giving lines such as "Screen: 1080x1920 @
        // 480 dpi".
        info.append("Screen: ").append(metrics.widthPixels).append("x").append(metrics.heightPixels).append(" @ ").append(metrics.densityDpi).append(" dpi").append(lineBreak);
        // Locale.toString gives forms such as "en_US".
        info.append("Language: ").append(Locale.getDefault().toString()).append(lineBreak);
        return info.toString();
    }
}
