// Stand-in for FingerprintAssistant's result listener, FingerprintAuthListener: a device, not rebuilt.
package com.dev21.fingerprintassistant;

import android.hardware.fingerprint.FingerprintManager;

public interface FingerprintAuthListener {
    // authCode: 1000 error, 2000 not recognised, 3000 help, 4000 recognised
    void onAuthentication(int helpOrErrorCode, CharSequence infoString, FingerprintManager.AuthenticationResult authenticationResult, int authCode);
}
