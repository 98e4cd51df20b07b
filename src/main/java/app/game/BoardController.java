/*
 * Lays out a board's tiles as a staggered grid of TileSlots and scrolls that grid through numbered
 * phases, moving the session's dynamic top rect and every slot together. populateRows rebuilds the
 * slots from the board state, places the grid below the visible height (or near the top for
 * alternate tiles) and starts phase 5. setPhase sets each phase's remaining distance and step
 * interval. advancePhase is called repeatedly: it applies one step, changes phase when tiles cross
 * set lines and posts tiles that fall off the bottom to the timer controller in batches. The
 * methods share lock and re-enter it when they call one another.
 */
package app.game;

import app.bubble.BubbleAnimator;
import app.bubble.BubbleBoardController;
import app.broadcast.ui.BroadcastController;
import app.deviceinfo.CrashReporter;
import app.deviceinfo.UiUtils;
import app.dispatch.UiActionTask;
import app.gifts.GameHandler;
import app.streaming.mux.BitmapSource;
import app.ui2.GalbeRioRenderer;
import app.ui3.TaskHandler;

import android.graphics.RectF;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

public final class BoardController {
   public final BroadcastController state;
   /**
    * One slot per laid-out tile, in list order; advancePhase removes the slots that fall off the
    * bottom or exceed its phase-4 limit.
    */
   public final ArrayList slots = new ArrayList();
   /**
    * Slots of the first laid-out row only, emptied together with slots.
    */
   public final ArrayList topRow = new ArrayList();
   public boolean dirty;
   /**
    * Its target is set to the key bubble's bounds on each step, and its map holder is emptied by
    * onFinished.
    */
   public final TaskHandler renderer;
   /**
    * 0 moves nothing, 5 moves up, 1 to 4 move down, 6 goes either way and 7 alternates; only
    * setPhase writes it.
    */
   public int phase;
   public int scrollOffset;
   /**
    * Unblocked slots counted during the last accepted step.
    */
   public int visibleCount;
   /**
    * Wait in ms that setPhase gives every phase except 2 to 5, and that phase 1 uses while tiles
    * are unsettled.
    */
   public final int rowLength = 40;
   public long phaseDuration;
   public boolean animating;
   public boolean finished;
   public boolean reversed;
   public final ArrayList fallingTiles = new ArrayList();
   public boolean locked;
   /**
    * Time in ms of the last call that passed the interval check in advancePhase.
    */
   public long lastAnimTime;
   /**
    * Fallen tiles not yet posted; the list is created on first use and swapped for a new one
    * whenever a batch is posted.
    */
   public ArrayList pendingTiles;
   // Callbacks left for BoardRenderer.flushMarbleCallbacks to post once the board stops animating.
   public final ArrayList pendingCallbacks = new ArrayList();
   public final ArrayList spareSlots = new ArrayList();
   public float phaseOffset;
   public boolean paused;
   /**
    * populateRows, onFinished, setPhase and the stepping part of advancePhase hold this lock; Java
    * monitors are reentrant, so these calls can nest inside one another.
    */
   public final Object lock = new Object();
   public float bottomEdge;
   public boolean skipNext = false;
   /**
    * True only after populateRows placed a grid below view and started phase 5.
    */
   public boolean refilling;
   /**
    * Set when populateRows used alternateTiles; it changes how setPhase maps phases.
    */
   public boolean topAligned;
   public boolean hasFallen;
   public boolean keyReached = false;
   /**
    * advancePhase passes it every unblocked slot on each step outside phase 5.
    */
   public final BubbleAnimator pathTracker;

   /**
    * Links the path tracker to the same controller. The renderer's holder must stay a HashMap,
    * because onFinished casts it and clears it.
    */
   public BoardController(BroadcastController state) {
      this.state = state;
      BubbleAnimator tracker = new BubbleAnimator();
      tracker.gameContext = state;
      this.pathTracker = tracker;
      TaskHandler handler = new TaskHandler(12);
      handler.holder = new HashMap();
      this.renderer = handler;
   }

