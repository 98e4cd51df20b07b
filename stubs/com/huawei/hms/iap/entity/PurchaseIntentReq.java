package com.huawei.hms.iap.entity;

/**
 * Stand-in for com.huawei.hms.iap.entity.PurchaseIntentReq from Huawei In-App Purchases (not served by Maven
 * Central): only the members that this app calls.
 */
public class PurchaseIntentReq {
    private String productId;
    private int priceType;
    private String developerPayload;

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public int getPriceType() {
        return priceType;
    }

    public void setPriceType(int priceType) {
        this.priceType = priceType;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public void setDeveloperPayload(String developerPayload) {
        this.developerPayload = developerPayload;
    }
}
