package app.customgame;

import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;

import app.ui3.LiveScreenRun;
import app.ui3.SessionController;
import app.effects.DeferredAction;
import app.effects.RenderThread;

import com.mobile.eris.R;
import com.mobile.eris.activity.LiveVideoBroadcastActivity;
import com.mobile.eris.broadcast.game.candy.view.CandySurfaceView;

import game.board.MarkerType;
import game.board.Piece;
import game.board.PieceKind;
import game.board.Tile;
import app.effects.SlotState;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The candy game's board as the host plays it: from the games list, the custom game's setup on the
 * first shipped level (no special pieces dropped in), started, and the overlay's arrow opening the
 * host's own board; swipes of a finger on its view, and the render thread that plays the swap and
 * the cascade. Each test lays out the pieces its rule needs.
 */
@RunWith(RobolectricTestRunner.class)
public class CandyGameTest extends LiveScreenRun {

    static final MarkerType[] COLOURS = {MarkerType.SECONDARY, MarkerType.TERTIARY, MarkerType.NEUTRAL, MarkerType.HIGHLIGHT};

    BroadcastOverlayController game;

    @Before
    public void board() throws Exception {
        LiveVideoBroadcastActivity live = goLive();
        SessionController games = live.screen.getGuestListController();
        app.broadcast.seats.SeatsTest.diamonds(live, 500);
        openGame(live, R.id.session_btn_roaming);
        CustomLevelDialog setup = games.cameraMode.getOverlay().setupDialog;
        for (View count : new View[] {setup.multiCountEdit, setup.strideHEdit, setup.strideVEdit, setup.wrappedEdit}) CustomGameTest.tap(count);
        assertFalse(CustomGameTest.submit(setup, "100", "60", "5", "10"));
        com.mobile.eris.profile.AccountSettingsTest.touch(games.panel.overlayView.findViewById(R.id.arrow_down_frame));
        shadowOf(Looper.getMainLooper()).idle();
        game = games.cameraMode.getPreviewOverlay();
        // No run of three anywhere: along a row the colours alternate, down a column they cycle;
        // the level's key sits in its key cell, so a settled move does not drop a new one there.
        plain();
        // The board's surface, which Robolectric's window does not give, lays it out and starts
        // the render thread.
        CandySurfaceView view = game.gameDialog.rootView.findViewById(R.id.candy_view);
        for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(view.getHolder());
        }
        shadowOf(Looper.getMainLooper()).idle();
        synchronized (game.sessionHandler.renderThread.lock) {
            game.sessionHandler.renderThread.surface = new Surface(new SurfaceTexture(0));
        }
        game.sessionHandler.drain(true);
    }

    void plain() {
        for (int i = 0; i < 64; i++) game.dialog.tiles.set(i, game.imageLoader.createSprite(COLOURS[(i / 8 + 2 * (i % 8)) % 4], false));
        game.dialog.tiles.set(63, game.imageLoader.createSprite(MarkerType.KEY, false));
    }

    Piece at(int row, int col) {
        return (Piece) game.dialog.tiles.get(row * 8 + col);
    }

    /** A finger drawn 40 px from the piece's centre: left 1, right 2, up 3, down 4. */
    void swipe(int row, int col, int direction) {
        RectF bounds = at(row, col).bounds;
        float x = bounds.centerX(), y = bounds.centerY();
        float dx = direction == 1 ? -40 : direction == 2 ? 40 : 0, dy = direction == 3 ? -40 : direction == 4 ? 40 : 0;
        long now = SystemClock.uptimeMillis();
        touch(game, now, MotionEvent.ACTION_DOWN, x, y);
        touch(game, now, MotionEvent.ACTION_MOVE, x + dx, y + dy);
        touch(game, now, MotionEvent.ACTION_UP, x + dx, y + dy);
    }

    /** A swipe, played out, that leaves the board's pieces as they were and the processor idle. */
    void swipeChangesNothing(int row, int col, int direction) throws InterruptedException {
        ArrayList before = new ArrayList(game.dialog.tiles);
        swipe(row, col, direction);
        play();
        assertFalse(game.processor.busy);
        assertEquals(before, game.dialog.tiles);
    }

    /** A touch at a point of the board, dispatched through the board dialog's window where the board is drawn. */
    static void touch(BroadcastOverlayController game, long down, int action, float x, float y) {
        int[] at = new int[2];
        game.gameDialog.rootView.findViewById(R.id.candy_view).getLocationInWindow(at);
        game.gameDialog.dialog.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, at[0] + x, at[1] + y, 0));
    }

    /**
     * Lets the render thread play the queued frames and the main looper run the callbacks they
     * post, until the board's processor is idle.
     */
    void play() throws InterruptedException {
        RenderThread thread = game.sessionHandler.renderThread;
        for (int i = 0; i < 500; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            synchronized (thread.lock) {
                if (!game.processor.busy && ((ArrayList) thread.queues.anchorView).isEmpty()) return;
            }
        }
    }

    @After
    public void stop() {
        if (game != null) game.sessionHandler.renderThread.stop(true);
    }

    @Test
    public void theHostsRoundRunsOnAMomentAfterItStarts() throws Exception {
        Thread.sleep(2500);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(game.dialog.finished);
        assertTrue(game.dialog.time > 0);
        // the board's dialog draws the whole board
        assertTrue(game.gameDialog.rootView.findViewById(R.id.candy_view).getHeight() >= game.sessionHandler.height);
    }

    @Test
    public void swipeThatLinesUpThreeClearsThemDropsNewOnesAndCountsTheMove() throws Exception {
        // the three pieces that fall into the cleared row are not all one colour (with seed 9 or 33
        // they are, and their match bursts a second time: 42 particle frames)
        MarkerType.random.setSeed(7);
        Piece[] blues = new Piece[3];
        for (int i = 0; i < 3; i++) blues[i] = game.imageLoader.createSprite(MarkerType.PRIMARY, false);
        game.dialog.tiles.set(0, blues[0]);
        game.dialog.tiles.set(1, blues[1]);
        game.dialog.tiles.set(8 + 2, blues[2]);
        Piece above = at(0, 2);
        game.sessionHandler.drain(true);
        assertTrue(game.itemList.findMatches().isEmpty());
        // the frames the render thread is handed to play
        ArrayList<Tile> played = new ArrayList<>();
        RenderThread thread = game.sessionHandler.renderThread;
        synchronized (thread.lock) {
            thread.queues.anchorView = new ArrayList<Object>() {
                @Override
                public boolean add(Object frame) {
                    played.add((Tile) frame);
                    return super.add(frame);
                }
            };
        }

        swipe(1, 2, 3);
        play();

        assertFalse(game.processor.busy);
        // the cleared run bursts into the builder's particle frames, drawn from one particle set
        List<Tile> burst = played.stream().filter(frame -> frame.model instanceof DeferredAction && ((DeferredAction) frame.model).payload instanceof ArrayList).collect(java.util.stream.Collectors.toList());
        assertEquals(game.paintStyles.particleCount, burst.size());
        assertTrue(burst.size() > 0);
        assertFalse(((ArrayList) ((DeferredAction) burst.get(0).model).payload).isEmpty());
        assertSame(above, at(1, 2));
        for (Piece blue : blues) assertFalse(game.dialog.tiles.contains(blue));
        assertEquals(64, game.dialog.tiles.size());
        assertTrue(game.itemList.findMatches().isEmpty());
        assertEquals(game.dialog.level.moveCount - 1, game.gameDialog.gameState.movesLeft);
        assertTrue(game.gameDialog.gameState.stage >= 3);
    }

    @Test
    public void aMatchBesideABlockerBurstsWithNoExceptionLogged() throws Exception {
        MarkerType.random.setSeed(7);
        for (int col = 0; col < 2; col++) game.dialog.tiles.set(40 + col, game.imageLoader.createSprite(MarkerType.ACCENT, false));
        game.dialog.tiles.set(48 + 2, game.imageLoader.createSprite(MarkerType.ACCENT, false));
        Piece blocker = game.imageLoader.createSprite(MarkerType.LIGHT_BLOCKER, false);
        game.dialog.tiles.set(32, blocker);
        game.sessionHandler.drain(true);
        // the reporter's last report, cleared so that any exception the bursts log shows (it
        // reports at most one in five seconds)
        app.deviceinfo.CrashReporter.instance.lastReportTime = null;

        swipe(6, 2, 3);
        play();

        // the run's burst and the blocker's hit both played
        assertEquals(7, blocker.power);
        assertNull(app.deviceinfo.CrashReporter.instance.lastReportTime);
    }

    @Test
    public void theBoardsOptionsMenuOpensWithNoExceptionLogged() {
        app.deviceinfo.CrashReporter.instance.lastReportTime = null;
        com.mobile.eris.profile.AccountSettingsTest.touch(game.gameDialog.rootView.findViewById(R.id.refresh_candy));
        android.widget.PopupWindow menu = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(menu != null && menu.isShowing());
        // what MenuItemHandler acts on; the sound items, which nothing shows or acts on, stay hidden
        android.widget.ListAdapter items = ((android.widget.ListView) menu.getContentView()).getAdapter();
        assertEquals(2, items.getCount());
        assertEquals("How blockers work", items.getItem(0).toString());
        assertEquals("Refresh the game", items.getItem(1).toString());
        assertNull(app.deviceinfo.CrashReporter.instance.lastReportTime);
    }

    @Test
    public void theBoardsCloseAndClockReadOnTheirGrounds() throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        android.widget.TextView close = game.gameDialog.rootView.findViewById(R.id.blockers), clock = game.gameDialog.statusText;
        assertTrue(close.isShown() && clock.isShown() && clock.getText().length() > 0);
        // the Close on the dialog's own ground, the clock on the picture GameDialogController gives it
        int dialog = ((android.graphics.drawable.ColorDrawable) game.gameDialog.dialog.getWindow().getDecorView().getBackground()).getColor();
        android.graphics.Bitmap ground = ((android.graphics.drawable.BitmapDrawable) clock.getBackground()).getBitmap();
        assertTrue(androidx.core.graphics.ColorUtils.calculateContrast(close.getCurrentTextColor(), dialog) >= 4.5);
        assertTrue(androidx.core.graphics.ColorUtils.calculateContrast(clock.getCurrentTextColor(), ground.getPixel(ground.getWidth() / 2, ground.getHeight() / 2)) >= 4.5);
        // under ten seconds (the round's timer counts real ones) the clock is on the timer_background picture, and still reads
        for (int i = 0; i < 300 && game.dialog.time > 8; i++) { Thread.sleep(250); shadowOf(Looper.getMainLooper()).idle(); }
        android.graphics.Bitmap low = ((android.graphics.drawable.BitmapDrawable) clock.getBackground()).getBitmap();
        assertTrue(low != ground && clock.isShown());
        assertTrue(androidx.core.graphics.ColorUtils.calculateContrast(clock.getCurrentTextColor(), low.getPixel(low.getWidth() / 2, low.getHeight() / 2)) >= 4.5);
    }

    @Test
    public void roundWhoseMovesRunOutEndsAsFailed() throws Exception {
        MarkerType.random.setSeed(7);
        for (int move = 0; move < 5; move++) {
            assertFalse(game.dialog.finished);
            plain();
            for (int at : new int[] {0, 1, 8 + 2}) game.dialog.tiles.set(at, game.imageLoader.createSprite(MarkerType.PRIMARY, false));
            game.sessionHandler.drain(true);
            swipe(1, 2, 3);
            play();
        }
        assertEquals(0, game.gameDialog.gameState.movesLeft);
        assertTrue(game.dialog.finished);
        assertTrue(app.media2.SoundPlayer.soundIds.containsKey("asset:///game/candy/sounds/game_failure.ogg"));
    }

    @Test
    public void piecesAboveAClearedRunFallIntoItsPlaceAndNewOnesFillTheTop() throws Exception {
        MarkerType.random.setSeed(7);
        for (int col = 0; col < 2; col++) game.dialog.tiles.set(32 + col, game.imageLoader.createSprite(MarkerType.PRIMARY, false));
        game.dialog.tiles.set(40 + 2, game.imageLoader.createSprite(MarkerType.PRIMARY, false));
        game.sessionHandler.drain(true);
        Piece[][] above = new Piece[4][3];
        for (int row = 0; row < 4; row++) for (int col = 0; col < 3; col++) above[row][col] = at(row, col);

        swipe(5, 2, 3);
        play();

        for (int row = 0; row < 4; row++) for (int col = 0; col < 3; col++) assertSame(above[row][col], at(row + 1, col));
        assertTrue(game.itemList.findMatches().isEmpty());
    }

    @Test
    public void swipeThatLinesUpFourLeavesAWrappedCandyAndEndsTheMove() throws Exception {
        MarkerType.random.setSeed(7);
        for (int col : new int[] {0, 1, 3}) game.dialog.tiles.set(32 + col, game.imageLoader.createSprite(MarkerType.PRIMARY, false));
        game.dialog.tiles.set(40 + 2, game.imageLoader.createSprite(MarkerType.PRIMARY, false));
        game.sessionHandler.drain(true);
        assertTrue(game.itemList.findMatches().isEmpty());

        swipe(5, 2, 3);
        play();

        assertFalse(game.processor.busy);
        int wrapped = 0;
        for (Object piece : game.dialog.tiles) if (((Piece) piece).pieceType.pieceKind == PieceKind.WRAPPED) wrapped++;
        assertEquals(1, wrapped);
    }

    @Test
    public void settledMoveDropsTheLevelsKeyBackIntoItsCell() throws Exception {
        game.dialog.tiles.set(63, game.imageLoader.createSprite(COLOURS[(7 + 14) % 4], false));
        for (int col = 0; col < 2; col++) game.dialog.tiles.set(col, game.imageLoader.createSprite(MarkerType.PRIMARY, false));
        game.dialog.tiles.set(8 + 2, game.imageLoader.createSprite(MarkerType.PRIMARY, false));
        game.sessionHandler.drain(true);

        swipe(1, 2, 3);
        play();

        assertFalse(game.processor.busy);
        assertEquals(MarkerType.KEY, at(7, 7).pieceType);
    }

    @Test
    public void swipeWithoutAMatchSwapsBackAndCostsNoMove() throws Exception {
        swipeChangesNothing(3, 3, 2);
        assertEquals(game.dialog.level.moveCount, game.gameDialog.gameState.movesLeft);
        // the board's dialog stays until its close is touched
        assertTrue(game.gameDialog.dialog.isShowing());
        com.mobile.eris.profile.AccountSettingsTest.touch(game.gameDialog.rootView.findViewById(R.id.blockers));
        assertFalse(game.gameDialog.dialog.isShowing());
    }

    @Test
    public void blockerIsNeverSwappedEvenIntoAMatch() throws Exception {
        for (int col = 0; col < 2; col++) game.dialog.tiles.set(col, game.imageLoader.createSprite(MarkerType.PRIMARY, false));
        game.dialog.tiles.set(2, game.imageLoader.createSprite(MarkerType.LIGHT_BLOCKER, false));
        game.dialog.tiles.set(8 + 2, game.imageLoader.createSprite(MarkerType.PRIMARY, false));
        game.sessionHandler.drain(true);
        swipeChangesNothing(1, 2, 3);
    }

    @Test
    public void swipeRightFromTheLastColumnSwapsNothing() throws Exception {
        // the next row's first piece, were it swapped in, would line up three at the row's end
        for (int col = 5; col < 7; col++) game.dialog.tiles.set(3 * 8 + col, game.imageLoader.createSprite(MarkerType.PRIMARY, false));
        game.dialog.tiles.set(4 * 8, game.imageLoader.createSprite(MarkerType.PRIMARY, false));
        game.sessionHandler.drain(true);
        swipeChangesNothing(3, 7, 2);
    }

    @Test
    public void runsOfEveryColourMatchLongRunsMakeSpecialsAndColourlessPiecesNever() {
        // Row 2: five blues; row 4: four reds; row 6: three keys, which have no colour.
        for (int col = 0; col < 5; col++) game.dialog.tiles.set(16 + col, game.imageLoader.createSprite(MarkerType.PRIMARY, false));
        for (int col = 0; col < 4; col++) game.dialog.tiles.set(32 + col, game.imageLoader.createSprite(MarkerType.ACCENT, false));
        for (int col = 0; col < 3; col++) game.dialog.tiles.set(48 + col, game.imageLoader.createSprite(MarkerType.KEY, false));

        ArrayList<List<SlotState>> runs = game.itemList.findMatches();

        assertEquals(2, runs.size());
        List<SlotState> five = runs.get(0).size() == 5 ? runs.get(0) : runs.get(1);
        List<SlotState> four = runs.get(0).size() == 5 ? runs.get(1) : runs.get(0);
        assertEquals(4, four.size());
        for (SlotState slot : five) assertEquals(2, slot.row);
        assertEquals(1, five.stream().filter(slot -> slot.special == PieceKind.COLOR_BOMB).count());
        assertEquals(1, four.stream().filter(slot -> slot.special == PieceKind.WRAPPED).count());
    }
}
