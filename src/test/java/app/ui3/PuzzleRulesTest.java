/*
 * Checks the puzzle's static rules with no screen: whether a comma list of tile numbers is solved,
 * what percent of its tiles are right, and how the list is parsed.
 */
package app.ui3;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The rules the puzzle rests on: a solved order, its share of right tiles. */
@RunWith(RobolectricTestRunner.class)
public class PuzzleRulesTest {

    @Test
    public void aPuzzleIsSolvedWhenEveryTileSitsOnItsOwnPlace() {
        assertTrue(PuzzleGame.isSolved("0,1,2,3"));
        assertFalse(PuzzleGame.isSolved("0,2,1,3"));
        assertFalse(PuzzleGame.isSolved(""));
        // Places 0 and 2 hold their own numbers and place 1 does not, so 2 of 3 gives 66, cut down
        // rather than rounded.
        assertEquals(66, PuzzleGame.percentCorrect("0,2,2"));
        assertEquals(0, PuzzleGame.percentCorrect(null));
        assertArrayEquals(new int[]{2, 0, -1}, PuzzleGame.parseIntList("2,0,-1"));
        assertNull(PuzzleGame.parseIntList(null));
    }
}
