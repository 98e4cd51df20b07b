/*
 * Drives three checked states of the setup dialog for one BoardCallback item, chosen by action
 * code: 0 and 1 go to the first box, 2 and 3 to the second, and 4 or any other code to the third.
 * Even codes pass the box's current isChecked value to the setter, while odd codes pass its
 * negation. For example, code 3 with secondBox checked calls setSecondChecked(item, false, true).
 * Every setter call gets true as its third argument, and exceptions are logged, not thrown.
 */
package app.live.ui;

import app.deviceinfo.CrashReporter;
import app.game2.BoardCallback;

import android.view.View;

public final class OptionClickListener implements View.OnClickListener {
    public final int action;
    public final GameSetupDialog dialogs;
    public final BoardCallback item;

    public OptionClickListener(GameSetupDialog dialogs, BoardCallback item, int action) {
        this.action = action;
        this.dialogs = dialogs;
        this.item = item;
    }

    @Override
    public final void onClick(View view) {
        switch (action) {
            case 0:
                try {
                    GameSetupDialog indexSelector2 = this.dialogs;
                    indexSelector2.setFirstChecked(this.item, indexSelector2.firstBox.isChecked(), true);
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                return;
            case 1:
                try {
                    GameSetupDialog indexSelector2 = this.dialogs;
                    // The box is read before the setter runs, so the value passed is the opposite
                    // of what the box showed at click time.
                    indexSelector2.setFirstChecked(item, !indexSelector2.firstBox.isChecked(), true);
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                return;
            case 2:
                try {
                    GameSetupDialog indexSelector2 = this.dialogs;
                    indexSelector2.setSecondChecked(item, indexSelector2.secondBox.isChecked(), true);
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                return;
            case 3:
                try {
                    GameSetupDialog indexSelector2 = this.dialogs;
                    indexSelector2.setSecondChecked(item, !indexSelector2.secondBox.isChecked(), true);
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                return;
            case 4:
                try {
                    GameSetupDialog indexSelector2 = this.dialogs;
                    indexSelector2.setThirdChecked(item, indexSelector2.thirdBox.isChecked(), true);
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                return;
            // The default branch covers 5 and any unlisted code, and all of these negate the third
            // box.
            default:
                try {
                    GameSetupDialog indexSelector2 = this.dialogs;
                    indexSelector2.setThirdChecked(item, !indexSelector2.thirdBox.isChecked(), true);
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                return;
        }
    }
}
