/*
 * One object answers three callback interfaces for the same GameSetupDialog. It stores a picked
 * number in amount and mirrors the enable toggle into settings and into view visibility. It also
 * copies a priority and a like count into the screen's LiveRoom, then refreshes the guest list's
 * max label and the counters.
 */
package app.live.ui;

import app.deviceinfo.CrashReporter;
import app.ui4.PairListener;

import com.mobile.eris.custom.CheckValidator;
import com.mobile.eris.model.LiveRoom;

import android.view.View;
import android.view.ViewGroup;

public final class DialogCallbacks implements ValueChangeListener, PairListener, CheckValidator {
    public final GameSetupDialog dialogs;

    public DialogCallbacks(GameSetupDialog dialogs) {
        this.dialogs = dialogs;
    }

    @Override
    public void onValueSet(int value) {
        this.dialogs.amount = value;
    }

    @Override
    public boolean onValueChanged(String label, boolean checked) {
        GameSetupDialog creditsDialog = this.dialogs;
        try {
            creditsDialog.settings.active = checked;
            if (checked) {
                ((ViewGroup) creditsDialog.toggleLabel.getParent()).setVisibility(View.VISIBLE);
                creditsDialog.radioGroup.setVisibility(View.VISIBLE);
            } else {
                ((ViewGroup) creditsDialog.toggleLabel.getParent()).setVisibility(View.GONE);
                creditsDialog.radioGroup.setVisibility(View.GONE);
            }
            // false is returned on both the normal path and the failing path.
            return false;
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
            return false;
        }
    }

    @Override
    public void onRangeChanged(int priority, int likeCount) {
        GameSetupDialog volumeController = this.dialogs;
        try {
            LiveRoom room = volumeController.controller.activity.screen.room;
            // Both values are written before the labels are refreshed, so updateMaxLabel and
            // refreshCounters read the new room state.
            room.setLikeCount(likeCount);
            room.setPriority(priority);
            volumeController.controller.activity.screen.getGuestListController().panel.updateMaxLabel();
            volumeController.controller.activity.screen.refreshCounters();
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }
}
