/*
 * Maps the checked radio button of the column choice to a level index on WordGameManager, then
 * refreshes the hint count label and applies the default time for that level.
 */
package app.ui3;

import android.widget.RadioGroup;
import android.widget.TextView;

import com.mobile.eris.R;

public final class CheckedChangeListener implements RadioGroup.OnCheckedChangeListener {

    public final WordGameManager owner;
    public final TextView label;

    public CheckedChangeListener(WordGameManager owner, TextView label) {
        this.owner = owner;
        this.label = label;
    }

    @Override
    public final void onCheckedChanged(RadioGroup group, int checkedId) {
        WordGameManager manager = this.owner;
        // Ids map to 0 to 3 in the order 3, 5, 4, 6, not by column count; an unknown id leaves
        // levelIndex unchanged but still refreshes the label and time.
        if (checkedId == R.id.viewColumns3) {
            manager.levelIndex = 0;
        } else if (checkedId == R.id.viewColumns5) {
            manager.levelIndex = 1;
        } else if (checkedId == R.id.viewColumns4) {
            manager.levelIndex = 2;
        } else if (checkedId == R.id.viewColumns6) {
            manager.levelIndex = 3;
        }
        // Both calls come after levelIndex is set, so they read the new level.
        manager.updateHintCount(label);
        manager.applyDefaultTime();
    }
}