   /**
    * Clears every slot list, the renderer's map and target, the controller's primary
    * pending-action map and the dynamic top rect, then resets to phase 0. While the rect is null,
    * advancePhase moves nothing. With topAligned set, setPhase turns this 0 into 7, which is
    * refused while phase is 4.
    */
   public final void onFinished() {
      synchronized(this.lock) {
         this.fallingTiles.clear();
         this.slots.clear();
         this.topRow.clear();
         TaskHandler handler = this.renderer;
         ((HashMap)handler.holder).clear();
         handler.target = null;
         ((HashMap)this.state.pendingActions.primary).clear();
         this.state.sessionHolder.dynamicTopRect = null;
         this.setPhase(0);
      }
   }

   /**
    * shifted moves the half-tile stagger from the odd rows to the even rows.
    */
   public final void populateRows(boolean shifted) {
      try {
         synchronized(this.lock) {
            this.refilling = false;
            BroadcastController controller = this.state;
            BoardState board = controller.stateHolder;
            List tiles = board.tiles;
            this.topAligned = false;
            if(!controller.isPreview) {
               ArrayList alternate = board.alternateTiles;
               if(alternate != null) {
                  this.topAligned = true;
                  tiles = alternate;
               }
            }

            // An empty or missing list returns before onFinished, so the old slots and phase
            // remain.
            if(tiles == null || tiles.isEmpty()) {
               return;
            }

            this.onFinished();
            BubbleBoardController session = this.state.sessionHolder;
            // rowCount serves as the tile side throughout this class.
            int tileSize = session.rowCount;
            int horizontalGap = session.horizontalGap;
            int verticalGap = session.verticalGap;
            // The column count is the length of the first row of the config's string grid. With 10
            // tiles and 4 columns, rows is 3; with 8 tiles it is still 3, and the index check
            // skips the extra row.
            int columns = ((String[][])this.state.stateHolder.config.extra)[0].length;
            int rows = tiles.size() / columns + 1;
            boolean preview = this.state.isPreview;
            // In preview the grid is inset by half of topInset horizontally and by sideInset
            // vertically.
            int xInset = preview ? this.state.sessionHolder.topInset / 2 : 0;
            int yInset = preview ? this.state.sessionHolder.sideInset : 0;
            // minTop starts near Integer.MAX_VALUE, so the first non-SPACE top replaces it. SPACE
            // tiles never count, so a grid of only SPACE tiles keeps maxTop at 0.
            float minTop = 2.1474836E9F;
            float maxTop = 0.0F;

            for(int row = 0; row < rows; ++row) {
               // every other row is offset by half a tile
               int parity = (shifted ? row + 1 : row) % 2;
               int pitch = tileSize + horizontalGap;
               // Example: a tile of 40 and a gap of 4 give a pitch of 44, so a staggered row
               // starts 22 further in, plus xInset.
               int rowStart = parity * (pitch / 2) + xInset;

               for(int column = 0; column < columns; ++column) {
                  int index = row * columns + column;
                  if(index < tiles.size()) {
                     Tile tile = (Tile)tiles.get(index);
                     int left = column * pitch + rowStart + horizontalGap;
                     int top = (tileSize + verticalGap) * row + yInset + verticalGap;
                     RectF bounds = tile.bounds = new RectF((float)left, (float)top, (float)(left + tileSize), (float)(top + tileSize));
                     // Clears the marker that advancePhase sets to 6 when it hands the tile off
                     // below the board.
                     tile.row = 0;
                     BubbleType type = tile.type;
                     if(type != BubbleType.SPACE) {
                        float tileTop = bounds.top;
                        if(tileTop > maxTop) {
                           maxTop = tileTop;
                        }

                        if(tileTop < minTop) {
                           minTop = tileTop;
                        }
                     }

                     // A flagged meteorite loads the icon frames for its column; clearing the flag
                     // stops a reload on the next populateRows.
                     if(type == BubbleType.METEORITE && tile.flag) {
                        tile.setFrames(this.state.eventHandler.loadIconFrames(type, tile.column));
                        tile.flag = false;
                     }

                     TileSlot slot = new TileSlot();
                     slot.startTime = 0L;
                     slot.tile = tile;
                     // slot.bounds and tile.bounds are the same RectF, so moving one moves the
                     // other; the shift loop below relies on this.
                     tile.holder = slot;
                     slot.bounds = tile.bounds;
                     // onFinished emptied slots and the indexes grow in order, so this appends;
                     // the set branch matters only if slots already holds that index.
                     if(this.slots.size() <= index) {
                        this.slots.add(slot);
                     } else {
                        this.slots.set(index, slot);
                     }

                     if(row == 0) {
                        this.topRow.add(slot);
                     }
                  }
               }
            }

            BroadcastController current = this.state;
            // Default placement puts the lowest tile's top at the session height (1.5 times it in
            // preview), so the grid starts out of view and phase 5 raises it. Example: a height of
            // 1000 and a maxTop of 604 give a shift of 396.
            float shift = (current.isPreview ? (float)current.sessionHolder.height * 1.5F : (float)current.sessionHolder.height) - maxTop;
            // Top-aligned placement moves the top row to verticalGap, then raises the grid so the
            // lowest top stays at least three tile-plus-gap rows above the height. Example: height
            // 800, tile 40 and gap 4 give a limit of 668, so a lowest top of 700 is raised by 32.
            if(this.topAligned) {
               BubbleBoardController layout = current.sessionHolder;
               shift = (float)layout.verticalGap + (0.0F - minTop);
               float lowest = maxTop + shift;
               float limit = (float)layout.height - (float)(tileSize + verticalGap) * 3.0F;
               if(lowest > limit) {
                  shift += limit - lowest;
               }
            }

            Iterator iterator = this.slots.iterator();

            while(iterator.hasNext()) {
               TileSlot slot = (TileSlot)iterator.next();
               RectF bounds = slot.tile.bounds;
               bounds.top += shift;
               bounds.bottom += shift;
            }

            // Only a grid placed below view starts rising; a top-aligned one keeps the phase set
            // by onFinished's reset.
            if(!this.topAligned) {
               this.setPhase(5);
               this.refilling = true;
            }
         }
      } catch (Exception e) {
         // A failure is logged, not thrown; the monitor is released and the slots may be half
         // built.
         CrashReporter.instance.logError(e, true);
      }
   }

