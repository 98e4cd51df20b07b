package com.mobile.eris.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The place of an ad banner in a screen or a list row (chat, profile, photo stack). The app links
 * no ad network, so it holds no banner and callers keep it hidden.
 */
public class Ads extends FrameLayout {

    public Ads(Context context) {
        super(context);
    }

    public Ads(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
