package com.google.android.play.core.integrity;

/**
 * Stand-in for com.google.android.play.core.integrity.IntegrityTokenRequest from Play Integrity (not
 * served by Maven Central): a request carrying its nonce.
 */
public final class IntegrityTokenRequest {
    private final String nonce;

    private IntegrityTokenRequest(String nonce) {
        this.nonce = nonce;
    }

    public String nonce() {
        return nonce;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private String nonce;

        public Builder setNonce(String nonce) {
            this.nonce = nonce;
            return this;
        }

        public IntegrityTokenRequest build() {
            return new IntegrityTokenRequest(nonce);
        }
    }
}