   /**
    * Returns true only when the dynamic top rect exists and its bottom is above 0, slots is not
    * empty, and no unblocked tile's top is at or below 36% of the session height (360 for a height
    * of 1000). advancePhase uses it to speed up phases 1 and 6.
    */
   public final boolean allTilesSettled() {
      BroadcastController controller = this.state;
      if(controller.sessionHolder.getDynamicTopRect() != null) {
         if(!this.slots.isEmpty() && controller.sessionHolder.getDynamicTopRect().bottom < 0.0F) {
            ListIterator iterator = this.slots.listIterator(this.slots.size());
            float threshold = (float)controller.sessionHolder.height * 0.36F;

            // Walking backward only finds a low unblocked tile sooner; the result does not depend
            // on the order.
            while(iterator.hasPrevious()) {
               TileSlot slot = (TileSlot)iterator.previous();
               if(slot.bounds.top >= threshold) {
                  if(!GameHandler.isBlocked(slot.tile)) {
                     return false;
                  }
               }
            }

            return true;
         }
      }

      return false;
   }

   /**
    * With topAligned, phases 0, 1, 4 and 5 become 7. Leaving 6 or entering 7 first tries one
    * immediate step, which still honours phaseDuration. phaseOffset holds the distance left for
    * the new phase.
    */
   // A session state change (3 after a meteorite hit) is a phase change.
   public final void setState(int state) {
      setPhase(state);
   }

