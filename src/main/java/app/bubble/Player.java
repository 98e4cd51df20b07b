package app.bubble;

import com.mobile.eris.model.Member;

/** A survivor player: its member, board position, ammo, and whether it is alive. */
public class Player {
    public Member user;
    public int position;
    public int tilePosition;
    public int ammo;
    public Object pendingTarget;
    public boolean alive = true;

    // Sets whether the player is alive.
    public void setAlive(boolean alive) {
        this.alive = alive;
    }
}
