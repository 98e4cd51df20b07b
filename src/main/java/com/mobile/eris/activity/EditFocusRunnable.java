/*
 * Gives an EditText in RelationListActivity focus and opens the soft keyboard in two steps. Type 1
 * requests focus and then posts a type 0 copy of itself 200 ms later. Type 0 asks
 * InputMethodManager to show the keyboard for that field.
 */
package com.mobile.eris.activity;

import android.os.Handler;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import app.deviceinfo.CrashReporter;

public final class EditFocusRunnable implements Runnable {

    public final int type;

    public final RelationListActivity activity;

    public final EditText editText;

    public EditFocusRunnable(RelationListActivity relationListActivity, EditText editText, int type) {
        this.type = type;
        this.activity = relationListActivity;
        this.editText = editText;
    }

    @Override // java.lang.Runnable
    public final void run() {
        RelationListActivity relationListActivity = this.activity;
        EditText editText = this.editText;
        switch (this.type) {
            // Flag 0 passes no extra show flags. This step runs outside any try block.
            case 0:
                ((InputMethodManager) relationListActivity.getSystemService("input_method")).showSoftInput(editText, 0);
                return;
            default:
                int loadType = RelationListActivity.DEFAULT_LOAD_TYPE;
                try {
                    editText.requestFocus();
                    // The Handler is bound to the current thread's Looper, and the keyboard
                    // request runs 200 ms after the focus request.
                    new Handler().postDelayed(new EditFocusRunnable(relationListActivity, editText, 0), 200L);
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                return;
        }
    }
}