   public final void setPhase(int newPhase) {
      synchronized(this.lock) {
         if(this.topAligned) {
            if(this.phase == 6 || newPhase == 7) {
               this.advancePhase(true);
            }

            if(newPhase == 0 || newPhase == 1 || newPhase == 4 || newPhase == 5) {
               this.reversed = true;
               newPhase = 7;
            }
         }

         // while dropping in (phase 4) only a reset or phase 5 may take over
         if(newPhase == 0 || this.phase != 4 || newPhase == 5) {
            // Distances for a tile of 40 and a gap of 4: phases 7 and 6 get 20, phase 2 gets 44
            // and phase 3 gets 84. Entering 3 again while already in 3 adds another 84 to what is
            // left. All other phases keep the old offset.
            if(newPhase == 7) {
               this.phaseOffset = (float)this.state.sessionHolder.rowCount / 2.0F;
               this.reversed = true;
            } else if(newPhase == 6) {
               this.phaseOffset = (float)this.state.sessionHolder.rowCount / 2.0F;
            } else if(newPhase == 2) {
               BubbleBoardController session = this.state.sessionHolder;
               this.phaseOffset = (float)(session.rowCount + session.verticalGap);
            } else if(newPhase == 3) {
               if(this.phase == 3) {
                  float offset = this.phaseOffset;
                  BubbleBoardController session = this.state.sessionHolder;
                  this.phaseOffset = offset + (float)(session.rowCount * 2 + session.verticalGap);
               } else {
                  BubbleBoardController session = this.state.sessionHolder;
                  this.phaseOffset = (float)(session.rowCount * 2 + session.verticalGap);
               }
            }

            // Phases 2 to 5 step on every call once the clock has moved; all other phases wait
            // rowLength between steps.
            if(newPhase == 5) {
               this.phaseDuration = 0L;
            } else if(newPhase == 4) {
               this.phaseDuration = 0L;
            } else if(newPhase != 2 && newPhase != 3) {
               this.phaseDuration = (long)this.rowLength;
            } else {
               this.phaseDuration = 0L;
            }

            // This line runs only when the change is accepted, so a refused change leaves the
            // offset and the duration untouched.
            this.phase = newPhase;
         }
      }
   }

