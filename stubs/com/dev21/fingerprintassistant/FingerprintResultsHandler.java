// Stand-in for FingerprintAssistant's listening helper, FingerprintResultsHandler: hands the platform
// FingerprintManager's answers on to the listener as 1000 error, 2000 not recognised, 3000 help, 4000 recognised.
package com.dev21.fingerprintassistant;

import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;

public class FingerprintResultsHandler extends FingerprintManager.AuthenticationCallback {
    private FingerprintAuthListener listener;
    private CancellationSignal cancellationSignal;

    public FingerprintResultsHandler(Context context) {
    }

    public void setFingerprintAuthListener(FingerprintAuthListener listener) {
        this.listener = listener;
    }

    public void startListening(FingerprintManager manager, FingerprintManager.CryptoObject cryptoObject) {
        if (manager == null) {
            return;
        }
        cancellationSignal = new CancellationSignal();
        manager.authenticate(cryptoObject, cancellationSignal, 0, this, null);
    }

    public void restartListening(FingerprintManager manager, FingerprintManager.CryptoObject cryptoObject) {
        stopListening();
        startListening(manager, cryptoObject);
    }

    public boolean isAlreadyListening() {
        return cancellationSignal != null && !cancellationSignal.isCanceled();
    }

    public void stopListening() {
        if (cancellationSignal != null) {
            cancellationSignal.cancel();
            cancellationSignal = null;
        }
    }

    @Override
    public void onAuthenticationError(int errorCode, CharSequence errString) {
        if (listener != null) listener.onAuthentication(errorCode, errString, null, 1000);
    }

    @Override
    public void onAuthenticationFailed() {
        if (listener != null) listener.onAuthentication(0, null, null, 2000);
    }

    @Override
    public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
        if (listener != null) listener.onAuthentication(helpCode, helpString, null, 3000);
    }

    @Override
    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
        if (listener != null) listener.onAuthentication(0, null, result, 4000);
    }
}
