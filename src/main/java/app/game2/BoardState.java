/*
 * Extends a shared base state with a list of tile nodes, a callback, a label, a level and a target
 * flag, and builds a separate copy of the whole board. The copy walks every node and rebuilds its
 * link, item and cell lists from new objects, so edits to those entries in the copy do not reach
 * the source. Achievement, bounds, text, the callback, bitmaps and member models are shared by
 * reference. Children lists are new lists that hold the same elements.
 */
package app.game2;

import app.ui3.BaseState;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class BoardState extends BaseState {
    public BoardCallback callback;
    public ArrayList<TileData> cells;
    public String label;
    // The sheet level (the portal opens only within the holder's maxLevel).
    public int level;
    // Whether the game is in target mode (gestures are refused while targeting).
    public boolean targetMode;

    // Deep-copies the board; the payload is carried over unless skipPayload is set.
    public final BoardState copy(boolean skipPayload) {
        BoardState gameState = new BoardState();
        gameState.id = id;
        gameState.title = title;
        gameState.status = status;
        // With skipPayload set, the copy's payload is left as a fresh BoardState has it.
        if (!skipPayload) {
            gameState.setPayload(payload);
        }
        gameState.owner = owner;
        gameState.type = type;
        gameState.callback = callback;
        gameState.time = time;
        gameState.initTime = initTime;

        // This list is created even when the source has no cells, so the copy's cells is an empty
        // list rather than null.
        ArrayList gameNodes = new ArrayList();
        List cells = this.cells;

        if (cells != null) {
            for (Object o : cells) {
                TileData live = (TileData) o;
                TileData gameNode = new TileData();
                gameNode.done = live.done;
                gameNode.index = live.index;

                List list = live.links;
                // Cleared first, so a null or empty source list leaves links null in the copy
                // instead of an empty list.
                gameNode.links = null;

                if (list != null && !list.isEmpty()) {
                    ArrayList<MineSpawn> linkCopies = new ArrayList<>();
                    Iterator it2 = list.iterator();
                    while (it2.hasNext()) {
                        MineSpawn target = (MineSpawn) it2.next();
                        // The copy gets new MineSpawn objects with the same keys, kind, mode and
                        // bomb count.
                        MineSpawn copy = new MineSpawn(target.startKey, target.endKey, target.kind, target.mode);
                        // Overwrites the random count that the MineSpawn constructor draws for
                        // MINE links, so the copy keeps the source's bomb count.
                        copy.bombs = target.bombs;
                        linkCopies.add(copy);
                    }
                    gameNode.links = linkCopies;
                }
                gameNode.text = live.text;

                List list2 = live.items;
                // Same rule as links: a null or empty source list leaves items null.
                gameNode.items = null;
                if (list2 != null && !list2.isEmpty()) {
                    ArrayList<FireConfig> itemCopies = new ArrayList<>();
                    Iterator it4 = list2.iterator();
                    while (it4.hasNext()) {
                        FireConfig item = (FireConfig) it4.next();
                        FireConfig copy = new FireConfig();
                        copy.value = item.value;
                        copy.mode = item.mode;
                        itemCopies.add(copy);
                    }
                    gameNode.items = itemCopies;
                }
                gameNode.achievement = live.achievement;
                // The copy holds the same RectF instance as the source, so editing it in place
                // shows on both boards.
                gameNode.bounds = live.bounds;
                if (live.cells != null) {
                    gameNode.cells = new ArrayList();
                    Iterator it5 = live.cells.iterator();
                    while (it5.hasNext()) {
                        TileCell liveCell = (TileCell) it5.next();
                        TileCell tileCell = new TileCell();
                        tileCell.column = liveCell.column;
                        tileCell.size = liveCell.size;
                        tileCell.index = liveCell.index;
                        tileCell.row = liveCell.row;
                        tileCell.level = liveCell.level;
                        tileCell.model = liveCell.model;
                        tileCell.type = liveCell.type;
                        tileCell.bitmap = liveCell.bitmap;
                        // setShown also stamps shownAt with the current time, so a copied cell
                        // gets a fresh shownAt instead of the source's. Fields such as selected,
                        // deaths, total and active are not carried over and keep TileCell's
                        // defaults.
                        tileCell.setShown(liveCell.shown);
                        gameNode.cells.add(tileCell);
                    }
                }
                if (live.children != null) {
                    // A new list holding the same child objects: adding or removing children is
                    // independent, but the elements themselves are shared.
                    gameNode.children = new ArrayList(live.children);
                }
                gameNodes.add(gameNode);
            }
        }
        gameState.cells = gameNodes;
        gameState.extra = extra;
        gameState.label = label;
        gameState.level = level;
        gameState.targetMode = targetMode;
        return gameState;
    }
}
