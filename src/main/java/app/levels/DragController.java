package app.levels;

import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.deviceinfo.UiUtils;
import app.deviceinfo.ViewHelper;

import app.ui.PhotoTask;
import app.ui.ResultAdapter;

import app.ui3.ActionRunnable3;
import app.ui3.TaskHandler;

import app.bubble2.BoardController;

import app.tiles.UiTaskRunnable;

import app.media2.ClickHandler2;

import overlay.VisibilityUpdater;

import app.json.AppUtils2;

import app.game2.FireConfig;
import app.game2.FireMode;
import app.game2.TileCell;
import app.game2.TileData;
import app.game2.WeaponType;

import app.live.ui.EngineHolder;
import app.live.ui.LiveBroadcastController;


import app.ui4.AppSession;

import app.callback.ImageLoader;

import R.ResultListener;

import android.content.Context;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.VibrationEffect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mobile.eris.R;
import com.mobile.eris.broadcast.game.survivor.view.SVDropView;
import com.mobile.eris.broadcast.game.survivor.view.SVSurfaceView;

import java.util.ArrayList;

import pl.droidsonroids.gif.GifImageView;

/**
 * Handles tile drag-and-drop in the tile game screen.
 * Manages touch tracking, drop-target indicators, portal mode,
 * scroll behavior, and the weapon/item drop flow.
 */
public final class DragController {
    public boolean dragging;                    // set when a touched icon yields no drag
    public PhotoTask dragState;                 // active drag: icon drawable + weapon + source view
    public float dragX;                         // X at touch-down (used for drag-threshold check)
    public float dragY;                         // Y at touch-down
    public long lastDropTime;                   // timestamp of last drop
    public VibrationEffect vibration;           // vibration effect
    public LiveBroadcastController gameContext;
    public TileData pendingNode;                // pending tile
    public app.live2.LiveBroadcastController dialog;                 // target-player picker, created on first use
    public RelativeLayout portalLayout;         // escape-portal view (tag = "portal")
    public TileBounds portalInfo;               // portal screen bounds; synced to SVDropView
    public Point startPoint;                    // screen position of SVDropView origin
    public Point origin;                        // screen position of SVSurfaceView origin
    public TaskHandler popup;                   // shared popup panel for the picker dialog
    public DragInfo layout;                     // position and scale of the dragged item
    public DropIndicator indicator;             // drop-target icon manager
    public DropHighlighter scrollHandler;       // highlights the selected scroll-bar icon
    /**
     * Translate a board coordinate into drop-area coordinates.
     *
     * @param coord    board position
     * @param isHorizontal {@code true} for X, {@code false} for Y
     */
    public final float toScreenX(float coord, boolean isHorizontal) {
        // This is the inverse of toLocal. For example, origin.x 120 and startPoint.x 20 give a
        // delta of 100, so board x 50 maps to 150.
        ensureOrigin();
        int delta = isHorizontal
                ? (origin.x - startPoint.x)
                : (origin.y - startPoint.y);
        return coord + delta;
    }

    /**
     * Test whether a MotionEvent is outside the slop threshold for the
     * current drag origin ({@code dragX}, {@code dragY}).
     */
    public final boolean isMovedBeyond(MotionEvent event, int slop) {
        // Either axis alone can exceed the slop. The test is strict, so a move of exactly `slop`
        // pixels doesn't count.
        float dx = Math.abs(event.getX() - dragX);
        float dy = Math.abs(event.getY() - dragY);
        return (dx > slop || dy > slop);
    }

    /**
     * Locate the {@link TileData} whose bounds, widened by the board margin,
     * contain the centre of the dragged item described by {@link DragInfo}.
     * Returns the first match, or {@code null} if none.
     */
    public static TileData findNodeAt(DragController self) {
        if (self.layout != null) {
            // The item's centre is scaled before conversion. For example, left 40, width 60 and
            // scaleX 2 give 2 * 70 = 140.
            float screenX = (self.layout.scaleX * (self.layout.left + self.layout.width / 2.0f));
            float screenY = (self.layout.scaleY * (self.layout.top + self.layout.height / 2.0f));
            LiveBroadcastController gameCtx = self.gameContext;
            // Each tile's hit area is widened by this amount on every side. Neighbouring areas can
            // therefore overlap, and the tile that comes first in the list wins.
            int tileSize = gameCtx.recorder.columns;
            for (TileData tile : gameCtx.boardState.cells) {
                if (self.toLocal(screenX, true) >= tile.bounds.left - tileSize
                        && self.toLocal(screenX, true) <= tile.bounds.right + tileSize
                        && self.toLocal(screenY, false) >= tile.bounds.top - tileSize
                        && self.toLocal(screenY, false) <= tile.bounds.bottom + tileSize) {
                    return tile;
                }
            }
        }
        return null;
    }

