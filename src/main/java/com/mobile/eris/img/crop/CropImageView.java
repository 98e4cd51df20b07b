/*
 * Maps the bitmap to the screen and keeps the crop frame over it. setMatrix turns rotation and
 * scale into matrix and imageRect, applyCropFrame lays cropRect over the on-screen part of
 * imageRect, and onDraw paints the bitmap through matrix with everything outside cropRect dimmed.
 * Zoom and rotation go through animate, and touches are refused while either animating flag is
 * set. A touch picks a drag target on down and then moves or resizes cropRect on each move,
 * clamped to the visible image. captureBitmap runs matrix backwards to turn cropRect into bitmap
 * pixels, and SavedState carries the settings across instance-state saves.
 */
package com.mobile.eris.img.crop;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import app.dispatch.CropRectAnimator;
import app.dispatch.CropTransformAnimator;
import app.dispatch.VisibilityMode;
import dispatch.CanvasTarget;
import ui.animation.AnimationBridge;
import ui.animation.AnimationCallback;

/**
 * Shows a bitmap fitted into the view, rotated by rotation and zoomed by scale around its centre,
 * under a frame (cropRect) that the user drags or resizes by its corners. captureBitmap cuts the
 * framed part out of the bitmap; applyBitmap writes a bitmap to a file uri. The work runs on
 * executor and reports back through handler, on the main thread.
 */
public class CropImageView extends ImageView {

    /**
     * Length of every frame or transform animation built by animate, in milliseconds.
     */
    public static final long ANIMATION_MILLIS = 150;
    /**
     * Smallest frame side a corner drag may leave, in dp; drag multiplies it by the display
     * density, so at density 3 it is 150 pixels.
     */
    public static final float MIN_FRAME_DP = 50f;
    /**
     * How far from a corner, in dp along each axis, a touch still grabs that corner.
     */
    public static final float HANDLE_DP = 24f;
    /**
     * Upper bound of scale for zooming in; zooming out never goes below 1, the plain fitted size.
     */
    public static final float MAX_SCALE = 4f;
    /**
     * Factor of one zoom step: from scale 1, zooming in gives 1.25, then 1.5625, and so on until
     * MAX_SCALE caps it at 4.
     */
    public static final float ZOOM_STEP = 1.25f;

    /**
     * A single thread, so queued jobs run one after another; onDetachedFromWindow shuts it down.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final AtomicBoolean busy = new AtomicBoolean(false);
    /**
     * While set, touches are refused.
     */
    public final AtomicBoolean loading = new AtomicBoolean(false);

    /**
     * While null, zoom and rotate calls and touches are ignored, and onDraw falls back to the
     * plain ImageView drawing.
     */
    public Bitmap bitmap;
    /**
     * Maps bitmap pixels to view coordinates; captureBitmap inverts it to go back.
     */
    public final Matrix matrix = new Matrix();
    /**
     * Degrees, added up by rotateBy without wrapping; setMatrix only checks whether it is a
     * quarter or three-quarter turn modulo 180.
     */
    public float rotation;
    /**
     * Zoom on top of fitScale, kept between 1 and MAX_SCALE by setZoomMode.
     */
    public float scale = 1f;
    // The scale at which the rotated bitmap just fits the view; scale multiplies it.
    public float fitScale = 1f;
    /**
     * Bounding box of the rotated and scaled bitmap in view coordinates; once zoomed in it can
     * reach past the view's edges.
     */
    public RectF imageRect = new RectF();
    /**
     * The frame in view coordinates; drag keeps it inside the visible part of imageRect.
     */
    public RectF cropRect = new RectF();
    public CanvasTarget cropMode = CanvasTarget.FREE;
    // Width over height of the frame in FREE mode's first frame; SQUARE and CIRCLE use 1.
    public float aspect = 1f;
    /**
     * SHOW_ON_TOUCH shows the third lines only while a drag target is held.
     */
    public VisibilityMode guideMode = VisibilityMode.SHOW_ALWAYS;
    /**
     * Only saved and restored with the view state here.
     */
    public VisibilityMode handleMode = VisibilityMode.SHOW_ALWAYS;

