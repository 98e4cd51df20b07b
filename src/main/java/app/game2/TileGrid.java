/*
 * Lays the board's tile nodes out as a square grid of pixel rectangles and keeps one TileFrame per
 * node for drawing. buildGrid reads the board from the provider while holding its lock. It assigns
 * bounds to nodes that lack them, or to all nodes on relayout, then replaces or appends frames by
 * index and finally sets dirty. isReadyToShow gates display on the enabled and paused flags and on
 * having frames, plus either pending tiles or more to come.
 */
package app.game2;

import android.graphics.RectF;

import app.deviceinfo.CrashReporter;
import app.json.AppUtils2;
import app.live.ui.LiveBroadcastController;

import java.util.ArrayList;
import java.util.List;

public final class TileGrid {
    public ArrayList visibleTiles;
    public ArrayList pendingTiles;
    public int cellSize;
    public int gap;
    public boolean enabled;
    public boolean hasMore;
    public boolean dirty;
    public ArrayList placed;
    public LiveBroadcastController provider;
    public boolean paused;

    /**
     * Needs at least one frame and also pending tiles or the hasMore flag; enabled off or paused
     * on blocks it.
     */
    public final boolean isReadyToShow() {
        return enabled
                && !paused
                && !visibleTiles.isEmpty()
                && (!pendingTiles.isEmpty() || hasMore);
    }

    public final boolean buildGrid(boolean relayout) {
        try {
            // Locks on the provider, so this walk runs one at a time with any other code that
            // synchronizes on the same object.
            synchronized (provider) {
                List list = provider.boardState.cells;
                if (list == null || list.isEmpty()) {
                    // Returns false without touching frames or dirty when the board has no cells.
                    return false;
                }

                // Cells are laid out row by row in a square grid.
                int size = provider.boardState.callback.cols;
                for (int row = 0; row < size; row++) {
                    for (int column = 0; column < size; column++) {
                        // Indices run row by row: with cols 3, row 1 column 2 is index 5. Indices
                        // past the node count are skipped, so a short list leaves the last row
                        // partly empty.
                        int index = (row * size) + column;

                        if (index < provider.boardState.cells.size()) {
                            TileData node = (TileData) provider.boardState.cells.get(index);

                            // Existing bounds are kept unless relayout is set, so a change of
                            // cellSize or gap moves nodes only on a relayout.
                            if (node.bounds == null || relayout) {
                                // With cellSize 100 and gap 10 the step is 110, so row 1 column 2
                                // gets left 230, top 120, right 330 and bottom 220; the gap also
                                // pads the top and left edges.
                                int step = cellSize + gap;
                                int offset = gap;
                                int left = (step * column) + offset;
                                int top = (step * row) + offset;

                                node.bounds = new RectF(left, top, left + cellSize, cellSize + top);
                            }

                            TileFrame frame = new TileFrame();
                            frame.bitmap = provider.audioMixer.getTileBitmap(provider.boardState.callback.tile);
                            frame.elapsed = 0;
                            frame.node = node;

                            frame.bounds = AppUtils2.copyRect(node.bounds);
                            // Frames are kept by node index: an existing slot is replaced,
                            // otherwise the frame is appended, which lands at that index only when
                            // the list already holds every lower index.
                            if (visibleTiles.size() <= index) {
                                visibleTiles.add(frame);
                            } else {
                                visibleTiles.set(index, frame);
                            }
                        }
                    }
                }

                dirty = true;
            }
            return true;
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
            return false;
        }
    }
}
