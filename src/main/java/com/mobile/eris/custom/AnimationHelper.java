package com.mobile.eris.custom;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.ViewGroup;

import app.deviceinfo.CrashReporter;

/**
 * Removes an item that floated up a PeriscopeLayout from the layout once its animation ends.
 */
public final class AnimationHelper extends AnimatorListenerAdapter {
    public final ViewGroup owner;
    public final View item;

    public AnimationHelper(ViewGroup owner, View item) {
        this.owner = owner;
        this.item = item;
    }

    /** A StickerRain sticker (kind 2): it is removed from the rain's container once its fall ends. */
    public AnimationHelper(app.particles.StickerRain rain, View item, int kind) {
        this(rain.container, item);
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        try {
            owner.removeView(item);
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }
}
