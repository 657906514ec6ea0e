// Stand-in for the fingerprint SDK's listening helper (com.dev21.fingerprintassistant): hands the platform
// FingerprintManager's answers on to the listener as 1000 error, 2000 not recognised, 3000 help, 4000 recognised.
package com.dev21.fingerprintassistant;

import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;

public class c extends FingerprintManager.AuthenticationCallback {
    private a_2 listener;
    private CancellationSignal cancellationSignal;

    public c(Context context) {
    }

    public void a(a_2 listener) {
        this.listener = listener;
    }

    public void a(FingerprintManager manager, FingerprintManager.CryptoObject cryptoObject) {
        if (manager == null) {
            return;
        }
        cancellationSignal = new CancellationSignal();
        manager.authenticate(cryptoObject, cancellationSignal, 0, this, null);
    }

    public void b(FingerprintManager manager, FingerprintManager.CryptoObject cryptoObject) {
        a();
        a(manager, cryptoObject);
    }

    public boolean b() {
        return cancellationSignal != null && !cancellationSignal.isCanceled();
    }

    public void a() {
        if (cancellationSignal != null) {
            cancellationSignal.cancel();
            cancellationSignal = null;
        }
    }

    @Override
    public void onAuthenticationError(int errorCode, CharSequence errString) {
        if (listener != null) listener.a(errorCode, errString, null, 1000);
    }

    @Override
    public void onAuthenticationFailed() {
        if (listener != null) listener.a(0, null, null, 2000);
    }

    @Override
    public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
        if (listener != null) listener.a(helpCode, helpString, null, 3000);
    }

    @Override
    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
        if (listener != null) listener.a(0, null, result, 4000);
    }
}
