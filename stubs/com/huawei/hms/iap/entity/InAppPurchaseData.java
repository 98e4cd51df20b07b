package com.huawei.hms.iap.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for com.huawei.hms.iap.entity.InAppPurchaseData from Huawei In-App Purchases (not served by Maven
 * Central): only the members that this app calls.
 */
public class InAppPurchaseData {
    private final JSONObject json;

    /** Reads the purchase JSON that Huawei's store signs. */
    /** Purchase JSON that doesn't parse reaches the caller as an unchecked error. */
    public InAppPurchaseData(String purchaseData) {
        try {
            this.json = new JSONObject(purchaseData);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public String getProductId() {
        return json.optString("productId");
    }

    public String getPurchaseToken() {
        return json.optString("purchaseToken");
    }

    public String getOrderID() {
        return json.optString("orderId");
    }

    public int getPurchaseState() {
        return json.optInt("purchaseState", -1);
    }

    public int getConsumptionState() {
        return json.optInt("consumptionState", 0);
    }

    public String getDeveloperPayload() {
        return json.optString("developerPayload");
    }
}
