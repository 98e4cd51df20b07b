/*
 * Routes three callback interfaces into one CoinDialogController: a picked value becomes its
 * default amount, a range change writes two values onto the live room and refreshes the guest-list
 * label and counters, and a toggle shows or hides the value row and the radio group. Errors in the
 * last two are logged, not thrown.
 */
package app.broadcast.ui;

import app.deviceinfo.CrashReporter;
import app.ui4.PairListener;

import android.view.View;
import android.view.ViewGroup;

import com.mobile.eris.custom.CheckValidator;
import com.mobile.eris.model.LiveRoom;

public final class BoardCallbacks implements CheckValidator, RangeCallback, PairListener {
    public final CoinDialogController host;

    public BoardCallbacks( final CoinDialogController host_) {
        super();
        this.host = host_;
    }

    @Override
    public void onValueSet( final int n) {
        this.host.defaultAmount = n;
    }

    @Override
    public void onRangeChanged( final int level, final int playerIndex) {
        try {
            final LiveRoom room = this.host.session.activity.screen.room;
            // The arguments are crossed: playerIndex is stored as the like count and level as the
            // priority.
            room.setLikeCount(playerIndex);
            room.setPriority(level);
            // Both refreshes run after both setters, so they see the room's new values.
            this.host.session.activity.screen.getGuestListController().panel.updateMaxLabel();
            this.host.session.activity.screen.refreshCounters();
        }
        catch (Exception ex) {
            CrashReporter.instance.logError(ex, true);
        }
    }

    @Override
    public boolean onValueChanged(final String s, final boolean enabled) {
        final CoinDialogController host = this.host;
        try {
            // The active flag is stored before the views change, so it is set even if a view
            // lookup fails.
            host.initialSettings.active = enabled;
            if (enabled) {
                ((ViewGroup)host.valueDisplay.getParent()).setVisibility(View.VISIBLE);
                host.radioGroup.setVisibility(View.VISIBLE);
            }else {
                ((ViewGroup)host.valueDisplay.getParent()).setVisibility(View.GONE);
                host.radioGroup.setVisibility(View.GONE);
            }
        }
        catch (Exception ex) {
            CrashReporter.instance.logError(ex, true);
        }
        // The result is false in every case, whether enabled or not.
        return false;
    }
}
