package com.mobile.eris.custom;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Frame that makes its width follow the grid it belongs to rather than the width offered by its
 * parent.
 */
public final class GridMeasureLayout extends FrameLayout {
    public final CustomGridView grid;

    public GridMeasureLayout(CustomGridView grid, Context context) {
        super(context);
        this.grid = grid;
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        CustomGridView gridView = this.grid;
        super.onMeasure(
                MeasureSpec.makeMeasureSpec(
                        gridView.getMeasuredWidth() - gridView.getPaddingLeft() - gridView.getPaddingRight(),
                        MeasureSpec.getMode(widthMeasureSpec)),
                heightMeasureSpec);
    }
}
