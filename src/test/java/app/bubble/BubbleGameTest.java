package app.bubble;

import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.SurfaceHolder;
import android.view.ViewGroup;

import com.mobile.eris.R;

import app.broadcast.ui.BroadcastController;
import app.game.BoardController;
import app.game.BubbleType;
import app.game.Tile;
import app.game.TileSlot;
import app.deviceinfo.UiUtils;

import com.mobile.eris.activity.LiveVideoBroadcastActivity;
import com.mobile.eris.broadcast.game.bubble.view.BSSurfaceView;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentLinkedDeque;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The bubble shooter from the app's start: a shipped level picked and staked for in the games list's lobby, the
 * host's board laid out when its surface appears, and a marble shot as the touch release fires it, moved by the
 * game's own update loop.
 */
@RunWith(RobolectricTestRunner.class)
public class BubbleGameTest extends app.ui3.LiveScreenRun {

    BroadcastController game;

    LiveVideoBroadcastActivity live;

    static int hosts;

    /**
     * Starts the shipped level of the given number from the app's start: a new host buys coins and goes live, picks the
     * level in the games list's lobby, stakes 50 of them and opens the board by the game overlay's arrow; then its surface.
     */
    void start(int number) throws Exception {
        live = stakedLive("shooter" + ++hosts + "@x.org");
        openGame(live, R.id.btn_suggest);
        app.ui3.SessionController games = live.screen.getGuestListController();
        app.broadcast.ui.CoinDialogController lobby = games.micMode.getController().setupDialog;
        for (int i = 1; i < number; i++) lobby.rootView.findViewById(R.id.session_controller_view).performClick();
        long now = SystemClock.uptimeMillis();
        lobby.wagerInput.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        lobby.wagerInput.setText("50");
        lobby.rootView.findViewById(R.id.dndk).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(lobby.dialog.isShowing());
        assertEquals(50, games.panel.getCurrentStats().coins);
        UiUtils.random.setSeed(32);
        com.mobile.eris.profile.AccountSettingsTest.touch(games.panel.overlayView.findViewById(R.id.arrow_down_frame));
        shadowOf(Looper.getMainLooper()).idle();
        game = games.micMode.getPreviewController();
        assertTrue(game.screen.dialog.isShowing());
        // the live screen's overlay holds the host's board
        assertNotNull(games.panel.overlayView.findViewById(R.id.frame).findViewById(R.id.bgSurfaceView));
        surface();
    }

