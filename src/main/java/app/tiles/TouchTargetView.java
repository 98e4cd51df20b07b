/*
 * A View with a fixed width that draws its drawable as the background and accepts touches in an
 * area enlarged by a slop. The width comes from size and the height from the parent's height spec;
 * the drawable's bounds follow the measured size. Pressed state lives in the pressed field, which
 * setPressed and isPressed use in place of View's own state. Errors in the constructor, hitTest
 * and onMeasure are logged, and hitTest then answers false.
 */
package app.tiles;

import app.deviceinfo.CrashReporter;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;

public final class TouchTargetView extends View {
    public int hitSlop;
    public Drawable icon;
    public boolean pressed;
    public int size;
    public int spacing;

    public TouchTargetView(Context context, int size, Drawable icon) {
        super(context);
        try {
            this.size = size;
            this.icon = icon;
            // 15 dp converted to pixels and truncated: at density 1.5 that is 22.5, stored as 22.
            this.hitSlop = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15.0f, context.getResources().getDisplayMetrics());
            setBackgroundDrawable(icon);
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    public final boolean hitTest(int x, int y) {
        try {
            Rect rect = new Rect();
            // getHitRect gives the frame in the parent's coordinates, so x and y must be in the
            // parent's coordinates too. Example: a slop of 30 grows (100,50,140,90) to
            // (70,20,170,120).
            getHitRect(rect);
            int left = rect.left;
            int slop = this.hitSlop;
            rect.left = left - slop;
            rect.right += slop;
            rect.top -= slop;
            rect.bottom += slop;
            return rect.contains(x, y);
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
            return false;
        }
    }

    @Override // android.view.View
    public final boolean isPressed() {
        return this.pressed;
    }

    @Override // android.view.View
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        try {
            // The incoming width spec is ignored. Width is built from size and height from the
            // incoming height spec's size, and the drawable is then sized to match.
            super.onMeasure(View.MeasureSpec.makeMeasureSpec(this.size, 1073741824), View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.getSize(heightMeasureSpec), 1073741824));
            this.icon.setBounds(0, 0, this.size, getMeasuredHeight());
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    @Override // android.view.View
    public final void setPressed(boolean pressed) {
        // super.setPressed is not called, so only this field changes.
        this.pressed = pressed;
    }
}
