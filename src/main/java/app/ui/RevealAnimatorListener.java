package app.ui;

import android.animation.AnimatorListenerAdapter;

/**
 * The listener of RevealPopup's circular reveal. The popup is already visible when the reveal
 * starts and stays so when it ends, so no step of the animation asks for anything more.
 */
public final class RevealAnimatorListener extends AnimatorListenerAdapter {
    public RevealAnimatorListener() {
    }
}
