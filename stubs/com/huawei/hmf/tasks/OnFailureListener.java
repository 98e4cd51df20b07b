package com.huawei.hmf.tasks;

/**
 * Stand-in for com.huawei.hmf.tasks.OnFailureListener from Huawei Mobile Services (not served by
 * Maven Central).
 */
public interface OnFailureListener {
    void onFailure(Exception e);
}
