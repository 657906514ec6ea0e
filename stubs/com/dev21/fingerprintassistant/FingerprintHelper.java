// Stand-in for FingerprintAssistant's FingerprintHelper: it asks the device's FingerprintManager and KeyguardManager.
package com.dev21.fingerprintassistant;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;

@TargetApi(Build.VERSION_CODES.M)
public class FingerprintHelper {

    private final Context context;
    private final String keyName;

    public FingerprintHelper(Context context, String keyName) {
        this.context = context;
        this.keyName = keyName;
    }

    /**
     * Checks the device and answers with the library's response codes: 100 no sensor, 200 no
     * permission, 300 no fingerprint enrolled, 400 OS too old, 600 ready, 700 no secure lock screen.
     */
    public int checkAndEnableFingerPrintService() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return 400;
        }
        FingerprintManager manager = (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
        if (manager == null || !manager.isHardwareDetected()) {
            return 100;
        }
        if (context.checkSelfPermission(Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED) {
            return 200;
        }
        KeyguardManager keyguard = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        if (keyguard == null || !keyguard.isKeyguardSecure()) {
            return 700;
        }
        if (!manager.hasEnrolledFingerprints()) {
            return 300;
        }
        return 600;
    }

    // The crypto object for the listening helper: this stand-in makes no key, so there is none
    public FingerprintManager.CryptoObject getCryptoObject() {
        return null;
    }

    public FingerprintManager getFingerprintManager() {
        return (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
    }
}
