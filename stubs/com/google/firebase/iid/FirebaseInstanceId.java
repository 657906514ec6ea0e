// Stand-in for Firebase's FirebaseInstanceId (firebase-iid): there is no Firebase server here, so no token is ever issued and getToken() answers null, as the real one does before it has a token.
package com.google.firebase.iid;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public String getToken() {
        return null;
    }
}
