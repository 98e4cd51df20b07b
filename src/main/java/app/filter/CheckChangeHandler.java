/*
 * Turns a switch toggle in a filter dialog into an applyAction code on its FilterPanel. Action 0
 * belongs to the main switch and sends 3 or 4. Any other action, as used by the beauty switch,
 * sends 5 or 6.
 */
package app.filter;

import android.widget.CompoundButton;

public final class CheckChangeHandler implements CompoundButton.OnCheckedChangeListener {
    public final int action;
    public final FilterPanel panel;

    public CheckChangeHandler(FilterPanel filterPanel, int action) {
        this.action = action;
        this.panel = filterPanel;
    }

    @Override // android.widget.CompoundButton.OnCheckedChangeListener
    public final void onCheckedChanged(CompoundButton csButton, boolean isChecked) {
        switch (this.action) {
            case 0:
                if (isChecked) {
                    this.panel.applyAction(3);
                    return;
                } else {
                    this.panel.applyAction(4);
                    return;
                }
            // Any action other than 0 lands here, so a new switch kind needs its own case above.
            default:
                if (isChecked) {
                    this.panel.applyAction(5);
                    return;
                } else {
                    this.panel.applyAction(6);
                    return;
                }
        }
    }
}
