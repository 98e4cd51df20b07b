package com.google.android.play.core.integrity;

import android.content.Context;

/**
 * Stand-in for com.google.android.play.core.integrity.IntegrityManagerFactory from Play Integrity,
 * which Maven Central does not serve.
 */
public final class IntegrityManagerFactory {
    private IntegrityManagerFactory() {
    }

    public static IntegrityManager create(Context context) {
        return new IntegrityManager();
    }
}
