/*
 * Answers come at once on the caller's thread, from the static testStore, where Play Billing
 * answers asynchronously.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for com.android.billingclient.api.BillingClient from Google Play Billing, which Maven Central does
 * not serve: only the members that this app calls. Billing answers unpaid (see BillingClient).
 */
public class BillingClient {
    public static final class BillingResponseCode {
        public static final int SERVICE_TIMEOUT = -3;
        public static final int FEATURE_NOT_SUPPORTED = -2;
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int SERVICE_UNAVAILABLE = 2;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int DEVELOPER_ERROR = 5;
        public static final int ERROR = 6;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    /**
     * What the store answers. Unset, there is no store here: the connection fails with
     * BILLING_UNAVAILABLE, nothing is owned and no purchase goes through. Only a test sets it.
     */
    public interface Store {
        List<ProductDetails> productDetails(QueryProductDetailsParams params);

        List<Purchase> purchases(String productType);

        BillingResult launch(BillingFlowParams params);
    }

    public static Store testStore;

    public static void setTestStore(Store store) {
        testStore = store;
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        Builder(Context context) {
            this.context = context;
        }

        /**
         * The params are ignored.
         */
        public Builder enablePendingPurchases(PendingPurchasesParams params) {
            return this;
        }

        public Builder enableAutoServiceReconnection() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    private final PurchasesUpdatedListener listener;
    private boolean ready;

    BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    private static BillingResult unavailable() {
        return new BillingResult(BillingResponseCode.BILLING_UNAVAILABLE, "Billing is not available on this device");
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(BillingClientStateListener stateListener) {
        // Setup finishes before this returns: OK only while a test store is set, else
        // BILLING_UNAVAILABLE.
        ready = testStore != null;
        stateListener.onBillingSetupFinished(ready ? new BillingResult(BillingResponseCode.OK, "") : unavailable());
    }

    public void endConnection() {
        ready = false;
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener responseListener) {
        if (!ready) {
            responseListener.onProductDetailsResponse(unavailable(), new QueryProductDetailsResult(new ArrayList<>()));
            return;
        }
        responseListener.onProductDetailsResponse(new BillingResult(BillingResponseCode.OK, ""),
                new QueryProductDetailsResult(testStore.productDetails(params)));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener responseListener) {
        if (!ready) {
            responseListener.onQueryPurchasesResponse(unavailable(), new ArrayList<>());
            return;
        }
        responseListener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK, ""),
                testStore.purchases(params.getProductType()));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) {
            return unavailable();
        }
        // No purchase screen is shown: onPurchasesUpdated fires before this returns and is given
        // the store's in-app purchases, whatever type was bought.
        BillingResult result = testStore.launch(params);
        if (listener != null) {
            List<Purchase> purchases = result.getResponseCode() == BillingResponseCode.OK
                    ? testStore.purchases(ProductType.INAPP) : null;
            listener.onPurchasesUpdated(result, purchases);
        }
        return result;
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        // Nothing is consumed, and the store's purchases stay as they were.
        BillingResult result = ready ? new BillingResult(BillingResponseCode.OK, "") : unavailable();
        responseListener.onConsumeResponse(result, params.getPurchaseToken());
    }
}
