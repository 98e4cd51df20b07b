package app.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.ViewGroup;

import app.deviceinfo.CrashReporter;

/**
 * Ends the slide-out of the sticker popup's reaction bar (StickerPickerPopup.animateHide): the bar
 * is taken out of its container and dropped, so the next show builds it again.
 */
public final class AnimationEndListener extends AnimatorListenerAdapter {
    public final StickerPickerPopup popup;
    public final ViewGroup container;
    public final int kind;

    public AnimationEndListener(StickerPickerPopup popup, ViewGroup container, int kind) {
        this.popup = popup;
        this.container = container;
        this.kind = kind;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        try {
            if (this.popup.reactionView != null) {
                this.container.removeView(this.popup.reactionView);
                this.popup.reactionView = null;
            }
            this.popup.animating = false;
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }
}
