/*
 * Holds a product's id, type, title, description and one-time offers just as the constructor gets
 * them. getOneTimePurchaseOfferDetails gives the first offer, or null when the list is null or
 * empty.
 */
package com.android.billingclient.api;

import java.util.List;

/**
 * Stand-in for com.android.billingclient.api.ProductDetails from Google Play Billing, which Maven Central does
 * not serve: only the members that this app calls. Billing answers unpaid (see BillingClient).
 */
public final class ProductDetails {
    public static final class OneTimePurchaseOfferDetails {
        private final String formattedPrice;
        private final long priceAmountMicros;
        private final String priceCurrencyCode;
        private final String offerToken;

        public OneTimePurchaseOfferDetails(String formattedPrice, long priceAmountMicros, String priceCurrencyCode, String offerToken) {
            this.formattedPrice = formattedPrice;
            this.priceAmountMicros = priceAmountMicros;
            this.priceCurrencyCode = priceCurrencyCode;
            this.offerToken = offerToken;
        }

        public String getFormattedPrice() {
            return formattedPrice;
        }

        public long getPriceAmountMicros() {
            return priceAmountMicros;
        }

        public String getPriceCurrencyCode() {
            return priceCurrencyCode;
        }

        public String getOfferToken() {
            return offerToken;
        }
    }

    private final String productId;
    private final String productType;
    private final String title;
    private final String description;
    private final List<OneTimePurchaseOfferDetails> offers;

    public ProductDetails(String productId, String productType, String title, String description,
            List<OneTimePurchaseOfferDetails> offers) {
        this.productId = productId;
        this.productType = productType;
        this.title = title;
        this.description = description;
        this.offers = offers;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductType() {
        return productType;
    }

    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return offers == null || offers.isEmpty() ? null : offers.get(0);
    }

    public List<OneTimePurchaseOfferDetails> getOneTimePurchaseOfferDetailsList() {
        return offers;
    }
}
