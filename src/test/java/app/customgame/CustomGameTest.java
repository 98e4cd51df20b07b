package app.customgame;

import android.app.Application;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.ListView;

import app.ui3.LiveScreenRun;
import app.ui3.SessionController;

import com.mobile.eris.activity.LiveVideoBroadcastActivity;

import game.board.BoardSnapshot;
import game.board.MarkerType;
import game.board.Piece;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The custom candy game (CC) of a live broadcast: the host's level settings start its session. */
@RunWith(RobolectricTestRunner.class)
public class CustomGameTest extends LiveScreenRun {

    /** Fills the settings dialog and presses start; true when the dialog refused them. */
    static boolean submit(CustomLevelDialog setup, String prize, String seconds, String moves, String crush) {
        setup.countEdit.setText(prize);
        setup.timeEdit.setText(seconds);
        setup.moveEdit.setText(moves);
        for (View count : new View[] {setup.multiCountEdit, setup.strideHEdit, setup.strideVEdit, setup.wrappedEdit}) ((android.widget.TextView) count).setText("0");
        setup.crushEdit.setText(crush);
        setup.submitButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return setup.dialog.isShowing() && setup.errorText.getVisibility() == View.VISIBLE;
    }

    @Test
    public void theHostsLevelSettingsStartTheGame() throws Exception {
        LiveVideoBroadcastActivity live = goLive();
        SessionController games = live.screen.getGuestListController();
        app.broadcast.seats.SeatsTest.diamonds(live, 500);
        openGame(live, com.mobile.eris.R.id.session_btn_roaming);
        BroadcastOverlayController candy = games.cameraMode.getOverlay();
        CustomLevelDialog setup = candy.setupDialog;
        assertTrue(setup.dialog.isShowing());
        // its words read on its ground, and its start, below the fields, is in reach
        assertTrue(contrast(setup.countEdit.getCurrentTextColor(), setup.dialog.getContext(), android.R.attr.colorBackgroundFloating) >= 3);
        assertTrue(setup.submitButton.getHeight() > 0);
        // the shipped levels, the first one shown
        assertEquals("[Level - 1, Level - 2]", setup.levelList.toString());
        assertEquals("90", setup.timeEdit.getText().toString());
        assertEquals("30", setup.moveEdit.getText().toString());

        assertTrue("a prize past an int", submit(setup, "99999999999", "60", "20", "10"));
        assertTrue("a prize under 50", submit(setup, "40", "60", "20", "10"));
        assertTrue("more than the host holds", submit(setup, "600", "60", "20", "10"));
        assertTrue("under 15 seconds", submit(setup, "100", "10", "20", "10"));
        assertTrue("over 300 moves", submit(setup, "100", "60", "301", "10"));
        assertTrue("no crush", submit(setup, "100", "60", "20", "0"));
        // the second level, whose bottom row holds its blockers
        setup.levelSpinner.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("120", setup.timeEdit.getText().toString());
        // the host taps the special pieces' counts and the key's crush level, and picks a colour on the Colour button
        for (View input : new View[] {setup.strideHEdit, setup.wrappedEdit, setup.crushEdit}) tap(input);
        com.mobile.eris.profile.AccountSettingsTest.touch((View) setup.colorCard.getParent());
        com.mobile.eris.profile.AccountSettingsTest.touch(((android.view.ViewGroup) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).getChildAt(3));
        assertEquals(android.graphics.Color.RED, setup.colorCard.getCardBackgroundColor().getDefaultColor());
        // its More settings link reads and opens the settings dialog, which its No closes
        android.widget.TextView more = setup.rootView.findViewById(com.mobile.eris.R.id.iak);
        assertTrue(more.getText().toString().equals("More settings") && contrast(more.getCurrentTextColor(), setup.dialog.getContext(), android.R.attr.colorBackgroundFloating) >= 4.5);
        com.mobile.eris.profile.AccountSettingsTest.touch(more);
        assertTrue(setup.settingsDialog.isShowing());
        // its switch's words read on the dialog's ground
        android.widget.TextView spots = setup.settingsDialog.findViewById(com.mobile.eris.R.id.chkRetry);
        android.graphics.drawable.Drawable ground = ((View) spots.getParent()).getBackground();
        assertTrue(spots.getText().toString().equals("Add blind spots") && ground instanceof android.graphics.drawable.ColorDrawable
                && androidx.core.graphics.ColorUtils.calculateContrast(spots.getCurrentTextColor(), ((android.graphics.drawable.ColorDrawable) ground).getColor()) >= 4.5);
        // the blind spots switched on keep Pause as paused and Hide as not, as BroadcastTask reads it for the next round
        com.mobile.eris.profile.AccountSettingsTest.touch(setup.labelCheckBox);
        for (int choice : new int[] {com.mobile.eris.R.id.radioPause, com.mobile.eris.R.id.radioHide}) {
            com.mobile.eris.profile.AccountSettingsTest.touch(setup.settingsDialog.findViewById(choice));
            assertEquals(choice == com.mobile.eris.R.id.radioPause, setup.settings.paused);
        }
        com.mobile.eris.profile.AccountSettingsTest.touch(setup.labelCheckBox);
        com.mobile.eris.profile.AccountSettingsTest.touch(setup.settingsDialog.findViewById(com.mobile.eris.R.id.btnNo));
        assertFalse(submit(setup, "100", "60", "20", "10"));

        assertEquals("CC", games.modeCode);
        BoardSnapshot level = candy.dialog;
        assertEquals(100, level.points);
        assertEquals(60, level.time);
        assertEquals(20, level.level.moveCount);
        // what the host typed and picked, not the level file's 1, 1, 5 and purple
        assertEquals(0, level.level.strideHCount);
        assertEquals(0, level.level.wrappedCount);
        assertEquals(10, level.level.crushLevel);
        assertEquals(android.graphics.Color.RED, level.level.bgColor);
        assertEquals(64, level.removedTiles.size());
        assertEquals("SL-2", level.label);
        // the room hears the new game with its board, a long message, and the level's moves and crush level, which a viewer's board takes
        String heard = app.broadcast.seats.SeatsTest.heard(app.broadcast.seats.SeatsTest.patron(live.screen.room.getHostId()), 447);
        assertTrue(heard.contains("SL-2") && heard.contains("<g_ca_gmc>20</g_ca_gmc>") && heard.contains("<g_ca_kcl>10</g_ca_kcl>"));
        assertEquals(java.util.Arrays.asList(MarkerType.LIGHT_BLOCKER, MarkerType.LIGHT_BLOCKER, MarkerType.LIGHT_BLOCKER),
                level.removedTiles.subList(56, 59));
        assertEquals(java.util.Arrays.asList(MarkerType.FIRM_BLOCKER, MarkerType.FIRM_BLOCKER, MarkerType.FIRM_BLOCKER),
                level.removedTiles.subList(61, 64));
        // a viewer's app reads the host's board back from what the room heard
        assertEquals(level.removedTiles, ((BoardSnapshot) ((R.GameCallbacks) games.bridge.primary).parseGame(heard).target).removedTiles);

        // the round's start message reads its two lines
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        android.view.ViewGroup window = (android.view.ViewGroup) live.getWindow().getDecorView();
        String message = null;
        for (int i = 0; i < window.getChildCount(); i++)
            if (window.getChildAt(i) instanceof popup.PopupView) message = ((android.widget.TextView) ((android.view.ViewGroup) window.getChildAt(i)).getChildAt(0)).getText().toString();
        assertEquals("Level - 2\nLevel 0", message);
        // the overlay's arrow opens the host's own board on the round: the level's pieces and moves
        com.mobile.eris.profile.AccountSettingsTest.touch(games.panel.overlayView.findViewById(com.mobile.eris.R.id.arrow_down_frame));
        shadowOf(Looper.getMainLooper()).idle();
        BroadcastOverlayController board = games.cameraMode.getPreviewOverlay();
        assertTrue(board.gameDialog.dialog.isShowing());
        assertNotNull(games.panel.overlayView.findViewById(com.mobile.eris.R.id.frame).findViewById(com.mobile.eris.R.id.candy_view));
        assertEquals(MarkerType.FIRM_BLOCKER, ((Piece) board.dialog.tiles.get(63)).pieceType);
        assertEquals(20, board.gameDialog.gameState.movesLeft);
        // the ground it draws the board on (RenderThread ~192) is the picked colour
        assertEquals(android.graphics.Color.RED, board.dialog.level.bgColor);
        // its surface, which Robolectric's window does not give, lays it out
        android.view.SurfaceView view = board.gameDialog.rootView.findViewById(com.mobile.eris.R.id.candy_view);
        for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) callback.surfaceCreated(view.getHolder());
        shadowOf(Looper.getMainLooper()).idle();
        synchronized (board.sessionHandler.renderThread.lock) {
            board.sessionHandler.renderThread.surface = new Surface(new SurfaceTexture(0));
        }
        board.sessionHandler.drain(true);
        // a swipe to the right that lines up three of a colour is a move
        int at = 0;
        while (!linesUp(board, at)) at++;
        java.util.List pair = new java.util.ArrayList(board.dialog.tiles.subList(at, at + 2));
        android.graphics.RectF bounds = ((Piece) board.dialog.tiles.get(at)).bounds;
        long now = SystemClock.uptimeMillis();
        for (int[] step : new int[][] {{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, 40}, {MotionEvent.ACTION_UP, 40}})
            CandyGameTest.touch(board, now, step[0], bounds.centerX() + step[1], bounds.centerY());
        // the move changes the board: the pair's places no longer hold it
        final int swapped = at;
        assertTrue(play(() -> !board.dialog.tiles.subList(swapped, swapped + 2).equals(pair)));
        // its sound is the shipped one, opened from the app's assets
        assertTrue(app.media2.SoundPlayer.soundIds.containsKey("asset:///game/candy/sounds/switch.ogg"));
        // the move costs one of the round's moves; the board's dialog stays
        assertEquals(19, board.gameDialog.gameState.movesLeft);
        assertTrue(board.gameDialog.dialog.isShowing());
        // the cascade settles: its frames are drawn and every cell holds a piece again
        assertTrue(play(() -> !board.processor.busy));
        for (Object piece : board.dialog.tiles) assertEquals(1, ((Piece) piece).power);
        // the board's badge shows the pieces cleared so far
        assertNotNull(((android.widget.ImageView) board.gameDialog.rootView.findViewById(com.mobile.eris.R.id.overlay_task_view)).getDrawable());
        board.sessionHandler.renderThread.stop(true);

