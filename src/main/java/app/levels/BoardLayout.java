/*
 * Sizes and attaches the square game board's surface view, drives its renderer, and turns timed
 * tile achievements into split animations with swap sounds. updateLayout derives a cell size and a
 * gap width from the screen and the board's column count, then pushes them into the renderer's
 * TileGrid and the surface's layout params. attachSurface creates the renderer on first use and
 * lays out; onDataLoaded stores new data and may detach the surface. showHints walks the board's
 * cells, advances due achievements along a number sequence and schedules one animation per target,
 * passing the shared refresher only to the last one. Two monitors are in play: lock guards data
 * and attach, while detachSurface synchronizes on the instance itself.
 */
package app.levels;

import android.graphics.Point;
import android.view.ViewGroup;

import app.bubble.BoardRenderer;
import app.bubble.EventRelay;
import app.bubble2.BoardController;
import app.callback.MenuAnimator;
import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.deviceinfo.DateUtils;
import app.deviceinfo.ViewHelper;
import app.live.overlay.ReactionOverlay;
import app.game2.Achievement;
import app.game2.TileData;
import app.game2.TileGrid;
import app.live.ui.LiveBroadcastController;
import app.roster.TeamJson;
import app.tiles.UiTaskRunnable;
import app.ui.MatchScreen;
import app.ui4.AppSession;

import com.mobile.eris.broadcast.game.survivor.view.SVSurfaceView;

import java.util.HashMap;
import java.util.Iterator;

public final class BoardLayout {
    /**
     * Callback handed to the last animation scheduled by showHints, so one relay follows a whole
     * batch.
     */
    public final EventRelay refresher = new EventRelay(this, 23);
    public final LiveBroadcastController game;
    /**
     * Guards onDataLoaded and attachSurface; detachSurface locks the instance instead, so
     * onDataLoaded with detach holds both, lock first.
     */
    public final Object lock = new Object();
    /**
     * Despite its name, this ends up as the grid's gap width in pixels (see updateLayout), never
     * below 2.
     */
    public int columns;
    public int margin;
    // Extra margin around a tile that still counts as a press on it (TouchDispatcher).
    public int touchPadding;
	public int width;
	public int height;
	public boolean ready;
    /**
     * Per-cell size in pixels, handed to the grid as cellSize.
     */
    public int spacing;
	/**
	 * Reused by showHints: maps a target cell index to the tile whose achievement points there; a
	 * later tile with the same target replaces an earlier one.
	 */
	public HashMap changedCells;
    public BoardRenderer renderer;
    public MenuAnimator pendingData;
    public SVSurfaceView surfaceView;
    // Width of the team-colour ring drawn round a player's avatar (BoardController.applyCrackEffect).
    public final int borderWidth = AppUtils.dpToPx(2);

    public BoardLayout(LiveBroadcastController game) {
        this.game = game;
    }

	/**
	 * Only in embedded mode. Plays the failure sound when the current user's piece is in the from
	 * tile but not the to tile, the switch sound in the opposite case, and nothing when both or
	 * neither tile holds it.
	 */
	public final void playSwapSound(int fromIndex, int toIndex) {
		if(this.game.embedded) {
			TileData fromTile = (TileData) this.game.boardState.cells.get(fromIndex);
			TileData toTile = (TileData) this.game.boardState.cells.get(toIndex);
			Long userId = AppSession.instance.currentUser.getUserId();
			boolean wasOwn;
			boolean isOwn;
			wasOwn = BoardController.hasPieceWithId(fromTile, userId);
			isOwn = BoardController.hasPieceWithId(toTile, userId);
			if (wasOwn && !isOwn) {
				this.game.audioManager.playSoundEffect("asset:///game/candy/sounds/switch_fail.ogg");
			} else if (!wasOwn && isOwn) {
				this.game.audioManager.playSoundEffect("asset:///game/candy/sounds/switch.ogg");
			}
		}
	}

