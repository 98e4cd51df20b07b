/*
 * Animator listener that, once its animation ends, schedules a ViewTask through the host
 * LiveGiftAnimator's delay handler. Start, cancel and repeat do nothing.
 */
package app.capture;

import android.animation.Animator;
import android.graphics.Point;
import android.widget.RelativeLayout;

import pl.droidsonroids.gif.GifImageView;

public final class AutoHideListener implements Animator.AnimatorListener {
    public final boolean flag;
    public final GifImageView gif;
    public final Point point;
    public final String tag;
    public final RelativeLayout container;
    public final LiveGiftAnimator host;

    public AutoHideListener(LiveGiftAnimator host, String tag, boolean flag, GifImageView gif, Point point, RelativeLayout container) {
        this.host = host;
        this.tag = tag;
        this.flag = flag;
        this.gif = gif;
        this.point = point;
        this.container = container;
    }

    public void onAnimationCancel(Animator animator) {
    }

    public void onAnimationEnd(Animator animator) {
        // The 6000 ms delay is counted from the end of the animation, not its start. ViewTask is
        // given this listener, which holds the captured tag, flag, gif, point and container.
        this.host.getDelayHandler().postDelayed(new ViewTask(this, 15), 6000L);
    }

    public void onAnimationRepeat(Animator animator) {
    }

    public void onAnimationStart(Animator animator) {
    }
}
