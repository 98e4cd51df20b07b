/*
 * Turns a long press on the drawing canvas into a selection of the last drawn shape for moving.
 * Only the final entry of the static DrawingCanvas.shapes list is hit-tested, using a geometry
 * test chosen by the shape's class. On a hit it saves the current operation, switches the static
 * operation to 20, vibrates the canvas's vibrator for 200 ms and stores the shape and its index as
 * the moving target. Double taps are consumed with no effect.
 */
package app.dialog;

import app.deviceinfo.CrashReporter;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.mobile.eris.drawing.DrawingCanvas;

public final class PaintGestureListener extends GestureDetector.SimpleOnGestureListener {
    /**
     * Coordinates of the latest long press, truncated to int pixels and kept after the gesture
     * ends.
     */
    public int downX;
    public int downY;
    public final DrawingCanvas drawingCanvas;

    public PaintGestureListener(DrawingCanvas canvas) {
        super();
        this.drawingCanvas = canvas;
    }

    @Override
    public final boolean onDoubleTap(MotionEvent e) {
        // Returning true marks double taps as handled without changing any shape or mode.
        return true;
    }

    // A long press inside the most recently drawn shape selects it and switches to mode 20.
    @Override
    public final void onLongPress(MotionEvent e) {
        try {
            this.downX = (int) e.getX();
            this.downY = (int) e.getY();
            // A null or empty list means nothing can be selected; earlier shapes are never tested,
            // even if the press falls on them.
            if (DrawingCanvas.shapes != null && DrawingCanvas.shapes.size() > 0) {
                Object shape = DrawingCanvas.shapes.get(DrawingCanvas.shapes.size() - 1);
                if (shape instanceof CircleShape) {
                    CircleShape circle = (CircleShape) shape;
                    // Euclidean distance with an inclusive edge: center (100, 100), radius 50 and
                    // a press at (130, 140) give distance 50, which selects the circle.
                    double dx = Math.pow(circle.centerX - this.downX, 2.0);
                    if (Math.sqrt(Math.pow(circle.centerY - this.downY, 2.0) + dx) <= circle.radius) {
                        // previousOperation keeps the mode that was in force before the switch to
                        // 20; these fields are static, so one selection is shared by every
                        // DrawingCanvas.
                        DrawingCanvas.previousOperation = DrawingCanvas.operation;
                        DrawingCanvas.operation = 20;
                        this.drawingCanvas.vibrator.vibrate(200L);
                        DrawingCanvas.movingIndex = DrawingCanvas.shapes.size() - 1;
                        DrawingCanvas.movingShape = (CircleShape) DrawingCanvas.shapes.get(DrawingCanvas.movingIndex);
                    }
                } else if (shape instanceof RectOp) {
                    RectOp rect = (RectOp) shape;
                    // All four comparisons are strict, so a press exactly on an edge does not
                    // select the rectangle.
                    if (rect.left < this.downX && this.downX < rect.right && rect.top < this.downY && this.downY < rect.bottom) {
                        DrawingCanvas.previousOperation = DrawingCanvas.operation;
                        DrawingCanvas.operation = 20;
                        this.drawingCanvas.vibrator.vibrate(200L);
                        DrawingCanvas.movingIndex = DrawingCanvas.shapes.size() - 1;
                        DrawingCanvas.movingShape = (RectOp) DrawingCanvas.shapes.get(DrawingCanvas.movingIndex);
                    }
                } else if (shape instanceof EllipseShape) {
                    EllipseShape ellipse = (EllipseShape) shape;
                    // Radii are half the absolute edge spans, so reversed edges still work.
                    // Example: left 0, right 200, top 0, bottom 100 give radii 100 and 50 around
                    // (100, 50); a press at (150, 75) scores 0.25 plus 0.25, which is 0.5 and
                    // inside.
                    double radiusX = Math.abs(ellipse.right - ellipse.left) / 2.0;
                    double radiusY = Math.abs(ellipse.bottom - ellipse.top) / 2.0;
                    double dx = Math.pow(((double) ellipse.left + ellipse.right) / 2.0 - this.downX, 2.0) / Math.pow(radiusX, 2.0);
                    // Point lies inside the ellipse when (dx/rx)^2 + (dy/ry)^2 < 1.
                    if (Math.pow(((double) ellipse.top + ellipse.bottom) / 2.0 - this.downY, 2.0) / Math.pow(radiusY, 2.0) + dx < 1.0) {
                        DrawingCanvas.previousOperation = DrawingCanvas.operation;
                        DrawingCanvas.operation = 20;
                        this.drawingCanvas.vibrator.vibrate(200L);
                        DrawingCanvas.movingIndex = DrawingCanvas.shapes.size() - 1;
                        DrawingCanvas.movingShape = (EllipseShape) DrawingCanvas.shapes.get(DrawingCanvas.movingIndex);
                    }
                } else if (shape instanceof LabelShape) {
                    LabelShape labelShape = (LabelShape) shape;
                    // The box spans from bottom minus height to bottom and from left to left plus
                    // width. Example: left 10, width 100, bottom 200, height 40 give x in (10,
                    // 110) and y in (160, 200), both exclusive.
                    int top = Math.abs(labelShape.bottom - labelShape.height);
                    int right = Math.abs(labelShape.width + labelShape.left);
                    if (labelShape.left < this.downX && this.downX < right && top < this.downY && this.downY < labelShape.bottom) {
                        DrawingCanvas.previousOperation = DrawingCanvas.operation;
                        DrawingCanvas.operation = 20;
                        this.drawingCanvas.vibrator.vibrate(200L);
                        DrawingCanvas.movingIndex = DrawingCanvas.shapes.size() - 1;
                        DrawingCanvas.movingShape = (LabelShape) DrawingCanvas.shapes.get(DrawingCanvas.movingIndex);
                    }
                }
            }
        } catch (Exception e2) {
            // Any exception during the hit test is logged rather than propagated to the gesture
            // detector.
            CrashReporter.instance.logError(e2, true);
        }
    }
}
