package com.mobile.eris.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

/**
 * A wheel of choices; the selected index is the wheel's value.
 */
public class WheelPicker extends NumberPicker {

    public WheelPicker(Context context) {
        super(context);
    }

    public WheelPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public final int getSelectedIndex() {
        return getValue();
    }

    public final void setCurrentItem(int index) {
        setValue(index);
    }
}