   /**
    * Does nothing until phaseDuration has passed since the last step. The dynamic top rect and
    * every slot move together by the rounded step. immediate makes phases 6 and 7 use up the whole
    * remaining offset at once. It steps only while the board is animating (the help dialog and a
    * viewer's playback clear it to hold the board; the preview's start and a finished shot set it).
    */
   public final void advancePhase(boolean immediate) {
      try {
         // Because the check uses a strict >, even a zero phaseDuration needs the clock to advance
         // by at least 1 ms between steps.
         if(this.animating && System.currentTimeMillis() - this.lastAnimTime > this.phaseDuration) {
            // The time is stamped before the checks below, so a call that moves nothing (phase 0,
            // or no dynamic top rect) still restarts the wait.
            this.lastAnimTime = System.currentTimeMillis();
            synchronized(this.lock) {
               BubbleBoardController session = this.state.sessionHolder;
               int tileSize = session.rowCount;
               if(this.phase != 0 && session.getDynamicTopRect() != null) {
                  this.animating = true;
                  int currentPhase = this.phase;
                  float step;
                  // Negative steps move up. Phase 5 rises a third of a tile per step, for example
                  // 10 for a tile of 30.
                  if(currentPhase == 5) {
                     step = -(float)this.state.sessionHolder.rowCount / 3.0F;
                  } else if(currentPhase == 4) {
                     step = (float)this.state.sessionHolder.rowCount / 3.0F;
                     ListIterator iterator = this.slots.listIterator(this.slots.size());
                     int count = 0;

                     // keep at most 180 unblocked tiles, dropping from the end
                     while(iterator.hasPrevious()) {
                        TileSlot slot = (TileSlot)iterator.previous();
                        if(!GameHandler.isBlocked(slot.tile)) {
                           ++count;
                        }

                        // Once the 181st unblocked slot from the end is reached, that slot and
                        // every slot before it, blocked or not, are removed.
                        if(count > 180) {
                           iterator.remove();
                        }
                     }
                  } else if(currentPhase == 3) {
                     step = (float)this.state.sessionHolder.rowCount / 3.0F;
                     this.phaseOffset -= step;
                  } else if(currentPhase == 2) {
                     step = (float)tileSize / 3.0F;
                     this.phaseOffset -= step;
                  } else if(currentPhase == 1) {
                     // Phase 1 creeps down 1/40 of a tile every 40 ms, or 1/8 of a tile with no
                     // wait once allTilesSettled is true. A tile of 40 gives 1 or 5.
                     int divisor;
                     if(this.allTilesSettled()) {
                        this.phaseDuration = 0L;
                        divisor = 8;
                     } else {
                        this.phaseDuration = (long)this.rowLength;
                        divisor = 40;
                     }

                     step = (float)tileSize / (float)divisor;
                  } else if(currentPhase == 6) {
                     // Phase 6 moves down when settled and up otherwise, and phaseOffset shrinks
                     // by the size of the step either way. An immediate step uses up the whole
                     // offset and leaves it at exactly 0, which does not trigger the below-zero
                     // switch to phase 1.
                     if(this.allTilesSettled()) {
                        this.phaseDuration = 0L;
                        if(immediate) {
                           step = this.phaseOffset;
                        } else {
                           step = (float)tileSize / 8.0F;
                        }

                        this.phaseOffset -= step;
                     } else {
                        if(immediate) {
                           step = -this.phaseOffset;
                        } else {
                           step = -(float)tileSize / 40.0F;
                        }

                        this.phaseOffset += step;
                     }
                  } else if(currentPhase == 7) {
                     // Phase 7 moves 1/30 of a tile per step, down while reversed and up
                     // otherwise. When the half-tile offset runs out, it is refilled and the
                     // direction flips. A tile of 30 gives steps of 1 and 15 steps per swing, each
                     // at least 40 ms apart.
                     if(immediate) {
                        step = this.phaseOffset;
                     } else {
                        step = (float)tileSize / 30.0F;
                     }

                     float remaining = this.phaseOffset -= step;
                     boolean wasReversed = this.reversed;
                     if(!wasReversed) {
                        step = -step;
                     }

                     if(remaining <= 0.0F) {
                        this.phaseOffset = (float)tileSize / 2.0F;
                        this.reversed = !wasReversed;
                     }
                  } else {
                     step = 0.0F;
                  }

                  // A zero step, from an unlisted phase or a zero tile size, becomes 1 down, so
                  // every accepted step moves the board.
                  if(step == 0.0F) {
                     step = 1.0F;
                  }

                  this.skipNext = false;
                  this.keyReached = false;
                  BroadcastController controller = this.state;
                  BubbleBoardController board = controller.sessionHolder;
                  // Preview keeps cellSize clear at the bottom. Tiles whose top passes half a tile
                  // below that line leave the board; height 1000, cellSize 100 and tile 40 give
                  // 900 and 920.
                  float bottomLimit = (float)(board.height - (controller.isPreview ? board.cellSize : 0));
                  float removeLine = (float)tileSize / 2.0F + bottomLimit;
                  // The loop may change phase through setPhase, so the end-of-step checks use the
                  // phase this step started in.
                  int startPhase = this.phase;
                  // One rounded offset moves the top rect and, outside phase 4, every slot; the
                  // fractional remainder is dropped on each step.
                  int offset = Math.round(step);
                  RectF topRect = this.state.sessionHolder.getDynamicTopRect();
                  float delta = (float)offset;
                  topRect.top += delta;
                  this.state.sessionHolder.getDynamicTopRect().bottom += delta;
                  this.visibleCount = 0;
                  Iterator iterator = this.slots.iterator();
                  int nextPhase = 0;

                  while(iterator.hasNext()) {
                     TileSlot slot = (TileSlot)iterator.next();
                     if(this.phase == 4) {
                        // A speed of -1 means none has been picked yet. On its first phase-4 step,
                        // each slot gets an extra speed from UiUtils.randomInRange(0, tileSize /
                        // 20), so tiles fall at different rates.
                        if(slot.speed == -1.0F) {
                           slot.speed = (float)UiUtils.randomInRange(0, tileSize / 20);
                        }

                        offset = Math.round(slot.speed + step);
                     }

                     RectF bounds = slot.bounds;
                     float move = (float)offset;
                     bounds.top += move;
                     bounds.bottom += move;
                     // Blocked tiles move, but they are not counted, checked against the phase
                     // lines, tracked or handed off.
                     if(!GameHandler.isBlocked(slot.tile)) {
                        ++this.visibleCount;
                        Tile tile = slot.tile;
                        if(tile.type == BubbleType.KEY_BUBBLE) {
                           // The target is the key bubble's own RectF, so it follows later moves.
                           this.renderer.target = tile.bounds;
                        }

                        int phaseNow = this.phase;
                        // Phase 4 continues while any unblocked top is still above the session
                        // height; when none is, the end check sets phase 0.
                        if(phaseNow == 4 && slot.bounds.top < (float)this.state.sessionHolder.height) {
                           this.keyReached = true;
                        } else if(phaseNow == 5 && slot.bounds.bottom > (float)this.state.sessionHolder.height * 0.32F) {
                           this.skipNext = true;
                        } else if(phaseNow != 2 && phaseNow != 3) {
                           if(phaseNow == 6) {
                              if(this.phaseOffset < 0.0F) {
                                 this.setPhase(1);
                                 nextPhase = this.phase;
                              }
                           } else if(phaseNow == 1) {
                              // The first unblocked bottom past bottomLimit ends phase 1: preview
                              // goes to phase 4 and drops out, otherwise the board resets to 0.
                              if(slot.bounds.bottom > bottomLimit) {
                                 if(this.state.isPreview) {
                                    this.setPhase(4);
                                    nextPhase = 4;
                                 } else {
                                    this.setPhase(0);
                                 }
                              }

                              // Each unblocked slot handled in phase 1 overwrites this, so it
                              // keeps the last slot's gap, which is negative once that tile is
                              // past the line.
                              this.bottomEdge = bottomLimit - slot.bounds.bottom;
                           }
                        } else if(this.phaseOffset < 0.0F) {
                           this.setPhase(1);
                           nextPhase = this.phase;
                        }

                        if(this.phase != 5) {
                           this.pathTracker.updateBubbleTimeout(slot);
                        }
                     }

                     // tiles that fell below the board are handed off in batches
                     if(this.phase != 5 && slot.bounds.top > removeLine) {
                        if(!GameHandler.isBlocked(slot.tile)) {
                           // 6 marks a tile that has been handed off, and populateRows resets it
                           // to 0. Blocked tiles past the line stay in slots.
                           slot.tile.row = 6;
                           if(this.pendingTiles == null) {
                              this.pendingTiles = new ArrayList();
                           }

                           this.pendingTiles.add(slot.tile);
                           // Every sixth tile causes a batch to be posted to the UI thread through
                           // the activity's handler. A fresh list replaces the posted one, so
                           // nothing more is added to it here.
                           if(this.pendingTiles.size() >= 6) {
                              ArrayList batch = this.pendingTiles;
                              this.pendingTiles = new ArrayList();
                              GalbeRioRenderer recycler = this.state.timerController;
                              BitmapSource source = new BitmapSource(batch);
                              ((BroadcastController)recycler.primary).activity.getHandler().post(new UiActionTask(recycler, batch, null, source, 8));
                           }

                           // Removing through the iterator keeps the loop valid.
                           iterator.remove();
                        }
                     }
                  }

                  // Fewer than six leftover tiles are posted now rather than held until the next
                  // step.
                  ArrayList pending = this.pendingTiles;
                  if(pending != null && !pending.isEmpty()) {
                     ArrayList batch = this.pendingTiles;
                     this.pendingTiles = new ArrayList();
                     GalbeRioRenderer recycler = this.state.timerController;
                     BitmapSource source = new BitmapSource(batch);
                     ((BroadcastController)recycler.primary).activity.getHandler().post(new UiActionTask(recycler, batch, null, source, 8));
                  }

                  // Only the switch from phase 1 to 4 in preview sets this, and then the screen is
                  // told with 4 that its turn has finished.
                  if(nextPhase == 4) {
                     BroadcastController owner = this.state;
                     if(owner.isPreview) {
                        owner.screen.onTurnFinished(4);
                     }
                  }

                  if(startPhase == 5 && !this.skipNext) {
                     this.setPhase(1);
                  } else if(startPhase == 4 && !this.keyReached) {
                     this.setPhase(0);
                  }
               }
            }
         }
      } catch (Exception e) {
         // Errors are logged, not thrown; the lock is released and the step may be only partly
         // applied.
         CrashReporter.instance.logError(e, true);
      }
   }
}
