package com.huawei.hms.iap;

import android.app.Activity;

/**
 * Stand-in for com.huawei.hms.iap.Iap from Huawei In-App Purchases, which Maven Central does not
 * serve: only the members that this app calls. Its client answers unpaid (see IapClient).
 */
public final class Iap {
    private Iap() {
    }

    public static IapClient getIapClient(Activity activity) {
        return new IapClient(activity);
    }
}
