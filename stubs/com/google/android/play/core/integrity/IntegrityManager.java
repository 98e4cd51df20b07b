package com.google.android.play.core.integrity;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Stand-in for com.google.android.play.core.integrity.IntegrityManager from Play Integrity, which
 * Maven Central does not serve: there is no Play Store here to vouch for the app, so every token
 * request fails, as the real one does without the Play Store.
 */
public class IntegrityManager {
    public Task<IntegrityTokenResponse> requestIntegrityToken(IntegrityTokenRequest request) {
        return Tasks.forException(new IllegalStateException("Integrity API error (-2): Play Store app is not installed."));
    }
}
