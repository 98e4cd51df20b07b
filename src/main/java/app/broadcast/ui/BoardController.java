/*
 * Drives the board dialog of a bubble game round inside a broadcast session. showBoard builds the
 * dialog once (buttons, layout, listeners) and starts round 1, or reshows a hidden dialog and
 * restarts with placement 3 when the board id has changed; reload restarts with placement 2 while
 * it shows. startRound pulls the owner's BoardState into the session, resets the GameLayout
 * counters and hands off to GameStartTask. Turn ends go through the synchronized endRound once per
 * round, which stops the per-second timer and shows a result hint with a sound, while
 * sendMoveStats encodes the matched tiles into a compressed payload for the owner.
 */
package app.broadcast.ui;

import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.deviceinfo.DateUtils;
import app.deviceinfo.ViewHelper;

import app.ui.DismissListener2;
import app.ui.ShowListener;
import app.ui3.BaseState;
import app.ui3.IndexUtils;
import app.ui2.DispatchTimerTask;

import app.bubble.BubbleBoard;
import app.bubble.StorageKeys;

import app.game.BoardState;
import app.game.BubbleType;
import app.game.GameLayout;
import app.game.Tile;
import app.game.TileSlot;

import app.callback.ImageLoader;
import app.gamehelp.HelpDialogController;
import app.gamehelp.PopupShowTask;
import app.text.TextCodec;
import app.util2.StringMathUtils;

import com.mobile.eris.R;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.PopupMenu;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Timer;

public final class BoardController {

    /**
     * Shared by every instance; setupMenu copies it into the audio controller each time the menu
     * is built.
     */
    public static boolean soundOn = true;
    public static final Object lock = new Object();
    public BroadcastController session;
    /**
     * Board id the current round was started for; null makes the next showBoard on a hidden dialog
     * restart the round.
     */
    public Long lastUserId;
    /**
     * Counters of the current round (points, columns, rows), plus offsetBottom, which endRound
     * sets to the end status; startRound replaces it with a fresh instance.
     */
    public GameLayout turnState;
    public HelpDialogController hintPopup;
    public Timer timer;
    /**
     * Set from reload's argument; startRound takes its own flag and does not read this field.
     */
    public boolean forceRefresh;
    public Bitmap bitmapCacheA;
    public Bitmap bitmapCacheB;
    public Bitmap bitmapCacheC;
    /**
     * Lets applyBoardLayout do its work only once; startRound sets it back to false.
     */
    public boolean boardLayoutDone;
    public com.mobile.eris.custom.ViewDialog dialog;
    public TextView statusText;

    public final ViewGroup getBoardView( ) {
        return (ViewGroup) session.viewCoordinator.target;
    }

