package com.huawei.hms.iap.entity;

import com.huawei.hms.support.api.client.Status;

/**
 * Stand-in for com.huawei.hms.iap.entity.PurchaseIntentResult from Huawei In-App Purchases (not served by Maven
 * Central): only the members that this app calls.
 */
public class PurchaseIntentResult {
    private final Status status;

    public PurchaseIntentResult(Status status) {
        this.status = status;
    }

    public Status getStatus() {
        return status;
    }
}
