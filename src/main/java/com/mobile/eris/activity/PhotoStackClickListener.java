/*
 * Handles the rating buttons and the profile tap on the photo stack. Kinds 0 and 1 rate TRUE and
 * kinds 2 and 3 rate FALSE, each after clearing swipeDirection, and any other kind opens the
 * current profile. Unlike the touch path, button ratings pass the chosen value as the second
 * argument.
 */
package com.mobile.eris.activity;

import android.view.View;

import app.deviceinfo.CrashReporter;

public final class PhotoStackClickListener implements View.OnClickListener {
    /**
     * Fixed when the listener is built, so each button gets its own instance.
     */
    public final int kind;
    public final PhotoStackActivity activity;

    public PhotoStackClickListener(PhotoStackActivity photoStackActivity, int i) {
        this.kind = i;
        this.activity = photoStackActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        PhotoStackActivity photoStackActivity = this.activity;
        switch (this.kind) {
            case 0:
                try {
                    // swipeDirection is reset so a button rating carries no leftover drag tilt. Button
                    // ratings pass true as the third argument, where the swipe path passes false.
                    photoStackActivity.swipeDirection = 0;
                    photoStackActivity.applyChoice(Boolean.TRUE, true, true);
                } catch (Throwable e) {
                    CrashReporter.instance.logError(e, true);
                }
                return;
            case 1:
                try {
                    photoStackActivity.swipeDirection = 0;
                    photoStackActivity.applyChoice(Boolean.TRUE, true, true);
                } catch (Throwable e) {
                    CrashReporter.instance.logError(e, true);
                }
                return;
            case 2:
                try {
                    photoStackActivity.swipeDirection = 0;
                    // FALSE ratings pass false as the second argument, whereas a swipe passes true
                    // for both directions.
                    photoStackActivity.applyChoice(Boolean.FALSE, false, true);
                } catch (Throwable e) {
                    CrashReporter.instance.logError(e, true);
                }
                return;
            case 3:
                try {
                    photoStackActivity.swipeDirection = 0;
                    photoStackActivity.applyChoice(Boolean.FALSE, false, true);
                } catch (Throwable e) {
                    CrashReporter.instance.logError(e, true);
                }
                return;
            default:
                int i2 = PhotoStackActivity.loadCount;
                // Runs outside any try, so a failure here reaches the caller.
                PhotoStackActivity.openCurrentProfile(photoStackActivity);
                return;
        }
    }
}
