// Stand-in for com.huawei.hms.api.HuaweiApiAvailability from Huawei Mobile Services (HMS Core base),
// which is not served by Maven Central. Only the members the app calls; HMS is never available.
package com.huawei.hms.api;

import android.content.Context;

public class HuaweiApiAvailability {

    /** The status HMS reports when its services are missing from the device. */
    public static final int SERVICE_MISSING = 1;

    private static final HuaweiApiAvailability INSTANCE = new HuaweiApiAvailability();

    public static HuaweiApiAvailability getInstance() {
        return INSTANCE;
    }

    public int isHuaweiMobileServicesAvailable(Context context) {
        return SERVICE_MISSING;
    }
}
