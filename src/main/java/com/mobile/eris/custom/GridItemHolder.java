/*
 * Plain per-cell holder tying a grid cell's measuring container to its content view and selection
 * flag.
 */
package com.mobile.eris.custom;

import android.view.View;

public final class GridItemHolder {
    public GridMeasureLayout container;
    public boolean selected;
    public View view;

}
