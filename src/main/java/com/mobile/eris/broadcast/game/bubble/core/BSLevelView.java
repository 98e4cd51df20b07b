/*
 * Draws a bubble board. A background bitmap is chosen by the config height and stretched over the
 * parent's size. Each bubble's current frame is then drawn in its bounds, with redPaint behind
 * bubbles whose hint is permission-checked and greenPaint behind the bubble under the stored touch
 * point. levelState and bubbles supply what is drawn, and touchState supplies the touch point and
 * its flags. Touches go to a GestureDetector backed by a BubbleGestureListener that is given this
 * view.
 */
package com.mobile.eris.broadcast.game.bubble.core;

import app.callback.ImageLoader;

import com.mobile.eris.R;

import app.deviceinfo.CrashReporter;
import app.deviceinfo.SceneController;

import app.broadcast.ui.BroadcastController;

import app.bubble.BubbleGestureListener;
import app.bubble.LevelController;

import app.game.Tile;

import app.group.FrameInfo;

import app.json.AppUtils2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.ArrayList;

public class BSLevelView extends RelativeLayout {
    /**
     * Target rectangle for the background, built from the parent's width and height on the first
     * draw and kept after that.
     */
    public RectF viewRect;

    public Paint redPaint;

    /**
     * Fallback image, decoded from a resource the first time a bubble has no frame and reused
     * after that.
     */
    public Bitmap placeholderBitmap;

    public Paint greenPaint;

    public ArrayList bubbles;

    public final GestureDetector gestureDetector;

    public SceneController touchState;

    public LevelController levelState;

    @Override
    public final void onDraw(Canvas canvas) {
        try {
            RectF rectF;
            canvas.save();
            BroadcastController bsEventHandler = this.levelState.game;
            // Until stateHolder and its config exist, each draw only saves and restores the
            // canvas.
            if (bsEventHandler.stateHolder != null && bsEventHandler.stateHolder.config != null) {
                FrameInfo frameInfo = bsEventHandler.eventHandler.loadBackground(bsEventHandler.stateHolder.config.height);
                if (this.viewRect == null) {
                    View view = (View)this.getParent();
                    this.viewRect = new RectF(0.0f, 0.0f, (float)view.getWidth(), (float)view.getHeight());
                }

                // A null source rect stretches the whole bitmap to fill viewRect.
                canvas.drawBitmap(frameInfo.toBitmap(), null, this.viewRect, null);

                if (this.bubbles != null && !this.bubbles.isEmpty()) {
                    for (Tile bubble : (ArrayList<Tile>) this.bubbles) {
                        // nextFrame runs once per bubble on each draw, so every redraw moves the
                        // bubble animations on by one step.
                        FrameInfo bubbleFrame = bubble.nextFrame();
                        Bitmap bubbleBitmap = bubbleFrame == null ? null: bubbleFrame.toBitmap();
                        if (bubbleBitmap == null) {
                            if (placeholderBitmap == null) {
                                ImageLoader.getInstance();
                                placeholderBitmap = BitmapFactory.decodeResource(this.getContext().getResources(),
                                        R.drawable.ic_loading_wide);
                            }
                            bubbleBitmap = placeholderBitmap;
                        }
                        if (bubble.hint != null && bubble.hint.permissionChecked) {
                            // Working on a copy leaves bubble.bounds untouched. The copy grows by
                            // a sixth of its width on each side, so a 60x60 bubble gets an 80x80
                            // highlight.
                            rectF = AppUtils2.copyRect(bubble.bounds);
                            float spacing = (float)rectF.width() / 6.0f;
                            rectF.left -= spacing;
                            rectF.top -= spacing;
                            rectF.right += spacing;
                            rectF.bottom += spacing;

                            // Each paint is created on first use and reused on later draws.
                            if (this.redPaint == null) {
                                this.redPaint = new Paint();
                                this.redPaint.setColor(-65536);
                                this.redPaint.setStyle(Paint.Style.FILL);
                            }
                            canvas.drawRect(rectF, this.redPaint);
                        }
                        // The second highlight is drawn only while touchState is not enabled, both
                        // context and container are set, and the bubble contains the point held in
                        // owner, which must be a Point for the cast.
                        if (!this.touchState.enabled && this.touchState.context != null && this.touchState.container != null &&
                                bubble.bounds.contains(((Point)this.touchState.owner).x, ((Point)this.touchState.owner).y)) {
                            RectF greenRect = AppUtils2.copyRect(bubble.bounds);
                            float spacing = (float)greenRect.width() / 6.0f;
                            greenRect.left -= spacing;
                            greenRect.top -= spacing;
                            greenRect.right += spacing;
                            greenRect.bottom += spacing;

                            if (this.greenPaint == null) {
                                this.greenPaint = new Paint();
                                this.greenPaint.setColor(-16711936);
                                this.greenPaint.setStyle(Paint.Style.FILL);
                            }
                            canvas.drawRect(greenRect, this.greenPaint);
                        }
                        // The bubble is drawn after its highlights, so it sits on top of them.
                        canvas.drawBitmap(bubbleBitmap, null, bubble.bounds, null);
                    }
                }
            }
            canvas.restore();
        }
        catch (final Exception exception) {
            CrashReporter.instance.logError(exception, true);
        }
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent motionEvent) {
        return false;
    }

    @Override
    public final boolean onTouchEvent(final MotionEvent motionEvent) {
        boolean event = this.gestureDetector.onTouchEvent(motionEvent);
        // If the detector does not consume the event, the default RelativeLayout handling gets it.
        return event || super.onTouchEvent(motionEvent);
    }

    public BSLevelView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        // The detector is built once, so a single listener handles this view's gestures for the
        // view's whole lifetime.
        this.gestureDetector = new GestureDetector(context, (GestureDetector.OnGestureListener) new BubbleGestureListener(this, 0));
    }
}
