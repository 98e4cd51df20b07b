/*
 * Runnable with three modes that the word game posts to refresh its boards. Mode 0 records event
 * 220 and lays out the entries again. Mode 1 rebuilds the puzzle result board: it resets the tile
 * order, places the tiles, ranks the selected players, builds their score rows and shows the
 * continue button. Any other mode records event 224 and scrolls the player list to its end. Each
 * mode catches and logs its own exceptions, so a failed refresh never reaches the caller.
 */
package app.ui3;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;

import java.util.ArrayList;
import java.util.Iterator;

public final class BoardRefreshTask implements Runnable {
    public final int mode;
    public final WordGameBase owner;

    public BoardRefreshTask(WordGameBase owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch(this.mode) {
            case 0: {
                try {
                    AppUtils.recordEvent(220);
                    this.owner.layoutEntries(true);
                }
                catch(Exception exception) {
                    CrashReporter.instance.logError(exception, true);
                }
                return;
            }
            case 1: {
                PuzzleGame game = this.owner.game;
                WordGameBase controller = game.controller;
                try {
                    // Mode 1 does nothing until the controller's root layout has been inflated.
                    if(controller.rootLayout != null) {
                        // Default tile order "0,1,2,..." over the whole grid
                        StringBuilder builder = new StringBuilder();
                        // For a 2 x 3 grid the loop builds "0,1,2,3,4,5,", and the trailing comma
                        // is then deleted.
                        int index = 0;
                        for(int row = 0; row < PuzzleGame.gridRows; ++row) {
                            for(int col = 0; col < PuzzleGame.gridCols; ++col) {
                                builder.append(String.valueOf(index) + ",");
                                ++index;
                            }
                        }
                        // For a grid with no cells the builder is empty, so deleting at index -1
                        // throws and the catch below logs it.
                        builder.deleteCharAt(builder.length() - 1);
                        controller.round.source = builder.toString();
                        // The tiles are placed only after the round's source has been reset, so
                        // currentOrder is read from the new default order.
                        int[] order = game.currentOrder();
                        game.placeTiles(game.controller.letterBox, order);
                        ViewGroup group = (LinearLayout)controller.rootLayout.findViewById(2131363105);
                        ArrayList tiles = controller.round.tiles;
                        if(tiles != null) {
                            Iterator iterator = tiles.iterator();
                            // Ranks count down from 1000 in the order the selected tiles appear,
                            // e.g. the first gets 1000 and the second 999.
                            int rank = 1000;
                            while(iterator.hasNext()) {
                                PuzzleEntry entry = (PuzzleEntry)iterator.next();
                                if(entry.selected) {
                                    for(int i = 0; i < group.getChildCount(); ++i) {
                                        // Rows are matched by the model id of the entry in their
                                        // tag; only the first matching row is updated, because of
                                        // the break.
                                        if(group.getChildAt(i).getTag() != null && ((PuzzleEntry)group.getChildAt(i).getTag()).model.getId().equals(entry.model.getId())) {
                                            group.getChildAt(i).setTag(entry);
                                            // The fresh entry replaces the row's old tag, and the
                                            // rank is stored under a separate tag key on the same
                                            // row.
                                            group.getChildAt(i).setTag(2131363105, Integer.valueOf(rank));
                                            --rank;
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                        if(group.getChildCount() > 0) {
                            for(int i = 0; i < group.getChildCount(); ++i) {
                                LinearLayout child = (LinearLayout)group.getChildAt(i);
                                if(child.getTag() != null) {
                                    // Only rows that carry an entry tag get a score item built,
                                    // each with its own LayoutCallback for that row.
                                    game.buildScoreItem(((PuzzleEntry)child.getTag()), true, true, new LayoutCallback(child, 0));
                                }
                            }
                        }
                        game.updateLeaderboard();
                        View button = controller.rootLayout.findViewById(2131363140);
                        button.setVisibility(View.VISIBLE);
                        // The button appears only after the leaderboard update, and its click is
                        // handled by mode 4 of ActionClickListener.
                        button.setOnClickListener(new ActionClickListener(game, 4));
                    }
                }
                catch(Exception exception) {
                    CrashReporter.instance.logError(exception, true);
                }
                return;
            }
            default: {
                try {
                    AppUtils.recordEvent(224);
                    // 130 is View.FOCUS_DOWN, so fullScroll moves the player scroll view to its
                    // bottom.
                    this.owner.playerScroll.fullScroll(130);
                }
                catch(Exception exception) {
                    CrashReporter.instance.logError(exception, true);
                }
                return;
            }
        }
    }
}
