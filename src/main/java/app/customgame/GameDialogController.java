/*
 * Drives the candy game dialog. showDialog builds or re-shows the window, and startGame takes the
 * panel's current round snapshot into host.dialog, resets move and score state, schedules a
 * refresh timer every second and resets the session handler. Game results arrive at onGameEvent,
 * which marks the round finished only once, stops the timer and hands off to showRoundResult for
 * the popup and sound. lastRoundId lets showDialog skip a restart when the same round is reopened,
 * and refreshDialog clears it before restarting. State is shared with the
 * BroadcastOverlayController in host, whose dialog field holds the live round; resetGameState and
 * the finished checks need it to be set.
 */
package app.customgame;

import app.callback.ImageLoader;

import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.deviceinfo.ViewHelper;

import app.ui.DismissListener2;
import app.ui.MatchScreen;

import R.DialogDismissListener;
import R.GestureTouchListener;

import app.ui3.DialogSizer;
import app.ui3.GameOverlayController;
import app.ui3.BaseState;
import app.ui3.IndexUtils;

import app.bubble.ActionClickListener;
import app.bubble.EventRelay;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;

import app.json.AppUtils2;
import app.media.UiRunnable;
import app.ui2.DispatchTimerTask;
import app.ui4.SwipeGestureDetector;
import app.gamehelp.PopupShowTask;
import game.board.BoardSnapshot;
import game.board.LevelState;

import com.mobile.eris.R;
import com.mobile.eris.broadcast.game.candy.view.CandySurfaceView;
import com.mobile.eris.custom.ViewDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;

/** Controls all UI and state for the custom-game board (the in-broadcast candy game). */
public final class GameDialogController {

    /**
     * Static, so every controller shares this sound preference and it survives rebuilding the
     * view. setupSoundToggle copies it into the audio controller.
     */
    public static boolean soundOn = true;

    /**
     * Every method here dereferences host, so it must be assigned before any of them runs.
     */
    public BroadcastOverlayController host;
    /** The dialog window hosting the game view; null until first shown. */
    public AlertDialog dialog;
    /** The game view inflated into the dialog; doubles as the dialog's tag. */
    public ViewGroup rootView;
    /**
     * Set by buildView. startGame sets its background, so buildView must run before startGame.
     */
    public TextView statusText;
    /** State of the currently loaded level; null until startGame(). */
    public LevelState gameState;
    /**
     * Null whenever no round is ticking. startGame replaces it, and stopTimer cancels it and sets
     * it back to null.
     */
    public Timer refreshTimer;
    /** Id of the round the board was last started for. */
    public Long lastRoundId;
    /**
     * If this is showing, startGame hides it when a new round begins.
     */
    public ViewDialog hintDialog;

