package app.ui3;

import android.graphics.Point;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The rules the puzzle rests on: a solved order, its share of right tiles, the grid of each level. */
@RunWith(RobolectricTestRunner.class)
public class PuzzleRulesTest {

    @Test
    public void aPuzzleIsSolvedWhenEveryTileSitsOnItsOwnPlace() {
        assertTrue(PuzzleGame.isSolved("0,1,2,3"));
        assertFalse(PuzzleGame.isSolved("0,2,1,3"));
        assertFalse(PuzzleGame.isSolved(""));
        assertEquals(66, PuzzleGame.percentCorrect("0,2,2"));
        assertEquals(0, PuzzleGame.percentCorrect(null));
        assertArrayEquals(new int[]{2, 0, -1}, PuzzleGame.parseIntList("2,0,-1"));
        assertNull(PuzzleGame.parseIntList(null));
    }

    @Test
    public void eachLevelHasItsGridAndTilesSitRowByRow() {
        WordGameManager game = new WordGameManager();
        game.round = new PuzzleData();
        game.game = new PuzzleGame();
        game.game.controller = game;
        int[] sizes = {3, 4, 5, 6};
        for (int level = 0; level < 4; level++) {
            game.round.count = level;
            game.game.initGrid();
            assertEquals(sizes[level], PuzzleGame.gridRows);
            assertEquals(sizes[level] * sizes[level], game.game.slots.length);
        }
        game.round.count = 0;
        game.game.initGrid();
        Point fifth = PuzzleGame.getGridPoint(4);
        assertEquals(new Point(1, 1), fifth);
        assertEquals(new Point(0, 2), PuzzleGame.getGridPoint(2));
        assertEquals(new Point(2, 2), PuzzleGame.getGridPoint(8));
    }
}
