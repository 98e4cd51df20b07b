package com.huawei.hms.iap.entity;

/**
 * Stand-in for com.huawei.hms.iap.entity.ConsumeOwnedPurchaseResult from Huawei In-App Purchases (not served by Maven
 * Central): only the members that this app calls.
 */
public class ConsumeOwnedPurchaseResult {
    private final int returnCode;

    public ConsumeOwnedPurchaseResult(int returnCode) {
        this.returnCode = returnCode;
    }

    public int getReturnCode() {
        return returnCode;
    }
}
