package com.mobile.eris.custom;

import android.content.Context;

import androidx.appcompat.app.AppCompatDialog;

/**
 * A dialog that asks the user to confirm settings; its buttons' listeners dismiss it.
 */
public class ConfirmDialog extends AppCompatDialog {

    public ConfirmDialog(Context context) {
        super(context);
    }
}