	/**
	 * Clears ready and stores the data under lock. In team mode the match screen's TeamJson is
	 * created on first use, linked back to the screen, and has its flags cleared.
	 */
	public final void onDataLoaded(MenuAnimator data, boolean detach) {
		synchronized(this.lock) {
			this.ready = false;
			this.pendingData = data;

			if (this.game.boardState.teamMode) {
				MatchScreen matchScreen = this.game.holder.options.teamState;
				TeamJson delegate = (TeamJson) matchScreen.content;
				if (delegate == null) {
					delegate = new TeamJson();
					delegate.manager = matchScreen;
					matchScreen.content = delegate;
				}

				delegate.clearFlags(this.game.embedded);
			}
			if (detach) {
				this.detachSurface();
			}

		}
	}

    /**
     * Example for a 1080 px wide screen: embedded gives round(993.6) = 994, otherwise
     * round(1036.8) = 1037.
     */
    public final int computeAvailableWidth() {
        int screenWidth = AppUtils.getScreenSize(this.game.activity).x;
        if(this.game.embedded) {
            return Math.round((float)screenWidth * 0.92F);
        } else {
            return Math.round((float)screenWidth * 0.96F);
        }
    }

    /** Marks the renderer dirty so its thread draws the next frame. */
    public final void requestRender() {
        if (this.renderer != null) {
            this.renderer.dirty = true;
        }
    }

    /**
     * Lays out unit cells of spacing pixels with unit + 1 gaps of columns pixels. Example:
     * available 994, margin 0, 8 cols: columns = 994 / 304 = 3, spacing = (994 - 27) / 8 = 120, so
     * width = height = 27 + 960 = 987.
     */
    public final void updateLayout() {
        int unit = this.game.boardState.callback.cols;
        this.width = this.computeAvailableWidth() - this.margin;
		this.columns = this.width / (unit * 38);
        if(this.columns < 2) {
            this.columns = 2;
        }

		this.spacing = (this.width - (unit + 1) * this.columns) / unit;
		// Recomputed so the board is exactly square and exactly fits its gaps and cells, with the
		// integer-division remainder trimmed off.
		this.height = this.width = (unit + 1) * this.columns + unit * this.spacing;
        if(this.renderer != null) {
            TileGrid grid = (TileGrid) this.renderer.model;
			grid.cellSize = this.spacing;
			grid.gap = this.columns;
        }

        if(this.surfaceView != null) {
			this.surfaceView.getLayoutParams().width = this.width;
			this.surfaceView.getLayoutParams().height = this.height;
			// Reassigning the params makes the view request a new layout at the new size.
			this.surfaceView.setLayoutParams(this.surfaceView.getLayoutParams());
        }

    }

    /** The square board's height, laid out for the screen before its surface exists (the game dialog's window is sized by it). */
    public final int getBoardHeight() {
        this.updateLayout();
        return this.height;
    }

    public final void attachSurface(SVSurfaceView view) {
		synchronized (this.lock) {
			this.surfaceView = view;
			// The renderer outlives detach and reattach; only the first attach creates it.
			if (this.renderer == null) {
				this.renderer = new BoardRenderer(this.game);
			}

			this.updateLayout();
			// Queued with view.post, so it runs later on the UI thread.
			view.post(new UiTaskRunnable(this, view, 18));
		}
	}

    public final synchronized void detachSurface() {
        // Does nothing unless the surface is currently in a parent and a renderer exists. The view
        // is removed and then passed, with the same parent, to ViewHelper.addViewQuietly.
        if(this.surfaceView != null && this.surfaceView.getParent() != null && this.renderer != null) {
            ViewGroup parent = (ViewGroup)this.surfaceView.getParent();
            parent.removeView(this.surfaceView);
            ViewHelper.addViewQuietly(parent, this.surfaceView);
        }

    }

