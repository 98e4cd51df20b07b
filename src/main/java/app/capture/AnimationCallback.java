/*
 * Serves as an Animation listener whose only real work happens when an animation ends, chosen by a
 * mode fixed at construction. Mode 0 detaches a GIF view from its parent layout, stops the
 * animator's sounds and moves the animator on. Mode 1 clears the GIF's animation and schedules a
 * follow-up task six seconds later. Mode 2 removes an overlay layout through the overlay
 * controller. Start and repeat events reach empty handlers in every mode.
 */
package app.capture;

import android.view.View;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

import app.deviceinfo.CrashReporter;
import app.ui3.GameOverlayController;
import payment.ui.NoOpCallback;
import pl.droidsonroids.gif.GifImageView;

public final class AnimationCallback implements Animation.AnimationListener {

    public final Object owner;

    /**
     * Holds the parent RelativeLayout in modes 0 and 2 but the Animation in mode 1, so how it is
     * cast depends on mode.
     */
    public final Object target;

    public final View view;

    /**
     * Always 0, 1 or 2, set only by the constructor used, and it picks the branch taken in
     * onAnimationEnd.
     */
    public final int mode;

    
    public AnimationCallback(LiveGiftAnimator rec, RelativeLayout parent, GifImageView view) {
        mode = 0;
        owner = rec;
        target = parent;
        this.view = view;
    }

    
    public AnimationCallback(GameOverlayController rec, NoOpCallback x, RelativeLayout view, RelativeLayout layout) {
        mode = 2;
        owner = rec;
        target = view;
        this.view = layout;
    }
    
    public AnimationCallback(LiveGiftAnimator rec, GifImageView view, Animation anim) {
        mode = 1;
        owner = rec;
        this.view = view;
        target = anim;
    }
    
    @Override
    public void onAnimationStart(Animation animation) {
        switch (mode) {
            case 0:
                handleStart(animation);
                break;
            case 1:
                handleStart(animation);
                break;
            case 2:
                handleStart(animation);
                break;
        }
    }
    
    @Override
    public void onAnimationEnd(Animation animation) {
        Object parent;
        GifImageView gif;

        switch (mode) {
            case 0:
                parent = target;
                gif = (GifImageView) view;
                LiveGiftAnimator parentView = (LiveGiftAnimator) owner;
                // The view is detached before stopSounds and runNextThread, so the animator moves
                // on only after this GIF is gone from the layout.
                LiveGiftAnimator.removeViewSafely((RelativeLayout)parent, gif, null);
                parentView.stopSounds();
                ((LiveGiftAnimator)owner).runNextThread(null, gif);
                break;
            case 1:
                ((GifImageView)view).clearAnimation();

                ((LiveGiftAnimator)owner).getDelayHandler().postDelayed(new ViewTask((AnimationCallback) this, 16), 6000L);

                break;
            case 2:
                try {
                    ((GameOverlayController)owner).removeViewSafely((RelativeLayout)target, (RelativeLayout)view, null);
                } catch (Exception exception) {
                    CrashReporter.instance.logError(exception, true);
                }
                break;
        }
    }
    
    @Override
    public void onAnimationRepeat(Animation animation) {
        switch (mode) {
            case 0:
                handleRepeat(animation);
                break;
            case 1:
                handleRepeat(animation);
                break;
            case 2:
                handleRepeat(animation);
                break;
        }
    }
    
    private void handleStart(Animation animation) {
    }
    
    private void handleEnd(Animation animation) {
    }
    
    private void handleCancel(Animation animation) {
    }
    
    private void handleRepeat(Animation animation) {
    }
    
    private void handlePause(Animation animation) {
    }
    
    private void handleResume(Animation animation) {
    }
}
