package app.game;

public final class ComboTimer {
   public boolean active;
   public Tile second;
   public long since;
   public boolean hasSecond;
   public boolean hasFirst;
   public int count;
   public Tile first;
   // Set once BoardRenderer has posted this combo's timer hint, so it is posted only once.
   public boolean shown;

   // expires three seconds after it was started
   public final boolean isActive() {
      long now = System.currentTimeMillis();
      // Expiry clears active for good; a restart must set active and refresh since.
      if(now - this.since > 3000L) {
         this.active = false;
      }

      return this.active;
   }
}
