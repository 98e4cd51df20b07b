package app.deviceinfo;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import app.capture.ViewState;
import app.capture.ViewTask;
import app.dialog.TaskRunnable;
import app.live.overlay.ReactionOverlay;
import app.ui.AnimatorEndListener;
import app.ui.ChatInputPanel;
import app.ui.RevealPopup;
import app.ui3.ActionRunnable;
import app.ui3.ViewAnimRunnable;

/**
 * Told when an animation ends; kind says what comes next for owner:
 * 1 the chat input panel may slide again; 2 the closing reveal popup goes away;
 * 5 and 11 the view the AppTask moved out is removed (ViewTask step 11);
 * 9 the reaction overlay that slid up is hidden; 10 the overlay that dropped in slides up again
 * after two seconds (ViewTask step 4); 12 the gif that left is removed (ViewTask step 14);
 * 13 the shrunk image is removed; 16 the tip that slid is removed; 18 the popped view is removed
 * (ViewAnimRunnable kind 0); 6 the battle's "+ N" row that rose is removed (OverlayHolder kind 1,
 * TaskRunnable kind 26); 17 the block game's particle burst ends (ActionRunnable kind 0). For 7, 8, 14 (a flying gift object popped in), 15 and 19 the animation only brought a view to its place
 * and nothing follows.
 */
public final class ActionListener extends AnimatorListenerAdapter {
    public final Object owner;
    public final int kind;
    /** The owner, read where it is the overlay whose row the animation showed. */
    public final Object overlay;

    public ActionListener(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
        this.overlay = owner;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        try {
            switch (kind) {
                case 1:
                    ((ChatInputPanel) owner).animating = false;
                    return;
                case 2:
                    RevealPopup.dismissImmediately((RevealPopup) owner);
                    return;
                case 5:
                case 11:
                    new ViewTask(this, 11).run();
                    return;
                case 9: {
                    ViewTask slideUp = (ViewTask) owner;
                    ViewTask dropIn = (ViewTask) ((ActionListener) slideUp.payload).owner;
                    ((RelativeLayout) ((ReactionOverlay) dropIn.payload).target).setVisibility(View.GONE);
                    return;
                }
                case 10: {
                    View overlayView = (View) ((ReactionOverlay) ((ViewTask) owner).payload).target;
                    overlayView.postDelayed(new ViewTask(this, 4), 2000L);
                    return;
                }
                case 12:
                    new ViewTask(this, 14).run();
                    return;
                case 13: {
                    View image = ((ViewState) ((AnimatorEndListener) owner).target).image;
                    removeFromParent(image);
                    return;
                }
                case 16:
                    removeFromParent((View) owner);
                    return;
                case 18: {
                    ViewAnimRunnable pop = (ViewAnimRunnable) owner;
                    new ViewAnimRunnable(pop.owner, pop.view, 0).run();
                    return;
                }
                case 6:
                    new TaskRunnable(this, 26).run();
                    return;
                case 17:
                    new ActionRunnable(this, 0).run();
                    return;
                default:
                    return;
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    private static void removeFromParent(View view) {
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}