    /**
     * Builds a help dialog of candy and blocker images over the host activity and shows it unless
     * the activity is finishing. Failures are only reported.
     */
    public static void showBlockerHelp(GameDialogController controller) {
        BroadcastOverlayController host = controller.host;
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(host.activity, 2132017570);
            builder.setPositiveButton(AppUtils.getString(2131952469), new DialogDismissListener(27));
            View view = host.activity.getViewFromLayout(Integer.valueOf(2131558508), null);
            ((ImageView) view.findViewById(R.id.mystery)).setImageBitmap(AppUtils2.loadCandyBitmap(host.activity, "multi"));
            ((ImageView) view.findViewById(R.id.ally3)).setImageBitmap(AppUtils2.loadCandyBitmap(host.activity, "jauneE"));
            ((ImageView) view.findViewById(R.id.ally1)).setImageBitmap(AppUtils2.loadCandyBitmap(host.activity, "orangeH"));
            ((ImageView) view.findViewById(R.id.ally2)).setImageBitmap(AppUtils2.loadCandyBitmap(host.activity, "violetV"));
            ((ImageView) view.findViewById(R.id.ally0)).setImageBitmap(AppUtils2.loadCandyBitmap(host.activity, "blockerKey"));
            ((ImageView) view.findViewById(R.id.blocker1)).setImageBitmap(AppUtils2.loadCandyBitmap(host.activity, "blocker1"));
            ((ImageView) view.findViewById(R.id.blocker2)).setImageBitmap(AppUtils2.loadCandyBitmap(host.activity, "blocker2"));
            ((ImageView) view.findViewById(R.id.blocker3)).setImageBitmap(AppUtils2.loadCandyBitmap(host.activity, "blocker3"));
            ((ImageView) view.findViewById(R.id.blocker4)).setImageBitmap(AppUtils2.loadCandyBitmap(host.activity, "blocker4"));
            ((ImageView) view.findViewById(R.id.blocker5)).setImageBitmap(AppUtils2.loadCandyBitmap(host.activity, "blocker5"));
            Point screen = AppUtils.getScreenSize(host.activity);
            // The width factor is 100/100.0 = 1.0, so the full screen width is used. The height
            // uses 0.9, so a 2000 px tall screen gives round(1800.0) = 1800.
            int w = Math.round(screen.x * (100 / 100.0f));
            int h = Math.round(screen.y * (90 / 100.0f));
            builder.setView(view);
            Dialog dialog = builder.create();
            Window window = dialog.getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.windowAnimations = 2132017470;
            window.setAttributes(lp);
            // The computed size is handed to DialogSizer to apply when the dialog shows, rather
            // than being set on the window here.
            dialog.setOnShowListener(new DialogSizer(dialog, w, h, 1));
            if (!host.activity.isFinishing()) {
                dialog.show();
            }
        } catch (Exception e) {
            CrashReporter.instance.report(e, true);
        }
    }

    /**
     * Inflates the menu onto a popup anchored at the given image, gives the two sound items icons,
     * and sends item clicks to MenuItemHandler bound to this controller.
     */
    public static void showPopupMenu(GameDialogController controller, ImageView anchor) {
        try {
            PopupMenu popup = ViewHelper.createPopupMenu(controller.host.activity, anchor);
            popup.getMenuInflater().inflate(2131689478, popup.getMenu());
            ViewHelper.setMenuItemIcon(popup.getMenu(), R.id.sound_off, 2131231449, 8, 2131100755);
            ViewHelper.setMenuItemIcon(popup.getMenu(), R.id.sound_on, 2131231266, 8, 2131100755);
            popup.setOnMenuItemClickListener(new MenuItemHandler(controller));
            popup.show();
        } catch (Exception e) {
            CrashReporter.instance.report(e, true);
        }
    }

    public final void showMessage(int resId, boolean includeScore) {
        try {
            // Messages are dropped unless the game dialog is showing and a view exists to position
            // them against.
            if (isDialogShowing() && rootView != null) {
                Point position = new Point();
                int textSize;
                // Two specific ids are placed near the top, 36 dp down, at text size 12. Every
                // other id is centred in the view at size 16, so a 720 by 1200 view gives (360,
                // 600).
                if (resId == 2131951855 || resId == 2131951854) {
                    position.x = rootView.getWidth() / 2;
                    position.y = AppUtils.dpToPx(rootView.getContext(), 36);
                    textSize = 12;
                } else {
                    position.x = rootView.getWidth() / 2;
                    position.y = rootView.getHeight() / 2;
                    textSize = 16;
                }
                String text = AppUtils.getString(resId);
                if (includeScore) {
                    // The extra line is joined with an HTML line break, so the overlay that shows
                    // the message must render the markup.
                    text = text + "<br/>" + MatchScreen.formatTeamLabel(host.dialog.label);
                }
                ((GameOverlayController) host.overlayHost.options.panel.layoutHost.extra).showMessageOnUiThread(rootView, text, position, 1002, textSize);
            }
        } catch (Exception e) {
            CrashReporter.instance.report(e, true);
        }
    }

    /**
     * Needs host.dialog already set, because moves come from its level; startGame sets it first.
     */
    public final void resetGameState() {
        gameState = new LevelState();
        // New maps and a new list are made each round, so counts, scores and pending boosts never
        // carry over from the previous round.
        gameState.counts = new HashMap<>();
        gameState.scoreByType = new HashMap<>();
        gameState.pendingBoosts = new ArrayList<>();
        gameState.movesLeft = host.dialog.level.moveCount;
    }

    /**
     * paused picks one of two layouts. The paused layout gets no click, gesture or sound wiring,
     * so it only displays the board.
     */
    public final void buildView(boolean paused) {
        BroadcastOverlayController host = this.host;
        try {
            // rootView is replaced on every call, so listeners attached to an earlier view are not
            // moved to the new one.
            rootView = (ViewGroup) host.activity.getLayoutInflater().inflate(
                    paused ? 2131558510 : 2131558511, null);
            CandySurfaceView candyView = rootView.findViewById(R.id.candy_view);
            statusText = rootView.findViewById(R.id.candy_status);
            candyView.setCandyHandler(host);
            if (!paused) {
                rootView.findViewById(R.id.blockers).setOnClickListener(new ClickHandler(this, 0));
                rootView.findViewById(R.id.refresh_candy).setOnClickListener(new ClickHandler(this, 1));
                setupGestures();
                setupSoundToggle();
            }
        } catch (Exception e) {
            CrashReporter.instance.report(e, true);
        }
    }

    public final void setupGestures() {
        BroadcastOverlayController host = this.host;
        // Both minimum distances are 8 dp, so at a density of 2 a swipe must cover at least 16 px
        // on an axis. Anything up to 1000 on each axis is accepted, and swipes in range are passed
        // to EventRelay mode 8.
        int minDistance = AppUtils.dpToPx(host.activity, 8);
        EventRelay callback = new EventRelay(this, 8);
        SwipeGestureDetector detector = new SwipeGestureDetector();
        detector.maxHorizontalDistance = 1000;
        detector.maxVerticalDistance = 1000;
        detector.listener = callback;
        detector.minHorizontalDistance = minDistance;
        detector.minVerticalDistance = minDistance;
        GestureDetector gesture = new GestureDetector(host.activity, detector);
        // Needs rootView, so it is only called from buildView after the inflate.
        rootView.setOnTouchListener(new GestureTouchListener(gesture, 1));
    }

    public final void showRoundResult(int resultCode) {
        if (this.dialog != null && this.dialog.isShowing()) {
            Point dialogSize = AppUtils.getViewPosition(this.rootView);
            // With the view at x=100 and 800 wide, centerX = 100 + 400 = 500. At y=500 and 600
            // tall, centerY = 500 + 300 = 800.
            int centerX = (dialogSize.x) + (this.rootView.getMeasuredWidth() / 2);
            int centerY = (dialogSize.y) + (this.rootView.getMeasuredHeight() / 2);
            // Zero marks an id as unchosen. Codes 5, 4 and 1 leave colorId at zero.
            int iconId = 0, colorId = 0, textId = 0, backgroundId = 0;

            // Codes are tested in the order 5, 2, 3, 4, 1, and the first one that matches picks
            // the popup.
            if (IndexUtils.matches(5, resultCode)) {
                iconId = 2131231135;
                textId = 2131951898;
                backgroundId = 2131231691;
            } else {
                if (IndexUtils.matches(2, resultCode)) {
                    iconId = 2131231499;
                    colorId = 2131100924;
                    textId = 2131951857;
                    backgroundId = 2131231705;
                } else if (IndexUtils.matches(3, resultCode)) {
                    iconId = 2131231502;
                    colorId = 2131100816;
                    textId = 2131951856;
                    backgroundId = 2131231708;
                } else if (IndexUtils.matches(4, resultCode)) {
                    iconId = 2131231388;
                    textId = 2131951841;
                    backgroundId = 2131231706;
                } else if (IndexUtils.matches(1, resultCode)) {
                    iconId = 2131231556;
                    textId = 2131951995;
                    backgroundId = 2131231704;
                }
            }

            BroadcastOverlayController host = this.host;
            // An unmatched code leaves all the ids at zero, so no popup is posted.
            if (backgroundId != 0 && iconId != 0 && textId != 0) {
                // runOnUiThread keeps the popup's view work on the UI thread whichever thread
                // reported the result.
                host.activity.runOnUiThread(new PopupShowTask(this, iconId, colorId, textId, backgroundId, centerX, centerY));
            }

            // The sounds use a different order, 5, 4, 3, 2, 1. Codes 5 and 4 share the same sound.
            if (IndexUtils.matches(5, resultCode)) {
                host.audioController.play("game_end");
            } else if (IndexUtils.matches(4, resultCode)) {
                host.audioController.play("game_end");
            } else if (IndexUtils.matches(3, resultCode)) {
                host.audioController.play("game_failure");
            } else if (IndexUtils.matches(2, resultCode)) {
                host.audioController.play("game_looser");
            } else if (IndexUtils.matches(1, resultCode)) {
                host.audioController.play("game_completed");
            }
        }

        // Posted even when the dialog is not showing, so OverlayTask mode 0 follows every result.
        AppUtils.post(new OverlayTask(this, 0));
    }

    /**
     * Synchronized on this controller, so two events cannot both pass the finished check below and
     * show two results.
     */
    public final synchronized void onGameEvent(int resultCode) {
        try {
            BaseState state = this.host.dialog;
            // With no round state, or a round already finished, further events are ignored.
            if (state == null || state.finished) return;
            // Once gameState.completed is set, only code 1 still gets through, and any other code
            // is dropped.
            if (!IndexUtils.matches(1, resultCode) && this.gameState != null && this.gameState.completed) return;
            // The round is marked finished before the timer stops and the result shows, so a
            // repeat event returns early at the check above.
            this.host.dialog.setFinished(true);
            stopTimer();
            showRoundResult(resultCode);
        } catch (Exception e) {
            CrashReporter.instance.report(e, true);
        }
    }

    /**
     * Shares the controller's lock with onGameEvent. The size in dp is converted to pixels before
     * ImageLoader builds the bitmap with type 3.
     */
    public final synchronized Bitmap getBlockerBitmap(int iconId, int sizeDp) {
        int sizePx = AppUtils.dpToPx(this.host.activity, sizeDp);
        return ImageLoader.getInstance().buildNumberBitmap(3, iconId, sizePx, host.activity, null);
    }

    public final void setupSoundToggle() {
        ImageView soundIcon = rootView.findViewById(R.id.candy_sound);
        BroadcastOverlayController host = this.host;
        // The icon shows the current static preference. The click listener receives the icon view
        // as well as this controller.
        Drawable icon = GameDialogController.soundOn
                ? host.activity.getDrawable(2131231484)
                : host.activity.getDrawable(2131231483);
        soundIcon.setImageDrawable(icon);
        soundIcon.setOnClickListener(new ActionClickListener((Object) this, (Object) soundIcon, 3));
        // Reapplied on every non-paused buildView, so a rebuilt view keeps the audio in step with
        // soundOn.
        host.audioController.enabled = GameDialogController.soundOn;
    }

    public final boolean isDialogShowing() {
        return this.dialog != null && this.dialog.isShowing();
    }

    public final void refreshDialog(boolean force, boolean autoRefresh) {
        try {
            // Cleared before any early return, so the next showDialog restarts the game even if
            // nothing else happens here.
            this.lastRoundId = null;
            if (!isDialogShowing()) return;
            BroadcastOverlayController host = this.host;
            // A forced refresh of a round that is already finished only shows a message and does
            // not restart.
            if (force && host.dialog.finished) {
                if (this.rootView != null) {
                    showMessage(2131952230, false);
                }
                return;
            }
            startGame();
            host.audioController.play("game_refresh");
            if (this.dialog == null) return;
            // Dismissing and showing again redisplays the window after startGame has reset the
            // board.
            this.dialog.dismiss();
            this.dialog.show();
            // autoRefresh picks which message to show. Passing true appends the round's formatted
            // label.
            showMessage(autoRefresh ? 2131951906 : 2131951903, true);
        } catch (Exception e) {
            CrashReporter.instance.report(e, true);
        }
    }

    public final void showDialog() {

        BroadcastOverlayController host = this.host;
        try {

            // Read up front so its roundId can be compared with lastRoundId when a hidden dialog
            // is reused.
            BaseState currentDialog = host.overlayHost.options.panel.getCurrentStats();

            // A dialog that exists but is hidden is reused. It is restarted only when its round
            // differs from lastRoundId, for example after refreshDialog set that to null.
            if (this.dialog != null && !this.dialog.isShowing()) {

                if (lastRoundId == null || !lastRoundId.equals(currentDialog.roundId)) {
                    startGame();
                }

                this.dialog.show();

            } else {

                // This branch runs when there is no dialog yet or the current one is showing, and
                // a showing dialog is replaced by a newly built one.
                if (this.dialog != null) {
                    this.dialog.dismiss();
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(host.activity, 2132018019);
                buildView(false);
                builder.setView(rootView);

                this.dialog = builder.create();
                rootView.setTag(this.dialog);

                Window window = this.dialog.getWindow();
                // While the activity is finishing, the new dialog is created but not shown, and no
                // game is started.
                if (!host.activity.isFinishing()) {

                    this.dialog.setOnDismissListener(new DismissListener2(this, 12));
                    this.dialog.show();

                    WindowManager.LayoutParams params = window.getAttributes();
                    ViewGroup.LayoutParams rootParams = rootView.findViewById(R.id.live_candy_gameboard_layout)
                            .getLayoutParams();
                    // The height is set after show as the board height plus the board layout's
                    // height plus 40 dp. For example, 900 + 200 + 80 at a density of 2 gives 1180.
                    params.height = host.sessionHandler.getBoardHeight() +
                            rootParams.height +
                            AppUtils.dpToPx(host.activity, 40);
                    params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                    window.setAttributes(params);

                    // Runs after buildView, so statusText exists when startGame sets its
                    // background.
                    startGame();
                }
            }

        } catch (Exception e) {
            CrashReporter.instance.report(e, true);
        }

    }

    public final void startGame() {
        BroadcastOverlayController host = this.host;
        try {
            // host.dialog must be set before resetGameState, which reads its level's moveCount.
            host.dialog = ((BoardSnapshot) host.overlayHost.options.panel.getCurrentStats()).copy();
            // Recorded so showDialog can tell when the same round is being reopened.
            lastRoundId = host.dialog.roundId;
            host.clearViews();
            resetGameState();
            host.activity.runOnUiThread(new OverlayTask(this, 1));
            host.activity.runOnUiThread(new UiRunnable(5, this, true));
            // Any running timer is cancelled before the new one is created, so only one refresh
            // timer ticks.
            stopTimer();
            stopTimer();
            refreshTimer = new Timer();
            statusText.setBackground(host.activity.getDrawable(2131231683));
            // DispatchTimerTask mode 9 runs at once and then every 1000 ms until stopTimer cancels
            // the timer.
            refreshTimer.schedule(new DispatchTimerTask(this, 9), 0, 1000);
            host.stateFlag = false;
            host.sessionHandler.reset();
            if (hintDialog != null && hintDialog.isShowing()) {
                hintDialog.hide();
            }
        } catch (Exception e) {
            CrashReporter.instance.report(e, true);
        }
    }

    public final void stopTimer() {
        try {
            // Does nothing when no timer is set, so startGame and onGameEvent can call it whether
            // or not a round is ticking.
            if (refreshTimer != null) {
                refreshTimer.cancel();
                refreshTimer = null;
            }
        } catch (Exception e) {
            CrashReporter.instance.report(e, true);
        }
    }

}
