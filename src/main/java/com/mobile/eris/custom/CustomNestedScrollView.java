/*
 * NestedScrollView whose pre-scroll hook has an empty body, so it does not forward pre-scroll
 * distance to its own nested-scrolling parent.
 */
package com.mobile.eris.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.widget.NestedScrollView;

public class CustomNestedScrollView extends NestedScrollView {

    public CustomNestedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final void onNestedPreScroll(@NonNull View target, int dx, int dy, @NonNull int[] consumed) {
        // Consumes nothing before the nested child scrolls
    }
}
