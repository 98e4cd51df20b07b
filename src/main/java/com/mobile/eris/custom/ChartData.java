package com.mobile.eris.custom;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;

import java.util.ArrayList;

import app.bubble.BubbleGestureListener;

/**
 * A pie of entries (addEntry) that the user turns by dragging or flinging, with a pointer (a line
 * and a dot, drawn by a PulsatorDrawView of kind 1) at the pie's right edge. When the pie comes to
 * rest, it turns on until the middle of the entry under the pointer meets it: that entry is the
 * current item.
 *
 * Each entry is a GradientState: title is its label, sweepAngle its value and startColor its
 * color; endColor and strokeWidth hold the angles where its wedge starts and ends, which
 * PieChartView draws.
 */
public class ChartData extends ViewGroup {

    // The angle at which the pointer meets the pie.
    public static final int POINTER_ANGLE = 0;
    public static final long AUTOCENTER_MILLIS = 250;

    public final ArrayList<GradientState> segments = new ArrayList<>();
    // The same list as segments.
    public final ArrayList<GradientState> entries = segments;
    public float totalValue;

    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final PieChartView pieView;
    // The same view as pieView.
    public final PieChartView pieChart;
    public final PieChartView pieChartView;
    public final PulsatorDrawView pointerView;

    public final Scroller scroller;
    // Runs the fling that scroller works out, through AnimationUpdateListener.
    public final ValueAnimator animator;
    // The same animator as animator.
    public final ValueAnimator flingAnimator;
    public final ObjectAnimator autoCenterAnimator;
    public final GestureDetector detector;

    public RectF bounds = new RectF();
    public int pieRotation;
    public int currentItem;
    public int selectedIndex = -1;
    public int size;

    public float lineStartX;
    public float lineEndX;
    public float lineY;
    public float dotRadius;

    public ChartData(Context context) {
        super(context);
        paint.setStyle(Paint.Style.FILL);
        float density = context.getResources().getDisplayMetrics().density;
        dotRadius = 2 * density;

        pieView = new PieChartView(this, context);
        pieChart = pieView;
        pieChartView = pieView;
        addView(pieView);

        pointerView = new PulsatorDrawView(this, 1, context);
        addView(pointerView);

        scroller = new Scroller(context, null, true);
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.addUpdateListener(new AnimationUpdateListener(this));
        flingAnimator = animator;

        autoCenterAnimator = ObjectAnimator.ofInt(this, "PieRotation", 0);
        autoCenterAnimator.setDuration(AUTOCENTER_MILLIS);
        autoCenterAnimator.addListener(new PulsatorAnimatorListener(this, 2));

        detector = new GestureDetector(context, new BubbleGestureListener(this, 1));
        detector.setIsLongpressEnabled(false);
    }

    public final void addEntry(int color, String label, float value) {
        GradientState entry = new GradientState();
        entry.title = label;
        entry.sweepAngle = value;
        entry.startColor = color;
        segments.add(entry);
        totalValue += value;
        onDataChanged();
    }

    public final int getSize() {
        return size;
    }

    public final void setSize(int size) {
        this.size = size;
        requestLayout();
    }

    public final int getPieRotation() {
        return pieRotation;
    }

    public final void setPieRotation(int rotation) {
        pieRotation = (rotation % 360 + 360) % 360;
        pieView.setRotation(pieRotation);
        calcCurrentItem();
    }

    public final void setCurrentItem(int item) {
        setCurrentItem(item, true);
    }

    public final void setSelectedIndex(int index) {
        this.selectedIndex = index;
        if (index >= 0 && index < segments.size()) {
            setCurrentItem(index, false);
        }
    }

    private void setCurrentItem(int item, boolean scrollIntoView) {
        currentItem = item;
        if (scrollIntoView) {
            centerOnCurrentItem();
        }
        invalidate();
    }

