package app.game2;

import android.graphics.Bitmap;

import com.mobile.eris.model.Member;

public final class TileCell {
    public int column;
    public int size;
    public int index;
    public int row;
    public int level;
    public Member model;
    public int type;

    public Bitmap bitmap;
    public long shownAt;
    public boolean selected;
    public boolean shown;
    public TileCell next;
    // The survivor player's standing is column (health), level (score), row (captures: the kills
    // it made), size (kills) and index (bonus), as turn messages and applyAttributes fill them;
    // deaths, and the index of the board tile the player stands on.
    public int deaths;
    public int cellIndex;
    public Bitmap icon;
    public boolean visible;
    public boolean medicineTaken;
    // Points gained in this game in all; whether the player is still in the game.
    public int total;
    public boolean active;

    public TileCell() {
        // type stays -1 until it is assigned.
        this.type = -1;
    }

    /**
     * Also stamps shownAt with the current time.
     */
    public final void setShown(boolean shown) {
        shownAt = System.currentTimeMillis();
        this.shown = shown;
    }

    public final void setActive(boolean active) {
        this.active = active;
    }
}
