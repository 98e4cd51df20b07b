/*
 * Holds a named achievement's fixed level with a mutable count, a multiplier that starts at 1, and
 * a time.
 */
package app.game2;

public final class Achievement {
    public final String name;
    public final int level;
    public int count;
    public int multiplier = 1;
    public long time;

    public Achievement(String name, int level) {
        this.name = name;
        this.level = level;
    }
}
