/*
 * Drives a crop view's selection rectangle through a linear animation. onStart marks the view as
 * animating, and each onProgress builds a rectangle from startRect plus each delta scaled by
 * progress, then redraws. onFinish installs endRect and clears the flag, so the flag is true only
 * between onStart and onFinish.
 */
package app.dispatch;

import android.graphics.RectF;

import com.mobile.eris.img.crop.CropImageView;

import ui.animation.AnimationCallback;

/** Animates the crop rect from startRect by the given deltas and sets endRect when finished. */
public final class CropRectAnimator implements AnimationCallback {
    public final CropImageView cropView;
    public final RectF startRect;
    public final float deltaLeft;
    public final float deltaTop;
    public final float deltaRight;
    public final float deltaBottom;
    public final RectF endRect;

    public CropRectAnimator(CropImageView cropView, RectF startRect, float deltaLeft,
                     float deltaTop, float deltaRight, float deltaBottom, RectF endRect) {
        this.cropView = cropView;
        this.startRect = startRect;
        this.deltaLeft = deltaLeft;
        this.deltaTop = deltaTop;
        this.deltaRight = deltaRight;
        this.deltaBottom = deltaBottom;
        this.endRect = endRect;
    }

    @Override
    public final void onStart() {
        cropView.rectAnimating = true;
    }

    @Override
    public final void onProgress(float progress) {
        // Each edge moves linearly: left 10, deltaLeft 40 and progress 0.25 give 10 + 40 * 0.25 =
        // 20.
        float left = startRect.left + deltaLeft * progress;
        float top = startRect.top + deltaTop * progress;
        float right = startRect.right + deltaRight * progress;
        float bottom = startRect.bottom + deltaBottom * progress;
        // A fresh RectF per frame leaves startRect untouched, so every later frame still starts
        // from the original edges.
        cropView.cropRect = new RectF(left, top, right, bottom);
        cropView.invalidate();
    }

    @Override
    public final void onFinish() {
        // endRect is assigned directly instead of start plus delta, so the final edges don't
        // depend on the last progress value reported.
        cropView.cropRect = endRect;
        cropView.invalidate();
        cropView.rectAnimating = false;
    }
}
