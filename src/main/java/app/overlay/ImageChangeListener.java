package app.overlay;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.widget.RelativeLayout;

import app.capture.ImageLoadCallback;
import app.capture.LiveGiftAnimator;
import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.deviceinfo.ViewHelper;
import app.ui3.GameOverlayController;
import app.ui4.LoadCallback;

import com.mobile.eris.custom.BitmapCallback;
import com.mobile.eris.custom.ImageViewObserver;

/**
 * Listens for a player's avatar to load in a live game, then flies it from the lower right corner
 * of the screen to the left of the game rows, at targetY. Kind 1 is a word game (animator is the
 * LiveGiftAnimator, owner the WordGameManager); kind 2 a game overlay (animator is the
 * GameOverlayController, owner the SessionController). When the flight ends, the ImageLoadCallback
 * built here takes the avatar out of the container and stacks it with views, stackOffset apart,
 * beside the emoji or reaction named emojiName. callback is told if the flight of a word game
 * fails.
 */
public final class ImageChangeListener implements BitmapCallback {
    public final Object animator;
    public final Object owner;
    public final Object container;
    public final Object imageView;
    public final int size;
    public final int targetY;
    public final int stackOffset;
    public final LoadCallback callback;
    public final Object views;
    public final String emojiName;
    public final int kind;

    public ImageChangeListener(Object animator, Object owner, Object container, Object imageView, int size, int targetY, int stackOffset, LoadCallback callback, Object views, String emojiName, int kind) {
        this.animator = animator;
        this.owner = owner;
        this.container = container;
        this.imageView = imageView;
        this.size = size;
        this.targetY = targetY;
        this.stackOffset = stackOffset;
        this.callback = callback;
        this.views = views;
        this.emojiName = emojiName;
        this.kind = kind;
    }

    @Override
    public void onBitmapReady(Bitmap bitmap) {
        try {
            Activity activity = kind == 1 ? ((LiveGiftAnimator) animator).activity : ((GameOverlayController) animator).activity;
            ImageViewObserver view = (ImageViewObserver) imageView;
            ViewHelper.addViewAt(0, view, (RelativeLayout) container);
            Point screen = AppUtils.getScreenSize(activity);
            Point start = new Point(screen.x - AppUtils.dpToPx(activity, 100), screen.y - AppUtils.dpToPx(activity, 90));
            Point target = new Point(AppUtils.dpToPx(activity, 5), targetY);
            // The rows slide right of the avatar column: position is the column's right edge.
            int position = target.x + stackOffset + AppUtils.dpToPx(activity, 20);
            if (kind == 1) {
                ((LiveGiftAnimator) animator).animateTo(view, start, target, new ImageLoadCallback(this, position, target), null, true, -1.0f, -1.0f, callback, null);
            } else {
                ((GameOverlayController) animator).moveViewTo(view, start, target, new ImageLoadCallback(this, position, 1, target), -1.0f, -1.0f);
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }
}
