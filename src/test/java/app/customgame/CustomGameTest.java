package app.customgame;

import android.app.Application;
import android.view.View;
import android.widget.ListView;

import app.ui3.LiveScreenRun;
import app.ui3.SessionController;

import com.mobile.eris.activity.LiveVideoBroadcastActivity;

import game.board.BoardSnapshot;
import game.board.MarkerType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
        setup.multiCountEdit.setText("1");
        setup.strideHEdit.setText("2");
        setup.strideVEdit.setText("2");
        setup.wrappedEdit.setText("0");
        setup.crushEdit.setText(crush);
        setup.submitButton.performClick();
        return setup.dialog.isShowing() && setup.errorText.getVisibility() == View.VISIBLE;
    }

    @Test
    public void theHostsLevelSettingsStartTheGame() throws Exception {
        LiveVideoBroadcastActivity live = goLive();
        SessionController games = live.screen.getGuestListController();
        live.screen.room.setDiamonds(500);
        openGame(live, com.mobile.eris.R.id.session_btn_roaming);
        BroadcastOverlayController candy = games.cameraMode.getOverlay();
        CustomLevelDialog setup = candy.setupDialog;
        assertTrue(setup.dialog.isShowing());
        // the shipped levels, the first one shown
        assertEquals("[Level - 1, Level - 2]", setup.levelList.toString());
        assertEquals("90", setup.timeEdit.getText().toString());
        assertEquals("30", setup.moveEdit.getText().toString());

        assertTrue("a prize under 50", submit(setup, "40", "60", "20", "10"));
        assertTrue("more than the host holds", submit(setup, "600", "60", "20", "10"));
        assertTrue("under 15 seconds", submit(setup, "100", "10", "20", "10"));
        assertTrue("over 300 moves", submit(setup, "100", "60", "301", "10"));
        assertTrue("no crush", submit(setup, "100", "60", "20", "0"));
        // the second level, whose bottom row holds its blockers
        setup.levelSpinner.setSelection(1);
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("120", setup.timeEdit.getText().toString());
        assertFalse(submit(setup, "100", "60", "20", "10"));

        assertEquals("CC", games.modeCode);
        BoardSnapshot level = candy.dialog;
        assertEquals(100, level.points);
        assertEquals(60, level.time);
        assertEquals(20, level.level.moveCount);
        assertEquals(64, level.removedTiles.size());
        assertEquals("SL-2", level.label);
        assertEquals(java.util.Arrays.asList(MarkerType.LIGHT_BLOCKER, MarkerType.LIGHT_BLOCKER, MarkerType.LIGHT_BLOCKER),
                level.removedTiles.subList(56, 59));
        assertEquals(java.util.Arrays.asList(MarkerType.FIRM_BLOCKER, MarkerType.FIRM_BLOCKER, MarkerType.FIRM_BLOCKER),
                level.removedTiles.subList(61, 64));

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
}
