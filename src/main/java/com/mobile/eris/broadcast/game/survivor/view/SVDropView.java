/*
 * Overlay that draws drag-and-drop hints: a highlighted drop tile, a dragged tile bitmap under its
 * own scale, and a dashed line between two points. Each hint has its own setter. Every setter
 * calls refreshWillNotDraw, so onDraw is enabled while at least one of the four inputs, including
 * a visible portal, has something to show.
 */
package com.mobile.eris.broadcast.game.survivor.view;

import app.deviceinfo.CrashReporter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import app.levels.DragInfo;
import app.levels.PointPair;
import app.levels.TileBounds;
import app.levels.DropIndicator;

public class SVDropView extends RelativeLayout {
    public TileBounds portalInfo;

    public DragInfo dragInfo;

    public DropIndicator tileInfo;

    public PointPair drawInfo;

    @Override
    public final void onDraw(final Canvas canvas) {
        try {
            canvas.save();
            // With a visible portal, the highlighted tile is skipped when its left/top matches the
            // portal's; without one, any highlighted tile is drawn.
            if (this.tileInfo != null && this.tileInfo.highlighted && this.portalInfo != null && this.portalInfo.visible) {
                if (this.portalInfo.bounds.left != this.tileInfo.bounds.left || this.portalInfo.bounds.top != this.tileInfo.bounds.top) {
                    canvas.drawBitmap(this.tileInfo.currentBitmap, null, this.tileInfo.bounds, null);
                }
            }
            else if (this.tileInfo != null && this.tileInfo.highlighted) {
                canvas.drawBitmap(this.tileInfo.currentBitmap, null, this.tileInfo.bounds, null);
            }
            // A snapped drag is not drawn; the scale also applies to left/top.
            if (this.dragInfo != null && !this.dragInfo.snapped) {
                // No restore comes between this scale and the line below, so an active drag's
                // scale also applies to the dashed line.
                canvas.scale(this.dragInfo.scaleX, this.dragInfo.scaleY);
                canvas.drawBitmap(this.dragInfo.bitmap, this.dragInfo.left, this.dragInfo.top, null);
            }
            if (this.drawInfo != null) {
                drawDashedLine(canvas, this.drawInfo.start, this.drawInfo.end);
            }
            canvas.restore();
        }
        catch (final Exception exception) {
            CrashReporter.instance.logError(exception, true);
        }
    }

    public static void drawDashedLine(final Canvas canvas, final Point point, final Point point2) {
        // A new Paint is made on every call, that is, on every draw that has a line.
        final Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setColor(-65536);
        paint.setARGB(255, 0, 0, 0);
        paint.setStyle(Paint.Style.STROKE);
        // Dashes are 10 px on and 40 px off, starting at phase 0, with a 12 px stroke.
        paint.setPathEffect(new DashPathEffect(new float[] { 10.0f, 40.0f }, 0.0f));
        paint.setStrokeWidth(12.0f);
        canvas.drawLine((float)point.x, (float)point.y, (float)point2.x, (float)point2.y, paint);
    }

    @Override
    public final boolean onInterceptTouchEvent(final MotionEvent motionEvent) {
        return false;
    }

    @Override
    public final boolean performClick() {
        // Reports the click as handled without calling the base method, so no OnClickListener
        // runs.
        return true;
    }

    public void setDragInfo(final DragInfo dragInfo) {
        this.dragInfo = dragInfo;
        this.refreshWillNotDraw();
    }

    public void setPortalInfo(final TileBounds portalInfo) {
        this.portalInfo = portalInfo;
        this.refreshWillNotDraw();
    }

    public void setTileInfo(final DropIndicator tileInfo) {
        this.tileInfo = tileInfo;
        this.refreshWillNotDraw();
    }

    public void setDrawInfo(final PointPair drawInfo) {
        this.drawInfo = drawInfo;
        this.refreshWillNotDraw();
    }

    public final void refreshWillNotDraw() {
        // Each flag is true when its input has nothing to show, and drawing turns off only when
        // all four are true. For example, with tileInfo, dragInfo and drawInfo null but a visible
        // portal, drawing stays on.
        final boolean highlighted = this.tileInfo == null || !this.tileInfo.highlighted;
        final boolean noDragInfo = this.dragInfo == null;
        final boolean visible = this.portalInfo == null || !this.portalInfo.visible;
        final boolean noDrawInfo = this.drawInfo == null;
        this.setWillNotDraw(highlighted && noDragInfo && visible && noDrawInfo);
    }

    public SVDropView(final Context context, final AttributeSet set) {
        super(context, set);
    }
}
