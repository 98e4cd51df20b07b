package com.google.android.material.carousel;

import android.content.Context;
import android.graphics.Canvas;
import android.widget.FrameLayout;

/**
 * Stand-in for com.google.android.material.carousel.MaskableFrameLayout from Material Components
 * 1.8+ (the served Material, 1.4.0, whose resources link against API 29, has no carousel). b()
 * stands for the layout's clip callback, called from the app's merged code: it draws the children
 * as the FrameLayout does.
 */
public class MaskableFrameLayout extends FrameLayout {
    public MaskableFrameLayout(Context context) {
        super(context);
    }

    public static void b(MaskableFrameLayout layout, Canvas canvas) {
        layout.drawChildren(canvas);
    }

    private void drawChildren(Canvas canvas) {
        super.dispatchDraw(canvas);
    }
}
