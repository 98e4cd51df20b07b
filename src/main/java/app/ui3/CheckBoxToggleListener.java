/*
 * Click handler that keeps a CheckBox and the static WordGameManager.dontShowAgain flag in step.
 * Kind 0 stores the box's current state as it is, which suits a listener on the CheckBox itself,
 * because Android toggles a CheckBox before it calls its click listener. Kind 1 and any other kind
 * invert the state, write it back to the box and store the result.
 */
package app.ui3;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import app.deviceinfo.CrashReporter;

public final class CheckBoxToggleListener implements View.OnClickListener {

    public final int kind;
    public final WordGameManager owner;
    public final CheckBox box;

    public CheckBoxToggleListener(WordGameManager owner, CheckBox box, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.box = box;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0: {
                try {
                    WordGameManager owner = this.owner;
                    CompoundButton box = this.box;
                    boolean checked = box.isChecked();
                    // getClass() acts as a null check on owner: a null owner throws here and the
                    // exception is logged.
                    owner.getClass();
                    box.setChecked(checked);
                    // dontShowAgain is static, so the choice is shared by every WordGameManager
                    // rather than kept per instance.
                    WordGameManager.dontShowAgain = checked;
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                    return;
                }
                return;
            }
            default:
            case 1: {
                try {
                    WordGameManager owner = this.owner;
                    CompoundButton box = this.box;
                    // Example: the box is unchecked when its companion view is tapped, so checked
                    // becomes true, the box is ticked and the flag is set to true.
                    boolean checked = !box.isChecked();
                    owner.getClass();
                    box.setChecked(checked);
                    WordGameManager.dontShowAgain = checked;
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                return;
            }
        }
    }
}
