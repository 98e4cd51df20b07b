/*
 * Clears the activity's cookieBar reference when the bar is dismissed or its action is pressed, so
 * the activity no longer holds a bar that is gone.
 */
package com.mobile.eris.activity;

import cookiebar.DismissListener;

public final class CookieBarDismissListener implements DismissListener {
    public final CookieBarRunnable owner;

    public CookieBarDismissListener(CookieBarRunnable owner) {
        this.owner = owner;
    }

    @Override
    public void onDismiss() {
        owner.activity.cookieBar = null;
    }
}