    /** The board's surface created, as the device's window creates it when the surface view is put on screen; its load. */
    void surface() throws Exception {
        ViewGroup panel = (ViewGroup) game.viewCoordinator.target;
        BSSurfaceView view = panel.findViewById(R.id.bgSurfaceView);
        for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(view.getHolder());
        }
        shadowOf(Looper.getMainLooper()).idle();
        // The window's surface, which the test's surface holder does not give.
        synchronized (game.sessionHolder.engine.surfaceLock) {
            game.sessionHolder.engine.surface = new Surface(new SurfaceTexture(0));
        }
        shadowOf(Looper.getMainLooper()).idle();
        loaded();
    }

    /**
     * Draws frames, as a device's screen does, until the board has come in and the shooter's marble is loaded: the
     * pointer shows and the load's animation has played.
     */
    void loaded() throws Exception {
        frames(300, () -> game.timerController.maskMat != null && game.stateHolder.comboTimer.since > 0
                && !game.stateHolder.comboTimer.isActive());
        assertFalse(game.stateHolder.comboTimer.isActive());
    }

    /** Draws frames, as a device's screen does, at most the given number, until done. */
    void frames(int most, java.util.function.BooleanSupplier done) throws Exception {
        for (int i = 0; i < most && !done.getAsBoolean(); i++) {
            game.sessionHolder.engine.dirty = true;
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** A finger put down on the board at a point, which aims the loaded marble there, and lifted, which fires it. */
    void fire(float x, float y) {
        press(((ViewGroup) game.viewCoordinator.target).findViewById(R.id.bgSurfaceView), x, y);
    }

    /**
     * A finger put down and lifted at a point of a view, through the board dialog's window where the view shows it (the
     * frames AccountSettingsTest.touch draws first outgrow the heap with the board's sprite pictures).
     */
    void press(View view, float x, float y) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        android.graphics.Rect shown = new android.graphics.Rect();
        assertTrue("shown at the point", view.getGlobalVisibleRect(shown) && shown.contains(at[0] + (int) x, at[1] + (int) y));
        long now = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP})
            game.screen.dialog.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now, action, at[0] + x, at[1] + y, 0));
    }

    /** Fires the loaded marble straight up (a touch right above the shooter); the board's marbles once it settles. */
    ArrayList<Tile> shoot(int settled) throws Exception {
        app.bubble2.TrailEmitter shooter = (app.bubble2.TrailEmitter) game.timerController.maskMat;
        fire(shooter.count, shooter.index - 300);
        assertEquals(0, game.stateHolder.comboTimer.count);
        assertEquals(1, ((ConcurrentLinkedDeque) game.timerController.pendingEffects).size());
        return settle(settled);
    }

    /** Waits for the fired marble to settle; the board's marbles then. */
    ArrayList<Tile> settle(int settled) throws Exception {
        ConcurrentLinkedDeque shots = (ConcurrentLinkedDeque) game.timerController.pendingEffects;
        frames(500, () -> shots.isEmpty() && board().slots.size() == settled);
        assertTrue(shots.isEmpty());
        ArrayList<Tile> left = new ArrayList<>();
        synchronized (board().lock) {
            for (Object slot : board().slots) left.add(((TileSlot) slot).tile);
        }
        return left;
    }

    @After
    public void stop() {
        if (game != null) game.stopSession();
    }

    BoardController board() {
        return game.sessionHolder.getBoard();
    }

    Tile tile(int index) {
        return ((TileSlot) board().slots.get(index)).tile;
    }

    @Test
    public void shownBoardLaysOutTheLevelAndAShotIntoItsColourPopsTheGroup() throws Exception {
        start(1);
        com.mobile.eris.activity.ChatTest.Peer viewer = app.broadcast.seats.SeatsTest.patron(live.screen.room.getHostId());

        synchronized (board().lock) {
        assertEquals(18, board().slots.size());
        int[] colours = {1, 1, 2, 2, 3, 3, 4, 4, 5, 5, 6, 6, 2, 2, 3, 4, 5, 0};
        for (int i = 0; i < 18; i++) assertEquals(colours[i], tile(i).column);
        // Rows of nine, the second one lower and shifted right by half a cell pitch.
        int pitch = game.sessionHolder.rowCount + game.sessionHolder.horizontalGap;
        assertEquals(tile(0).bounds.left + pitch / 2, tile(9).bounds.left, 0.5f);
        assertEquals(tile(0).bounds.top, tile(8).bounds.top, 0.5f);
        assertTrue(tile(9).bounds.top > tile(0).bounds.top);
        }
        Tile loaded = game.stateHolder.comboTimer.first;
        assertEquals(BubbleType.REGULAR, loaded.type);
        assertNotNull(loaded.bounds);
        assertNotNull(game.stateHolder.comboTimer.second);
        // The seeded draw that the start's load brings is a colour-2 marble; aimed straight up it
        // lands under marbles 12 and 13, joining them and, through 3, marble 2: five of a colour.
        assertEquals(2, loaded.column);
        ArrayList<Tile> before = new ArrayList<>();
        for (int i = 0; i < 18; i++) before.add(tile(i));

        // the loaded marble, drawn at the board's foot below the window's edge, comes into sight by a finger's swipe up the board
        View surface = ((ViewGroup) game.viewCoordinator.target).findViewById(R.id.bgSurfaceView);
        app.bubble2.TrailEmitter shooter = (app.bubble2.TrailEmitter) game.timerController.maskMat;
        long now = SystemClock.uptimeMillis();
        for (int i = 0; i <= 10; i++)
            game.screen.dialog.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now + i * 50,
                    i == 0 ? MotionEvent.ACTION_DOWN : i == 10 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, 150, 400 - Math.min(i, 8) * 40, 0));
        int[] at = new int[2];
        surface.getLocationInWindow(at);
        android.graphics.Rect shown = new android.graphics.Rect();
        assertTrue(surface.getGlobalVisibleRect(shown) && shown.contains(at[0] + shooter.count, at[1] + shooter.index));
        ArrayList<Tile> left = shoot(14);
        ArrayList<Tile> expected = new ArrayList<>(before);
        expected.removeAll(java.util.Arrays.asList(before.get(2), before.get(3), before.get(12), before.get(13)));
        assertEquals(expected, left);
        // the room hears the host's shot
        String heard = app.broadcast.seats.SeatsTest.heard(viewer, 447);
        assertTrue(heard.contains("<g_action>player</g_action>") && heard.contains("<g_bs_pt>"));
        // the options menu's Sound on turns the game's sound off, the menu opened again reads Sound off and turns it on
        choose("Sound on");
        assertFalse(app.broadcast.ui.BoardController.soundOn || game.audioController.enabled);
        choose("Sound off");
        assertTrue(app.broadcast.ui.BoardController.soundOn && game.audioController.enabled);
        // its Close closes the dialog
        choose("Close");
        assertFalse(game.screen.dialog.isShowing());
    }

    /**
     * Opens the board's options menu by its button, below the board in the dialog's scrolled column, and touches the
     * menu's row of the given words where it is drawn.
     */
    void choose(String words) {
        View options = ((ViewGroup) game.viewCoordinator.target).findViewById(R.id.btn_close);
        options.requestRectangleOnScreen(new android.graphics.Rect(0, 0, options.getWidth(), options.getHeight()), true);
        press(options, options.getWidth() / 2f, options.getHeight() / 2f);
        shadowOf(Looper.getMainLooper()).idle();
        ArrayList<View> rows = new ArrayList<>();
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewsWithText(rows, words, View.FIND_VIEWS_WITH_TEXT);
        assertEquals(words, 1, rows.size());
        com.mobile.eris.profile.AccountSettingsTest.touch(rows.get(0));
        // the menu list clicks its row a moment after the finger lifts
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
    }

    @Test
    public void touchAimsTheMarbleWhereTouchedReleaseFiresItAndTheQueuesNextIsLoaded() throws Exception {
        start(2);
        Tile left = tile(9), next = game.stateHolder.comboTimer.second;
        ArrayList<Tile> before = new ArrayList<>();
        for (int i = 0; i < 18; i++) before.add(tile(i));
        float x = left.bounds.centerX(), y = left.bounds.centerY();
        fire(x, y);
        assertTrue(game.stateHolder.comboTimer.count < 0);

        ArrayList<Tile> after = settle(19);
        // the colour-2 marble, touching fewer than two of its colour, sticks under the touched marble on the left, not under
        // the middle, and the board keeps its marbles
        assertEquals(before, after.subList(0, 18));
        Tile stuck = after.get(18);
        int pitch = game.sessionHolder.rowCount + game.sessionHolder.horizontalGap;
        assertEquals(2, stuck.column);
        assertTrue(Math.abs(stuck.bounds.centerX() - x) <= pitch);
        assertTrue(stuck.bounds.top > left.bounds.top);
        // the queue's next marble is loaded, a new one drawn behind it
        loaded();
        assertSame(next, game.stateHolder.comboTimer.first);
        assertNotSame(next, game.stateHolder.comboTimer.second);
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void theBoardReachingItsFootEndsTheRoundAndTheMenusBonusStartsANewOne() throws Exception {
        start(2);
        // a marble stuck under the others moves the board on, down to its foot: the round ends with time left
        fire(tile(9).bounds.centerX(), tile(9).bounds.centerY());
        frames(500, () -> game.stateHolder.finished);
        app.game.BoardState ended = game.stateHolder;
        assertEquals(4, game.screen.turnState.offsetBottom);
        // the options menu's Bonus starts a new round on the board (put back on screen), its clock counting the game's time left
        choose("Bonus");
        assertNotSame(ended, game.stateHolder);
        surface();
        assertFalse(game.stateHolder.finished);
        assertEquals(18, board().slots.size());
        assertNotEquals("00:00", game.screen.statusText.getText().toString());
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void theMenuButtonShowsTheGamesHelp() throws Exception {
        start(1);
        // the board's clock reads on its ground
        android.widget.TextView clock = ((ViewGroup) game.viewCoordinator.target).findViewById(R.id.status_text);
        assertTrue(androidx.core.graphics.ColorUtils.calculateContrast(clock.getCurrentTextColor(), ((android.graphics.drawable.BitmapDrawable) clock.getBackground()).getBitmap().getPixel(0, 0)) >= 3);
        ((ViewGroup) game.viewCoordinator.target).findViewById(R.id.btn_menu).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        android.app.Dialog help = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(help.isShowing());
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void theGamesListOpensTheShootersLobbyOnTheShippedLevels() throws Exception {
        LiveVideoBroadcastActivity live = goLive();
        openGame(live, R.id.btn_suggest);
        // the games list's button showed whole, its words readable on it
        android.widget.Button shooter = org.robolectric.shadows.ShadowDialog.getShownDialogs().stream().map(d -> (android.widget.Button) d.findViewById(R.id.btn_suggest))
                .filter(java.util.Objects::nonNull).findFirst().get();
        assertEquals(((View) shooter.getParent()).findViewById(R.id.session_btn_always).getHeight(), shooter.getHeight());
        assertTrue(androidx.core.graphics.ColorUtils.calculateContrast(shooter.getCurrentTextColor(), shooter.getBackgroundTintList().getColorForState(shooter.getDrawableState(), 0)) >= 3);
        app.broadcast.ui.CoinDialogController lobby = live.screen.getGuestListController().micMode.getController().setupDialog;
        assertTrue(lobby.dialog.isShowing());
        assertEquals("[Level - 1, Level - 2, Level - 3]", lobby.sceneView.levels.toString());
        // the first level shown with its time limit, its marbles ready for the board
        assertEquals("60", lobby.durationInput.getText().toString());
        assertEquals(2, ((String[][]) lobby.sceneView.currentLevel.extra).length);
        // its options, switched on, keep Pause as paused and Next level as not, as BroadcastTask reads it for the next round
        com.mobile.eris.profile.AccountSettingsTest.touch(lobby.rootView.findViewById(R.id.playingTV));
        com.mobile.eris.profile.AccountSettingsTest.touch(lobby.toggle);
        for (int choice : new int[] {R.id.radio_selection_one, R.id.radio_selection_two}) {
            com.mobile.eris.profile.AccountSettingsTest.touch(lobby.confirmDialog.findViewById(choice));
            assertEquals(choice == R.id.radio_selection_one, lobby.initialSettings.paused);
        }
        // each word of the options reads on the ground the dialog draws under it
        View window = lobby.confirmDialog.getWindow().getDecorView();
        android.graphics.Bitmap drawn = android.graphics.Bitmap.createBitmap(window.getWidth(), window.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
        window.draw(new android.graphics.Canvas(drawn));
        for (int id : new int[] {R.id.coin_switch, R.id.time_label, R.id.radio_selection_one, R.id.radio_selection_two, R.id.negative_button, R.id.positive_button}) {
            android.widget.TextView words = window.findViewById(id);
            double contrast = androidx.core.graphics.ColorUtils.calculateContrast(words.getCurrentTextColor(), ground(drawn, words));
            assertTrue(words.getText() + " reads " + contrast, words.isShown() && contrast >= 4.5);
        }
        com.mobile.eris.profile.AccountSettingsTest.touch(lobby.confirmDialog.findViewById(R.id.positive_button));
        // the host holds no coins: the wager is refused; the lobby's cancel closes it
        lobby.rootView.findViewById(R.id.dndk).performClick();
        assertEquals(View.VISIBLE, lobby.errorView.getVisibility());
        lobby.rootView.findViewById(R.id.uqoju).performClick();
        assertFalse(lobby.dialog.isShowing());
    }

    /** The colour drawn most in the view's place in the drawn window: the ground under its words. */
    static int ground(android.graphics.Bitmap drawn, View view) {
        int[] at = new int[2], pixels = new int[view.getWidth() * view.getHeight()];
        view.getLocationInWindow(at);
        drawn.getPixels(pixels, 0, view.getWidth(), at[0], at[1], view.getWidth(), view.getHeight());
        java.util.Map<Integer, Long> counts = java.util.Arrays.stream(pixels).boxed().collect(java.util.stream.Collectors.groupingBy(c -> c, java.util.stream.Collectors.counting()));
        return java.util.Collections.max(counts.entrySet(), java.util.Map.Entry.comparingByValue()).getKey();
    }

}
