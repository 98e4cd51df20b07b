package app.ui3;

import android.widget.EditText;
import android.widget.TextView;

import app.broadcast.seats.SeatsTest;

import com.mobile.eris.R;
import com.mobile.eris.activity.ChatTest;
import com.mobile.eris.activity.LiveVideoBroadcastActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The puzzle game (PZ) of a live broadcast: the host's word cut into tiles, the viewers' orders of them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PuzzleGameTest extends LiveScreenRun {

    static PuzzleEntry order(String pieces) {
        PuzzleEntry entry = new PuzzleEntry();
        entry.text = pieces;
        entry.label = "RC";
        return entry;
    }

    @Test
    public void theViewerWhoPutsTheTilesInOrderSolvesThePuzzle() throws Exception {
        LiveVideoBroadcastActivity live = SeatsTest.hostLive("pz@x.org");
        long host = live.screen.room.getHostId();
        SessionController games = live.screen.getGuestListController();
        WordGameManager game = games.state;
        SeatsTest.diamonds(live, 500);
        openGame(live, R.id.session_btn_mobile);
        // an emoji puzzle: the one emoji the host types is cut into the tiles
        ((EditText) game.dialog.findViewById(R.id.answerInput)).setText("\uD83D\uDE00");
        game.dialog.findViewById(R.id.startButton).performClick();
        assertFalse(((TextView) game.dialog.findViewById(R.id.betLabel)).getText().toString(), game.dialog.isShowing());
        assertEquals("PZ", games.modeCode);
        assertTrue(game.game.active);
        assertEquals("E", game.round.hint);
        // the level's grid of four by four, its tiles sitting row by row
        int tiles = PuzzleGame.gridRows * PuzzleGame.gridCols;
        assertEquals(16, tiles);
        assertEquals(new android.graphics.Point(1, 0), PuzzleGame.getGridPoint(4));
        assertEquals(new android.graphics.Point(0, 3), PuzzleGame.getGridPoint(3));
        assertEquals(new android.graphics.Point(3, 3), PuzzleGame.getGridPoint(15));

        StringBuilder solved = new StringBuilder("0");
        for (int i = 1; i < tiles; i++) solved.append(',').append(i);
        String swapped = "1,0" + solved.substring(3);
        // the viewers answer (446, in the app's reply form) while the puzzle's short wait runs down
        ChatTest.Peer ann = SeatsTest.viewer("ann@x.org", host), bob = SeatsTest.viewer("bob@x.org", host);
        play(() -> game.round.index < game.roundLimit);
        SeatsTest.send(ann, host, 446, game.session.buildReplyXml(order(swapped)));
        SeatsTest.send(bob, host, 446, game.session.buildReplyXml(order(solved.toString())));
        assertTrue(play(game::isRoundOver));
        PuzzleEntry winner = (PuzzleEntry) game.round.tiles.get(0);
        assertEquals(Long.valueOf(bob.id), winner.model.getJoinedAt());
        assertTrue(winner.selected);
    }
}
