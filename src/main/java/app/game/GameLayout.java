package app.game;

import app.ui3.OverlayItem;

import com.mobile.eris.model.Member;

import java.util.ArrayList;

/**
 * Grid geometry: cell counts, cell size, margins, gap, scale and vertical offsets.
 */
public final class GameLayout extends OverlayItem {
   public ArrayList<Tile> cells;
   public int columns;
   // An opponent's update (SecureConfigReader.parseResponse, EventRelay kind 0): who sent it, the
   // score and the time left; turnState.points is the local score BoardController sends.
   public Member host;
   public int position;
   public int points;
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
