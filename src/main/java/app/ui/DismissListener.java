package app.ui;

import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import app.deviceinfo.CrashReporter;

/**
 * Dialog dismissals, chosen by kind. Kind 0, the sticker popup's bravo grid (which closes itself
 * after 6 seconds): the pending auto-dismiss is dropped. Kind 1, the sticker popup: its reaction
 * bar slides away with it. Kind 2, a dialog with a text input: the soft keyboard is hidden.
 */
public final class DismissListener implements DialogInterface.OnDismissListener {
    public final Object owner;
    public final EditText input;
    public final InputMethodManager imm;
    public final int kind;

    public DismissListener(StickerPickerPopup popup, int kind) {
        this.owner = popup;
        this.input = null;
        this.imm = null;
        this.kind = kind;
    }

    public DismissListener(Object owner, EditText input, InputMethodManager imm, int kind) {
        this.owner = owner;
        this.input = input;
        this.imm = imm;
        this.kind = kind;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        try {
            switch (this.kind) {
                case 0: {
                    StickerPickerPopup popup = (StickerPickerPopup) this.owner;
                    if (popup.handler != null && popup.dismissTask != null) {
                        popup.handler.removeCallbacks(popup.dismissTask);
                    }
                    return;
                }
                case 1:
                    // 'H' slides an existing bar to the screen's right edge; x and y are not read.
                    ((StickerPickerPopup) this.owner).showReactionBar(0, 0, 'H');
                    return;
                default:
                    this.imm.hideSoftInputFromWindow(this.input.getWindowToken(), 0);
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }
}
