/*
 * Receives Firebase instance ID token refreshes, reads the current token from FirebaseInstanceId
 * and hands it to sendRegistrationToServer each time the token changes.
 */
package com.DaldaNex.V.X.your_Facebook.Productivity.MiniAnalytic;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class BaseInstanceIDService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {
        // Maintain a reference to the current token
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        sendRegistrationToServer(refreshedToken);
    }

    private void sendRegistrationToServer(String token) {
    }
}
