/*
 * Key listener for the progress dialog that forwards back presses to the dialog's owning activity
 * and swallows the menu key.
 */
package com.mobile.eris.activity;

import app.deviceinfo.CrashReporter;
import android.content.DialogInterface;
import android.view.KeyEvent;

public final class BackKeyListener implements DialogInterface.OnKeyListener {
    @Override
    public final boolean onKey(
            final DialogInterface dialog,
            final int keyCode,
            final KeyEvent event
    ) {
        try {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                // Uses the shared static progressDialog rather than the dialog argument; if it has
                // no owner activity, the resulting exception is logged.
                BaseActivity.progressDialog.getOwnerActivity()
                        .onBackPressed();
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
                // Only menu is consumed; back and every other key return false, so the dialog
                // still handles them itself.
                return true;
            }
        } catch (final Exception e) {
            CrashReporter.instance.logError(e, true);
        }

        return false;
    }
}
