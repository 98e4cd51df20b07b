/*
 * Scroll view whose height is capped at maxHeight pixels, 300 by default.
 */
package com.mobile.eris.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class CustomMaxHeightScrollView extends ScrollView {

    public int maxHeight = 300;

    public CustomMaxHeightScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.isInEditMode();

    }


    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's height spec is discarded, so a 500 px parent still yields at most 300 px.
        int height = MeasureSpec.makeMeasureSpec(maxHeight,MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, height);
    }

    /**
     * Applies from the next measure pass; no layout is requested here.
     */
    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
    }
}