	public final void showHints(boolean immediate) {
		try {
			// Skipped while there is no board, the grid is paused, or there are no cells.
			if(this.game.boardState == null || (this.renderer != null && ((TileGrid) this.renderer.model).paused) || this.game.boardState.cells.isEmpty()) {
				return;
			}

			if(this.changedCells == null) {
				this.changedCells = new HashMap();
			}

			this.changedCells.clear();

			for(int tileIndex = 0; tileIndex < this.game.boardState.cells.size(); ++tileIndex) {
				TileData tile;
				Achievement achievement;
				// Only tiles with an achievement, drawn bounds and a started time take part.
				if((tile = (TileData)this.game.boardState.cells.get(tileIndex)).achievement != null && tile.bounds != null && (achievement = tile.achievement).time > 0L) {
					long now = System.currentTimeMillis();
					int elapsed = (int)(now - achievement.time) / 1000;
					// Fires once the elapsed whole seconds reach multiplier × level. Example:
					// level 5, multiplier 1, not immediate: at 7 s, steps = 1 and multiplier
					// becomes 2, so the next firing waits until 10 s.
					if(elapsed >= achievement.multiplier * achievement.level) {
						int steps = elapsed / achievement.level;
						boolean single = achievement.multiplier == 1;
						achievement.multiplier = (!immediate ? 1 : 0) + steps;
						// Example with count 2, 10 cells and 2 steps: 2 → 5 → 26 % 10 = 6.
						int target = achievement.count;

						// each elapsed step moves the target one position further along the sequence
						for(int step = 0; step < steps; ++step) {
							target = (target * target + 1) % this.game.boardState.cells.size();
						}

						// A target equal to the tile's own index is ignored only on a firing where
						// multiplier was 1.
						if(target != tile.index || !single) {
							this.changedCells.put(target, tile);
							this.playSwapSound(tileIndex, target);
						}
					}
				}
			}

			if(!this.changedCells.isEmpty()) {
				Iterator cellIterator = this.changedCells.values().iterator();
				int processed = 0;

				while(cellIterator.hasNext()) {
					TileData changed;
					EventRelay callback = null;
					changed = (TileData)cellIterator.next();
					// Only the iterator's last value gets the refresher, so the refresher follows
					// the final scheduled animation; the map's order decides which tile that is.
					if(++processed == this.changedCells.size()) {
						callback = this.refresher;
					}

					app.live2.LiveBroadcastController panel = this.game.playbackPanel;
					// The animation starts at the tile's on-screen centre, rounded to whole
					// pixels.
					Point center = new Point(Math.round(changed.bounds.centerX()), Math.round(changed.bounds.centerY()));
					app.live2.LiveBroadcastController delegate;
					((delegate = (app.live2.LiveBroadcastController) panel.delegate)).scheduleItems(((ReactionOverlay) delegate.host).buildSplitItems(0L, DateUtils.generateId(), center, -1, 2), 0L, callback);
				}
			}
		} catch (Exception exception) {
			// Any exception ends the pass for the remaining tiles and is logged with false.
			CrashReporter.instance.logError(exception, false);
		}

	}

    /**
     * Rebuilds the board's tiles from the game's cells under the renderer's state lock (EngineHolder
     * calls it once a board's placements were copied); relayout also recomputes the cell rects.
     */
    public final void refresh(boolean relayout) {
        if (this.renderer != null) {
            synchronized (this.renderer.stateLock) {
                ((TileGrid) this.renderer.model).buildGrid(relayout);
            }
        }
    }

    /**
     * Rebuilds the grid without relayout under the renderer's state lock, then enables the grid
     * and sets hasMore; both flags are written after the lock is released.
     */
    public final void markFinished() {
        if(this.renderer != null) {
			synchronized (this.renderer.stateLock) {
				((TileGrid) this.renderer.model).buildGrid(false);
			}

            TileGrid grid = (TileGrid) this.renderer.model;
            grid.enabled = true;
            grid.hasMore = true;
        }
    }
}
