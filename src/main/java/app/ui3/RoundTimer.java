/*
 * CountDownTimer that ticks once a second and drives the word game's clocks. Mode 0 counts down
 * the waiting views and stores the seconds left in round.index. On finish it hides those views,
 * clears the overlays and, if the game is active, posts follow-up work to the main thread. Any
 * other mode updates the turn timer, syncs the turn state every 15 s when hints are enabled, and
 * on finish ends the game unless the word was solved. Every callback catches and logs its own
 * exceptions.
 */
package app.ui3;

import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import app.deviceinfo.CrashReporter;
import app.deviceinfo.DateUtils;

import java.util.Collection;

public final class RoundTimer extends CountDownTimer {
    public final int mode;
    public final WordGameBase owner;

    public RoundTimer(WordGameBase owner, long millis, int mode) {
        super(millis, 1000L);
        this.mode = mode;
        this.owner = owner;
    }

    @Override  // android.os.CountDownTimer
    public final void onFinish() {
        WordGameBase game = this.owner;
        try {
            switch(this.mode) {
                case 0: {
                    for(TextView view : (Collection<TextView>)game.waitViews.values()) {
                        view.setVisibility(View.GONE);
                    }
                    game.clearOverlays();
                    // round.index is reset to 0, since onTick may last have stored 1 or more
                    // before finishing.
                    game.round.index = 0;
                    if(game.game.active) {
                        // The follow-up is posted to the main looper as ActionRunnable mode 6, not
                        // run inline.
                        new Handler(Looper.getMainLooper()).post(new ActionRunnable(this, 6));
                    }
                    return;
                }
                default: {
                    PuzzleData round = game.round;
                    if(!round.label.equalsIgnoreCase(round.caption)) {
                        game.endGame(false);
                    }
                }
            }
        }
        catch(Exception exception) {
            CrashReporter.instance.logError(exception, true);
        }
    }

    @Override  // android.os.CountDownTimer
    public final void onTick(long millisLeft) {
        WordGameBase game = this.owner;
        try {
            switch(this.mode) {
                case 0: {
                    // Seconds are truncated, e.g. 9500 ms left gives 9.
                    int seconds = ((int)millisLeft) / 1000;
                    game.round.index = seconds;
                    for(TextView view : (Collection<TextView>)game.waitViews.values()) {
                        view.setText(WordGameBase.formatTime(seconds));
                        // A view with a value under this tag key keeps its current visibility, but
                        // its text still updates.
                        if(view.getTag(2131363078) == null) {
                            view.setVisibility(View.VISIBLE);
                        }
                        // Below 10 seconds every waiting view switches to a different background
                        // drawable.
                        if(seconds < 10) {
                            view.setBackground(game.activity.getResources().getDrawable(2131231684));
                        }
                    }
                    return;
                }
                default: {
                    int millis = (int)millisLeft;
                    int seconds = millis / 1000;
                    game.timerView.setText(WordGameBase.formatTime(seconds));
                    if(game.hintsEnabled) {
                        game.round.depth = seconds;
                        // 15000.0F rounds to 15000, so the interval is 15 seconds.
                        int interval = Math.round(15000.0F);
                        // Sync the turn state at most once per interval
                        if(DateUtils.currentTimeMillis() - game.turnStart > interval) {
                            // turnStart is reset before the calls that follow, so if one of them
                            // throws, the next sync still waits a full interval.
                            game.turnStart = DateUtils.currentTimeMillis();
                            game.checkRoundWin(true);
                            ((WordGameManager)game).sendUpdateAction();
                            game.unmuteMicIfDue();
                        }
                    }
                }
            }
        }
        catch(Exception exception) {
            CrashReporter.instance.logError(exception, true);
        }
    }
}
