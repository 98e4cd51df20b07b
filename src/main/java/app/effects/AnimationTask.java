/*
 * Plays one action sound per mode through owner.game.audioController, except mode 3, which loops
 * for as long as the session's render thread runs and owner.callback is set. In that loop, once
 * owner.lastMoveTime is more than four seconds old and owner.pendingMatches exists, it builds a
 * ten-step shrink-and-grow tile sequence for every pending match and passes it to
 * owner.scheduleAnimations. owner.busy keeps bursts from overlapping. It is set under
 * owner.stateLock when a burst is queued, and cleared by the ClearFlagTask attached to the burst's
 * last tile.
 */
package app.effects;

import android.graphics.RectF;

import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.json.AppUtils2;
import game.board.Piece;
import game.board.Tile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Modes 0-2, 4 and 5 and any other value only play the candy sound of that action; mode 3 runs a
 * repeating pulse over owner.pendingMatches.
 */
public final class AnimationTask implements Runnable {
    public final int mode;
    /**
     * Supplies the game, render thread, pending matches, timing and busy state that mode 3 reads,
     * and the audio controller for the other modes.
     */
    public final GameConstants owner;

    public AnimationTask(GameConstants owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                this.owner.game.audioController.play("stride_action");
                return;
            case 1:
                this.owner.game.audioController.play("multicolor_end_action");
                return;
            case 2:
                this.owner.game.audioController.play("wrapped_action");
                return;
            case 3:
                try {
                    // Both are reused across bursts. The map holds, per match, a copy of its piece
                    // bounds that the ten steps shrink and grow; the list collects the burst's
                    // tiles and is emptied after scheduling.
                    HashMap map = new HashMap<>();
                    ArrayList list = new ArrayList<>();
                    // These are two separate instances: one is stored on the owner, the other is
                    // attached to the last tile of every burst.
                    this.owner.clearFlagTask = new ClearFlagTask(this);
                    ClearFlagTask clearFlag = new ClearFlagTask(this);
                    // The start time is read once before the loop, so every burst derives its step
                    // times from this same moment.
                    long startTime = System.currentTimeMillis();
                    // Counts queued bursts; every third one is followed by a three-second pause.
                    int bursts = 0;
                    // Ends only when the render thread is gone or stopped, owner.callback is null, or
                    // an exception is thrown.
                    while (true) {
                        GameConstants owner = this.owner;
                        // The loop ends once the session has no render thread or its running flag
                        // is false; RenderThread.stop(true) clears that flag.
                        RenderThread renderThread = owner.game.sessionHandler.renderThread;
                        boolean running;
                        if (renderThread != null) {
                            running = renderThread.running;
                        } else {
                            running = false;
                        }
                        if (!running || owner.callback == null) {
                            owner.stopThread();
                            return;
                        }

                        // Waits until nothing was drawn for four seconds
                        boolean waiting;
                        // waiting is false only when lastMoveTime is over 4000 ms old and
                        // pendingMatches is non-null. For example, a last move 5000 ms ago gives
                        // false, and one 3000 ms ago gives true.
                        if (System.currentTimeMillis() - this.owner.lastMoveTime > 4000L && this.owner.pendingMatches != null) {
                            waiting = false;
                        } else {
                            waiting = true;
                        }

                        // busy is read here without the lock. True means the previous burst's last
                        // tile has not cleared it yet, so this pass falls through to the 80 ms
                        // sleep.
                        if (!waiting && !this.owner.busy) {
                            synchronized (this.owner.stateLock) {
                                map.clear();
                                Iterator iterator = this.owner.pendingMatches.iterator();
                                while (iterator.hasNext()) {
                                    SlotState op = (SlotState) iterator.next();
                                    if (op != null) {
                                        Piece item = op.piece;
                                        if (item != null) {
                                            // The copy lets the pulse move its own rectangle while
                                            // the piece's bounds stay untouched; a null match or
                                            // piece gets no entry.
                                            map.put(op, AppUtils2.copyRect(item.bounds));
                                        }
                                    }
                                }

                                // Ten steps per piece: shrinking for five, then growing back
                                for (int step = 0; step < 10; step++) {
                                    Iterator ops = this.owner.pendingMatches.iterator();
                                    while (ops.hasNext()) {
                                        SlotState op = (SlotState) ops.next();
                                        Piece item = op.piece;
                                        RectF rect = (RectF) map.get(op);
                                        RectF bounds = item.bounds;
                                        // The inset per step is the piece width plus the board
                                        // margin, over 30, passed to roundTo with 2. For a 90 px
                                        // piece and a 24 px margin that is 114 / 30 = 3.8, so five
                                        // steps pull each edge in by 19 px and the next five push
                                        // it back out.
                                        float delta = AppUtils2.roundTo((bounds.right - bounds.left
                                                + this.owner.game.sessionHandler.margin) / 30, 2);
                                        if (step < 5) {
                                            rect.left += delta;
                                            rect.right -= delta;
                                            rect.top += delta;
                                            rect.bottom -= delta;
                                        } else {
                                            rect.left -= delta;
                                            rect.right += delta;
                                            rect.top -= delta;
                                            rect.bottom += delta;
                                        }
                                        int index = op.index;
                                        // Each tile snapshots the rectangle after this step's
                                        // change, with a start time from the step and the burst
                                        // start and a duration of 8. The list is ordered by step,
                                        // then by match.
                                        long stepStart = ParticleBuilder.staggerTime(step, startTime);
                                        RectF stepBounds = AppUtils2.copyRect(rect);
                                        Tile tile = new Tile();
                                        tile.bitmap = item.bitmap;
                                        tile.index = index;
                                        tile.bounds = stepBounds;
                                        tile.startTime = stepStart;
                                        tile.duration = 8L;
                                        list.add(tile);
                                    }
                                }

                                // Set before scheduling and inside the lock that ClearFlagTask
                                // also takes, so the clear cannot land before the set.
                                this.owner.busy = true;
                                ((Tile) list.get(list.size() - 1)).kind = clearFlag;
                                this.owner.scheduleAnimations(list, null);
                                list.clear();
                                bursts++;
                            }

                            // After bursts 3, 6, 9 and so on the loop sleeps 3000 ms. After the
                            // others it loops at once, sees busy set, and sleeps 80 ms per pass
                            // until the flag clears.
                            if (bursts % 3 == 0) {
                                AppUtils.sleep(3000L);
                            }
                            continue;
                        }

                        // 400 ms between checks while waiting for the idle period; 80 ms, ten
                        // steps of 8, while a burst is still busy.
                        AppUtils.sleep(waiting ? 400L : 10 * 8L);
                    }
                } catch (Exception exception) {
                    // An exception ends the loop and is logged; owner.stopThread is not called on
                    // this path.
                    CrashReporter.instance.logError(exception, false);
                }
                return;
            case 4:
                this.owner.game.audioController.play("key_open_door");
                return;
            case 5:
                this.owner.game.audioController.play("blocker_action");
                return;
            // Any mode outside 0-5 plays the same sound as mode 0.
            default:
                this.owner.game.audioController.play("stride_action");
                return;
        }
    }
}