    /**
     * Clearing lastUserId comes first, so even when the dialog is hidden and nothing else happens,
     * the next showBoard sees no board id and restarts with placement 3.
     */
    public final void reload(boolean force) {
        try {
            forceRefresh = force;
            lastUserId = null;
            if (!isDialogShowing()) return;
            startRound(2, true);
            session.audioController.playSound(0, "game_refresh");
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    /**
     * Icon and title follow soundOn, and the audio controller is enabled or muted to match each
     * time the popup is prepared.
     */
    public final void setupMenu( PopupMenu popup) {
        ViewHelper.setMenuItemIcon(popup.getMenu(), R.id.menu_item_sound,
                soundOn ? R.drawable.ic_volume_up_black_24dp : R.drawable.round_volume_off_black_24,
                8, R.color.textColorWhite);
        popup.getMenu().findItem(R.id.menu_item_sound).setTitle(soundOn ? AppUtils.getString(R.string.sound_on) : AppUtils.getString(R.string.sound_off));
        session.audioController.enabled = soundOn;
    }
    /**
     * The placement code goes to GameStartTask: 1 on first open, 2 on reload, 3 when a hidden
     * dialog is reopened for a different board. turnState is replaced, so all score counters start
     * again from the GameLayout defaults.
     */
    public final void startRound( int placement, boolean forceRefresh) {
        try {
            // Cleared so a later applyBoardLayout call does its work again.
            boardLayoutDone = false;
            // The session's state is taken from the owner's controller each round, and its board
            // id is kept in lastUserId so showBoard can tell when the board has changed.
            BoardState state = session.stateHolder = session.owner.getController().stateHolder.copy();
            turnState = new GameLayout();
            lastUserId = state.boardId;

            // The old hint is dismissed before being replaced, so it cannot stay on screen with no
            // controller pointing at it.
            HelpDialogController popup = hintPopup;
            if (popup != null) {
                Dialog popupDialog = popup.dialog;
                if (popupDialog != null && popupDialog.isShowing()) {
                    popup.dialog.dismiss();
                }
            }
            hintPopup = new HelpDialogController(session);
            // Unpaused here; onTurnFinished pauses the stream state again when the round ends.
            session.streamState.paused = false;

            // GameStartTask receives the placement code and the caller's force flag, not the
            // forceRefresh field.
            session.sessionHolder.setState(new GameStartTask(this, forceRefresh, placement));

            // startTimer writes into statusText, so it can only run after a round has set this.
            statusText = (TextView) ((ViewGroup) session.viewCoordinator.target).findViewById(R.id.status_text);
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    public final void showBoard( ) {
        try {
            BaseState dialog = session.owner.getController().stateHolder;

            // A hidden dialog is reused; a showing one falls through both branches and nothing
            // happens.
            if (this.dialog != null && !this.dialog.isShowing()) {
                // No remembered board, or a different board id, means the old round no longer
                // fits, so a new one starts before the dialog reappears.
                if (this.lastUserId == null || !this.lastUserId.equals(dialog.boardId)) {
                    startRound(3, false);
                }

                this.dialog.show();
                return;
            }

            if (this.dialog == null) {
                this.dialog = new com.mobile.eris.custom.ViewDialog(session.activity, R.style.Theme_Dialog_Transparent);
                // bindButtons inflates the root view, so it must run before setContentView uses
                // that view.
                bindButtons();
                this.dialog.setContentView((ViewGroup) session.viewCoordinator.target);
                ((ViewGroup) session.viewCoordinator.target).setTag(this.dialog);
                this.dialog.setOnShowListener(new ShowListener(this, 4));
                this.dialog.setOnDismissListener(new DismissListener2(this, 9));

                // If the activity is finishing, the dialog is kept but neither laid out nor shown;
                // a later call then takes the hidden-dialog branch above.
                if (!session.activity.isFinishing()) {
                    // applyBoardLayout changes the dialog's window attributes, so it needs the
                    // dialog created above.
                    applyBoardLayout();
                    startRound(1, false);
                    this.dialog.show();
                }
            }

        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    /**
     * Synchronized on this controller; the call to endRound below takes the same lock again, which
     * Java allows for the thread already holding it.
     */
    public final synchronized void onTurnFinished( int status) {

        // The renderer is flagged in every mode, before the preview check.
        BubbleBoard board = (BubbleBoard) session.timerController.boardRenderer;
        if ( board!=null){
            board.keyTriggered = true  ;
        }

        if (!session.isPreview) {
            return;
        }
        // A round already finished is not ended twice, so the phase is not set again.
        if (session.stateHolder == null || session.stateHolder.finished) return;

        // Status 1 moves the board on (phase 1, which drops in at the bottom); every other status
        // starts the drop-in (phase 4) at once.
        if (status == 1) {
            session.sessionHolder.getBoard().setPhase(1);
        } else {
            session.sessionHolder.getBoard().setPhase(4);
        }

        // endRound stores the status and stops the timer, after which the stream state is paused.
        endRound(status);
        session.streamState.paused = true;
    }

    /**
     * Sizes the board's top strip and both side panels from the session holder's metrics and pins
     * the window to the bottom. Example: height 1200 with dp(40) giving 120 makes the window 1320
     * tall; with cellSize 100 and spacing 200 each side panel is 1320 - 100 - 200 = 1020.
     */
    public final void applyBoardLayout() {
        try {
            if (boardLayoutDone) return;
            int dialogHeight = session.sessionHolder.height;
            // A height of 0 means the layout metrics are not computed yet, so they are computed
            // and read again.
            if (dialogHeight == 0) {
                session.sessionHolder.computeLayout();
                dialogHeight = session.sessionHolder.height;
            }
            View board = ((ViewGroup) session.viewCoordinator.target).findViewById(R.id.board);
            // The top strip's height is the holder's spacing value.
            board.getLayoutParams().height = session.sessionHolder.spacing;
            board.setLayoutParams(board.getLayoutParams());

            board.setBackground(new BitmapDrawable(session.eventHandler.loadBubbleImage("board_top.png").toBitmap()));
            WindowManager.LayoutParams attributes = dialog.getWindow().getAttributes();
            attributes.height = dialogHeight + AppUtils.dp(40);

            View left = ((ViewGroup) session.viewCoordinator.target).findViewById(R.id.left);
            View right = ((ViewGroup) session.viewCoordinator.target).findViewById(R.id.right);

            left.setBackground(new BitmapDrawable(session.eventHandler.loadBubbleImage("board_left.png").toBitmap()));
            right.setBackground(new BitmapDrawable(session.eventHandler.loadBubbleImage("board_right.png").toBitmap()));

            left.getLayoutParams().width = session.sessionHolder.topInset;
            left.getLayoutParams().height = attributes.height - session.sessionHolder.cellSize - board.getLayoutParams().height;

            // The right panel copies the left panel's size, so both sides match.
            right.getLayoutParams().width = left.getLayoutParams().width;
            right.getLayoutParams().height = left.getLayoutParams().height;

            left.setLayoutParams(left.getLayoutParams());
            right.setLayoutParams(right.getLayoutParams());

            boardLayoutDone = true;
            // The window sits at the bottom of the screen, centred horizontally.
            attributes.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            dialog.getWindow().setAttributes(attributes);
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    /**
     * Inflates the root view first, then wires the close button to ButtonClickListener variant 0
     * and the menu button to variant 1.
     */
    public final void bindButtons() {
        try {
            session.viewCoordinator.inflateView(false);

            ((ViewGroup) session.viewCoordinator.target).findViewById(R.id.btn_close).setOnClickListener(new ButtonClickListener(this, 0));
            ((ViewGroup) session.viewCoordinator.target).findViewById(R.id.btn_menu).setOnClickListener(new ButtonClickListener(this, 1));
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }


    /**
     * Does nothing unless the dialog is showing. The status picks the hint's resources and a
     * sound, and the hint is posted centred on the board root.
     */
    public final void showResultHint( int status) {
        if (dialog == null || !dialog.isShowing()) return;
        Point sourcePoint = AppUtils.getLocation((ViewGroup) session.viewCoordinator.target);
        HelpDialogController popup = hintPopup;
        // The root's centre on the screen, e.g. width 1080 and x 40 give 540 + 40 = 580.
        // The full y offset is added to half the height.
        int centerX = ((ViewGroup) session.viewCoordinator.target).getMeasuredWidth() / 2 + sourcePoint.x;
        int centerY = ((ViewGroup) session.viewCoordinator.target).getMeasuredHeight() / 2 + sourcePoint.y;

        // Icon, text, background and text colour of the hint for this result
        int iconRes;
        int messageRes;
        int backgroundRes;
        int colorRes;
        if (IndexUtils.matches(6, status)) {
            iconRes = 2131231135;
            messageRes = 2131951898;
            backgroundRes = 2131231691;
            colorRes = 0;
        } else if (IndexUtils.matches(3, status)) {
            iconRes = 2131231225;
            messageRes = 2131952453;
            backgroundRes = 2131231705;
            colorRes = 0;
        } else if (IndexUtils.matches(2, status)) {
            iconRes = 2131231499;
            messageRes = 2131951857;
            backgroundRes = 2131231705;
            colorRes = 2131100924;
        } else if (IndexUtils.matches(4, status)) {
            iconRes = 2131231256;
            messageRes = 2131952451;
            backgroundRes = 2131231661;
            colorRes = 2131100703;
        } else if (IndexUtils.matches(5, status)) {
            iconRes = 2131231388;
            messageRes = 2131951841;
            backgroundRes = 2131231706;
            colorRes = 0;
        } else if (IndexUtils.matches(1, status)) {
            iconRes = 2131231556;
            messageRes = 2131952455;
            backgroundRes = 2131231704;
            colorRes = 0;
        } else {
            // Any other status leaves all four at 0, so no hint is shown below.
            iconRes = 0;
            messageRes = 0;
            backgroundRes = 0;
            colorRes = 0;
        }
        // colorRes may be 0; only the other three must be set for a hint to appear.
        if (backgroundRes != 0 && iconRes != 0 && messageRes != 0) {
            // Posted with runOnUiThread so the popup is built on the main thread whichever thread
            // ended the round; the status goes along with it.
            popup.host.activity.runOnUiThread(new PopupShowTask(popup, iconRes, colorRes, messageRes, backgroundRes, centerX, centerY, status));
        }

        // The sound is chosen apart from the hint: statuses 6 and 5 share one sound, as do 2 and
        // 3, and status 1 is given a full asset path rather than a short name.
        if (IndexUtils.matches(6, status)) {
            session.audioController.playSound(0, "game_end");
        } else if (IndexUtils.matches(5, status)) {
            session.audioController.playSound(0, "game_end");
        } else if (IndexUtils.matches(4, status)) {
            session.audioController.playSound(0, "game_failure");
        } else if (IndexUtils.matches(2, status)) {
            session.audioController.playSound(0, "game_looser");
        } else if (IndexUtils.matches(1, status)) {
            session.audioController.playSound(0, "asset:///game/candy/sounds/game_completed.ogg");
        } else if (IndexUtils.matches(3, status)) {
            session.audioController.playSound(0, "game_looser");
        }
    }


    /**
     * The finished flag makes this run once per round, so later calls return at once. The status
     * stays in turnState.offsetBottom for isBonusReady.
     */
    public final synchronized void endRound( int status) {
        try {
            if (session.stateHolder == null || session.stateHolder.finished) return;
            session.stateHolder.setFinished(true);
            turnState.offsetBottom = status;
            stopTimer();
            showResultHint(status);

        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    /**
     * Builds and sends the report for one shot: tile levels relative to the anchor tile, the hit
     * tile's level, the side it came from and the hand coin's offsets, compressed into one string
     * and sent with points and time.
     */
    public final void sendMoveStats(final GameEngine result, final Tile handCoin,
                               final Tile coinTobeHit,
                               final RectF coinTobeHitLocationRect,
                               PointF handCoinServerLocation) {
        if (!session.isPreview) return;
        // Matches the collectMatches condition: the report goes on only while display is not ready
        // or the round has finished.
        if (session.owner.options.display.readiness.isReady() && !session.stateHolder.finished) return;
        if (result.items.isEmpty()) return;
        // No hand coin in the combo timer means there is no position to report.
        if (session.stateHolder.comboTimer.first == null) return;

        int hitCoinLevel = -1;

        // Grid pitch: rowCount is used as the tile size and each gap is added, e.g. 60 + 4 = 64
        // per column.
        int columnWidth = session.sessionHolder.rowCount + session.sessionHolder.horizontalGap;
        float rowHeight = session.sessionHolder.rowCount + session.sessionHolder.verticalGap;

        // Row index of the anchor tile. Example: top 260, sideInset 40, verticalGap 4 and
        // rowHeight 64 give (260 - 40 - 4) / 64 = 3.375, rounded to 3.
        int startingRowLevel = Math.round(
                (result.anchor.bounds.top - session.sessionHolder.sideInset
                        - session.sessionHolder.verticalGap) / rowHeight);


        for (Tile coin : result.items) {

            // Each tile's row is counted from the anchor's row, so the anchor itself is row 0.
            int rowLevel = Math.round(
                    (coin.bounds.top - session.sessionHolder.sideInset
                            - session.sessionHolder.verticalGap) / rowHeight) - startingRowLevel;

            float xPx = coin.bounds.left;
            // Alternate rows are offset by half a column; which parity is shifted depends on the
            // anchor's side, and shifted tiles move left by half the pitch before rounding.
            if ((result.leftSide && rowLevel % 2 == 0) || (!result.leftSide && rowLevel % 2 == 1)) {
                xPx -= columnWidth / 2.0f;
            }

            // Column index from the left inset, e.g. left 200 with topInset 40, gap 4 and pitch 64
            // gives (200 - 20 - 4) / 64 = 2.75, rounded to 3.
            int columnLevel = Math.round((xPx -
                    session.sessionHolder.topInset / 2f -
                    session.sessionHolder.horizontalGap) / columnWidth);

            // Nine slots per row: a tile two rows and three columns from the anchor gets 2 * 9 + 3
            // = 21.
            coin.level =( Math.abs(rowLevel) * 9) + Math.abs(columnLevel);
        }
         {
            // Levels are set on every tile before SPACE tiles are removed, so empty slots still
            // count for positions; the hit tile's level is read in the same pass.
            Iterator<Tile> iterator = result.items.iterator();
            while (iterator.hasNext()) {
                // Get the next tile.
                Tile type = iterator.next();
                if (type.equals(coinTobeHit)) {
                    hitCoinLevel = type.level;
                }
                // Empty slots are not reported.
                if (type.type == BubbleType.SPACE) {
                    // Remove the current element from the iterator and the list.
                    iterator.remove();
                }
            }
        }
        int fromSide = result.leftSide ? 1 : 0;
        int length = hitCoinLevel;


        // If the tile to be hit was not among the items, nothing is sent.
        if (hitCoinLevel == -1){
            return;
        }

        float density = session.activity.getResources().getDisplayMetrics().density;
        // Offsets between the hit rectangle and the tile's bounds, divided by density to turn
        // pixels into dp.
        float handRectLeft = (coinTobeHitLocationRect.left - coinTobeHit.bounds.left) / density;
        float handRectTop = (coinTobeHitLocationRect.top - coinTobeHit.bounds.top) / density;
        float handCoinLocationLeft = session.stateHolder.comboTimer.first.bounds.centerX();
        float handCoinLocationTop = session.stateHolder.comboTimer.first.bounds.centerY();

        // A location from the server, when given, replaces the hand coin's local centre.
        if (handCoinServerLocation != null) {
            handCoinLocationLeft = handCoinServerLocation.x;
            handCoinLocationTop = handCoinServerLocation.y;
        }

        // columnHeight holds the horizontal and rowWidth the vertical distance in dp from the hit
        // tile's centre to the hand coin.
        float columnHeight = (handCoinLocationLeft - coinTobeHit.bounds.centerX()) / density;
        float rowWidth = (handCoinLocationTop - coinTobeHit.bounds.centerY()) / density;

        StorageKeys keys = (StorageKeys) session.messageRouter.target;
        BroadcastController sender = keys.context;
        HashMap<String, Object> pairs = new HashMap<>();
        pairs.put("id", sender.stateHolder.boardId);
        pairs.put(StorageKeys.KEY_PAUSE, 0);

        StringBuilder builder = new StringBuilder();
        // Each entry is the tile's type code, a colour key when column is non-zero, a dash and its
        // level, followed by a comma.
        builder.append("{d:[");
        for (Tile type : result.items){
            builder
                    .append(type.type.code)
                    .append(type.column != 0 ? (StringMathUtils.mapLevelToColorKey(type.column)): "")
                    .append("-")
                    .append(type.level).append(",");
        }
        // Removes the comma after the last entry.
        builder.deleteCharAt(builder.length() - 1);
        builder.append("]").append(",");
        builder.append("s:")
                .append(handCoin.type.code)
                .append(handCoin.column != 0 ? (StringMathUtils.mapLevelToColorKey(handCoin.column)): "")
                .append(",");

        builder.append("plt:").append(sender.screen.turnState.columns).append(",");
        builder.append("fec:").append(((BubbleBoard) sender.timerController.boardRenderer).eventCount).append(",");
        builder.append("fti:").append(length).append(",");
        builder.append("frs:").append(fromSide).append(",");
        builder.append("ldr:").append(handRectLeft).append(",");
        builder.append("tdr:").append(handRectTop).append(",");
        builder.append("srx:").append(columnHeight).append(",");
        builder.append("sry:").append(rowWidth).append("}");

        // The whole text is compressed to Base64 before it is put under KEY_POINTS.
        pairs.put(StorageKeys.KEY_POINTS, TextCodec.compressToBase64(builder.toString()));

        pairs.put(StorageKeys.KEY_POSITION, sender.screen.turnState.points);
        pairs.put(StorageKeys.KEY_TITLE, sender.stateHolder.time);
        sender.owner.options.sendPlayerState(pairs);
    }



    /**
     * Replaces any running timer, shows the remaining time in red on statusText, then runs
     * DispatchTimerTask variant 6 at once and every 1000 ms on the timer's own thread.
     */
    public static void startTimer( BoardController board) {
        board.stopTimer();
        board.timer = new Timer();
        BroadcastController session = board.session;
        board.statusText.setBackground(AppCompatResources.getDrawable(session.activity, R.drawable.timer));
        board.statusText.setText(DateUtils.formatMinutes(session.stateHolder.time));
        board.statusText.setTextColor(session.activity.getColor(R.color.red));
        board.timer.schedule(new DispatchTimerTask(board, 6), 0L, 1000L);
    }

    /**
     * A cancelled java.util.Timer cannot take new tasks, so the field is nulled and startTimer
     * creates a new one.
     */
    public final void stopTimer( ) {
        try {
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }


    public final boolean isDialogShowing( ) {
        return dialog != null && dialog.isShowing();
    }


    /**
     * True only if the owner's state is open with time left, this round finished with time left,
     * and it ended with status 3 or 4.
     */
    public final boolean isBonusReady( ) {
        if (session.owner.getController().stateHolder.finished) return false;
        if (!(session.owner.getController().stateHolder.time > 0)) return false;
        if (!(session.stateHolder.finished && session.stateHolder.time > 0)) return false;
        int status = turnState.offsetBottom;
        return status == 3 || status == 4;
    }

    /**
     * Synchronized on the board; builds a number bitmap for the given mode at a 12dp size, with
     * the first argument fixed at 1.
     */
    public static Bitmap loadBitmap(BoardController board, int mode) {
        synchronized (board) {
            int dp = AppUtils.dpWithContext(board.session.activity, 12);
            int mode1 = 1;
            return ImageLoader.getInstance()
                    .buildNumberBitmap(mode1, mode, dp, board.session.activity, null);
        }
    }

    /**
     * The counter changes in every mode; only preview posts ScreenTask variant 1 to refresh the
     * screen. addBonus and incrementStreak follow the same pattern with variants 2 and 3.
     */
    public final void addPoints(int value){
        try {
            turnState.points += value;

            if (!session.isPreview) return;
            session.activity.runOnUiThread(new ScreenTask(this, 1));
        } catch (Exception e) {

            CrashReporter.instance.logError(e, true);
        }
    }

    public final void addBonus(int value){
        try {
            turnState.columns += value;

            if (!session.isPreview) return;


            session.activity.runOnUiThread(new ScreenTask(this, 2));
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    public final void incrementStreak(){
        try {
            turnState.rows += 1 ;

            if (!session.isPreview) return;
            session.activity.runOnUiThread(new ScreenTask(this, 3));
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    /**
     * Fills result with the tiles of one sequence and returns true, but only in preview while
     * display is not ready or the round is finished; otherwise it returns false and leaves result
     * untouched.
     */
    public final boolean collectMatches(ArrayList<TileSlot> sequence, GameEngine result) {
        if(session.isPreview && (!session.owner.options.display.readiness.isReady() || session.stateHolder.finished)){
            // Tiles whose top lies more than three tile sizes above the origin are skipped, e.g.
            // rowCount 60 gives a cutoff of -180.
            int range = session.sessionHolder.rowCount * -3 ;

            for (TileSlot pair : sequence){
                Tile tile = pair.tile;
                if (tile.bounds.top < range) continue;
                // The first kept tile becomes the anchor; since found stays set across calls,
                // later sequences do not move it. leftSide is true when its left edge lies past
                // half of rowCount.
                if (!result.found) {
                    result.found = true;
                    result.anchor = tile;
                    result.leftSide = tile.bounds.left > (session.sessionHolder.rowCount/2.0f);
                }

                // A tile with a non-zero row empties the list and ends the scan; the method still
                // returns true, and sendMoveStats then stops on the empty list.
                if (tile.row != 0){
                    result.items.clear();
                    break;
                }
                result.items.add(tile);
            }
            return true;
        }

        return false;
    }

    /**
     * Places the labels at fractions of the measured board and tray sizes, e.g. width 1000 puts
     * the status and streak labels at x 120, columns at 240 and points at 430, so the board must
     * be measured first.
     */
    public static void positionControls( BoardController session) {
        View pointsText = session.getBoardView().findViewById(R.id.points_text);
        View rowsStreakText = session.getBoardView().findViewById(R.id.rows_streak_text);
        View columnsStreaksText = session.getBoardView().findViewById(R.id.columns_streak_text);
        TextView statusText = (TextView) session.getBoardView().findViewById(R.id.label_text);
        View tray = session.getBoardView().findViewById(R.id.tray);

        View canvasFrame = ((ViewGroup) session.session.viewCoordinator.target).findViewById(R.id.board);

        float topY = (float) Math.round((float) canvasFrame.getMeasuredHeight() * 0.20f);
        pointsText.setY(topY);
        columnsStreaksText.setY(topY);
        statusText.setY(topY);

        rowsStreakText.setY(Math.round((float) tray.getMeasuredHeight() * 0.982f));

        float sideOffset = (float) Math.round((float) canvasFrame.getMeasuredWidth() * 0.12f);

        rowsStreakText.setX(sideOffset);
        statusText.setX(sideOffset);
        columnsStreaksText.setX(Math.round((float) canvasFrame.getMeasuredWidth() * .24f));
        pointsText.setX(Math.round((float) canvasFrame.getMeasuredWidth() * .43f));

        // Resets the shown counters: points get 0 added, while columns and rows are set to -1 and
        // then raised by one, so both read 0 and each change posts a screen refresh in preview.
        session.addPoints(0);
        session.turnState.columns = -1;
        session.addBonus(1);
        session.turnState.rows = -1;
        session.incrementStreak();

        statusText.setText(session.session.stateHolder.label);
    }

    /**
     * The bonus item shows only when isBonusReady holds; choices go to MenuItemHandler.
     */
    public static void showOptionsMenu( BoardController session,  ImageView anchor) {
        try {
            PopupMenu popup = ViewHelper.createPopupMenu(session.session.activity, anchor);
            popup.getMenuInflater().inflate(R.menu.menu_board_popup, popup.getMenu());
            session.setupMenu(popup);

            MenuItem bonusItem = popup.getMenu().findItem(R.id.menu_item_bonus);
            if (!session.isBonusReady()) {
                bonusItem.setVisible(false);
            } else {
                bonusItem.setVisible(true);

                ViewHelper.setMenuItemIcon(popup.getMenu(), R.id.menu_item_bonus,
                        R.drawable.ic_coins, 8, R.color.textColorWhite);
            }

            ViewHelper.setMenuItemIcon(popup.getMenu(), R.id.menu_item_about,
                    R.drawable.ic_info, 8, R.color.textColorWhite);

            popup.setOnMenuItemClickListener(new MenuItemHandler(session, popup));
            popup.show();
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

}
