/*
 * Paints a dragged tile and a set of frame animations over a RelativeLayout. Callers hand over the
 * tile through setDragInfo and put FrameAnimator entries into dragItems. onDraw first draws the
 * tile under its own scale, then moves every animator on by one frame, drawing each frame centred
 * on its point and dropping the animator once it has no frame left.
 */
package com.mobile.eris.broadcast.game;

import app.deviceinfo.CrashReporter;

import app.galberio.BitmapHolder;

import app.ui3.FrameAnimator;
import app.ui3.ScaledTile;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.Iterator;

public class JBlockEvent$CustomDragLayout extends RelativeLayout {
    public ScaledTile dragInfo;

    /**
     * Raw list of FrameAnimator entries; onDraw reads and prunes it while holding the list's own
     * monitor, so other threads that add entries should lock the same object.
     */
    public final ArrayList dragItems = new ArrayList();

    @Override
    public final void onDraw(Canvas canvas) {
        try {
            if (this.dragInfo != null) {
                canvas.save();
                ScaledTile dragInfo = this.dragInfo;
                // The scale also applies to left/top, so those coordinates are in scaled space;
                // save/restore keeps this scale out of the animation pass below.
                canvas.scale(dragInfo.scaleX, dragInfo.scaleY);
                Bitmap bitmap = dragInfo.bitmap;
                canvas.drawBitmap(bitmap, dragInfo.left, dragInfo.top, null);
                canvas.restore();
            }

            synchronized (this.dragItems) {
                if (this.dragItems.size() > 0) {
                    canvas.save();
                    Iterator iterator = this.dragItems.iterator();
                    while (iterator.hasNext()) {
                        FrameAnimator frameAnimator = (FrameAnimator) iterator.next();
                        // A frame is pulled on every draw, so the animation runs at the redraw
                        // rate; a null frame marks the end of that animation.
                        BitmapHolder currentFrame = frameAnimator.nextFrame();

                        if (currentFrame == null) {
                            frameAnimator.currentFrame = null;
                            // Removing through the iterator lets the list shrink during the loop
                            // without a ConcurrentModificationException.
                            iterator.remove();
                        } else {
                            Bitmap bitmap = currentFrame.bitmap;
                            // Recycled bitmaps are skipped, because drawing one throws.
                            if (bitmap != null && !bitmap.isRecycled()) {
                                // Centres the frame on (index, total): a 40x20 bitmap with index
                                // 100 and total 50 gets its top-left corner at (80, 40).
                                canvas.drawBitmap(currentFrame.bitmap,
                                        frameAnimator.index - bitmap.getWidth() / 2,
                                        frameAnimator.total - currentFrame.bitmap.getHeight() / 2, null);
                            }
                        }
                    }

                    // Drawing stays enabled only while animations remain in the list or a tile is dragged.
                    this.setWillNotDraw(this.dragItems.size() == 0 && this.dragInfo == null);
                    canvas.restore();
                }
            }
        } catch (Exception e) {
            // Drawing errors are reported and swallowed, so one bad frame does not take down the
            // view.
            CrashReporter.instance.logError(e, true);
        }
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent motionEvent) {
        // Never intercepts, so touches still reach the child views.
        return false;
    }

    public void setDragInfo(ScaledTile dragInfo) {
        this.dragInfo = dragInfo;
        // A non-null tile turns onDraw on; null turns it off.
        this.setWillNotDraw(dragInfo == null);
    }

    public JBlockEvent$CustomDragLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }
}
