/*
 * Plain holder of flags, counters and a label, with no behavior.
 */
package app.ui3;

public final class CellState2 {
   public boolean filled;
   public int bonus;
   public int weight;
   public int score;
   public int state;
   public String label;
   public boolean locked;
   public boolean enabled;
}
