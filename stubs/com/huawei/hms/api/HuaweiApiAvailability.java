package com.huawei.hms.api;

import android.content.Context;

/**
 * Stand-in for com.huawei.hms.api.HuaweiApiAvailability from Huawei Mobile Services, which Maven
 * Central does not serve: there are no Huawei services here, so they are reported missing.
 */
public class HuaweiApiAvailability {
    /** Huawei's ConnectionResult.SERVICE_MISSING. */
    public static final int SERVICE_MISSING = 1;

    private static final HuaweiApiAvailability INSTANCE = new HuaweiApiAvailability();

    public static HuaweiApiAvailability getInstance() {
        return INSTANCE;
    }

    public int isHuaweiMobileServicesAvailable(Context context) {
        return SERVICE_MISSING;
    }
}
