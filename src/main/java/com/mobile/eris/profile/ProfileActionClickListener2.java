/*
 * Routes taps on the photo statistics controls to PhotoStatsController. Modes 0 to 3 open the
 * comment screen with a list code, and mode 4 and every unmatched mode send a reaction. Each
 * branch wraps its call in a Throwable catch, so any failure, errors included, is logged and the
 * click ends quietly.
 */
package com.mobile.eris.profile;

import android.view.View;

import app.deviceinfo.CrashReporter;

public final class ProfileActionClickListener2 implements View.OnClickListener {
    /**
     * Set once by whoever creates the listener, it picks which code is passed on every click and
     * never changes afterwards.
     */
    public final int mode;
    public final PhotoStatsController owner;

    public ProfileActionClickListener2(PhotoStatsController photoStatsController, int mode) {
        this.mode = mode;
        this.owner = photoStatsController;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                try {
                    PhotoStatsController.openCommentActivity(this.owner, "LL");
                    return;
                } catch (Throwable e) {
                    CrashReporter.instance.logError(e, true);
                    return;
                }
            case 1:
                try {
                    PhotoStatsController.openCommentActivity(this.owner, "LD");
                    return;
                } catch (Throwable e) {
                    CrashReporter.instance.logError(e, true);
                    return;
                }
            // Modes 2 and 3 pass the same code, so both open the comment screen in the same way.
            case 2:
                try {
                    PhotoStatsController.openCommentActivity(this.owner, "LC");
                    return;
                } catch (Throwable e) {
                    CrashReporter.instance.logError(e, true);
                    return;
                }
            case 3:
                try {
                    PhotoStatsController.openCommentActivity(this.owner, "LC");
                    return;
                } catch (Throwable e) {
                    CrashReporter.instance.logError(e, true);
                    return;
                }
            // Mode 4 sends the reaction "D". Any value not matched above falls to default and
            // sends "L", so an unexpected mode such as 7 also sends "L".
            case 4:
                try {
                    PhotoStatsController.sendReaction(this.owner, "D");
                    return;
                } catch (Throwable e) {
                    CrashReporter.instance.logError(e, true);
                    return;
                }
            default:
                try {
                    PhotoStatsController.sendReaction(this.owner, "L");
                    return;
                } catch (Throwable e) {
                    CrashReporter.instance.logError(e, true);
                    return;
                }
        }
    }
}
