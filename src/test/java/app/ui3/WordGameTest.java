package app.ui3;

import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.mobile.eris.R;
import com.mobile.eris.activity.LiveVideoBroadcastActivity;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static com.mobile.eris.profile.AccountSettingsTest.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The word game (WG) of a live broadcast, as its host starts it and the viewers' guesses reach it. */
@RunWith(RobolectricTestRunner.class)
public class WordGameTest extends LiveScreenRun {

    /** The host's create dialog, filled in and started; the error line when it refuses. */
    public static String start(WordGameManager game, String question, String answer, String prize, String seconds) {
        ((EditText) game.dialog.findViewById(R.id.wordInput)).setText(question);
        ((EditText) game.dialog.findViewById(R.id.answerInput)).setText(answer);
        game.messageView.setText(prize);
        ((EditText) game.dialog.findViewById(R.id.betInput)).setText(seconds);
        game.dialog.findViewById(R.id.startButton).performClick();
        // a started round closes the dialog; a refused one says why
        return game.dialog.isShowing() ? ((TextView) game.dialog.findViewById(R.id.betLabel)).getText().toString() : null;
    }

    static PuzzleEntry guess(String text) {
        PuzzleEntry entry = new PuzzleEntry();
        entry.text = text;
        return entry;
    }

    /** The room's diamonds, given by a viewer, then the games list's word game: its create dialog's game. */
    static WordGameManager wordGame(LiveVideoBroadcastActivity live, int diamonds) throws Exception {
        app.broadcast.seats.SeatsTest.diamonds(live, diamonds);
        openGame(live, R.id.session_btn_always);
        return live.screen.getGuestListController().state;
    }

