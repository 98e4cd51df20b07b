/*
 * Plain data holder for lists, counters, flags and text fields.
 */
package app.ui3;

import java.util.ArrayList;

public final class PuzzleData {
   public ArrayList cells;
   public int index;
   public int count;
   public int depth;
   public ArrayList tiles;
   public String label;
   public ArrayList entries;
   /**
    * Each instance takes the next value of the static WordGameBase.lastTick counter when
    * constructed.
    */
   public Long serial = WordGameBase.lastTick += 1L;
   public int limit;
   public boolean enabled;
   public int width;
   public int height;
   public boolean visible;
   public ArrayList extras;
   public String caption;
   public String hint;
   public String name;
   public String source;
}
