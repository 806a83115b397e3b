// Stand-in for Firebase Instance ID (not served on Maven Central, and a push service that needs
// Google's servers): the token is a random id made once per process and replaced only when the
// push service refreshes it (see FirebaseInstanceIdService).
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private String token = newToken();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public String getToken() {
        return token;
    }

    void refreshToken() {
        token = newToken();
    }

    private static String newToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
