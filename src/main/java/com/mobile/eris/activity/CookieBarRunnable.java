/*
 * Builds and shows a success cookie bar on a BaseActivity and stores it in the activity's
 * cookieBar field until CookieBarDismissListener clears it. The constructor captures the title
 * resource, subtitle text, gravity and timeout. run applies defaults first and then overwrites
 * them with those values, so the caller's gravity and timeout take effect.
 */
package com.mobile.eris.activity;

import app.deviceinfo.CrashReporter;
import com.mobile.eris.R;

import cookiebar.CookieBarConfig;
import notice.CookieBarBuilder;

public final class CookieBarRunnable implements Runnable {
    public final BaseActivity activity;
    public final int messageResId;
    public final String message;
    public final int gravity;
    public final int timeout;

    public CookieBarRunnable(
            int _messageresid,
            int _gravity,
            int _timeout,
            BaseActivity baseActivity,
            String message
    ) {
        this.activity = baseActivity;
        this.messageResId = _messageresid;
        this.message = message;
        this.gravity = _gravity;
        this.timeout = _timeout;
    }

    @Override
    public final void run() {
        try {
            final BaseActivity owner = this.activity;
            final CookieBarBuilder _builder = new CookieBarBuilder();
            final CookieBarConfig builderValue = new CookieBarConfig();
            // Defaults are set before the builder is bound and are replaced below by the
            // constructor values.
            builderValue.timeout = 2000L;
            builderValue.gravity = 48;
            _builder.params = builderValue;
            _builder.activity = owner;
            // Reads back the same config object placed in params, so the fields set below land in
            // the bar being built.
            final CookieBarConfig _config = (CookieBarConfig) _builder.params;
            _config.text = owner.getString(this.messageResId);
            _config.textColor = R.color.snow;
            _config.icon = R.drawable.vin_round_success;
            _config.subText = this.message;
            _config.gravity = this.gravity;
            _config.backgroundColor = R.color.green_completed;
            // Separate listener instances for dismiss and for the action both null out
            // owner.cookieBar, so either path leaves the field cleared.
            _config.dismissListener = new CookieBarDismissListener(this);
            final CookieBarDismissListener actionListener = new CookieBarDismissListener(this);
            _config.actionText = owner.getString(R.string.ok);
            _config.actionListener = actionListener;
            _config.timeout = this.timeout;
            // The built bar is kept on the activity; if getString fails on a bad resource id, the
            // exception is logged and cookieBar keeps its previous value.
            owner.cookieBar = _builder.build();
        } catch (final Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }
}
