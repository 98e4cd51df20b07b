package com.android.billingclient.api;

/**
 * Stand-in for com.android.billingclient.api.ConsumeParams from Google Play Billing, which Maven Central does
 * not serve: only the members that this app calls. Billing answers unpaid (see BillingClient).
 */
public final class ConsumeParams {
    private final String purchaseToken;

    ConsumeParams(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private String purchaseToken;

        public Builder setPurchaseToken(String purchaseToken) {
            this.purchaseToken = purchaseToken;
            return this;
        }

        public ConsumeParams build() {
            return new ConsumeParams(purchaseToken);
        }
    }
}