    // Which entry's wedge is under the pointer, given the pie's rotation.
    private void calcCurrentItem() {
        int pointerAngle = (POINTER_ANGLE + 360 - pieRotation) % 360;
        for (int i = 0; i < segments.size(); ++i) {
            GradientState entry = segments.get(i);
            float start = 360 - entry.strokeWidth;
            float end = 360 - entry.endColor;
            if (start <= pointerAngle && pointerAngle <= end) {
                if (i != currentItem) {
                    currentItem = i;
                }
                break;
            }
        }
    }

    // Turns the pie so that the middle of the current entry meets the pointer.
    public final void centerOnCurrentItem() {
        if (segments.isEmpty() || currentItem < 0 || currentItem >= segments.size()) {
            return;
        }
        GradientState current = segments.get(currentItem);
        float start = current.endColor;
        float end = current.strokeWidth;
        int target = (int) (start + (end - start) / 2f);
        target += POINTER_ANGLE;
        if (target < 90 && pieRotation > 180) {
            target += 360;
        }
        autoCenterAnimator.setIntValues(target);
        autoCenterAnimator.start();
    }

    // Works out each entry's wedge and colors from the values.
    private void onDataChanged() {
        int currentAngle = 0;
        for (GradientState entry : segments) {
            entry.endColor = currentAngle;
            entry.strokeWidth = totalValue == 0 ? currentAngle
                    : (int) (currentAngle + entry.sweepAngle * 360f / totalValue);
            currentAngle = entry.strokeWidth;
            float[] hsv = new float[3];
            Color.colorToHSV(entry.startColor, hsv);
            hsv[2] *= 0.8f;
            entry.gradient = new SweepGradient(bounds.width() / 2f, bounds.height() / 2f,
                    new int[]{entry.startColor, Color.HSVToColor(hsv), entry.startColor},
                    new float[]{0f, 0.5f, 1f});
        }
        calcCurrentItem();
        pieView.invalidate();
    }

    // A drag or fling starts: the pie turns on its own layer.
    public static void beginGesture(ChartData chart, PieChartView view) {
        view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
    }

    // The pie was stopped by a touch: back to normal drawing, and turned onto the current item.
    public static void endGesture(ChartData chart, PieChartView view) {
        view.setLayerType(View.LAYER_TYPE_NONE, null);
        chart.centerOnCurrentItem();
    }

    // A fling ran out.
    public static void endAnimation(ChartData chart, PieChartView view) {
        view.setLayerType(View.LAYER_TYPE_NONE, null);
        chart.centerOnCurrentItem();
    }

    // The pie came to rest on the current item: it is selected.
    public static void applyChart(ChartData chart, PieChartView view) {
        chart.selectedIndex = chart.currentItem;
        view.invalidate();
        chart.pointerView.invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result = detector.onTouchEvent(event);
        if (!result && event.getAction() == MotionEvent.ACTION_UP) {
            endGesture(this, pieView);
            result = true;
        }
        return result;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int side = size > 0 ? size : Math.min(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
        setMeasuredDimension(resolveSize(side, widthMeasureSpec), resolveSize(side, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int w = r - l;
        int h = b - t;
        float diameter = Math.min(w, h) - dotRadius * 4;
        bounds = new RectF(0, 0, diameter, diameter);
        bounds.offsetTo((w - diameter) / 2f, (h - diameter) / 2f);
        pieView.layout((int) bounds.left, (int) bounds.top, (int) bounds.right, (int) bounds.bottom);
        pieView.setPivotX(bounds.width() / 2f);
        pieView.setPivotY(bounds.height() / 2f);
        lineY = bounds.centerY();
        lineStartX = bounds.right - dotRadius * 2;
        lineEndX = Math.min(w - dotRadius, bounds.right + dotRadius * 2);
        pointerView.layout(0, 0, w, h);
        if (changed) {
            onDataChanged();
        }
        paint.setColor(Color.WHITE);
    }
}
