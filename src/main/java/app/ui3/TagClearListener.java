/*
 * Counts spring animation ends on one view through a tag. The first end marks the view "removed",
 * and an end that finds that mark posts a ViewTask of kind 21 on the activity's handler with a
 * delay of 1. Locking on the view keeps the tag read and write together.
 */
package app.ui3;

import androidx.dynamicanimation.animation.DynamicAnimation;

import app.capture.ViewTask;
import app.deviceinfo.CrashReporter;

public final class TagClearListener implements DynamicAnimation.OnAnimationEndListener {

    public final SpringMoveTask holder;


    public TagClearListener(SpringMoveTask holder) {
        this.holder = holder;
    }


    @Override
    public final void onAnimationEnd(DynamicAnimation dynamicAnimation, boolean canceled, float value, float velocity) {
        synchronized (this.holder.view) {
            try {
                // Any other non-null tag value leaves the view unchanged and posts nothing.
                if (this.holder.view.getTag(2131362413) == null) {
                    this.holder.view.setTag(2131362413, "removed");
                } else if ("removed".equals(this.holder.view.getTag(2131362413))) {
                    ViewTask task = new ViewTask(this, 21);
                    this.holder.host.activity.getHandler().postDelayed(task, 1);
                }
            } catch (Exception ex) {
                CrashReporter.instance.logError(ex, true);
            }
        }
    }

}
