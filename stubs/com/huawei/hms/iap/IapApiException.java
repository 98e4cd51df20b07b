package com.huawei.hms.iap;

import com.huawei.hms.support.api.client.Status;

/**
 * Stand-in for com.huawei.hms.iap.IapApiException from Huawei In-App Purchases (not served by Maven
 * Central): the failure that an IapClient task carries.
 */
public class IapApiException extends Exception {
    private final Status status;

    public IapApiException(Status status) {
        super(status.getStatusMessage());
        this.status = status;
    }

    public Status getStatus() {
        return status;
    }

    public int getStatusCode() {
        return status.getStatusCode();
    }
}
