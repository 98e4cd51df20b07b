/*
 * Lets a label's result listener veto a checked change, setting a selectable box back when the new
 * value is rejected.
 */
package com.mobile.eris.custom;

import android.widget.CompoundButton;

public final class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
    public final LabelWithCheckBox label;

    public CheckedChangeListener(LabelWithCheckBox labelWithCheckBox){
        label = labelWithCheckBox;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean check) {
        if(label.resultListener != null && !label.checkListenerDisabled){
            boolean accepted = label.resultListener.onValueChanged(label.key, check);
            if(label.selectable && !accepted){
                // The flag guards the revert, so a nested callback from setChecked is skipped.
                label.checkListenerDisabled = true;
                label.setChecked(!check);
                label.checkListenerDisabled = false;
            }
        }
    }
}
