/*
 * Holds a board's tile lists and settings on top of BaseState. copy builds an instance whose tiles
 * are new Tile objects carrying frames, type, column, row and flag, while config, extra and the
 * other fields are shared as they are. alternateTiles, comboTimer and pendingPreview are not
 * carried over.
 */
package app.game;

import app.ui.PhotoTask;

import app.ui3.BaseState;

import java.util.ArrayList;
import java.util.Iterator;

public final class BoardState extends BaseState {
   public ArrayList alternateTiles;
   public String label;
   public ComboTimer comboTimer;
   public ArrayList tiles;
   public PhotoTask config;
   // A preview waiting to be shown; BubbleBoardController.setState clears it when the board is ready.
   public Object pendingPreview;

   public final BoardState copy() {
      BoardState copy = new BoardState();
      copy.kind = this.kind;
      copy.position = this.position;
      copy.enabled = this.enabled;
      copy.setValue(this.value);
      copy.extra = this.extra;
      copy.count = this.count;
      copy.time = this.time;
      copy.config = this.config;
      // A null tile list becomes an empty one, so copy.tiles is never null.
      ArrayList copiedTiles = new ArrayList();
      if(this.tiles != null) {
         Iterator iterator = this.tiles.iterator();

         while(iterator.hasNext()) {
            Tile source = (Tile)iterator.next();
            Tile tile = new Tile();
            tile.setFrames(source.frames);
            tile.setType(source.type);
            tile.column = source.column;
            tile.row = source.row;
            tile.flag = source.flag;
            copiedTiles.add(tile);
         }
      }

      copy.tiles = copiedTiles;
      copy.weight = this.weight;
      copy.label = this.label;
      return copy;
   }
}
