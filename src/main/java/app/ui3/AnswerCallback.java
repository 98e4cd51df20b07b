/*
 * Wraps the two steps that follow a player's answer as a LoadCallback, and the constructor used
 * picks the step. Mode 0 comes from the constructor taking a LinearLayout and a ResultCallback,
 * and it shows the answering player's avatar popup over the answer row. Mode 1 comes from the
 * constructor taking a TextView and an ActionCallback, and it subtracts points, updates the score
 * board and then runs the given callback or moves to the next turn.
 */
package app.ui3;

import android.graphics.Point;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.callback.ActionCallback;
import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.ui4.LoadCallback;

public final class AnswerCallback implements LoadCallback {
    public final View answer;
    public final LoadCallback callback;
    public final int mode;
    public final WordGameBase owner;
    public final PuzzleEntry points;
    public final int view;

    public AnswerCallback(WordGameBase owner, LinearLayout answer, PuzzleEntry points, int view, ResultCallback callback) {
        this.mode = 0;
        this.owner = owner;
        this.answer = answer;
        this.points = points;
        this.view = view;
        this.callback = callback;
    }

    public AnswerCallback(WordGameBase owner, PuzzleEntry points, int view, TextView answer, ActionCallback callback) {
        this.mode = 1;
        this.owner = owner;
        this.points = points;
        this.view = view;
        this.answer = answer;
        this.callback = callback;
    }

    private void hideSomething(Object... args) {
    }

    private void showSomething(Object... args) {
    }

    /**
     * A failed load does nothing in either mode.
     */
    @Override  // app.ui4.LoadCallback
    public final void onFailed(Object... args) {
        switch(this.mode) {
        }
    }

    @Override  // app.ui4.LoadCallback
    public final void onSuccesfull(Object... args) {
        switch(this.mode) {
            case 0: {
                WordGameBase game = this.owner;
                try {
                    // The first child of the answer layout anchors the popup, which opens 10 dp
                    // below that view's top-left corner.
                    View child = ((LinearLayout)this.answer).getChildAt(0);
                    // The avatar is centred on a view found inside that first child, then moved
                    // down by 10 dp converted to pixels for this screen.
                    Point point = AppUtils.getCenterPoint(child.findViewById(2131363092));
                    point.y += AppUtils.dpToPx(game.activity, 10);
                    // The ActionCallback built here gets this object and the anchor child, so the
                    // popup can report back to it.
                    game.host.giftAnimator.showAvatarAt(this.points.model, point, new ActionCallback(this, child, 17));
                }
                catch(Exception exception) {
                    CrashReporter.instance.logError(exception, true);
                }
                return;
            }
            default: {
                WordGameBase game = this.owner;
                try {
                    // If the round has already been cleared, the answer is dropped and the score
                    // is left alone.
                    if(game.round == null) {
                        return;
                    }
                    // onEntryPicked gets the count as it was before the subtraction below, so it
                    // must run first.
                    if(game.hintsEnabled) {
                        game.onEntryPicked(this.points, this.points.count);
                    }
                    // The stored view value is taken off the entry's points, e.g. a count of 30
                    // with view 10 leaves 20.
                    int remaining = this.points.count - this.view;
                    ((TextView)this.answer).setVisibility(View.VISIBLE);
                    this.points.count = remaining;
                    game.addScore(this.points);
                    game.layoutEntries(false);
                    // When a callback is given, it takes the place of nextTurn, so only one of
                    // them ever runs.
                    ActionCallback actionCallback = (ActionCallback)this.callback;
                    if(actionCallback != null) {
                        actionCallback.onSuccesfull();
                        return;
                    }
                    game.nextTurn();
                }
                catch(Exception exception) {
                    CrashReporter.instance.logError(exception, true);
                }
                return;
            }
        }
    }
}
