/*
 * Handles spinner selections in one of two modes fixed by the constructor. Mode 0 maps a chosen
 * group label to a group id on a LiveBroadcastScreen and refreshes its reaction panel. Mode 1
 * parses a quantity label and stores it on the item slot and in the controller's quantities map.
 * target and value are cast according to mode, so they hold only the types that mode's constructor
 * stores. Exceptions in either branch are logged and not rethrown.
 */
package R;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import java.util.HashMap;

import app.bubble.ItemSlot;
import app.bubble.LevelController;
import app.deviceinfo.CrashReporter;

/**
 * Listener for Spinner item selection events on the live broadcast screen and the level controller.
 * <p>
 * The {@code target} and {@code value} fields carry context-specific references
 * (the screen and the group array, or the controller and the item slot).
 * </p>
 */
public final class SpinnerSelectionListener implements AdapterView.OnItemSelectedListener {
    public final Object target;
    public final Object value;
    public final String[] labels;
    /**
     * Any value other than 0 or 1 makes both callbacks do nothing.
     */
    public final int mode;

    /// Group selection on the LiveBroadcastScreen.
    public SpinnerSelectionListener(LiveBroadcastScreen screen, String[] groupNames, com.mobile.eris.model.UserProfile[] groups) {
        this.mode = 0;
        this.target = screen;
        this.labels = groupNames;
        this.value = groups;
    }

    /// Item quantity selection for the LevelController.
    public SpinnerSelectionListener(LevelController controller, ItemSlot slot, String[] quantities) {
        this.mode = 1;
        this.target = controller;
        this.value = slot;
        this.labels = quantities;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        switch (mode) {
            case 0:
                com.mobile.eris.model.UserProfile[] groups = (com.mobile.eris.model.UserProfile[]) this.value;
                LiveBroadcastScreen screen = (LiveBroadcastScreen) this.target;
                try {
                    LiveBroadcastScreen.resetInputFields(screen, "G", position);
                    boolean anyGroupSelected = false;
                    // Position 0 is treated as "no group" and clears the selected id.
                    if (position > 0) {
                        String selectedName = this.labels[position];
                        for (com.mobile.eris.model.UserProfile grp : groups) {
                            // A name match takes the first group with that name and stops the
                            // loop.
                            if (grp.getName().equals(selectedName)) {
                                screen.selectedGroupId = grp.getId();
                                break;
                            }
                        }
                        // Fallback if no named match
                        if (screen.selectedGroupId == null) {
                            // Labels have one leading entry that groups lacks, so position 3 maps
                            // to groups[2].
                            screen.selectedGroupId = groups[position - 1].getId();
                        }
                    } else {
                        screen.selectedGroupId = null;
                    }
                    // The view argument can be null, and recoloring is skipped then.
                    if (view != null) {
                        ((TextView) view.findViewById(2131364827)).setTextColor(view.getResources().getColor(2131100921));
                    }
                    // The second argument is true exactly when a group id is set.
                    screen.getReactionPanel().refresh(screen.isPrivateStream, screen.selectedGroupId != null ? true : anyGroupSelected);
                } catch (Exception ex) {
                    CrashReporter.instance.logError(ex, true);
                }
                break;
            case 1:
                ItemSlot slot = (ItemSlot) this.value;
                try {
                    // Labels carry a one-character prefix before the numeric quantity
                    int qty = Integer.parseInt(this.labels[position].substring(1));
                    slot.index = qty;
                    LevelController controller = (LevelController) this.target;
                    ((HashMap) controller.quantities).put(slot.item.id, qty);
                } catch (Exception ex) {
                    CrashReporter.instance.logError(ex, true);
                }
                break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // Mode 0 refreshes the panel from the current selection without changing it, and mode 1
        // ignores this event.
        switch (mode){
            case 0:
                LiveBroadcastScreen screen = (LiveBroadcastScreen) this.target;
                screen.getReactionPanel().refresh(screen.isPrivateStream, screen.selectedGroupId != null);
                break;
        }
    }
}
