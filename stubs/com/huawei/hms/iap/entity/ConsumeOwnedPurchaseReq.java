package com.huawei.hms.iap.entity;

/**
 * Stand-in for com.huawei.hms.iap.entity.ConsumeOwnedPurchaseReq from Huawei In-App Purchases (not served by Maven
 * Central): only the members that this app calls.
 */
public class ConsumeOwnedPurchaseReq {
    private String purchaseToken;

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public void setPurchaseToken(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }
}
