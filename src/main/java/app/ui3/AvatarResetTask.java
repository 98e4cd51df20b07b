/*
 * Switches an avatar container back to its plain picture: it sets a background drawable taken from
 * the owner's activity, stops and hides the animated avatar, shows the image view, and applies the
 * stored width, height and uniform padding. Everything comes from the constructor, so the task can
 * be posted and run later with no more input, and any failure is only logged.
 */
package app.ui3;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.deviceinfo.CrashReporter;

import xyz.schwaab.avvylib.AvatarView;

public final class AvatarResetTask implements Runnable {
    public final int width;
    public final int height;
    public final int padding;
    public final AvatarView avatar;
    public final LiveOverlayController owner;
    public final ViewGroup container;
    public final ImageView image;

    public AvatarResetTask(LiveOverlayController owner, ViewGroup constraintLayout, AvatarView avatarView, ImageView imageView, int width, int height, int padding) {
        this.owner = owner;
        this.container = constraintLayout;
        this.avatar = avatarView;
        this.image = imageView;
        this.width = width;
        this.height = height;
        this.padding = padding;
    }

    @Override
    public void run() {
        AvatarView AvatarView = this.avatar;
        ViewGroup constraintLayout = this.container;
        try {
            constraintLayout.setBackground(owner.activity.getDrawable(2131231229));
            AvatarView.setAnimating(false);
            AvatarView.setVisibility(View.GONE);
            image.setVisibility(View.VISIBLE);
            // The container must already have layout params; width and height are written onto
            // that existing object.
            constraintLayout.getLayoutParams().width = width;
            constraintLayout.getLayoutParams().height = this.height;
            constraintLayout.setPadding(padding, padding, padding, padding);
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }
}
