/*
 * Decides whether to animate three flex rows or end the game. Only when all three flags are true
 * does it post an AppTask of kind 29 on the first row, with the board's drag helper and a callback
 * carrying the other two rows. Any other mix of flags finishes the game with true.
 */
package app.ui3;

import android.view.View;

import com.google.android.flexbox.FlexboxLayout;

import app.dialog.AppTask;
import app.deviceinfo.CrashReporter;
import app.dialogs.AppUpdateCallback;

public final class RowRevealTask implements Runnable {

    public final JBlockView owner;
    public final boolean showFirst;
    public final boolean showSecond;
    public final boolean showThird;
    public final FlexboxLayout firstRow;
    public final FlexboxLayout secondRow;
    public final FlexboxLayout thirdRow;


    public RowRevealTask(JBlockView owner, boolean showFirst, boolean showSecond, boolean showThird, FlexboxLayout firstRow, FlexboxLayout secondRow, FlexboxLayout thirdRow) {
        this.owner = owner;
        this.showFirst = showFirst;
        this.showSecond = showSecond;
        this.showThird = showThird;
        this.firstRow = firstRow;
        this.secondRow = secondRow;
        this.thirdRow = thirdRow;
    }


    @Override
    public final void run() {
        try {
            // Example: flags true, true, false skip the animation and call finishGame(true). A
            // throw from either path is logged.
            if (this.showFirst) {
                if (this.showSecond) {
                    if (this.showThird) {
                        BoardEffects effects = this.owner.board.dragHelper;
                        View rowView = this.firstRow;
                        FlexboxLayout second = this.secondRow;
                        FlexboxLayout third = this.thirdRow;
                        AppUpdateCallback callback = new AppUpdateCallback(this, second, third);
                        // View.post queues the task on the row's message queue instead of running
                        // it here.
                        rowView.post(new AppTask(effects, 29, rowView, callback));
                        return;
                    }
                }
            }
            this.owner.finishGame(true);
        } catch (Exception ex) {
            CrashReporter.instance.logError(ex, true);
        }
    }

}
