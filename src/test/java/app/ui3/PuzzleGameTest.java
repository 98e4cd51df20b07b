package app.ui3;

import android.Manifest;
import android.widget.EditText;
import android.widget.TextView;

import app.broadcast.seats.SeatsTest;

import com.mobile.eris.R;
import com.mobile.eris.activity.ChatTest;
import com.mobile.eris.activity.LiveVideoBroadcastActivity;
import com.mobile.eris.profile.AccountSettingsTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.mobile.eris.profile.AccountSettingsTest.touch;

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

    /** Three viewers' orders: each row is drawn whole, the list scrolling to it, and its order and its refresh button, touched where drawn, show its board. */
    @Test
    public void eachOfThreeOrderRowsIsDrawnWholeAndItsButtonsShowItsBoard() throws Exception {
        LiveVideoBroadcastActivity live = SeatsTest.hostLive("pr@x.org");
        long host = live.screen.room.getHostId();
        WordGameManager game = live.screen.getGuestListController().state;
        SeatsTest.diamonds(live, 500);
        openGame(live, R.id.session_btn_mobile);
        EditText answer = game.dialog.findViewById(R.id.answerInput);
        touch(answer);
        answer.setText("\uD83D\uDE00");
        touch(game.dialog.findViewById(R.id.startButton));
        touch(game.rootLayout.findViewById(R.id.help));
        StringBuilder swapped = new StringBuilder("1,0");
        for (int i = 2; i < PuzzleGame.gridRows * PuzzleGame.gridCols; i++) swapped.append(',').append(i);
        play(() -> game.round.index < game.roundLimit);
        for (String viewer : new String[] {"ann.pr@x.org", "bob.pr@x.org", "cy.pr@x.org"})
            SeatsTest.send(SeatsTest.viewer(viewer, host), host, 446, game.session.buildReplyXml(order(swapped.toString())));
        for (int i = 0; i < 3; i++) {
            android.view.View row = WordGameTest.wholeRow(game, i);
            for (int control : new int[] {R.id.duel_guess, R.id.vote_button}) {
                android.app.Dialog before = ShadowDialog.getLatestDialog();
                touch(row.findViewById(control));
                assertTrue(play(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing()));
                ShadowDialog.getLatestDialog().dismiss();
            }
        }
    }

    /**
     * The host's picture puzzle by touches where drawn: the dialog's picker button, the phone's picture chosen and its
     * tile in the sheet touched, the puzzle started; the panel's help starts its clock.
     */
    static WordGameManager picturePuzzle(LiveVideoBroadcastActivity live) throws Exception {
        WordGameManager game = live.screen.getGuestListController().state;
        SeatsTest.diamonds(live, 500);
        openGame(live, R.id.session_btn_mobile);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
        touch(game.dialog.findViewById(R.id.helperButton));
        AccountSettingsTest.pick(live, "puzzle.jpg");
        android.widget.GridView sheet = ShadowDialog.getLatestDialog().findViewById(R.id.mediaList);
        touch(sheet.getChildAt(0).findViewById(R.id.image));
        assertTrue(game.previewImage.isShown());
        EditText seconds = game.dialog.findViewById(R.id.betInput);
        touch(seconds);
        seconds.setText("20");
        touch(game.dialog.findViewById(R.id.startButton));
        assertFalse(((TextView) game.dialog.findViewById(R.id.betLabel)).getText().toString(), game.dialog.isShowing());
        assertEquals("P", game.round.hint);
        touch(game.rootLayout.findViewById(R.id.help));
        assertTrue(game.round.enabled);
        return game;
    }

    /** The host's picture puzzle: the panel's own control opens it; after three viewers the podium shows. */
    @Test
    public void theHostsPicturePuzzleShowsItsPodiumAfterThreeViewers() throws Exception {
        LiveVideoBroadcastActivity live = SeatsTest.hostLive("pp@x.org");
        long host = live.screen.room.getHostId();
        WordGameManager game = picturePuzzle(live);

        // the panel's own control opens the puzzle, its back arrow closes it
        touch(game.rootLayout.findViewById(R.id.giveUpArea));
        assertTrue(game.game.dialog.isShowing());
        touch(game.game.dialog.findViewById(R.id.puzzle_arrow_back));
        assertFalse(game.game.dialog.isShowing());

        // three viewers' orders: the podium beside the tiles
        StringBuilder swapped = new StringBuilder("1,0");
        for (int i = 2; i < PuzzleGame.gridRows * PuzzleGame.gridCols; i++) swapped.append(',').append(i);
        // each viewer's board as he moves its tiles (RU)
        PuzzleEntry moved = order(swapped.toString());
        moved.label = "RU";
        for (String viewer : new String[] {"ann.pp@x.org", "bob.pp@x.org", "cy.pp@x.org"})
            SeatsTest.send(SeatsTest.viewer(viewer, host), host, 446, game.session.buildReplyXml(moved));
        android.view.View podium = game.rootLayout.findViewById(R.id.puzzle_host_hint);
        assertTrue(play(() -> podium.isShown() && podium.getWidth() > 0 && podium.getHeight() > 0));
    }

    /** The host's picture goes up with the round: a viewer hears the round name it, and his board gets it where it asks. */
    @Test
    public void theHostsPictureReachesTheViewersBoard() throws Exception {
        LiveVideoBroadcastActivity live = SeatsTest.hostLive("pv@x.org");
        long host = live.screen.room.getHostId();
        ChatTest.Peer ann = SeatsTest.viewer("ann.pv@x.org", host);
        WordGameManager game = picturePuzzle(live);
        String round;
        while ((round = SeatsTest.heard(ann, 446)) != null && !round.contains("<wg_puzzletype>P<"));
        assertTrue(round, round != null && round.contains("<wg_answer>" + game.round.label + "<"));
        // as the viewer's board (PuzzleGame.loadBitmap) asks for the round's picture: the host's, its colour
        byte[] got = new java.net.URL(app.ui4.AppSession.instance.userProfile.getServerUrl() + "/image?fileId=" + game.round.label + "&personId=" + host + "&game=true").openStream().readAllBytes();
        android.graphics.Bitmap picture = android.graphics.BitmapFactory.decodeByteArray(got, 0, got.length);
        int pixel = picture.getPixel(picture.getWidth() / 2, picture.getHeight() / 2);
        assertTrue(Integer.toHexString(pixel), Math.abs(android.graphics.Color.red(pixel) - 0xcc) < 8 && Math.abs(android.graphics.Color.green(pixel) - 0x66) < 8 && Math.abs(android.graphics.Color.blue(pixel) - 0x33) < 8);
    }

    /** The open puzzle's zoom buttons, each found by its word: its picture, a plus or a minus, is what its touch does to the board. */
    @Test
    public void eachZoomButtonShowsWhatItsTouchDoes() throws Exception {
        WordGameManager game = picturePuzzle(SeatsTest.hostLive("pzoom@x.org"));
        touch(game.rootLayout.findViewById(R.id.giveUpArea));
        for (String word : new String[] {"Zoom out", "Zoom in"}) {
            java.util.ArrayList<android.view.View> found = new java.util.ArrayList<>();
            game.game.dialog.getWindow().getDecorView().findViewsWithText(found, word, android.view.View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
            android.graphics.Bitmap picture = ((android.graphics.drawable.BitmapDrawable) ((android.widget.ImageView) found.get(0)).getDrawable()).getBitmap();
            boolean plus = android.graphics.Color.alpha(picture.getPixel(picture.getWidth() / 2, picture.getHeight() / 5)) > 0;
            assertEquals(word, "Zoom in".equals(word), plus);
            float scale = game.game.imageScale;
            touch(found.get(0));
            assertEquals(word, plus, game.game.imageScale > scale);
            assertTrue(game.game.dialog.isShowing());
        }
    }
}
