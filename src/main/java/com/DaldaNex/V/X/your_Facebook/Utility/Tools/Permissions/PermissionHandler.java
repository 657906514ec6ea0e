/*
 * Reads the permissions the app's own manifest requests, keeps those the system rates dangerous
 * and not yet granted, and asks for all of them in one system dialog under REQUEST_CODE. The
 * activity forwards its permission results to onRequestPermissionsResult, which shows one toast
 * when any was refused.
 */
package com.DaldaNex.V.X.your_Facebook.Utility.Tools.Permissions;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import com.DaldaNex.V.X.your_Facebook.R;

import java.util.ArrayList;
import java.util.List;

/** Asks at once for the runtime permissions the manifest declares and the user has not granted yet. */
public class PermissionHandler {

    /**
     * Results with any other code are ignored in onRequestPermissionsResult.
     */
    public static final int REQUEST_CODE = 1200;

    private final Activity activity;

    public PermissionHandler(Activity activity) {
        this.activity = activity;
    }

    public void requestPermissions() {
        List<String> missing = missingPermissions();
        // When everything is granted, e.g. on a later start, no dialog is shown.
        if (!missing.isEmpty()) {
            ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), REQUEST_CODE);
        }
    }

    /** The declared dangerous permissions that are not granted. */
    public List<String> missingPermissions() {
        List<String> missing = new ArrayList<>();
        try {
            PackageManager manager = activity.getPackageManager();
            PackageInfo info = manager.getPackageInfo(activity.getPackageName(), PackageManager.GET_PERMISSIONS);
            // requestedPermissions is null when the manifest declares none.
            if (info.requestedPermissions == null) return missing;
            for (String permission : info.requestedPermissions) {
                // Normal and signature permissions are granted at install and need no runtime
                // request, so only dangerous ones are collected.
                if (isDangerous(manager, permission)
                        && ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                    missing.add(permission);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // the app's own package is always there
        }
        return missing;
    }

    private boolean isDangerous(PackageManager manager, String permission) {
        try {
            PermissionInfo info = manager.getPermissionInfo(permission, 0);
            // From Android P, getProtection returns the base level without flag bits; older
            // versions read the protectionLevel field.
            int protection = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? info.getProtection() : info.protectionLevel;
            return protection == PermissionInfo.PROTECTION_DANGEROUS;
        } catch (PackageManager.NameNotFoundException e) {
            // A name the system does not know, such as a permission defined by an app that is not
            // installed, counts as not dangerous and is skipped.
            return false;
        }
    }

    /** Tells the user when a permission was refused. */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CODE) return;
        // An empty grantResults, as after an interrupted request, shows no toast.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                // One toast however many were refused; the return stops at the first.
                Toast.makeText(activity, R.string.permissions_refused, Toast.LENGTH_LONG).show();
                return;
            }
        }
    }
}
