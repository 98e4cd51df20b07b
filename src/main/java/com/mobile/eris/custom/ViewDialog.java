package com.mobile.eris.custom;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

/**
 * Dialog that keeps the view given to setContentView so it can be read back later.
 */
public final class ViewDialog extends Dialog {
    public View contentView;

    @Override
    public final void setContentView(View view) {
        // Only this View overload records the view; content set by layout id or with layout params
        // leaves contentView unchanged.
        this.contentView = view;
        super.setContentView(view);
    }

    public ViewDialog(Context context) {
        super(context);
    }

    public ViewDialog(Context context, int resId) {
        super(context, resId);
    }
}
