/*
 * Animates a crop view's rotation and scale together. onStart raises the transform flag, and each
 * onProgress sets both values from start plus delta times progress, rebuilds the view matrix and
 * redraws. onFinish sets the end angle reduced modulo 360 and the end scale, reapplies the crop
 * frame and then clears the flag.
 */
package app.dispatch;

import com.mobile.eris.img.crop.CropImageView;

import ui.animation.AnimationCallback;

/** Animates rotation and scale of the crop view, then applies the crop frame on finish. */
public final class CropTransformAnimator implements AnimationCallback {
    public final CropImageView cropView;
    public final float startAngle;
    public final float angleDelta;
    public final float startScale;
    public final float scaleDelta;
    public final float endAngle;
    public final float endScale;

    public CropTransformAnimator(CropImageView cropView, float startAngle, float angleDelta,
                          float startScale, float scaleDelta, float endAngle, float endScale) {
        this.cropView = cropView;
        this.startAngle = startAngle;
        this.angleDelta = angleDelta;
        this.startScale = startScale;
        this.scaleDelta = scaleDelta;
        this.endAngle = endAngle;
        this.endScale = endScale;
    }

    @Override
    public final void onStart() {
        cropView.transformAnimating = true;
    }

    @Override
    public final void onProgress(float progress) {
        // Example: start 0 and delta 90 at progress 0.5 give 45 degrees.
        float angle = startAngle + angleDelta * progress;
        cropView.rotation = angle;
        cropView.scale = startScale + scaleDelta * progress;
        // The matrix is rebuilt from the new rotation and scale before invalidate, so the redraw
        // uses them.
        cropView.setMatrix();
        cropView.invalidate();
    }

    @Override
    public final void onFinish() {
        // Java's % keeps the sign of the dividend: 450 becomes 90, and -450 becomes -90.
        float finalAngle = endAngle % 360.0f;
        cropView.rotation = finalAngle;
        cropView.scale = endScale;
        // The crop frame is reapplied with the view's current mode and aspect only after rotation
        // and scale hold their final values.
        cropView.applyCropFrame(cropView.cropMode, cropView.aspect);
        cropView.transformAnimating = false;
    }
}