    @Test
    public void theRightGuessOfAViewerEndsTheRound() throws Exception {
        LiveVideoBroadcastActivity live = goLive();
        SessionController games = live.screen.getGuestListController();
        WordGameManager game = wordGame(live, 500);
        // the games list's button said what it opens
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.findViewById(R.id.session_btn_always) != null
                && "Word game".equals(((TextView) d.findViewById(R.id.session_btn_always)).getText().toString())));
        assertNull(start(game, "Capital of France?", "Paris", "100", "60"));
        assertEquals("WG", games.modeCode);
        assertEquals("*****", game.round.caption);
        assertTrue(game.turnActive && game.rootLayout.getParent() != null);
        // the start's banner shows the shipped animations (lottie/happy_holidays.zip, wordgame.zip)
        java.util.List<com.airbnb.lottie.LottieAnimationView> banner = new java.util.ArrayList<>();
        android.view.ViewGroup overlay = live.findViewById(R.id.overlayContainer);
        for (int i = 0; i < overlay.getChildCount(); i++)
            if (overlay.getChildAt(i) instanceof com.airbnb.lottie.LottieAnimationView) banner.add((com.airbnb.lottie.LottieAnimationView) overlay.getChildAt(i));
        assertEquals(2, banner.size());
        assertTrue(play(() -> banner.stream().allMatch(v -> v.getComposition() != null)));
        // the question shows above its letters and the cancel button, not under them
        android.view.View cancel = (android.view.View) game.rootLayout.findViewById(R.id.cancel_button).getParent();
        assertTrue(await(() -> game.scoreView.getHeight() > 0 && game.scoreView.getBottom() <= cancel.getTop()));

        // a viewer's replies (446, in the app's reply form): one of an earlier round is dropped; a wrong one is listed, the round goes on
        long host = live.screen.room.getHostId();
        com.mobile.eris.activity.ChatTest.Peer ann = app.broadcast.seats.SeatsTest.viewer("ann.wg@x.org", host);
        String reply = game.session.buildReplyXml(guess("Paris"));
        app.broadcast.seats.SeatsTest.send(ann, host, 446, reply.replace("<wg_id>" + game.round.serial + "<", "<wg_id>" + (game.round.serial - 1) + "<"));
        // the host turns its sound on (the speaker button): the wrong guess's sound, the shipped
        // wordgame_wronganswer.ogg, plays to its end, where PlayerStateListener releases its player
        touch(game.rootLayout.findViewById(R.id.speaker));
        app.broadcast.seats.SeatsTest.send(ann, host, 446, game.session.buildReplyXml(guess("Lyon")));
        // task by task, as its end comes in a later task than its start, however soon
        org.robolectric.shadows.ShadowLooper looper = shadowOf(Looper.getMainLooper());
        for (int i = 0; i < 3000 && !game.soundPlayer.players.containsKey(9994); i++)
            if (looper.getNextScheduledTaskTime().isZero()) Thread.sleep(5); else looper.runOneTask();
        app.media2.ProgressBarTimer sound = game.soundPlayer.players.get(9994);
        assertTrue(play(() -> !game.soundPlayer.players.containsKey(9994)));
        assertFalse(sound.cancelled);
        assertEquals("the host's lower volume", 0.2f, sound.volume, 0f);
        assertTrue(play(() -> !game.busy));
        assertFalse(game.isRoundOver());
        assertEquals(1, game.round.tiles.size());
        assertFalse(((PuzzleEntry) game.round.tiles.get(0)).selected);

        app.broadcast.seats.SeatsTest.send(ann, host, 446, game.session.buildReplyXml(guess("paris")));
        assertTrue(play(game::isRoundOver));
        assertEquals(1, game.round.tiles.size());
        assertTrue(((PuzzleEntry) game.round.tiles.get(0)).selected);
        assertEquals(Long.valueOf(ann.id), ((PuzzleEntry) game.round.tiles.get(0)).model.getJoinedAt());
    }

    /**
     * The host's word game by touches where drawn: the question and the round's time typed in the dialog and started,
     * the panel's help starting the clock, its speaker the sound; the live screen's comment box, send and menu still
     * answer while the round runs; a viewer's right guess wins; the panel's new-question icon asks again, its menu ends the game.
     */
    @Test
    public void theHostPlaysAWordGameByTouch() throws Exception {
        LiveVideoBroadcastActivity live = goLive();
        WordGameManager game = wordGame(live, 500);
        int[] fields = {R.id.wordInput, R.id.answerInput, R.id.betInput};
        String[] typed = {"Capital of Norway?", "Oslo", "45"};
        for (int i = 0; i < fields.length; i++) {
            EditText input = game.dialog.findViewById(fields[i]);
            touch(input);
            input.setText(typed[i]);
        }
        touch(game.dialog.findViewById(R.id.startButton));
        assertFalse(game.dialog.isShowing());
        assertEquals("00:45", game.timerView.getText().toString());
        touch(game.rootLayout.findViewById(R.id.help));
        assertTrue(game.round.enabled);
        boolean sound = game.soundEnabled;
        touch(game.rootLayout.findViewById(R.id.speaker));
        assertEquals(!sound, game.soundEnabled);

        // the live screen's own controls under the panel
        EditText comment = live.findViewById(R.id.live_comment_input);
        touch(comment);
        assertTrue(comment.hasFocus());
        comment.setText("Good luck");
        touch(live.findViewById(R.id.live_comment_send));
        assertEquals("", comment.getText().toString());
        touch(live.findViewById(R.id.live_menu_button));
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();

        long host = live.screen.room.getHostId();
        com.mobile.eris.activity.ChatTest.Peer ann = app.broadcast.seats.SeatsTest.viewer("ann.wt@x.org", host);
        app.broadcast.seats.SeatsTest.send(ann, host, 446, game.session.buildReplyXml(guess("oslo")));
        assertTrue(play(game::isRoundOver));
        assertEquals(Long.valueOf(ann.id), ((PuzzleEntry) game.round.tiles.get(0)).model.getJoinedAt());

        // a new question: the dialog again, closed by its corner's cross
        touch(game.rootLayout.findViewById(R.id.personIcon));
        assertTrue(game.dialog.isShowing());
        touch(game.dialog.findViewById(R.id.word_game_manager_view_3));
        assertFalse(game.dialog.isShowing());
        // the panel's menu: its End game, confirmed, ends the game
        touch(game.rootLayout.findViewById(R.id.hint));
        ListView items = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals("End game", items.getAdapter().getItem(0).toString());
        android.view.View end = items.getChildAt(0);
        assertTrue(end.isShown() && end.getWidth() > 0 && end.getHeight() > 0);
        items.performItemClick(end, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        touch(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        assertFalse(game.turnActive);
        assertNull(game.rootLayout);
    }

    /** The question dialog's Close, touched where drawn (the column scrolls to it), closes it. */
    @Test
    public void theQuestionDialogsCloseClosesIt() throws Exception {
        WordGameManager game = wordGame(goLive(), 500);
        touch(game.dialog.findViewById(R.id.closeButton));
        assertFalse(game.dialog.isShowing());
    }

    @Test
    public void theHostMustHoldThePrizeAndGiveAQuestion() throws Exception {
        LiveVideoBroadcastActivity live = goLive();
        WordGameManager game = wordGame(live, 100);
        int held = live.screen.room.getDiamonds();
        // the answer sets the prize (20 a letter, at least 50) and the time (15 s a letter, at least 20)
        ((EditText) game.dialog.findViewById(R.id.answerInput)).setText("Paris");
        assertEquals("100", game.messageView.getText().toString());
        assertEquals("75", ((EditText) game.dialog.findViewById(R.id.betInput)).getText().toString());
        assertNotNull("a prize below 50", start(game, "Capital?", "Paris", "40", "60"));
        assertNotNull("more than the host holds", start(game, "Capital?", "Paris", String.valueOf(held + 20), "60"));
        assertNotNull("no question", start(game, "", "Paris", "60", "60"));
        assertNotNull("under 20 seconds", start(game, "Capital?", "Paris", "60", "10"));
        assertNull(game.round);
        assertNull(start(game, "Capital?", "Paris", "60", "20"));
        assertEquals("Paris", game.round.label);
    }

    /** A prize past an int typed in the prize field, touched where drawn, leaves the dialog open for the next one. */
    @Test
    public void aPrizePastAnIntTypedInTheDialogLeavesItOpen() throws Exception {
        WordGameManager game = wordGame(goLive(), 500);
        touch(game.messageView);
        game.messageView.setText("99999999999");
        assertTrue(game.dialog.isShowing());
        assertNull(start(game, "Capital?", "Paris", "150", "60"));
    }

    @Test
    public void theRoundClockShowsTheWordWhenItRunsOut() throws Exception {
        WordGameManager game = wordGame(goLive(), 500);
        assertNull(start(game, "Paris, for one?", "new cafe\u0301", "100", "20"));
        // the hidden word keeps its space and whole letters (the accented e one letter); letters found go back in their places
        assertEquals("*** *****", game.round.caption);
        java.util.ArrayList found = new java.util.ArrayList(game.round.extras);
        assertEquals(8, found.size());
        assertEquals(" ", found.get(3));
        found.set(0, "n");
        found.set(7, "e\u0301");
        assertEquals("n** ***e\u0301", WordGameBase.restoreWord(game.round.entries, found));
        play(() -> false);
        assertFalse("the clock waits for the host's start", game.isRoundOver());
        touch(game.rootLayout.findViewById(R.id.help));
        assertTrue(game.round.enabled);
        assertTrue(play(game::isRoundOver));
        assertEquals("new cafe\u0301", game.round.caption);
    }

    /** Three viewers' guesses: each row is drawn whole, the list scrolling to it, and its heart, touched where drawn, says how near its guess came. */
    @Test
    public void eachOfThreeGuessRowsIsDrawnWholeAndItsHeartAnswers() throws Exception {
        LiveVideoBroadcastActivity live = goLive();
        WordGameManager game = wordGame(live, 500);
        assertNull(start(game, "Capital of France?", "Paris", "100", "60"));
        touch(game.rootLayout.findViewById(R.id.help));
        long host = live.screen.room.getHostId();
        // one guess with letters in place (Pa), one with a letter elsewhere (i), one wrong
        String[] guesses = {"Pau", "Nice", "Lyon"};
        for (int i = 0; i < guesses.length; i++)
            app.broadcast.seats.SeatsTest.send(app.broadcast.seats.SeatsTest.viewer("v" + i + ".wr@x.org", host), host, 446, game.session.buildReplyXml(guess(guesses[i])));
        android.view.ViewGroup window = (android.view.ViewGroup) live.getWindow().getDecorView();
        java.util.Set<Integer> colours = new java.util.HashSet<>();
        for (int i = 0; i < 3; i++) {
            android.view.View row = wholeRow(game, i);
            // its letters read on the live screen's ground, in the colour of their match
            android.text.Spanned word = (android.text.Spanned) ((TextView) row.findViewById(R.id.duel_guess)).getText();
            for (android.text.style.ForegroundColorSpan letter : word.getSpans(0, word.length(), android.text.style.ForegroundColorSpan.class)) {
                assertTrue(word + " reads", contrast(letter.getForegroundColor(), live, android.R.attr.windowBackground) >= 4.5);
                colours.add(letter.getForegroundColor());
            }
            touch(row.findViewById(R.id.vote_button));
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
            String said = null;
            for (int j = 0; j < window.getChildCount(); j++)
                if (window.getChildAt(j) instanceof popup.PopupView) said = ((TextView) ((android.view.ViewGroup) window.getChildAt(j)).getChildAt(0)).getText().toString();
            assertTrue(said, said.startsWith(((TextView) row.findViewById(R.id.duel_guess)).getText() + " / "));
        }
        assertEquals(3, colours.size());
    }

    /** Row i of the game's three guess rows, once all are shown, the list scrolled to it as a finger moves it: drawn whole. */
    static android.view.View wholeRow(WordGameManager game, int i) throws InterruptedException {
        android.view.ViewGroup rows = game.rootLayout.findViewById(R.id.duel_entries);
        assertTrue(play(() -> !game.busy && rows.getChildCount() == 3 && rows.getChildAt(0).isShown() && rows.getChildAt(2).isShown()));
        android.view.View row = rows.getChildAt(i);
        row.requestRectangleOnScreen(new android.graphics.Rect(0, 0, row.getWidth(), row.getHeight()), true);
        android.graphics.Rect drawn = new android.graphics.Rect();
        assertTrue(row.getGlobalVisibleRect(drawn) && drawn.width() == row.getWidth() && drawn.height() == row.getHeight());
        return row;
    }

    /** Her right guess from her phone ends the round: her row's reaction button, the best solver's, drawn. */
    static android.view.View bestSolversReactions(WordGameManager game, long host, com.mobile.eris.activity.ChatTest.Peer ann) throws Exception {
        app.broadcast.seats.SeatsTest.send(ann, host, 446, game.session.buildReplyXml(guess("paris")));
        assertTrue(play(game::isRoundOver));
        android.view.View reactions = ((android.view.ViewGroup) game.rootLayout.findViewById(R.id.duel_entries)).getChildAt(0).findViewById(R.id.comment_recycle_layout);
        assertTrue(play(() -> reactions.isShown() && reactions.getHeight() > 0));
        return reactions;
    }

    /** The best solver's row: its reaction button opens the reaction menu, whose more button shows the live sticker group's (grp5) stickers, each drawn. */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void theBestSolversReactionMenusMoreButtonShowsTheLiveStickers() throws Exception {
        LiveVideoBroadcastActivity live = goLive();
        WordGameManager game = wordGame(live, 500);
        assertNull(start(game, "Capital of France?", "Paris", "100", "60"));
        long host = live.screen.room.getHostId();
        // her row, the best solver's: its reaction button, drawn, opens the reaction menu and, beside it, its more button
        android.view.View reactions = bestSolversReactions(game, host, app.broadcast.seats.SeatsTest.viewer("ann.wr@x.org", host));
        app.ui2.StoryViewTest.tap(reactions);
        android.view.ViewGroup content = live.findViewById(android.R.id.content);
        android.widget.ImageView more = (android.widget.ImageView) content.getChildAt(content.getChildCount() - 1);
        assertTrue(play(() -> more.isShown() && more.getDrawable() != null && more.getX() >= 0 && more.getX() + more.getWidth() <= content.getWidth()
                && more.getY() >= 0 && more.getY() + more.getHeight() <= content.getHeight()));
        // the popup takes the screen's bottom right corner, where the phone's window manager keeps it on the display
        System.setProperty("robolectric.windowManager.useRequestedSize", "true");
        try {
            app.ui2.StoryViewTest.tap(more);
            android.widget.GridView grid = ShadowDialog.getLatestDialog().findViewById(R.id.sticker_picker_popup_view_2);
            com.mobile.eris.activity.ChatTest.allDrawn(grid, 3);
            for (int i = 0; i < 3; i++) assertTrue(((String) grid.getAdapter().getItem(i)).startsWith("/stickers/grp5/"));
            int[] at = new int[2];
            grid.getLocationOnScreen(at);
            assertTrue(at[0] >= 0 && at[1] >= 0 && at[0] + grid.getWidth() <= content.getWidth() && at[1] + grid.getHeight() <= content.getHeight());
        } finally {
            System.clearProperty("robolectric.windowManager.useRequestedSize");
        }
    }

    /** The best solver's reaction fan: all seven reactions inside the window, and its far end's (fear), touched where drawn, is sent to the room. */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void theBestSolversReactionFanIsInsideTheWindowAndSendsItsFarEnd() throws Exception {
        LiveVideoBroadcastActivity live = goLive();
        WordGameManager game = wordGame(live, 500);
        assertNull(start(game, "Capital of France?", "Paris", "100", "60"));
        long host = live.screen.room.getHostId();
        com.mobile.eris.activity.ChatTest.Peer ann = app.broadcast.seats.SeatsTest.viewer("ann.wf@x.org", host);
        android.view.View reactions = bestSolversReactions(game, host, ann);
        touch(reactions);
        // the fan opens out in half a second
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        android.view.ViewGroup content = live.findViewById(android.R.id.content);
        java.util.List<android.view.View> fan = new java.util.ArrayList<>();
        for (int i = 0; i < content.getChildCount(); i++)
            if (content.getChildAt(i) instanceof app.overlay.OverlayFrame) fan.add(content.getChildAt(i));
        assertEquals(7, fan.size());
        android.graphics.Rect drawn = new android.graphics.Rect();
        for (android.view.View reaction : fan)
            assertTrue(reaction.getGlobalVisibleRect(drawn) && drawn.width() == reaction.getWidth() && drawn.height() == reaction.getHeight());
        touch(fan.get(6));
        String bravo;
        while ((bravo = app.broadcast.seats.SeatsTest.heard(ann, 446)) != null && !bravo.contains("<wg_bravo>")) ;
        assertTrue(bravo, bravo.contains("<wg_bravo>fearemoji</wg_bravo>"));
    }
}