        // the game overlay's menu (its cc icon) lists what MenuItemHandler acts on; its end item ends the game
        games.panel.overlayView.findViewById(com.mobile.eris.R.id.hide_cc_icon).performClick();
        ListView items = (ListView) shadowOf((Application) RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals("Pause", items.getAdapter().getItem(0).toString());
        assertEquals("Play again", items.getAdapter().getItem(1).toString());
        assertEquals("End the game", items.getAdapter().getItem(2).toString());
        assertEquals("Finish the round", items.getAdapter().getItem(3).toString());
        assertEquals("CC", live.screen.room.getCoverUrl());
        items.performItemClick(items.getAdapter().getView(2, null, items), 2, 0);
        assertNull(live.screen.room.getCoverUrl());
        assertFalse(games.hasActiveOverlay());
    }

    @Test
    public void theSetupsCoinLinksReadAndOpenTheCoinShopAndTheDiamondsConversion() throws Exception {
        LiveVideoBroadcastActivity live = goLive();
        openGame(live, com.mobile.eris.R.id.session_btn_roaming);
        CustomLevelDialog setup = live.screen.getGuestListController().cameraMode.getOverlay().setupDialog;
        android.widget.TextView coins = setup.rootView.findViewById(com.mobile.eris.R.id.coinLabel), diamonds = setup.rootView.findViewById(com.mobile.eris.R.id.diamondLabel);
        android.widget.CheckBox check = setup.rootView.findViewById(com.mobile.eris.R.id.checkbox);
        for (android.widget.TextView words : new android.widget.TextView[] {coins, diamonds, check})
            assertTrue(words.getText().length() > 0 && contrast(words.getCurrentTextColor(), setup.dialog.getContext(), android.R.attr.colorBackgroundFloating) >= 4.5);
        com.mobile.eris.profile.AccountSettingsTest.touch(coins);
        assertEquals(com.mobile.eris.activity.TopUpCoinsActivity.class.getName(), shadowOf(live).getNextStartedActivity().getComponent().getClassName());
        // the box sets whether the prize is first checked against the host's coins (DialogActionListener 0)
        com.mobile.eris.profile.AccountSettingsTest.touch(check);
        assertFalse(app.live.overlay.ReactionOverlay.checkedByDefault);
        com.mobile.eris.profile.AccountSettingsTest.touch(check);
        assertTrue(app.live.overlay.ReactionOverlay.checkedByDefault);
        com.mobile.eris.profile.AccountSettingsTest.touch(diamonds);
        assertNotNull(org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(com.mobile.eris.R.id.diamondAmountView));
    }

    /** A finger put down on an input, as a tap begins. */
    static void tap(View input) {
        input.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
    }

    /** Whether swapping the piece at with its right neighbour lines up three of a colour. */
    static boolean linesUp(BroadcastOverlayController board, int at) {
        if (at % 8 == 7) return false;
        java.util.Collections.swap(board.dialog.tiles, at, at + 1);
        boolean lines = false;
        for (Object run : board.itemList.findMatches()) {
            for (Object slot : (java.util.List) run) lines |= Math.abs(((app.effects.SlotState) slot).index * 2 - at * 2 - 1) == 1;
        }
        java.util.Collections.swap(board.dialog.tiles, at, at + 1);
        return lines;
    }
}
