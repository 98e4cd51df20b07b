package com.huawei.hms.iap.entity;

/**
 * Stand-in for com.huawei.hms.iap.entity.OwnedPurchasesReq from Huawei In-App Purchases (not served by Maven
 * Central): only the members that this app calls.
 */
public class OwnedPurchasesReq {
    private int priceType;

    public int getPriceType() {
        return priceType;
    }

    public void setPriceType(int priceType) {
        this.priceType = priceType;
    }
}
