package app.ui;

import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;

import app.broadcast.ui.BoardController;
import app.deviceinfo.CrashReporter;
import app.filter.FilterPanel;
import app.ui3.WordGameManager;

/**
 * One show listener shared by many dialogs, where kind decides how owner is cast, as in
 * DismissListener2. Kind 3, the word game's answer dialog: the soft keyboard opens for its input
 * (DismissListener kind 2 hides it again). Kind 4, the bubble board dialog: its layout is applied
 * again once startRound has cleared boardLayoutDone. Kind 9, the filter panel: the pending show is
 * done. The setup dialogs (5, 8, 11), the hint popups (6, 7, 12) and the invite dialog (13) need
 * nothing more on show.
 */
public final class ShowListener implements DialogInterface.OnShowListener {
    public final int kind;
    public final Object owner;

    public ShowListener(Object owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onShow(DialogInterface dialog) {
        try {
            switch (this.kind) {
                case 3: {
                    WordGameManager manager = (WordGameManager) this.owner;
                    // 2131363036 is the answer field of the dialog's layout.
                    ((InputMethodManager) manager.activity.getSystemService("input_method"))
                            .showSoftInput(manager.overlay.findViewById(2131363036), 0);
                    return;
                }
                case 4:
                    ((BoardController) this.owner).applyBoardLayout();
                    return;
                case 9:
                    ((FilterPanel) this.owner).showPending = false;
                    return;
                default:
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }
}
