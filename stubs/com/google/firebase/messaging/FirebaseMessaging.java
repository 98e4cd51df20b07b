package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.IOException;

/**
 * Stand-in for com.google.firebase.messaging.FirebaseMessaging (Firebase Cloud Messaging, not served
 * at the versions tried): there is no push service here, so a token request fails as the library's
 * does without Play services, with SERVICE_NOT_AVAILABLE.
 */
public class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public Task<String> getToken() {
        return Tasks.forException(new IOException("SERVICE_NOT_AVAILABLE"));
    }
}
