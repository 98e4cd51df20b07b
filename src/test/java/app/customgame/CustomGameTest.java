package app.customgame;

import android.view.View;

import java.io.File;
import java.nio.file.Files;

import app.media2.CameraRecorder;

import app.ui3.LiveScreenRun;
import app.ui3.SessionController;

import com.mobile.eris.activity.LiveVideoBroadcastActivity;

import game.board.BoardSnapshot;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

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
        // a level the host saved from the level editor earlier (the app bundles none here)
        File saved = new File(CameraRecorder.getLocalDataDir("candylevels"), "level_1.json");
        Files.write(saved.toPath(), ("{\"multiCount\":1,\"strideHCount\":2,\"strideVCount\":2,\"wrappedCount\":0,\"moveCount\":30,"
                + "\"time\":90,\"bgcolor\":\"#336699\",\"key\":{\"index\":0,\"crushLevel\":10},\"tiles\":[],\"crushLevels\":[]}").getBytes());
        games.showModeDialog("CC");
        BroadcastOverlayController candy = games.cameraMode.getOverlay();
        CustomLevelDialog setup = candy.setupDialog;
        assertTrue(setup.dialog.isShowing());
        assertEquals("90", setup.timeEdit.getText().toString());
        assertEquals("30", setup.moveEdit.getText().toString());

        assertTrue("a prize under 50", submit(setup, "40", "60", "20", "10"));
        assertTrue("more than the host holds", submit(setup, "600", "60", "20", "10"));
        assertTrue("under 15 seconds", submit(setup, "100", "10", "20", "10"));
        assertTrue("over 300 moves", submit(setup, "100", "60", "301", "10"));
        assertTrue("no crush", submit(setup, "100", "60", "20", "0"));
        assertFalse(submit(setup, "100", "60", "20", "10"));

        assertEquals("CC", games.modeCode);
        BoardSnapshot level = candy.dialog;
        assertEquals(100, level.points);
        assertEquals(60, level.time);
        assertEquals(20, level.level.moveCount);
        assertEquals(64, level.removedTiles.size());
        assertTrue(level.label, level.label.matches("(CL|SL)-\\d+"));
    }
}
