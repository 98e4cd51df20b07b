package app.game;

import app.ui3.OverlayItem;

import java.util.ArrayList;

/**
 * Grid geometry: cell counts, cell size, margins, gap, scale and vertical offsets.
 */
public final class GameLayout extends OverlayItem {
   public ArrayList cells;
   public int columns;
   public Tile focusTile;
   public int rows;
   public float scale;
   public boolean animated;
   public float marginX;
   public float marginY;
   public float gap;
   public int offsetTop;
   public int offsetBottom;
   public int cellSize;
}