    /**
     * Set when the matrix or bitmap changes and cleared at the start of each draw.
     */
    public boolean dirty;
    /**
     * While set, touches are refused.
     */
    public boolean rectAnimating;
    public boolean transformAnimating;
    // Where the current drag last was.
    public float offsetX;
    public float offsetY;
    // What the current drag moves: 0 none, 1 the frame, 2 to 5 the corners (left-top, right-top,
    // left-bottom, right-bottom).
    public int dragTarget;

    /**
     * Strokes the frame outline and the guide lines.
     */
    public final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Fills the dimmed area around the frame.
     */
    public final Paint overlayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Bitmap filtering smooths the bitmap when the matrix scales or rotates it.
     */
    public final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Converts dp to pixels: a 2 dp stroke is 6 pixels at density 3.
        float density = getResources().getDisplayMetrics().density;
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2 * density);
        framePaint.setColor(Color.WHITE);
        // Translucent black, so the image stays faintly visible outside the frame.
        overlayPaint.setColor(0xBB000000);
        overlayPaint.setStyle(Paint.Style.FILL);
    }

    public final void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        rotation = 0f;
        scale = 1f;
        // Before the first layout the width is 0; the matrix and frame are then built by
        // onSizeChanged.
        if (getWidth() > 0) {
            setMatrix();
            applyCropFrame(cropMode, aspect);
        }
        dirty = true;
        invalidate();
    }

    // 1 zooms in a step and 4 zooms out a step, the codes of the crop dialog's zoom buttons.
    public final void setZoomMode(int mode) {
        if (bitmap == null || transformAnimating) {
            return;
        }
        // Zooming in from 3.5 gives min(4, 4.375) = 4; zooming out from 1.25 gives max(1, 1) = 1.
        // Any mode other than 1 counts as zooming out.
        float target = mode == 1 ? Math.min(MAX_SCALE, scale * ZOOM_STEP) : Math.max(1f, scale / ZOOM_STEP);
        // Passes the current rotation and scale, the change to each, and the final pair; only
        // scale changes.
        animate(new CropTransformAnimator(this, rotation, 0f, scale, target - scale, rotation, target));
    }

    public final void rotateBy(float degrees) {
        if (bitmap == null || transformAnimating) {
            return;
        }
        // Same argument shape as zooming, with only rotation changing.
        animate(new CropTransformAnimator(this, rotation, degrees, scale, 0f, rotation + degrees, scale));
    }

    private void animate(AnimationCallback callback) {
        // The bridge is both update and state listener of a 0-to-1 animator and carries the
        // callback for it.
        AnimationBridge bridge = new AnimationBridge();
        bridge.animator = ValueAnimator.ofFloat(0f, 1f);
        bridge.callback = callback;
        bridge.animator.setDuration(ANIMATION_MILLIS);
        bridge.animator.setInterpolator(new DecelerateInterpolator());
        bridge.animator.addUpdateListener(bridge);
        bridge.animator.addListener(bridge);
        bridge.animator.start();
    }

    // Rebuilds the image matrix from rotation and scale and the bounds it puts the image in.
    public final void setMatrix() {
        // Resetting first leaves an identity matrix when there is no bitmap or no size yet.
        matrix.reset();
        if (bitmap == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        float bw = bitmap.getWidth();
        float bh = bitmap.getHeight();
        // A quarter or three-quarter turn swaps the sides the fit is measured on: a 4000 by 3000
        // bitmap turned 90 degrees in a 1080 by 1920 view gives fitScale min(1080/3000, 1920/4000)
        // = 0.36.
        boolean turned = Math.abs(rotation % 180f) == 90f;
        float rw = turned ? bh : bw;
        float rh = turned ? bw : bh;
        fitScale = Math.min(getWidth() / rw, getHeight() / rh);
        // The order matters: centre the bitmap on the origin, rotate and scale about that centre,
        // and only then move it to the view's centre.
        matrix.postTranslate(-bw / 2f, -bh / 2f);
        matrix.postRotate(rotation);
        matrix.postScale(fitScale * scale, fitScale * scale);
        matrix.postTranslate(getWidth() / 2f, getHeight() / 2f);
        // A fresh rect so that earlier copies taken from imageRect are not changed.
        imageRect = new RectF(0, 0, bw, bh);
        matrix.mapRect(imageRect);
        dirty = true;
    }

    // Puts a new frame centred on the visible image for mode, with the given width over height.
    public final void applyCropFrame(CanvasTarget mode, float aspect) {
        // Kept so setBitmap and onSizeChanged can rebuild the same kind of frame.
        this.cropMode = mode;
        this.aspect = aspect;
        RectF visible = new RectF(imageRect);
        // When the image does not overlap the view at all, the frame is laid over the whole view
        // instead.
        if (!visible.intersect(0, 0, getWidth(), getHeight())) {
            visible.set(0, 0, getWidth(), getHeight());
        }
        float ratio;
        switch (mode) {
            case SQUARE:
            case CIRCLE:
                ratio = 1f;
                break;
            case FIT_IMAGE:
                cropRect = new RectF(visible);
                invalidate();
                return;
            default:
                // A ratio of zero or less would break the division below, so it falls back to 1.
                ratio = aspect > 0 ? aspect : 1f;
                break;
        }
        // Tries the full visible width first: with 1080 by 810 visible and ratio 0.5, h would be
        // 2160, so h shrinks to 810 and w to 405.
        float w = visible.width();
        float h = w / ratio;
        if (h > visible.height()) {
            h = visible.height();
            w = h * ratio;
        }
        cropRect = new RectF(visible.centerX() - w / 2f, visible.centerY() - h / 2f,
                visible.centerX() + w / 2f, visible.centerY() + h / 2f);
        invalidate();
    }

    // Moves the frame to target with an animation.
    public final void animateFrameTo(RectF target) {
        RectF start = new RectF(cropRect);
        // Passes the start rect, the change of each edge, and the target itself.
        animate(new CropRectAnimator(this, start, target.left - start.left, target.top - start.top,
                target.right - start.right, target.bottom - start.bottom, target));
    }

    // The part of the bitmap under the frame, in the bitmap's own pixels and turned as shown.
    public static Bitmap captureBitmap(CropImageView view) {
        Bitmap source = view.bitmap;
        if (source == null) {
            return null;
        }
        Matrix inverse = new Matrix();
        // The inverse maps view coordinates back to bitmap pixels; with a rotation the mapped
        // frame becomes its bounding box.
        view.matrix.invert(inverse);
        RectF area = new RectF(view.cropRect);
        inverse.mapRect(area);
        // A frame wholly off the bitmap yields null; otherwise the area is clipped to the bitmap.
        if (!area.intersect(0, 0, source.getWidth(), source.getHeight())) {
            return null;
        }
        int left = Math.round(area.left);
        int top = Math.round(area.top);
        // Rounded, kept at least 1 pixel, and cut to what is left right of left: an area from 10.4
        // to 510.6 gives left 10, width 500.
        int width = Math.max(1, Math.min(source.getWidth() - left, Math.round(area.width())));
        int height = Math.max(1, Math.min(source.getHeight() - top, Math.round(area.height())));
        Matrix turn = new Matrix();
        turn.postRotate(view.rotation);
        // Applies only the rotation, so the cut comes out turned as on screen but at the bitmap's
        // own resolution, without the view's scale.
        return Bitmap.createBitmap(source, left, top, width, height, turn, true);
    }

    // Writes bitmap to the file that uri names, as JPEG, or PNG for a ".png" path.
    public static void applyBitmap(CropImageView view, Bitmap bitmap, Uri uri) throws Exception {
        // Falls back to the whole uri string when it has no path part.
        String path = uri.getPath() != null ? uri.getPath() : uri.toString();
        // Case-insensitive, so "A.PNG" is also written as PNG.
        Bitmap.CompressFormat format = path.toLowerCase().endsWith(".png")
                ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        // The stream is closed even when compress fails; any exception goes to the caller.
        try (OutputStream out = new FileOutputStream(path)) {
            bitmap.compress(format, 100, out);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The frame is rebuilt from cropMode and aspect, so a frame the user dragged is replaced
        // by a fresh centred one.
        if (bitmap != null) {
            setMatrix();
            applyCropFrame(cropMode, aspect);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        dirty = false;
        if (bitmap == null) {
            super.onDraw(canvas);
            return;
        }
        canvas.drawBitmap(bitmap, matrix, bitmapPaint);
        Path outside = new Path();
        // With even-odd filling, the view rect with the frame shape inside it fills only the area
        // outside the frame.
        outside.setFillType(Path.FillType.EVEN_ODD);
        outside.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        if (cropMode == CanvasTarget.CIRCLE) {
            outside.addOval(cropRect, Path.Direction.CCW);
        } else {
            outside.addRect(cropRect, Path.Direction.CCW);
        }
        canvas.drawPath(outside, overlayPaint);
        if (cropMode == CanvasTarget.CIRCLE) {
            canvas.drawOval(cropRect, framePaint);
        } else {
            canvas.drawRect(cropRect, framePaint);
        }
        if (guideMode == VisibilityMode.SHOW_ALWAYS || (guideMode == VisibilityMode.SHOW_ON_TOUCH && dragTarget != 0)) {
            float thirdW = cropRect.width() / 3f;
            float thirdH = cropRect.height() / 3f;
            // Two lines each way split the frame into thirds.
            for (int i = 1; i < 3; i++) {
                canvas.drawLine(cropRect.left + thirdW * i, cropRect.top, cropRect.left + thirdW * i, cropRect.bottom, framePaint);
                canvas.drawLine(cropRect.left, cropRect.top + thirdH * i, cropRect.right, cropRect.top + thirdH * i, framePaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false leaves these touches to the parent view.
        if (bitmap == null || rectAnimating || transformAnimating || loading.get()) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // When the touch is outside the frame and its corners, ACTION_DOWN returns false
                // and the rest of that gesture is not delivered here.
                dragTarget = hitTarget(x, y);
                offsetX = x;
                offsetY = y;
                invalidate();
                return dragTarget != 0;
            case MotionEvent.ACTION_MOVE:
                if (dragTarget != 0) {
                    // Each move applies only the step since the last event, then stores the new
                    // point.
                    drag(x - offsetX, y - offsetY);
                    offsetX = x;
                    offsetY = y;
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Clearing the target also hides guides shown only while touching.
                dragTarget = 0;
                invalidate();
                return true;
            default:
                return false;
        }
    }

    private int hitTarget(float x, float y) {
        float handle = HANDLE_DP * getResources().getDisplayMetrics().density;
        // Corners are checked before the body so a touch near a corner inside the frame resizes;
        // when corners overlap on a small frame, the earlier check wins.
        if (near(x, y, cropRect.left, cropRect.top, handle)) return 2;
        if (near(x, y, cropRect.right, cropRect.top, handle)) return 3;
        if (near(x, y, cropRect.left, cropRect.bottom, handle)) return 4;
        if (near(x, y, cropRect.right, cropRect.bottom, handle)) return 5;
        return cropRect.contains(x, y) ? 1 : 0;
    }

    private static boolean near(float x, float y, float px, float py, float distance) {
        // A square test, not a round one.
        return Math.abs(x - px) <= distance && Math.abs(y - py) <= distance;
    }

    private void drag(float dx, float dy) {
        RectF bounds = new RectF(imageRect);
        if (!bounds.intersect(0, 0, getWidth(), getHeight())) {
            return;
        }
        float min = MIN_FRAME_DP * getResources().getDisplayMetrics().density;
        RectF r = new RectF(cropRect);
        if (dragTarget == 1) {
            // Limits the move so the frame stays inside the bounds: with bounds.left 0, frame left
            // 20 and dx -50, dx becomes -20.
            dx = Math.max(bounds.left - r.left, Math.min(bounds.right - r.right, dx));
            dy = Math.max(bounds.top - r.top, Math.min(bounds.bottom - r.bottom, dy));
            r.offset(dx, dy);
        } else {
            boolean fixedRatio = cropMode == CanvasTarget.SQUARE || cropMode == CanvasTarget.CIRCLE;
            if (fixedRatio) {
                // One delta for both sides keeps the frame square.
                boolean horizontal = Math.abs(dx) > Math.abs(dy);
                float d = horizontal ? dx : dy;
                float flip = (dragTarget == 3 || dragTarget == 4) ? -d : d;
                dx = horizontal ? d : flip;
                dy = horizontal ? flip : d;
            }
            // Each edge is held inside the bounds and at least min away from the opposite edge.
            if (dragTarget == 2 || dragTarget == 4) r.left = Math.max(bounds.left, Math.min(r.right - min, r.left + dx));
            if (dragTarget == 3 || dragTarget == 5) r.right = Math.min(bounds.right, Math.max(r.left + min, r.right + dx));
            if (dragTarget == 2 || dragTarget == 3) r.top = Math.max(bounds.top, Math.min(r.bottom - min, r.top + dy));
            if (dragTarget == 4 || dragTarget == 5) r.bottom = Math.min(bounds.bottom, Math.max(r.top + min, r.bottom + dy));
            // If clamping made the sides differ by more than a pixel, the whole step is dropped
            // and the frame stays as it was.
            if (fixedRatio && Math.abs(r.width() - r.height()) > 1f) {
                return;
            }
        }
        cropRect = r;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Jobs already queued may still run, but the executor takes no new ones.
        executor.shutdown();
        super.onDetachedFromWindow();
    }

    @Override
    public Parcelable onSaveInstanceState() {
        SavedState state = new SavedState(super.onSaveInstanceState());
        state.a = cropMode;
        state.e = guideMode;
        state.f = handleMode;
        state.k = rotation;
        state.l = scale;
        state.m = aspect;
        state.n = offsetX;
        state.o = offsetY;
        state.s = fitScale;
        return state;
    }

    @Override
    public void onRestoreInstanceState(Parcelable parcelable) {
        if (!(parcelable instanceof SavedState)) {
            super.onRestoreInstanceState(parcelable);
            return;
        }
        SavedState state = (SavedState) parcelable;
        super.onRestoreInstanceState(state.getSuperState());
        if (state.a != null) cropMode = state.a;
        if (state.e != null) guideMode = state.e;
        if (state.f != null) handleMode = state.f;
        rotation = state.k;
        // Zero is read as 1 so a missing value cannot collapse the image to nothing.
        scale = state.l == 0f ? 1f : state.l;
        aspect = state.m == 0f ? 1f : state.m;
        offsetX = state.n;
        offsetY = state.o;
        // Rebuilds fitScale, matrix and imageRect from the restored rotation and scale; without a
        // size yet the matrix stays the identity until onSizeChanged.
        setMatrix();
        dirty = true;
    }

    /**
     * The view's state in a parcel. SavedStateCreator reads the fields in the order that
     * writeToParcel writes them.
     */
    public static class SavedState extends BaseSavedState {
        public static final Parcelable.Creator CREATOR = new SavedStateCreator();

        /**
         * onSaveInstanceState fills a, e, f, k to o and s; every field is written in a fixed order
         * that the reading side must follow.
         */
        public CanvasTarget a;
        public int b, c, d;
        public VisibilityMode e, f;
        public boolean g, h;
        public int i, j;
        public float k, l, m, n, o;
        public boolean p;
        public int q, r;
        public float s, t;
        public boolean u;
        public int v, w;
        public Uri x, y;
        public Bitmap.CompressFormat z;
        public int A;
        public boolean B;
        public int C, D, E, F;
        public boolean G;
        public int H, I, J, K;

        public SavedState(Parcelable superState) {
            super(superState);
        }

        public SavedState(Parcel in) {
            super(in);
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            // The base state is written first so it leads the parcel.
            super.writeToParcel(out, flags);
            out.writeSerializable(a);
            out.writeInt(b);
            out.writeInt(c);
            out.writeInt(d);
            out.writeSerializable(e);
            out.writeSerializable(f);
            // Booleans go out as 1 or 0 ints.
            out.writeInt(g ? 1 : 0);
            out.writeInt(h ? 1 : 0);
            out.writeInt(i);
            out.writeInt(j);
            out.writeFloat(k);
            out.writeFloat(l);
            out.writeFloat(m);
            out.writeFloat(n);
            out.writeFloat(o);
            out.writeInt(p ? 1 : 0);
            out.writeInt(q);
            out.writeInt(r);
            out.writeFloat(s);
            out.writeFloat(t);
            out.writeInt(u ? 1 : 0);
            out.writeInt(v);
            out.writeInt(w);
            out.writeParcelable(x, flags);
            out.writeParcelable(y, flags);
            out.writeSerializable(z);
            out.writeInt(A);
            out.writeInt(B ? 1 : 0);
            out.writeInt(C);
            out.writeInt(D);
            out.writeInt(E);
            out.writeInt(F);
            out.writeInt(G ? 1 : 0);
            out.writeInt(H);
            out.writeInt(I);
            out.writeInt(J);
            out.writeInt(K);
        }
    }
}
