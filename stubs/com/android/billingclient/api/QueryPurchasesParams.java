package com.android.billingclient.api;

/**
 * Stand-in for com.android.billingclient.api.QueryPurchasesParams from Google Play Billing, which Maven Central does
 * not serve: only the members that this app calls. Billing answers unpaid (see BillingClient).
 */
public final class QueryPurchasesParams {
    private final String productType;

    QueryPurchasesParams(String productType) {
        this.productType = productType;
    }

    public String getProductType() {
        return productType;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private String productType;

        public Builder setProductType(String productType) {
            this.productType = productType;
            return this;
        }

        public QueryPurchasesParams build() {
            return new QueryPurchasesParams(productType);
        }
    }
}
