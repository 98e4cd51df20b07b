/*
 * Round settings with defaults of 10 for the minimum and maximum score and 20 for the bonus; the
 * other fields start at zero or null.
 */
package app.ui3;

import java.util.ArrayList;

public final class RoundState extends BaseState {
    public ArrayList choices;
    public int columns;
    public int rows;
    public int level;
    public String label;
    public int maxScore;
    public int minScore;
    public int bonus;

    public RoundState() {
        this.minScore = 10;
        this.maxScore = 10;
        this.bonus = 20;
    }
}
