package app.customgame;

import app.deviceinfo.CrashReporter;

import android.view.View;
import android.view.ViewGroup;

import app.ui4.PairListener;

import com.mobile.eris.custom.CheckValidator;

import com.mobile.eris.model.LiveRoom;

public final class GameSettingsListener implements PairListener, CheckValidator {

    public final int mode;
    public final CustomLevelDialog owner;

    public GameSettingsListener(CustomLevelDialog owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    /**
     * Mode 0 sets retryCount; modes 1 to 6 set score, time, rows, columns, colors and moves. Any
     * other mode writes blockers. Values are stored unchecked.
     */
    public void applyValue(int value) {
        CustomLevelDialog owner = this.owner;
        switch (this.mode) {
            case 0: owner.retryCount = value;
                return;
            case 1: owner.level.score = value;
                return;
            case 2: owner.level.time = value;
                return;
            case 3: owner.level.rows = value;
                return;
            case 4: owner.level.columns = value;
                return;
            case 5: owner.level.colors = value;
                return;
            case 6: owner.level.moves = value;
                return;
            default: owner.level.blockers = value;
                return;
        }
    }

    @Override
    public void onRangeChanged(int min, int max) {
        CustomLevelDialog owner = this.owner;
        try {
            LiveRoom room = owner.presenter.activity.room;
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
        return false;
    }
}
