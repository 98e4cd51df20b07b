/*
 * Handles sign-up screen clicks by action code: 0 runs signup with any Throwable logged, and every
 * other code closes the screen.
 */
package com.mobile.eris.activity;

import android.view.View;

import app.deviceinfo.CrashReporter;

public final class SignupClickListener implements View.OnClickListener {
    /**
     * Any value other than 0 selects the finish branch.
     */
    public final int action;
    public final SignupActivity activity;

    public SignupClickListener(SignupActivity signupActivity, int i) {
        this.action = i;
        this.activity = signupActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                try {
                    this.activity.signup();
                    return;
                } catch (Throwable th) {
                    CrashReporter.instance.logError(th, true);
                    return;
                }
            default:
                // Unlike the signup branch, this call sits outside any try block.
                this.activity.finish();
                return;
        }
    }
}
