// Stand-in for the fingerprint SDK's set-up helper (com.dev21.fingerprintassistant): checks the device's fingerprint
// service through the platform's FingerprintManager; it makes no key, so its crypto object is null.
package com.dev21.fingerprintassistant;

import android.Manifest;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;

public class b_2 {
    private final Context context;
    private FingerprintManager fingerprintManager;

    public b_2(Context context, String keyName) {
        this.context = context;
    }

    // 100 no sensor, 200 no permission, 300 none enrolled, 400 OS too old, 600 ready, 700 no secure lock screen
    public int a() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return 400;
        }
        fingerprintManager = (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
        if (fingerprintManager == null || !fingerprintManager.isHardwareDetected()) {
            return 100;
        }
        if (context.checkSelfPermission(Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED) {
            return 200;
        }
        if (!fingerprintManager.hasEnrolledFingerprints()) {
            return 300;
        }
        KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        if (keyguardManager == null || !keyguardManager.isKeyguardSecure()) {
            return 700;
        }
        return 600;
    }

    public FingerprintManager.CryptoObject b() {
        return null;
    }

    public FingerprintManager c() {
        return fingerprintManager;
    }
}
