/*
 * Checks the word game's screenless rules: how a guess scores against the round's word, and the
 * clock's text.
 */
package app.ui3;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/** The rules the word game's rounds rest on: how close a guess is, the clock. */
@RunWith(RobolectricTestRunner.class)
public class WordGameRulesTest {

    /**
     * A bare manager needs only the round's word and one guess for similarityScore.
     */
    static int similarity(String word, String guess) {
        WordGameManager game = new WordGameManager();
        game.round = new PuzzleData();
        game.round.label = word;
        PuzzleEntry entry = new PuzzleEntry();
        entry.text = guess;
        return game.similarityScore(entry);
    }

    @Test
    public void aGuessScoresTheShareOfTheWordItNeedsNoEditFor() {
        assertEquals(80, similarity("house", "mouse"));
        assertEquals(100, similarity("Paris", "pARIS"));
        // Three edits against the longer word's seven letters leave 4 of 7, so 57 in either order.
        assertEquals(57, similarity("kitten", "sitting"));
        assertEquals(57, similarity("sitting", "kitten"));
        assertEquals(40, similarity("paris", "pa"));
        assertEquals(0, similarity("abc", ""));
    }

    @Test
    public void theClockShowsMinutesAndSeconds() {
        assertEquals("02:05", WordGameBase.formatTime(125));
        // Minutes never wrap into hours: 3700 s is 61 min 40 s.
        assertEquals("61:40", WordGameBase.formatTime(3700));
        assertEquals("00:00", WordGameBase.formatTime(0));
    }
}
