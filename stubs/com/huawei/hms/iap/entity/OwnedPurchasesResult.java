package com.huawei.hms.iap.entity;

import java.util.List;

/**
 * Stand-in for com.huawei.hms.iap.entity.OwnedPurchasesResult from Huawei In-App Purchases (not served by Maven
 * Central): only the members that this app calls.
 */
public class OwnedPurchasesResult {
    private final List<String> inAppPurchaseDataList;
    private final List<String> inAppSignature;

    public OwnedPurchasesResult(List<String> inAppPurchaseDataList, List<String> inAppSignature) {
        this.inAppPurchaseDataList = inAppPurchaseDataList;
        this.inAppSignature = inAppSignature;
    }

    public List<String> getInAppPurchaseDataList() {
        return inAppPurchaseDataList;
    }

    public List<String> getInAppSignature() {
        return inAppSignature;
    }
}
