/*
 * Draws the image with a full ring in borderColor when still, or numberOfArches arcs in
 * highlightBorderColor turned by a looping 1.5-second linear animator while animating, plus an
 * optional badge circle in the bottom-right corner.
 */
package xyz.schwaab.avvylib;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Stand-in for xyz.schwaab.avvylib.AvatarView (avvylib, not served by Maven Central): an image view
 * drawing a ring of arches around the avatar that turn while it is animating, and an optional badge.
 * Only the members that this app calls.
 */
public class AvatarView extends AppCompatImageView {
    /** Holds the animator that turns the arches; the app reaches it as getAnimationOrchestrator().d. */
    public static final class AnimationOrchestrator {
        public final ValueAnimator d;

        AnimationOrchestrator(ValueAnimator animator) {
            this.d = animator;
        }
    }

    private final Paint archPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint badgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint badgeStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private final AnimationOrchestrator orchestrator;
    private float rotation;
    private float totalArchesDegreeArea = 90f;
    private int numberOfArches = 5;
    private boolean animating;
    private boolean showBadge;
    private int highlightedBorderThickness;
    private int borderColor = 0xFFFFFFFF;
    private int borderColorEnd = 0xFFFFFFFF;
    private int highlightBorderColor = 0xFFFFFFFF;
    private int highlightBorderColorEnd = 0xFFFFFFFF;
    private int distanceToBorder;

    public AvatarView(Context context) {
        this(context, null);
    }

    public AvatarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The AttributeSet goes only to the superclass and no avvy_ XML attributes are read, unlike
     * avvylib, whose view takes its border and badge settings from them.
     */
    public AvatarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        archPaint.setStyle(Paint.Style.STROKE);
        archPaint.setStrokeWidth(4f * getResources().getDisplayMetrics().density);
        archPaint.setColor(0xFFFFFFFF);
        badgeStrokePaint.setStyle(Paint.Style.STROKE);
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 360f);
        animator.setDuration(1500L);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(a -> {
            rotation = (float) a.getAnimatedValue();
            invalidate();
        });
        orchestrator = new AnimationOrchestrator(animator);
    }

    public AnimationOrchestrator getAnimationOrchestrator() {
        return orchestrator;
    }

    public void setAnimating(boolean animating) {
        this.animating = animating;
        if (animating) {
            if (!orchestrator.d.isStarted()) {
                orchestrator.d.start();
            }
        } else {
            orchestrator.d.end();
        }
        invalidate();
    }

    public boolean isAnimating() {
        return animating;
    }

    public void setTotalArchesDegreeArea(float degrees) {
        this.totalArchesDegreeArea = degrees;
        invalidate();
    }

    public void setNumberOfArches(int numberOfArches) {
        this.numberOfArches = numberOfArches;
        invalidate();
    }

    public void setBorderThickness(int thickness) {
        archPaint.setStrokeWidth(thickness);
        invalidate();
    }

    public void setHighlightedBorderThickness(int thickness) {
        highlightedBorderThickness = thickness;
        invalidate();
    }

    public void setBorderColor(int color) {
        borderColor = color;
        invalidate();
    }

    public void setBorderColorEnd(int color) {
        borderColorEnd = color;
        invalidate();
    }

    public void setHighlightBorderColor(int color) {
        highlightBorderColor = color;
        invalidate();
    }

    public void setHighlightBorderColorEnd(int color) {
        highlightBorderColorEnd = color;
        invalidate();
    }

    public void setDistanceToBorder(int distance) {
        distanceToBorder = distance;
        invalidate();
    }

    public void setBadgeColor(int color) {
        badgePaint.setColor(color);
        invalidate();
    }

    public void setBadgeStrokeColor(int color) {
        badgeStrokePaint.setColor(color);
        invalidate();
    }

    public void setBadgeStrokeWidth(int width) {
        badgeStrokePaint.setStrokeWidth(width);
        invalidate();
    }

    public void setShowBadge(boolean showBadge) {
        this.showBadge = showBadge;
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        orchestrator.d.cancel();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The end colours, highlightedBorderThickness and distanceToBorder are stored but never
        // drawn in this stub, so the ring is one flat colour on the image's edge, unlike avvylib,
        // which draws a gradient set apart from the avatar.
        float inset = archPaint.getStrokeWidth() / 2f;
        bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        // A still avatar gets a plain border; an animating one the turning arches in the highlight colour.
        archPaint.setColor(animating ? highlightBorderColor : borderColor);
        if (!animating) {
            canvas.drawOval(bounds, archPaint);
        }
        if (animating && numberOfArches > 0) {
            // The arches share totalArchesDegreeArea; the gaps between them take the rest of the circle.
            float sweep = totalArchesDegreeArea / numberOfArches;
            float step = 360f / numberOfArches;
            for (int i = 0; i < numberOfArches; i++) {
                canvas.drawArc(bounds, rotation + i * step, sweep, false, archPaint);
            }
        }
        if (showBadge) {
            float radius = getWidth() / 8f;
            float cx = getWidth() - radius - badgeStrokePaint.getStrokeWidth();
            float cy = getHeight() - radius - badgeStrokePaint.getStrokeWidth();
            canvas.drawCircle(cx, cy, radius, badgePaint);
            canvas.drawCircle(cx, cy, radius, badgeStrokePaint);
        }
    }
}
