/*
 * A Runnable that applies a stored int to a stored target, with kind choosing the action: 0 sets a
 * layout's height, 1 sets a view's x, 2 selects a page, 3 moves a container up, and any other kind
 * runs one invite animation step. target must be the type that its kind casts to. Kinds 1 and 2
 * have no try block, so a wrong type there propagates.
 */
package app.callback;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.deviceinfo.CrashReporter;
import app.invite.InviteNotifier;
import app.ui2.StoryPageAdapter;
import app.ui3.ActionRunnable3;
import app.ui3.AnimationTask;

import com.mobile.eris.custom.CustomSurfaceViewRenderer;

public final class DeferredAction implements Runnable {
    public final int kind;
    public final Object target;
    public final int value;

    public DeferredAction(Object target, int value, int kind) {
        this.kind = kind;
        this.target = target;
        this.value = value;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:

                ConstraintLayout layout = (ConstraintLayout) this.target;
                int visibleHeight = value;

                // Without layout params there is no height to change, so nothing happens. Writing
                // the height field alone is not enough, which is why setLayoutParams is called, so
                // the new height is laid out.
                if (layout.getLayoutParams() != null) {
                    try {
                        layout.getLayoutParams().height = visibleHeight;
                        layout.setLayoutParams(layout.getLayoutParams());
                    } catch (Exception ex) {
                        CrashReporter.instance.logError(ex, true);
                    }
                }
                break;

            case 1:

                CustomSurfaceViewRenderer view = (CustomSurfaceViewRenderer) this.target;
                float x = value;
                view.setX(x);
                break;

            case 2:

                StoryPageAdapter storyPageAdapter = (StoryPageAdapter) this.target;
                int progress = value;
                // the page bound first after layout is selected as a settled scroll selects it
                storyPageAdapter.activity.selectPage(progress);
                break;

            case 3:

                try {
                    AnimationTask rotateAnimationTask = (AnimationTask) this.target;
                    FrameLayout progressBarsContainer = (FrameLayout) rotateAnimationTask.interpolator;
                    int statusBarHeight = value;
                    // The value is subtracted from the current Y, so each run moves the container
                    // further up. Y 100 with value 24 ends at 76, and a second run ends at 52.
                    progressBarsContainer.setY(progressBarsContainer.getY() - statusBarHeight);
                } catch (Exception ex) {
                    CrashReporter.instance.logError(ex, true);
                }
                break;

            default:

                // Every kind other than 0 to 3 lands here, so invite steps can use any other kind
                // number.
                try {
                    ActionRunnable3 actionRunnable3 = (ActionRunnable3) this.target;
                    InviteNotifier inviteNotifier = (InviteNotifier) actionRunnable3.third;
                    InviteNotifier.animateStep(inviteNotifier, (ViewGroup) actionRunnable3.second, (View) actionRunnable3.first, value);
                } catch (Exception ex) {
                    CrashReporter.instance.logError(ex, true);
                }
        }
    }
}
