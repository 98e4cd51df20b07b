/*
 * Plain holder of an active flag, a paused flag and a counter.
 */
package app.game;

public final class PhaseFlags {
   public boolean active;
   public boolean paused;
   public int count;
}
