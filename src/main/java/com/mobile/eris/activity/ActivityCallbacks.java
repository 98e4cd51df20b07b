package com.mobile.eris.activity;

/**
 * Hooks an activity calls on its helper; implementers may leave any of them empty.
 */
public interface ActivityCallbacks {
    void onAction();

    void onRefresh();

    void onReset();

    /** Told when a relation row's add went through; nothing by default. */
    default void markNoUpdate() {
    }
}
