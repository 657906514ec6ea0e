// Stand-in for the fingerprint SDK's result listener (com.dev21.fingerprintassistant): a device, not rebuilt.
package com.dev21.fingerprintassistant;

import android.hardware.fingerprint.FingerprintManager;

public interface a_2 {
    // errorCode: 1000 error, 2000 not recognised, 3000 help, 4000 recognised
    void a(int status, CharSequence error, FingerprintManager.AuthenticationResult result, int errorCode);
}
