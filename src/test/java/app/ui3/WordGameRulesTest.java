package app.ui3;

import app.deviceinfo.TextTokenizer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/** The rules the word game's rounds rest on: how close a guess is, the hidden word, the clock. */
@RunWith(RobolectricTestRunner.class)
public class WordGameRulesTest {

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
        assertEquals(57, similarity("kitten", "sitting"));
        assertEquals(57, similarity("sitting", "kitten"));
        assertEquals(40, similarity("paris", "pa"));
        assertEquals(0, similarity("abc", ""));
    }

    @Test
    public void theHiddenWordKeepsSpacesAndWholeLetters() {
        WordGameManager game = new WordGameManager();
        game.round = new PuzzleData();
        game.round.label = "new cafe\u0301";
        game.round.entries = TextTokenizer.tokenize(game.round.label);
        game.round.caption = WordGameBase.maskWord(game.round.label);
        assertEquals("*** *****", game.round.caption);
        game.round.extras = game.buildMaskedList();
        assertEquals(8, game.round.extras.size());
        assertEquals(" ", game.round.extras.get(3));
        game.round.extras.set(0, "n");
        game.round.extras.set(7, "e\u0301");
        assertEquals("n** ***e\u0301", WordGameBase.restoreWord(game.round.entries, game.round.extras));
    }

    @Test
    public void theClockShowsMinutesAndSeconds() {
        assertEquals("02:05", WordGameBase.formatTime(125));
        assertEquals("61:40", WordGameBase.formatTime(3700));
        assertEquals("00:00", WordGameBase.formatTime(0));
    }
}
