/*
 * A GridView that lets outside code read its vertical scroll offset.
 */
package com.mobile.eris.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class ScrollGridView extends GridView {

	public ScrollGridView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * View declares this method protected; overriding it as public final widens access without
	 * changing the computed value.
	 */
	@Override
	public final int computeVerticalScrollOffset() {
		return super.computeVerticalScrollOffset();
	}
}
