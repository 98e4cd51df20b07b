/*
 * Runs steps that place a FrameLayout panel for a LiveOverlayController, chosen by mode. The
 * default mode resizes the bottom panel and then posts a mode-2 task, which makes the frame
 * visible and slides its X to 0 over 600 ms, adding a team-mode action when the match panel is in
 * team mode. Mode 0 restores the Y that AnimationTask saved under the pendingCount tag and clears
 * that tag. Mode 1 scrolls to the end and schedules a follow-up ViewTask one second later.
 */
package app.ui3;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import app.capture.ViewTask;
import app.deviceinfo.CrashReporter;
import app.ui.MatchScreen;

import com.mobile.eris.custom.AnimationEndListener;
import com.mobile.eris.custom.ViewAnimatorBuilder;

public final class LayoutTask implements Runnable {
    public final FrameLayout layout;
    public final LiveOverlayController owner;

    public final int mode;


    /**
     * The last argument is stored as mode.
     */
    public LayoutTask(LiveOverlayController builder, FrameLayout layout, int delay) {
        this.mode = delay;
        this.owner = builder;
        this.layout = layout;
    }

    @Override
    public void run() {
        switch (mode) {
            case 1:
                LiveOverlayController.scrollToEnd(this.owner, this.layout);
                // Mode 1 has no try, so a failure in scrollToEnd reaches the caller.
                layout.postDelayed(new ViewTask(this, 23), 1000);
                return;


            case 2:
                FrameLayout frame = this.layout;
                LiveOverlayController ctrl = this.owner;
                try {
                    frame.setVisibility(View.VISIBLE);
                    // The slide is drawn on a hardware layer, and ViewTask 25 runs when the
                    // animation ends.
                    frame.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                    ViewAnimatorBuilder animator = new ViewAnimatorBuilder(frame);
                    animator.putPropertyValue(View.X, 0.0f);
                    animator.setDuration(600);
                    ViewTask readyCallback = new ViewTask(this, 25);
                    animator.addListener(new AnimationEndListener(animator, readyCallback));

                    animator.start();

                    if (ctrl.gameState.matchSession.getPanel().teamMode) {
                        MatchScreen matchScreen = ctrl.gameState.teamState;
                        ViewGroup container = ctrl.getOverlayContainer();

                        ActionRunnable3 playButtonAction = new ActionRunnable3(matchScreen, 19, container, frame);
                        frame.post(playButtonAction);
                    }

                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                return;


            case 0:
                FrameLayout listview = this.layout;
                LiveOverlayController controller = this.owner;
                try {
                    // The tag must hold a Number; if it is missing, the unboxing throws, is
                    // logged, and Y stays as it was. Since the tag is cleared, a second run finds
                    // no value and only logs.
                    listview.setY(((Number) listview.getTag(controller.pendingCount)).floatValue());
                    listview.setTag(controller.pendingCount, null);
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                return;


            default:
                LiveOverlayController builder = this.owner;
                try {
                    builder.resizeBottomPanel();

                    FrameLayout list = this.layout;
                    LayoutTask runnable = new LayoutTask(builder, list, 2);
                    list.post(runnable);
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
        }


    }
}
