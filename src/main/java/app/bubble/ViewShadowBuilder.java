package app.bubble;

import android.graphics.Canvas;
import android.graphics.Point;
import android.view.View;

import app.deviceinfo.CrashReporter;

public final class ViewShadowBuilder extends View.DragShadowBuilder {

    public final View view;

    public ViewShadowBuilder(View dragSource, View sourceView) {
        super(dragSource);
        this.view = sourceView;
    }

    @Override
    public final void onProvideShadowMetrics(Point outShadowSize, Point outShadowTouchPoint) {
        try {
            int width = view.getWidth() * 2;
            int height = view.getHeight() * 2;

            outShadowSize.set(width, height);
            // A 60×40 view gives a 120×80 shadow held at (60, 40).
            outShadowTouchPoint.set(width / 2, height / 2);
        } catch (Exception ex) {
            CrashReporter.instance.logError(ex, false);
        }
    }

    @Override
    public final void onDrawShadow(Canvas canvas) {
        try {
            // Scaling before drawing makes the view's own coordinates fill the doubled shadow
            // bitmap.
            canvas.scale(2f, 2f);
            view.draw(canvas);
        } catch (Exception ex) {
            CrashReporter.instance.logError(ex, false);
        }
    }
}
