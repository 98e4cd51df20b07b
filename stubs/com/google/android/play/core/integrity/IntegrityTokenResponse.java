package com.google.android.play.core.integrity;

/**
 * Stand-in for com.google.android.play.core.integrity.IntegrityTokenResponse from Play Integrity
 * (not served by Maven Central).
 */
public abstract class IntegrityTokenResponse {
    public abstract String token();
}
