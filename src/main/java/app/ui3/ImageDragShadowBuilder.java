/*
 * Builds a drag shadow at twice the dragged view's size and records on PuzzleGame how far the
 * touch point is shifted. The platform calls onProvideShadowMetrics before onDrawShadow, so
 * shadowSize is already set when drawing scales the canvas from the view size to the shadow size.
 */
package app.ui3;

import android.graphics.Canvas;
import android.graphics.Point;
import android.view.View;

import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;

public final class ImageDragShadowBuilder extends View.DragShadowBuilder {
    public Point shadowSize;
    public final PuzzleGame owner;
    public final float scale;

    public ImageDragShadowBuilder(PuzzleGame puzzleGame, View view) {
        super(view);
        this.owner = puzzleGame;
        this.scale = 2.0f;
    }

    @Override
    public final void onDrawShadow(Canvas canvas) {
        try {
            // The scale factor is the shadow size over the view size, which is 2 on each axis for
            // the fixed scale.
            canvas.scale((float) this.shadowSize.x / getView().getWidth(), (float) this.shadowSize.y / getView().getHeight());
            getView().draw(canvas);
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    @Override
    public final void onProvideShadowMetrics(Point outShadowSize, Point outShadowTouchPoint) {
        PuzzleGame puzzleGame = this.owner;
        float scale = this.scale;
        try {
            // Example: a 60x80 view yields a 120x160 shadow.
            int shadowWidth = Math.round(getView().getWidth() * scale);
            int shadowHeight = Math.round(scale * getView().getHeight());
            outShadowSize.set(shadowWidth, shadowHeight);
            this.shadowSize = outShadowSize;
            // Shift the touch point so the shadow is drawn above the finger.
            if (puzzleGame.touchPointAbove) {
                // For a 160-pixel-tall shadow this is 80 plus 40 dp, so the touch y becomes 160
                // plus 40 dp, which is 40 dp below the shadow's bottom edge.
                puzzleGame.dragOffsetY = (shadowHeight / 2) + AppUtils.dpToPixels(puzzleGame.activity, 40);
            } else {
                puzzleGame.dragOffsetY = 0;
            }
            outShadowTouchPoint.set(shadowWidth / 2, (shadowHeight / 2) + puzzleGame.dragOffsetY);
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }
}
