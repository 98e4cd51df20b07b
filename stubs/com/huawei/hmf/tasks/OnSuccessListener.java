package com.huawei.hmf.tasks;

/**
 * Stand-in for com.huawei.hmf.tasks.OnSuccessListener from Huawei Mobile Services (not served by
 * Maven Central).
 */
public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}
