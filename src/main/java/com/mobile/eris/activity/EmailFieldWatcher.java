/*
 * Watches the login email field and, once its text holds an "@", passes the current text to the
 * login manager held in the app state so it can update the account hint. The other two TextWatcher
 * callbacks do nothing.
 */
package com.mobile.eris.activity;

import android.text.Editable;
import android.text.TextWatcher;

import app.ui4.LoginManager;
import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;

public final class EmailFieldWatcher implements TextWatcher {
    public final LoginActivity activity;

    public EmailFieldWatcher(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public final void afterTextChanged(Editable s) {
        try {
            // This runs after every edit, so each keystroke after an "@" appears triggers a new
            // hint update. Empty text, or text without "@", is skipped.
            if (activity.emailField.getText() != null
                    && !AppUtils.isEmpty(activity.emailField.getText())
                    && activity.emailField.getText().toString().contains("@")) {
                // The shared app state's host is cast to LoginManager; any other type throws, and
                // the catch below only logs it.
                LoginManager loginManager =
                        (LoginManager) MainActivity.appState.host;
                loginManager.updateAccountHint(activity,
                        activity.emailField.getText().toString());
            }
        } catch (Exception ex) {
            CrashReporter.instance.logError(ex, true);
        }
    }
}
