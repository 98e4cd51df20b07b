package app.levels;

import android.animation.Animator;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

/**
 * Logger that InviteHelper.findNativeLibrary hands its search through. Each line is the format
 * filled with its arguments, written to the debug log.
 */
public final class CallHolder implements app.deviceinfo.DoneCallback, Animator.AnimatorListener {
    private static final String TAG = "CallHolder";

    // LoginManager's auto-login: once the integrity check is done, the stored name and password
    // are signed in with again.
    private app.ui4.LoginManager loginManager;
    private boolean flag;
    private String user;
    private String password;

    // The survivor board's touch tracker: its game (a LiveBroadcastController, which sets it) and
    // the gesture helper made on first use.
    public Object host;
    public Object touchHelper;
    // The survivor list's task handler: a row click hands the row's player to its target and
    // dismisses the dialog through the handler its holder keeps.
    public Object handler;

    // A banner's slide-out (LiveBroadcastController.showPopup): when it ends, the banner's dismiss
    // listener is told and the new banner takes its place in the parent.
    private cookiebar.DismissListener dismissListener;
    private ViewGroup parent;
    private View next;

    public CallHolder() {
    }

    public CallHolder(cookiebar.DismissListener dismissListener, ViewGroup parent, View next) {
        this.dismissListener = dismissListener;
        this.parent = parent;
        this.next = next;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        if (dismissListener != null) {
            dismissListener.onDismiss();
        }
        if (parent != null) {
            parent.addView(next);
        }
    }

    @Override
    public void onAnimationStart(Animator animation) {
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }

    public CallHolder(app.ui4.LoginManager loginManager, boolean flag, String user, String password) {
        this.loginManager = loginManager;
        this.flag = flag;
        this.user = user;
        this.password = password;
    }

    @Override
    public void onDone() {
        loginManager.login(user, password, null, flag);
    }

    // A thunder strike (GameHandler kind's onFinished): where it starts, the overlay it plays on and its key.
    public android.graphics.Point origin;
    public Object overlay;
    public Long id;

    // The strike's timed frames from the start time: the overlay's blast burst at the origin.
    public java.util.ArrayList buildItems(int start, int horizontalSign, int verticalSign) {
        return ((app.live.overlay.ReactionOverlay) overlay).buildPairItems(start, origin, app.levels.SurvivorEffect.BLAST1, null, false);
    }

    // Selecting a pressed tile: each of its cells is handed to the callback (CallbackHandler kind 24).
    public static void selectTile(CallHolder holder, app.game2.TileData tile, app.ui3.CallbackHandler callback) {
        for (app.game2.TileCell cell : tile.cells) {
            callback.onSuccesfull(cell);
        }
    }

    // A selected tile cell comes back from the callback: it is marked selected.
    public static void handleTile(CallHolder holder, app.game2.TileCell cell) {
        cell.selected = true;
    }

    public static void log(String format, Object... args) {
        Log.d(TAG, String.format(format, args));
    }
}
