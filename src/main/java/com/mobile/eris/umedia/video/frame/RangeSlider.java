package com.mobile.eris.umedia.video.frame;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import app.tiles.ProgressListener;

/**
 * The range slider laid over the audio mix editor's frame strip; its listener follows the playhead
 * across the range.
 */
public class RangeSlider extends FrameLayout {
    public ProgressListener rangeChangeListener;
    // The range the slider spans, in milliseconds (View's own setLeft/setRight are layout setters).
    public int rangeStartMs;
    public int rangeEndMs;

    public RangeSlider(Context context) {
        super(context);
    }

    public RangeSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RangeSlider(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setRangeChangeListener(ProgressListener listener) {
        this.rangeChangeListener = listener;
    }

    public void setRangeStart(int startMs) {
        this.rangeStartMs = startMs;
    }

    public void setRangeEnd(int endMs) {
        this.rangeEndMs = endMs;
    }
}
