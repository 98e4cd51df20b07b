package app.game2;

import android.graphics.RectF;

import java.util.ArrayList;

/**
 * BoardState.copy copies each field; keep that method in step.
 */
public final class TileData {
    public ArrayList<TileCell> cells;
    public RectF bounds;
    public boolean done;
    public Achievement achievement;
    public int index;
    public ArrayList<FireConfig> items;
    public String text;
    public ArrayList children;
    public ArrayList links;
    // Items that lock the tile against a press (TouchDispatcher passes such a tile over).
    public ArrayList lockedItems;
}
