/*
 * Started with an extra naming what to ask for, the screen requests at most one runtime permission
 * or sends the user to the overlay setting. It then finishes without a transition as soon as the
 * answer returns, or at once when nothing needs asking.
 */
package com.DaldaNex.V.X.your_Facebook.Utility.Tools.Permissions;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;

/**
 * A screen without a view of its own: it asks for the permission its extra names (CAMERA,
 * WRITE_EXTERNAL_STORAGE, ACCESS_FINE_LOCATION, RECORD_AUDIO; DIALOG_OVERLAY_PERMISSION opens the
 * system's overlay setting) and closes once answered.
 */
public class PermissionController extends AppCompatActivity {

    /**
     * Short names; each gets the prefix "android.permission." before the check, so an extra key
     * must match one of them exactly.
     */
    private static final String[] PERMISSIONS = {"CAMERA", "WRITE_EXTERNAL_STORAGE", "ACCESS_FINE_LOCATION", "RECORD_AUDIO"};
    private static final int PERMISSION_REQUEST = 4401;
    private static final int OVERLAY_REQUEST = 4402;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After a re-creation, such as a rotation while the system dialog is up, the first request
        // is still pending, so it is not asked again; its answer still reaches the callbacks
        // below.
        if (savedInstanceState != null) return;
        Intent intent = getIntent();
        if (intent.hasExtra("DIALOG_OVERLAY_PERMISSION")) {
            // Below Android M, or when overlays are already allowed, nothing is asked and the
            // screen closes.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {
                startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + getPackageName())), OVERLAY_REQUEST);
                return;
            }
        } else {
            // The array order decides which permission is handled when several extras are present:
            // only the first present one is checked.
            for (String name : PERMISSIONS) {
                if (!intent.hasExtra(name)) continue;
                String permission = "android.permission." + name;
                if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{permission}, PERMISSION_REQUEST);
                    return;
                }
                // Already granted: no later names are tried, and the screen closes.
                break;
            }
        }
        close();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Closes on grant and refusal alike; the outcome is not passed back.
        close();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Coming back from the overlay setting closes the screen whatever was chosen there.
        close();
    }

    private void close() {
        finish();
        // Zero animations keep this invisible screen from flashing in and out.
        overridePendingTransition(0, 0);
    }
}
