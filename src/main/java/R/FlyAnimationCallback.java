/*
 * Plays a short fly-in once an image load succeeds: both images are attached to the container,
 * each is animated to its own stored X/Y position, and a follow-up task is posted on the owner's
 * activity handler. The constructor captures every value up front, so the positions used are the
 * ones passed when the callback was created. Any exception during adding, animating or posting is
 * reported to CrashReporter and not rethrown. A failed load does nothing.
 */
package R;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;

import app.deviceinfo.CrashReporter;
import app.deviceinfo.ViewHelper;
import app.dialog.TaskRunnable;
import app.ui4.LoadCallback;

import com.mobile.eris.custom.ViewAnimatorBuilder;

/**
 * On success, adds both images to the container, moves each one to its
 * target position and then posts a delayed task.
 */
public final class FlyAnimationCallback implements LoadCallback {
    public final ImageView fromImage;
    public final ViewGroup container;
    public final ImageView toImage;
    public final int toX;
    public final int fromWidth;
    public final int toHeight;
    public final int toWidth;
    public final int fromX;
    public final int toY;
    public final int fromY;
    public final int fromHeight;
    public final BattleOverlay owner;

    /**
     * Only stores the arguments; nothing is attached or animated until onSuccesfull runs.
     */
    public FlyAnimationCallback(BattleOverlay owner, ViewGroup container, ImageView fromImage, ImageView toImage,
                                int fromX, int fromY, int toX, int toY,
                                int fromWidth, int fromHeight, int toWidth, int toHeight) {
        this.owner = owner;
        this.container = container;
        this.fromImage = fromImage;
        this.toImage = toImage;
        this.fromX = fromX;
        this.fromY = fromY;
        this.toX = toX;
        this.toY = toY;
        this.fromWidth = fromWidth;
        this.fromHeight = fromHeight;
        this.toWidth = toWidth;
        this.toHeight = toHeight;
    }

    @Override
    public final void onSuccesfull(Object... args) {
        ImageView toImage = this.toImage;
        ImageView fromImage = this.fromImage;
        ViewGroup container = this.container;
        try {
            // Both images are attached before either animation starts, so each animator works on a
            // view that is already in the container.
            ViewHelper.addViewQuietly(container, fromImage);
            ViewHelper.addViewQuietly(container, toImage);

            // Moves fromImage to the absolute container coordinates (fromX, fromY) over 350 ms,
            // speeding up as it goes.
            ViewAnimatorBuilder translationY = new ViewAnimatorBuilder(fromImage);
            translationY.interpolator = new AccelerateInterpolator();
            translationY.putPropertyValue(View.X, this.fromX);
            translationY.putPropertyValue(View.Y, this.fromY);
            translationY.setDuration(350L);
            translationY.start();

            // Same move for toImage to (toX, toY), started right after the first, so both run at
            // once.
            ViewAnimatorBuilder translationY2 = new ViewAnimatorBuilder(toImage);
            translationY2.interpolator = new AccelerateInterpolator();
            translationY2.putPropertyValue(View.X, this.toX);
            translationY2.putPropertyValue(View.Y, this.toY);
            translationY2.setDuration(350L);
            translationY2.start();

            // The 1680 ms delay starts the follow-up task well after both 350 ms moves have ended;
            // the task receives this callback and the code 27.
            this.owner.activity.getHandler().postDelayed(
                    new TaskRunnable(this, 27), 1680L);
        } catch (Exception e) {
            // Earlier steps are not undone: a view added before the failure stays in the
            // container.
            CrashReporter.instance.logError(e, true);
        }
    }

    /**
     * A failed load leaves the container untouched and posts no task.
     */
    @Override
    public final void onFailed(Object... args) {
    }
}
