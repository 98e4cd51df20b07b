package com.mobile.eris.custom;

import android.animation.Animator;

import app.callback.MenuAnimator;
import app.deviceinfo.CrashReporter;
import app.overlay.OverlayItem;

import com.mobile.eris.profile.SettingsChangeListener2;

/**
 * Animator listener used in one of two modes, fixed by which constructor is used. Kind 1 lays out
 * a menu overlay item when its animation finishes or is cancelled, and kind 0 sets a circular
 * progress bar to its final value when the animation ends.
 */
public final class ProgressAnimatorListener implements Animator.AnimatorListener {
    /**
     * 0 for the progress-bar constructor, 1 for the menu constructor; the casts in the callbacks
     * rely on target and payload matching this value.
     */
    public final int kind;
    public final Object target;
    public final Object  payload;
    /**
     * For kind 1 this is the value handed to layoutItem with the overlay item; for kind 0 it is
     * the final progress applied at the end.
     */
    public final int     progress;

    public ProgressAnimatorListener(MenuAnimator target, OverlayItem payload, int progress) {
        this.kind = 1;
        this.target = target;
        this.payload = payload;
        this.progress = progress;
    }

    public ProgressAnimatorListener(CircularProgressBar target, int progress, SettingsChangeListener2 payload) {
        this.kind = 0;
        this.target = target;
        this.progress = progress;
        this.payload = payload;
    }

    private final void ignoreCancel(Animator animator) {}

    private final void ignoreEnd(Animator animator) {}

    private final void ignoreRepeat(Animator animator) {}

    private final void ignoreStart(Animator animator) {}

    @Override
    public final void onAnimationCancel(Animator animator) {
        // Kind 0 ignores cancellation, so a cancelled progress animation does not apply its final
        // value.
        switch (this.kind) {
            case 0: {
                break;
            }
            // Cancel and end both lay out the item, so it is placed at the given value even if the
            // animation is stopped early.
            case 1:
            default: {
                MenuAnimator menuAnimator = (MenuAnimator) target;
                OverlayItem overlayItem = (OverlayItem) payload;
                int n = progress;
                menuAnimator.layoutItem(overlayItem, n);
                break;
            }
        }
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        switch (this.kind) {
            case 0: {
                try {
                    ((CircularProgressBar) this.target).setProgress(this.progress);
                    SettingsChangeListener2 settingsChangeListener2 = (SettingsChangeListener2) this.payload;
                    if (settingsChangeListener2 != null) {
                        settingsChangeListener2.getClass();
                    }
                } catch (Exception e) {
                    CrashReporter.instance.report(e, true);
                }
                break;
            }
            case 1:
            default: {
                MenuAnimator menuAnimator = (MenuAnimator) target;
                OverlayItem overlayItem = (OverlayItem) payload;
                int n = progress;
                menuAnimator.layoutItem(overlayItem, n);
                break;
            }
        }
    }

    @Override
    public final void onAnimationRepeat(Animator animator) {
        switch (this.kind) {
            case 0:
            case 1:
            default: {
                break;
            }
        }
    }

    @Override
    public final void onAnimationStart(Animator animator) {
        switch (this.kind) {
            case 0: {
                try {
                    SettingsChangeListener2 settingsChangeListener2 = (SettingsChangeListener2) payload;
                    if (settingsChangeListener2 != null) {
                        settingsChangeListener2.getClass();
                    }
                } catch (Exception e) {
                    CrashReporter.instance.report(e, true);
                }
                break;
            }
            case 1:
            default: {
                break;
            }
        }
    }
}