    /**
     * Returns {@code true} if the dragged icon is inside the board bounds.
     *
     * @param clone        the drag clone view (used for width/height)
     * @param screenX raw X of the drag event
     * @param screenY raw Y of the drag event
     */
    public static boolean isInsideBoard(DragController self, View clone, int screenX, int screenY) {
        LiveBroadcastController gameCtx = self.gameContext;
        // The tolerance is a tenth of the tile spacing; a spacing of 120 allows 12 px outside the
        // edges.
        int margin = gameCtx.recorder.spacing / 10;
        int effectiveX = self.origin.x - self.startPoint.x;
        // Subtracting the clone width keeps the whole clone, not just its left edge, within the
        // board.
        boolean insideX = screenX >= effectiveX - margin
                && screenX <= effectiveX + gameCtx.recorder.surfaceView.getWidth()
                              - clone.getWidth() + margin;
        int effectiveY = self.origin.y - self.startPoint.y;
        boolean insideY = screenY >= effectiveY - margin
                && screenY <= effectiveY + gameCtx.recorder.surfaceView.getHeight()
                              - clone.getHeight() + margin;
        return insideX && insideY;
    }

    /**
     * Set {@code view} visibility to {@code VISIBLE} or {@code INVISIBLE}
     * only when the flag differs from the current state.
     */
    public static void setVisibilityFlag(DragController self, View view, boolean visible) {
        // Hiding uses INVISIBLE, so the view keeps its layout space. Setting a state the view
        // already has is skipped.
        if (visible && view.getVisibility() != View.VISIBLE) {
            view.setVisibility(View.VISIBLE);
        } else if (!visible && view.getVisibility() != View.INVISIBLE) {
            view.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * If the local player has a cell on an unfinished sheet, act on its linked
     * cell or, without one, schedule a delayed task for it.
     *
     * @return {@code true} if the local player's cell was found
     */
    public static boolean handleLocalPlayer(DragController self) {
        LiveBroadcastController gameCtx = self.gameContext;
        // On a finished sheet this returns false without looking up the player.
        if (!gameCtx.boardState.finished) {
            Long userId = AppSession.instance.currentUser.getUserId();
            TileCell cell = gameCtx.streamer.findItemById(userId);
            if (cell != null) {
                TileCell linked = cell.next;
                if (linked == null) {
                    // Without a linked cell, task 16 runs after one second on the UI handler.
                    gameCtx.activity.getHandler().postDelayed(new UiTaskRunnable(self, cell, 16), 1000L);
                } else {
                    gameCtx.controls.finishRoundWith(4, linked);
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Show or hide the escape portal tile on {@link SVDropView}.
     * When shown it places the portal at a random empty tile and
     * fills in the {@link TileBounds} so that drag-end can test against it.
     */
    public static void updatePortal(DragController self, SVDropView dropView, boolean visible) {
        LiveBroadcastController gameCtx = self.gameContext;
        try {
            EngineHolder holder = gameCtx.controls;
            BoardLayout layout = gameCtx.recorder;
            Context ctx = gameCtx.activity;
            TileCell local = holder.selection.cell;
            // The portal needs a selected cell with column above 0, level 10 or higher, and a
            // sheet level within maxLevel. Otherwise this returns before any view exists, so
            // portalLayout and portalInfo may remain null.
            if (local == null || local.column <= 0 || local.level < 10
                    || gameCtx.boardState.level > holder.maxLevel) {
                return;
            }

            // find or create the portal layout view
            ViewGroup rootLayout = (ViewGroup) dropView.getParent();
            // Reusing the view tagged "portal" keeps repeated calls from stacking duplicate
            // portals.
            self.portalLayout = rootLayout.findViewWithTag("portal");
            final boolean created = (self.portalLayout == null);
            int spacing = layout.spacing;

            if (created) {
                self.portalLayout = new RelativeLayout(ctx);

                GifImageView portalImg = new GifImageView(ctx);
                RelativeLayout.LayoutParams imgParams = new RelativeLayout.LayoutParams(spacing, spacing);
                imgParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                portalImg.setLayoutParams(imgParams);
                String portalGifUrl = ImageLoader.assetUrl("game/survivor/img/gif/portal.gif");
                ImageLoader.getInstance().loadGif(portalGifUrl, portalImg, null, null);

                TextView label = new TextView(ctx);
                RelativeLayout.LayoutParams labelParams = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                labelParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                labelParams.bottomMargin = spacing / 2;
                label.setLayoutParams(labelParams);
                label.setTextColor(ctx.getColor(R.color.primary));
                label.setTag("escape");
                int padH = AppUtils.dpToPx(8);
                int padV = AppUtils.dpToPx(4);
                label.setPadding(padH, padV, padH, padV);
                label.setBackground(ctx.getDrawable(R.drawable.grad_shape_1));
                label.setTextSize(8.0f);
                label.setText(AppUtils.getString(R.string.txt_escape_portal));

                ViewHelper.addViewQuietly(self.portalLayout, portalImg);
                ViewHelper.addViewQuietly(self.portalLayout, label);
                self.portalLayout.setTag("portal");
                self.portalLayout.setVisibility(View.INVISIBLE);

                // portalInfo is created and handed to the drop view only once. Later calls replace
                // its fields, and the drop view keeps seeing that same object.
                if (self.portalInfo == null) {
                    self.portalInfo = new TileBounds();
                    self.portalInfo.bounds = new RectF();
                    self.portalInfo.visible = true;
                    dropView.setPortalInfo(self.portalInfo);
                }
                // Index 0 places the portal beneath the other children of the root.
                ViewHelper.addViewAt(0, self.portalLayout, rootLayout);
            }

            if (visible) {
                // Tiles with neither an achievement nor occupants are preferred. The fallback is
                // any unoccupied tile, and after that any tile at all.
                ArrayList<Integer> emptySlots = new ArrayList<>();
                for (int i = 0; i < gameCtx.boardState.cells.size(); i++) {
                    TileData tile = gameCtx.boardState.cells.get(i);
                    if (tile.achievement == null
                            && (tile.cells == null || tile.cells.isEmpty())) {
                        emptySlots.add(i);
                    }
                }
                if (emptySlots.isEmpty()) {
                    for (int i = 0; i < gameCtx.boardState.cells.size(); i++) {
                        TileData tile = gameCtx.boardState.cells.get(i);
                        if (tile.cells == null || tile.cells.isEmpty()) {
                            emptySlots.add(i);
                        }
                    }
                }
                int randomIndex = emptySlots.isEmpty()
                        ? UiUtils.randomInRange(0, gameCtx.boardState.cells.size() - 1)
                        : emptySlots.get(UiUtils.randomInRange(0, emptySlots.size() - 1));
                RectF targetRect = AppUtils2.copyRect(gameCtx.boardState.cells.get(randomIndex).bounds);
                float posX = self.toScreenX(targetRect.left, true);
                float posY = self.toScreenX(targetRect.top, false);
                float size = layout.spacing;
                self.portalLayout.setTranslationX(posX);
                self.portalLayout.setTranslationY(posY);
                self.portalLayout.setVisibility(View.VISIBLE);
                // These bounds are in drop-area coordinates: a square of one spacing, e.g.
                // 150..270 for posX 150 and spacing 120. updateBackground and onDrop compare
                // against their left/top.
                self.portalInfo.bounds = new RectF(posX, posY, posX + size, posY + size);
                self.portalInfo.visible = true;

                // The "escape" label stays visible only on the call that created the layout. It is
                // removed from the layout on every later show.
                if (!created) {
                    self.portalLayout.findViewWithTag("escape").setVisibility(View.GONE);
                }
                return;
            }
            // Hiding uses GONE here, unlike the INVISIBLE used when the layout is first built.
            self.portalLayout.setVisibility(View.GONE);
            self.portalInfo.visible = false;
        } catch (Exception e) {
            // Any exception is logged and swallowed, so the portal keeps whatever state it had
            // reached.
            CrashReporter.instance.logError(e, true);
        }
    }

    /**
     * On touch-down over {@code dragItem}, prepare a drag from its icon;
     * a touch outside clears the drag state.
     */
    public static void onTouchDown(DragController self, View dragItem, MotionEvent event) {
        // tagMatches fills dragState when it returns 1. A wrapper with no icon gets an empty
        // PhotoTask sized to the wrapper. A filtered icon only sets `dragging`.
        if (isPointInView(event, dragItem)) {
            int result = self.tagMatches(dragItem);
            if (result < 0) {
                self.dragState = new PhotoTask(0);
                self.dragState.width = dragItem.getWidth();
                self.dragState.height = dragItem.getHeight();
            } else if (result == 0) {
                self.dragging = true;
            }
        } else {
            self.dragState = null;
        }
    }

    /** Update the portal tile background drawable when it's hovered. */
    public static void updateBackground(DragController self) {
        if (self.portalLayout != null && self.portalInfo != null
                && self.portalInfo.visible && self.indicator != null) {
            // The portal counts as hovered only when the indicator's left/top exactly equal the
            // portal's; near misses don't highlight it.
            if (self.indicator.highlighted
                    && self.indicator.bounds.left == self.portalInfo.bounds.left
                    && self.indicator.bounds.top == self.portalInfo.bounds.top) {
                self.portalLayout.setBackground(
                        self.gameContext.activity.getDrawable(R.drawable.ic_danger_bg));
                return;
            }
            self.portalLayout.setBackground(null);
        }
    }

    /**
     * Handle a drop on {@code target}.
     * In mode 1 the local player is placed on the portal or the target tile;
     * otherwise the held item is applied via {@link #onDropTo}.
     */
    public static void onDrop(DragController self, TileData target, boolean inPortal) {
        // Both a target and `inPortal` are required; otherwise the drop does nothing.
        if (target == null || !inPortal) return;

        if (self.layout.mode == 1) {
            if (self.portalLayout != null && self.portalInfo != null
                    && self.portalInfo.visible) {
                if (self.indicator != null
                        && self.indicator.bounds.left == self.portalInfo.bounds.left
                        && self.indicator.bounds.top == self.portalInfo.bounds.top) {

                    LiveBroadcastController gameCtx = self.gameContext;
                    TileCell cell = gameCtx.streamer.findLocalPlayer();
                    if (cell != null) {
                        BoardController streamer = gameCtx.streamer;
                        // Entering the portal requires three things: the local user is not
                        // targeted, has level 10 or higher, and has no selection flagged
                        // selected2.
                        if (!streamer.isTargeted(AppSession.instance.currentUser.getUserId())
                                && cell.level >= 10
                                && (gameCtx.controls.selection == null
                                        || !gameCtx.controls.selection.highlighted)) {
                            // A successful portal drop returns here, so the target node is kept.
                            gameCtx.publisher.dropAt(cell, cell.type, target.index);
                            return;
                        }
                    }
                } else {
                    self.portalLayout.setBackground(null);
                }
            }
            // Every other mode-1 drop posts the target bounds and removes the target node.
            self.postPortalBounds(target.bounds);
            self.gameContext.streamer.removeNode(target, false);

        } else {
            // item / weapon mode
            self.onDropTo(target, (WeaponType) self.dragState.extra, (View) self.dragState.target);
        }
    }

    public static boolean isPointInView(MotionEvent event, View target) {
        Point pos = AppUtils.getScreenLocation(target);
        // Compares raw screen coordinates against the view's on-screen rect. The edges count as
        // inside.
        if (event.getRawX() < pos.x
                || event.getRawX() > pos.x + target.getWidth()
                || event.getRawY() < pos.y
                || event.getRawY() > pos.y + target.getHeight()) {
            return false;
        }
        return true;
    }

    /** Prepare the drop area, the drag clone and the scroll-bar and touch listeners. */
    public final void setupViews() {
        LiveBroadcastController gameCtx = this.gameContext;
        ViewGroup root = (ViewGroup) gameCtx.overlayPanel.delegate;
        SVDropView dropView = root.findViewById(R.id.dropArea);
        SVSurfaceView surfaceView = root.findViewById(R.id.sv_surface_view);
        // Detaches any portal from a previous setup, so updatePortal builds a fresh one. The
        // existing portalInfo is kept and is not registered again.
        if (portalLayout != null && portalLayout.getParent() != null) {
            ((ViewGroup) portalLayout.getParent()).removeView(portalLayout);
        }
        dropView.setVisibility(View.VISIBLE);

        HorizontalScrollView scrollBar = root.findViewById(R.id.sb_wrapper);
        ViewGroup leftGroup = scrollBar.findViewById(R.id.icons_left);
        ViewGroup rightGroup = scrollBar.findViewById(R.id.icons_right);
        View dropClone = dropView.findViewById(R.id.dragClone);
        // The clone is sized to one tile square.
        dropClone.getLayoutParams().width = gameCtx.recorder.spacing;
        dropClone.getLayoutParams().height = gameCtx.recorder.spacing;
        dropClone.setLayoutParams(dropClone.getLayoutParams());
        dropClone.setVisibility(View.VISIBLE);
        // This must exist before initTargets, because tagMatches reads and writes scrollHandler.
        scrollHandler = new DropHighlighter(this, dropView);

        // select the initial scroll-bar icon
        initTargets();

        // scroll-change listener
        scrollBar.setOnScrollChangeListener(new ScrollListener(this));

        // main drag touch handler
        dropView.setOnTouchListener(new DragTouchListener(this,
                scrollBar, surfaceView, dropView, dropClone, leftGroup, rightGroup, root));
    }

    /**
     * Apply the held item to {@code tile}, choosing a target player when needed.
     */
    public final synchronized void onDropTo(TileData tile, WeaponType weapon, View sourceView) {
        // Pending tile effects take precedence. If any fire, the held item is not applied.
        if (activateEffects(tile)) return;

        boolean occupied = tile.cells != null && !tile.cells.isEmpty();

        // a mine can't be placed on an occupied tile
        if (weapon == WeaponType.MINE && occupied) {
            gameContext.controls.endGamePresenter.showTooltip(R.string.err_tile_occupied, false, true);
            return;
        }

        // a tile with children only accepts drops when occupied, embedded and unfinished
        if (tile.children != null && !tile.children.isEmpty()) {
            // A tile with children is ignored when empty, outside embedded mode, or on a finished
            // sheet.
            if (tile.cells == null || tile.cells.isEmpty()) return;
            if (!gameContext.embedded || gameContext.boardState.finished) return;
        }

        // The listener receives result code 5 along with the chosen player.
        showChooser(tile, weapon, new ResultListener(this, weapon, tile, sourceView, 5));
    }

    /**
     * Iterate tile items; for each one in state 1, trigger
     * it with a staggered delay of {@code 500 ms * index}.
     *
     * @return {@code true} if at least one effect was activated
     */
    public final boolean activateEffects(TileData tile) {
        if (tile.items == null || tile.items.isEmpty()) return false;
        int triggered = 0;
        for (FireConfig config : tile.items) {
            // Moving to mode 2 (no FireMode, so null) marks the item as consumed, so a later drop won't fire it again.
            // Delays are 0, 500 and 1000 ms for the first three.
            if (config.mode == FireMode.MULTI_FIRE) {
                config.mode = FireMode.fromCode(2);
                gameContext.activity.getHandler().postDelayed(
                        new UiTaskRunnable(this, tile, 17),
                        triggered * 500L);
                triggered++;
            }
        }
        return triggered > 0;
    }

    /**
     * Walk all children in both icon groups, returning {@code true}
     * as soon as one of them yields a drag (see {@link #tagMatches}).
     *
     * @param weapons weapon types to skip
     */
    public final boolean hasMatchingChild(WeaponType... weapons) {
        ViewGroup root = (ViewGroup) gameContext.overlayPanel.delegate;
        HorizontalScrollView bar = root.findViewById(R.id.sb_wrapper);
        ViewGroup leftGroup = bar.findViewById(R.id.icons_left);
        ViewGroup rightGroup = bar.findViewById(R.id.icons_right);
        // Checking has side effects: the first matching icon becomes the dragState and the
        // selection toggles. The left group is scanned before the right.
        for (int i = 0; i < leftGroup.getChildCount(); i++) {
            if (tagMatches(leftGroup.getChildAt(i), weapons) > 0) return true;
        }
        for (int i = 0; i < rightGroup.getChildCount(); i++) {
            if (tagMatches(rightGroup.getChildAt(i), weapons) > 0) return true;
        }
        return false;
    }

    /**
     * Show the multiplayer-target picker dialog.
     * Falls through to {@code listener.onSuccesfull(-1)} when the tile
     * is empty or the weapon is active; picks the target directly when the
     * tile holds a single player, or the local player and one other.
     *
     * @param cellId {@link TileData cell} whose cells to choose from
     * @param kind   drop item being applied
     * @param table     callback with the selected player ID
     */
    public final void showChooser(TileData cellId, WeaponType kind, ResultListener table) {
        // -1 is passed as "no specific player" for empty tiles and active weapons.
        if (cellId.cells == null || cellId.cells.isEmpty() || kind.active) {
            table.onSuccesfull(-1L);
            return;
        }
        // single occupant → auto-select
        if (cellId.cells.size() == 1) {
            table.onSuccesfull(cellId.cells.get(0).model.getId());
            return;
        }
        // two cells, one belongs to local player → auto-select the other
        if (cellId.cells.size() == 2) {
            // If both cells belong to the local user, no other player is found and the picker is
            // shown.
            for (TileCell cell : cellId.cells) {
                if (AppSession.instance.currentUser.getUserId().equals(cell.model.getId())) {
                    for (TileCell other : cellId.cells) {
                        if (!AppSession.instance.currentUser.getUserId().equals(other.model.getId())) {
                            table.onSuccesfull(other.model.getId());
                            return;
                        }
                    }
                    break;
                }
            }
        }
        // show picker dialog
        app.live2.LiveBroadcastController dialog = this.dialog;
        // The picker is created once and reused for later drops.
        if (dialog == null) {
            dialog = new app.live2.LiveBroadcastController();
            dialog.delegate = gameContext;
            this.dialog = dialog;
        }
        app.live2.LiveBroadcastController controller = this.dialog;
        // set target-player selection callback on the controller
        TaskHandler controller1 = new TaskHandler(this, 27, table, false);
        ArrayList<TileCell> cellList = cellId.cells;
        controller.host = controller1;
        // list view to show available targets
        LiveBroadcastController delegate = (LiveBroadcastController) controller.delegate;
        ViewGroup canvas = (ViewGroup) delegate.overlayPanel.delegate;
        View innerView = delegate.activity.getViewFromLayout(R.layout.cg_target, null);
        GridView list = innerView.findViewById(R.id.player_list);
        View elementView = innerView.findViewById(R.id.close);
        ResultAdapter selector = new ResultAdapter();
        selector.onSpan = controller;
        selector.items2 = cellList;
        list.setAdapter(selector);
        list.post(new VisibilityUpdater(list, canvas, innerView, 1));
        elementView.setOnClickListener(new ClickHandler2(controller1, 22));
        // The popup panel is created on first use and shared by every later picker.
        if (popup == null) {
            popup = new TaskHandler(gameContext.activity);
        }
        View pRoot = (ViewGroup) gameContext.overlayPanel.delegate;
        popup.showDialog(pRoot.getWidth(), innerView, pRoot.getHeight());
    }

    /**
     * Cache the screen positions of the drop area and the board on first use.
     */
    public final void ensureOrigin() {
        // Both positions are cached only once. Later layout moves are not reflected in toLocal or
        // toScreenX.
        if (startPoint == null) {
            LiveBroadcastController gameCtx = this.gameContext;
            ViewGroup rootView = (ViewGroup) gameCtx.overlayPanel.delegate;
            SVDropView dropView = rootView.findViewById(R.id.dropArea);
            startPoint = AppUtils.getScreenLocation(dropView);
            origin = AppUtils.getScreenLocation(gameCtx.recorder.surfaceView);
        }
    }
    /**
     * Translate a drop-area coordinate into {@link SVSurfaceView} local space.
     *
     * @param screenCoord position in drop-area pixels
     * @param isHorizontal {@code true} for X, {@code false} for Y
     */
    public final float toLocal(float screenCoord, boolean isHorizontal) {
        ensureOrigin();
        int delta = isHorizontal
                ? (origin.x - startPoint.x)
                : (origin.y - startPoint.y);
        // This undoes toScreenX. With a delta of 100, drop-area x 150 maps back to board x 50.
        return screenCoord - delta;
    }

    // ── drag-flow delegate methods ────────────────────────────────────────────

    /**
     * Read the weapon tag of the icon inside {@code iconWrapper}. If it is a
     * placeable {@link WeaponType} not listed in {@code exclude}, populate
     * {@link PhotoTask} (source, extra, target, width, height) and toggle the
     * icon's selection in the scroll bar.
     *
     * @param iconWrapper view wrapping an ImageView
     * @param exclude     optional weapon types to skip
     * @return 1 if a valid icon was found; 0 if filtered out; -1 if no icon
     */
    public final int tagMatches(View iconWrapper, WeaponType... exclude) {
        ImageView icon = iconWrapper.findViewById(R.id.img);
        if (icon == null) return -1;

        Object tag = icon.getTag();
        // An untagged icon returns 0 but leaves dragState as it was, unlike the other 0 paths
        // below.
        if (tag == null) return 0;

        WeaponType weapon = (WeaponType) icon.getTag();
        // A non-placeable weapon clears any previous drag before returning 0.
        if (weapon == null || !weapon.isPlaceable()) {
            dragState = null;
            return 0;
        }
        // filter excluded weapon types
        if (exclude.length > 0) {
            for (WeaponType ex : exclude) {
                if (ex == weapon) {
                    dragState = null;
                    return 0;
                }
            }
        }
        // populate the drag state
        dragState = new PhotoTask(0);
        dragState.source = icon.getDrawable();
        dragState.extra = weapon;
        dragState.target = iconWrapper;
        dragState.width = icon.getWidth();
        dragState.height = icon.getHeight();

        DropHighlighter indicator = scrollHandler;

        // Picking the already-selected icon deselects it. It still returns 1 with dragState
        // filled.
        if (scrollHandler.weapon != null && scrollHandler.weapon == weapon) {
            // the icon was already selected: deselect it
            if (indicator.hoverView != null) {
                indicator.hoverView.setBackground(indicator.validDrawable);
            }
            indicator.active = false;
            indicator.hoveredTile = null;
            indicator.lastEvent = null;
            indicator.weapon = null;
            indicator.hoverView = null;
            return 1;
        }

        scrollHandler.weapon = weapon;
        scrollHandler.hoverView = iconWrapper;

        // reset the background of every tagged icon in both groups
        DragController controller = indicator.controller;
        View scrollBar = (ViewGroup) controller.gameContext.overlayPanel.delegate;
        HorizontalScrollView hsb = (HorizontalScrollView) ((ViewGroup) scrollBar).findViewById(R.id.sb_wrapper);
        ViewGroup leftGroup = hsb.findViewById(R.id.icons_left);
        ViewGroup rightGroup = hsb.findViewById(R.id.icons_right);

        // Only tagged icons are reset; untagged wrappers keep their background.
        for (int i = 0; i < leftGroup.getChildCount(); i++) {
            ImageView iv = leftGroup.getChildAt(i).findViewById(R.id.img);
            if (iv != null && iv.getTag() != null) {
                leftGroup.getChildAt(i).setBackground(indicator.validDrawable);
            }
        }
        for (int i = 0; i < rightGroup.getChildCount(); i++) {
            ImageView iv = rightGroup.getChildAt(i).findViewById(R.id.img);
            if (iv != null && iv.getTag() != null) {
                rightGroup.getChildAt(i).setBackground(indicator.validDrawable);
            }
        }

        // highlight the selected icon
        iconWrapper.setBackground(indicator.invalidDrawable);
        controller.scrollHandler.active = true;
        return 1;
    }

    /** Post a task on the drag clone for the given tile bounds. */
    public final void postPortalBounds(RectF bounds) {
        View dragClone = ((ViewGroup) gameContext.overlayPanel.delegate)
                .findViewById(R.id.dragClone);
        // Task 21 runs on the clone's next message loop pass, not immediately.
        dragClone.post(new ActionRunnable3(this, 21, dragClone, bounds));
    }

    /** Remove drag info from the {@link SVDropView} with selective reset flags. */
    public final void clearDrag(boolean clearDraw, boolean reinit) {
        SVDropView dropArea = ((ViewGroup) gameContext.overlayPanel.delegate)
                .findViewById(R.id.dropArea);

        if (dropArea != null) {
            // The two flags are independent; invalidate runs whenever the drop area exists.
            if (clearDraw) dropArea.setDragInfo(null);
            if (reinit) dropArea.setDrawInfo(null);
            dropArea.invalidate();
        }
    }

    /**
     * Select a scroll-bar icon, preferring anything but bombs, grenades and
     * mines, then anything but mines, then any placeable icon.
     */
    public final void initTargets() {
        // Each pass stops at the first icon it selects. Later passes run only when earlier ones
        // found nothing.
        if (!hasMatchingChild(WeaponType.BOMB, WeaponType.GRENADE, WeaponType.MINE)
                && !hasMatchingChild(WeaponType.MINE)) {
            hasMatchingChild();
        }
    }
}
