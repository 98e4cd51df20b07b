package app.bubble;

import android.app.Dialog;
import android.graphics.Point;
import android.graphics.RectF;
import android.view.DragEvent;
import android.view.View;
import android.widget.ImageView;

import com.mobile.eris.R;
import com.mobile.eris.broadcast.game.bubble.core.BSLevelView;

import java.util.ArrayList;
import java.util.HashMap;

import app.board.BoardScreen;
import app.broadcast.ui.BroadcastController;
import app.deviceinfo.SceneController;
import app.game.BubbleType;
import app.game.Tile;
import app.gamehelp.HelpDialogController;

/**
 * The bubble level editor shown in its dialog: the board's slots (rows of nine), the palette of
 * tiles that can be dragged onto them, and the drag in progress. dragState holds the dragged tile
 * (context), its box (container) and the drag point (owner, a Point); its enabled flag is set once
 * the drag has ended. The board view (R.id.cardView) draws the slots and marks the slot under the
 * drag point.
 */
public final class LevelController {
    public BroadcastController game;
    public Dialog dialog;
    public View rootView;
    public ArrayList<Tile> slots;
    public ArrayList<Tile> palette;
    public SceneController dragState = new SceneController(4);
    public Point screenSize;
    public int sidePanelWidth;
    public HelpDialogController helpDialog;
    public boolean saving;
    // While locked, a dismissed level dialog leaves the picker's selection as it is (DismissListener).
    public boolean locked;
    public int selectedValue;
    // The quantity picked for each item, keyed by the item's id (SpinnerSelectionListener fills it).
    public HashMap quantities = new HashMap();
    // The bubble board screen and its row count, read by ClickHandler's board reset (kind 28) and
    // next-bubble preview (its default kind).
    public BoardScreen activity;
    public int rowCount;
    // The editor's tiles as the BS setup dialog makes it (CoinDialogController.getController): at
    // most capacity of them, those shown and those put aside for reuse, the screen's width, a tile's
    // side (the palette cells are squares of itemSize) and the bubble animator of its game.
    public int capacity;
    public ArrayList items;
    public ArrayList visibleItems;
    public ArrayList recycledItems;
    public int screenWidth;
    public int itemSize;
    public BubbleAnimator animator;

    /**
     * Runs once the dialog shows: the board view gets this editor, its drag state and the slots,
     * and each slot a square in rows of nine across the board's width.
     */
    public static void process(LevelController store) {
        BSLevelView board = (BSLevelView) store.rootView.findViewById(R.id.cardView);
        board.levelState = store;
        board.touchState = store.dragState;
        board.bubbles = store.slots;
        float size = board.getWidth() / 9f;
        for (int i = 0; i < store.slots.size(); i++) {
            float left = (i % 9) * size;
            float top = (i / 9) * size;
            store.slots.get(i).bounds = new RectF(left, top, left + size, top + size);
        }
        board.invalidate();
    }

    // Moves the drag point to the event's position and redraws the board.
    public static void updateDragPosition(LevelController store, DragEvent event) {
        ((Point) store.dragState.owner).set((int) event.getX(), (int) event.getY());
        store.rootView.findViewById(R.id.cardView).invalidate();
    }

    /**
     * A level needs at least one marble, a slot that is not SPACE. With showMessage set, an
     * empty board is told to the user.
     */
    public static boolean validateBoard(LevelController store, boolean showMessage) {
        for (Tile tile : store.slots) {
            if (tile.type != BubbleType.SPACE) {
                return true;
            }
        }
        if (showMessage) {
            store.game.activity.showToast("Place at least one marble");
        }
        return false;
    }

    /**
     * Writes the board as level JSON into the selected page's file, or as a new level when isNew
     * is set, then closes the editor.
     */
    public static void saveLevel(LevelController store, boolean isNew) {
        BroadcastController game = store.game;
        String json = game.activityRef.toJson(store.slots);
        game.setupDialog.sceneView.saveLevel((PageLabel) game.stateHolder.config.source, json, isNew);
        store.saving = false;
        store.dialog.dismiss();
    }

    // Starts the game of the dialog's config (restart true shows the restart message).
    public final void start(boolean restart) { game.bridge.startGame(restart); }

    // Resets the board of the game to its config.
    public final void reset() { game.sessionHolder.reset(); }

    // The level the editor was opened on (reopened after its text is replaced).
    public app.ui.PhotoTask currentLevel;

    // Shows the level in the setup dialog, as the level picker does.
    public final void openLevel(app.ui.PhotoTask level) {
        app.ui3.TaskHandler callbacks = game.setupDialog.sceneView.taskHandler;
        app.broadcast.ui.CoinDialogController.applyLevel((app.broadcast.ui.CoinDialogController) callbacks.holder, (View) callbacks.target, level);
    }

    // Draws the screen's board again once its config has been replaced.
    public final void refreshBoard(boolean redraw) {
        if (redraw) {
            this.activity.board.redraw();
        }
    }

    // Shows the next bubble's current frame in the preview image.
    public static void updatePreview(LevelController store, ImageView preview, Tile next) {
        preview.setImageBitmap(next.nextFrame().toBitmap());
    }
}
