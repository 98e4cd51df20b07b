/*
 * Routes clicks on the login screen by an action code fixed at construction. Code 0 submits the
 * login, codes 1 and 2 both open SignupActivity for a result with request code 0, and any other
 * code opens TermsActivity. Each branch logs its failures to CrashReporter instead of throwing.
 */
package com.mobile.eris.activity;

import android.content.Intent;
import android.view.View;

import app.deviceinfo.CrashReporter;

public final class LoginClickListener implements View.OnClickListener {
    /**
     * Codes outside 0 to 2 fall through to the terms branch.
     */
    public final int action;
    public final LoginActivity activity;

    public LoginClickListener(LoginActivity loginActivity, int i) {
        this.action = i;
        this.activity = loginActivity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                // Catches Throwable rather than Exception, so errors raised during submitLogin are
                // also logged instead of crashing the click.
                try {
                    this.activity.submitLogin();
                    return;
                } catch (Throwable th) {
                    CrashReporter.instance.logError(th, true);
                    return;
                }
            case 1: {
                LoginActivity loginActivity = this.activity;
                try {
                    // Because it is started for a result, SignupActivity's result is delivered
                    // back to LoginActivity with request code 0.
                    loginActivity.startActivityForResult(new Intent(loginActivity, SignupActivity.class), 0);
                    return;
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                    return;
                }
            }
            case 2: {
                LoginActivity loginActivity = this.activity;
                try {
                    loginActivity.startActivityForResult(new Intent(loginActivity, SignupActivity.class), 0);
                    return;
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                    return;
                }
            }
            default: {
                LoginActivity loginActivity = this.activity;
                try {
                    Intent intent = new Intent(loginActivity, TermsActivity.class);
                    // Passes TYPE_BRODCASTING as false and, unlike the sign-up branches, does not
                    // wait for a result.
                    intent.putExtra("TYPE_BRODCASTING", false);
                    loginActivity.startActivity(intent);
                    return;
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                    return;
                }
            }
        }
    }
}
