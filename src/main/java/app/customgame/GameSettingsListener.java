/*
 * Writes edits from the custom level settings into a CustomLevelDialog, and the mode picks which
 * field applyValue sets. onRangeChanged stores a min and max pair on the activity's live room,
 * then refreshes the guest panel's max label and the screen counters. onValueChanged stores a
 * checkbox state and shows or hides the details and mode controls to match it. Exceptions in both
 * callbacks are reported to CrashReporter.
 */
package app.customgame;

import app.deviceinfo.CrashReporter;

import android.view.View;
import android.view.ViewGroup;

import app.ui4.PairListener;

import com.mobile.eris.custom.CheckValidator;

import com.mobile.eris.model.LiveRoom;

public final class GameSettingsListener implements PairListener, CheckValidator {

    /**
     * Only applyValue reads this. The two callbacks behave the same in every mode.
     */
    public final int mode;
    public final CustomLevelDialog owner;

    public GameSettingsListener(CustomLevelDialog owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    /**
     * Mode 0 sets retryCount; modes 1 to 6 set the level's time, moves, colour bomb, horizontal
     * and vertical stripe and wrapped counts, the inputs setupHints binds them to. Any other mode
     * writes the key's crush level. Values are stored unchecked.
     */
    public void applyValue(int value) {
        CustomLevelDialog owner = this.owner;
        switch (this.mode) {
            case 0: owner.retryCount = value;
                return;
            case 1: owner.level.time = value;
                return;
            case 2: owner.level.moveCount = value;
                return;
            case 3: owner.level.multiCount = value;
                return;
            case 4: owner.level.strideHCount = value;
                return;
            case 5: owner.level.strideVCount = value;
                return;
            case 6: owner.level.wrappedCount = value;
                return;
            default: owner.level.crushLevel = value;
                return;
        }
    }

    @Override
    public void onRangeChanged(int min, int max) {
        CustomLevelDialog owner = this.owner;
        try {
            LiveRoom room = owner.presenter.activity.room;
            // The room is updated before the label and counters are refreshed, so they read the
            // new values.
            room.setLikeCount(max);
            room.setPriority(min);
            owner.presenter.activity.screen.getGuestListController().panel.updateMaxLabel();
            owner.presenter.activity.screen.refreshCounters();
        } catch (Exception e) {
            CrashReporter.instance.report(e, true);
        }
    }

    @Override
    public boolean onValueChanged(String key, boolean checked) {
        CustomLevelDialog owner = this.owner;
        try {
            owner.settings.active = checked;
            // The details label's parent container is toggled, so everything grouped with the
            // label appears or disappears together.
            if (checked) {
                ((ViewGroup) owner.detailsLabel.getParent()).setVisibility(View.VISIBLE);
                owner.modeGroup.setVisibility(View.VISIBLE);
            } else {
                ((ViewGroup) owner.detailsLabel.getParent()).setVisibility(View.GONE);
                owner.modeGroup.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            CrashReporter.instance.report(e, true);
        }
        // Returns false whatever the checked state, including after a caught exception.
        return false;
    }
}
