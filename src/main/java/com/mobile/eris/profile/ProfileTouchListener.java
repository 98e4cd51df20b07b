/*
 * Touch listener whose action code picks the behaviour. With a PersonProfile target, 0 and 2 stop
 * the profile activity's view pager from swiping and 1 allows it again. Any other code stops a
 * ProfileCarouselIndicator's auto scroll while the finger moves.
 */
package com.mobile.eris.profile;

import android.view.MotionEvent;
import android.view.View;

import app.deviceinfo.CrashReporter;

public final class ProfileTouchListener implements View.OnTouchListener {
    public final int action;
    public final Object target;

    public ProfileTouchListener(Object o, int i) {
        this.action = i;
        this.target = o;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        // Every mode returns false, so the event is never consumed and the view still handles it
        // normally.
        boolean consumed = false;
        switch (this.action) {
            case 0:
                try {
                    ((PersonProfile) this.target).activity.viewPager.setSwipeable(false);
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                return consumed;
            case 1:
                try {
                    ((PersonProfile) this.target).activity.viewPager.setSwipeable(true);
                } catch (Exception e2) {
                    CrashReporter.instance.logError(e2, true);
                }
                return consumed;
            case 2:
                ((PersonProfile) this.target).activity.viewPager.setSwipeable(false);
                return consumed;
            default:
                try {
                    // In this mode the target must be a ProfileCarouselIndicator, and
                    // dragging stops its auto scroll.
                    if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
                        ProfileCarouselIndicator indicator = (ProfileCarouselIndicator) this.target;
                        if (indicator.isRunning) {
                            indicator.stopAutoScroll();
                        }
                    }
                } catch (Exception e3) {
                    CrashReporter.instance.logError(e3, true);
                }
                return consumed;
        }
    }
}
