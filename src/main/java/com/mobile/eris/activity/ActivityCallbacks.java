package com.mobile.eris.activity;

/**
 * Hooks an activity calls on its helper; implementers may leave any of them empty.
 */
public interface ActivityCallbacks {
    void onAction();

    void onRefresh();

    void onReset();
}
