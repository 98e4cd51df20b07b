/*
 * Moves one fired bubble from launch to landing. The constructor aims a line from the launcher
 * tile's center toward a rotated far point clipped to the board. Each draw advances the bubble
 * once through move, and step then searches for a hit and acts on the hit tile's type: it bounces
 * through reflectOffEdge, hands the work to the board, or spawns a bubble in a neighbouring slot
 * and pops groups of three or more. draw and step share the started flag: draw sets it and moves
 * once, and step works only while it is set and clears it before returning. Once a landing slot is
 * chosen, the bubble is re-aimed at it and glides until shouldStop sees the distance stop
 * shrinking; finish then ends the board turn at most once, guarded by poppedOut.
 */
package app.bubble2;

import app.ui.MatchScreen;

import app.ui2.GalbeRioRenderer;

import app.ui3.TaskHandler;
import app.ui3.ActionRunnable3;
import app.ui3.IndexUtils;

import app.bubble.BoardRenderer;
import app.bubble.BubbleBoard;
import app.bubble.EffectAsset;
import app.bubble.EntryPair;
import app.bubble.PauseRunner;
import app.bubble.Renderer;
import app.bubble.SlotGroup;

import app.broadcast.ui.BroadcastController;
import app.broadcast.ui.GameEngine;

import app.deviceinfo.CrashReporter;
import app.deviceinfo.DateUtils;

import app.game.BoardController;
import app.game.BubbleType;
import app.game.ComboTimer;
import app.game.FallingTile;
import app.game.Tile;
import app.game.TileAnimation;
import app.game.TileSlot;

import app.gifts.GameHandler;

import app.group.FrameInfo;

import app.json.AppUtils2;

import app.live.overlay.ReactionOverlay;

import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedDeque;

public final class FlyingBubble {
    /**
     * Read only in finish: move stats are sent when this reaches 3, or when the board's
     * keyTriggered is set.
     */
    public int bounces;
    /**
     * Current aim point. The constructor clips it to the board rectangle, reflectOffEdge replaces
     * it after a bounce, and step points it at the landing tile once one is chosen.
     */
    public Point endPoint;
    /**
     * Copy of rect that backOffProbe steps back along the path until it no longer touches the
     * target. findTarget passes it to findNearest to pick the landing slot, and shouldStop
     * measures the glide against its center.
     */
    public RectF probe;
    /**
     * While set, shouldStop reports a stop without calling finish, unless the 4000 ms timeout has
     * already passed.
     */
    public boolean settled;
    public Point startPoint;
    /**
     * First tile findTarget hit; it is set once and not overwritten there. Once it is non-null,
     * move bounces at the side edges even outside preview, and shouldStop ends the flight when
     * rect.top exceeds topLimit.
     */
    public Tile stuckOn;
    /**
     * Preview only: a copy of rect taken at the first hit, passed to sendMoveStats.
     */
    public RectF stuckRect;
    /**
     * Preview only: the bubble center at the first side bounce that happens before any hit, passed
     * to sendMoveStats.
     */
    public PointF stuckPoint;
    public final BroadcastController context;
    /**
     * Length of the launch ray, the rounded diagonal of bonusCount by topLimit, never below 4000,
     * so the rotated far point reaches past the board before clipping.
     */
    public final int maxDistance;
    /**
     * Guards the finishTurn call in finish so the board turn is closed once, even if finish runs
     * again.
     */
    public boolean poppedOut;
    /**
     * Set by finish; afterwards draw returns before drawing, and step returns false without
     * looking for hits.
     */
    public boolean done;
    /**
     * Zero until the first draw; the 4000 ms flight timeout in shouldStop is measured from it.
     */
    public long startTime;
    public final BubbleBoard board;
    public Tile bubble;
    public RectF rect;
    /**
     * Preview-only match result taken at the first draw; left null when collectMatches returns
     * false, which blocks sendMoveStats.
     */
    public GameEngine snapshot;
    /**
     * Read only in finish, as one of the conditions for sending move stats.
     */
    public boolean sticky;
    /**
     * dirX and dirY form the unit direction of travel that updateDirection computes; both are zero
     * when start and end coincide.
     */
    public float dirX;
    public float dirY;
    /**
     * Pixels per move: cellSize / 2.4 in flight, then 1 while gliding into a slot.
     */
    public float speed;
    /**
     * Tile being hit: the nearest hittable tile from findTarget, or a neighbour chosen by the
     * floor fallback in step.
     */
    public Tile target;
    /**
     * Handshake between draw and step: draw sets it and calls move, and step runs hit handling
     * only while it is set, then clears it.
     */
    public boolean started;
    public ReactionOverlay fireEffect;
    public MatchScreen bombEffect;
    public ReactionOverlay rainbowEffect;

    /**
     * Animation of a completed landing. While it is non-null, step skips hit detection, move uses
     * speed 1, and shouldStop tracks the approach to probe.
     */
    public PauseRunner shotResult;
    /**
     * Smallest Manhattan distance between the rect center and the probe center seen during the
     * glide; a reading that is not smaller makes shouldStop finish.
     */
    public float bestDistance;
    /**
     * Time of the last rainbow particle refresh, used to limit redraws to one per 30 ms.
     */
    public long lastRainbowTime;
    /**
     * Tiles involved in the current hit: the target and, for ordinary hits, the free neighbours of
     * the landing slot. When it is empty, step runs a new target search.
     */
    public final List pathCells = Collections.synchronizedList(new ArrayList());
    /**
     * Serializes finish so that a concurrent finish(false) and finish(true) cannot both run
     * finishTurn.
     */
    public final Object lock = new Object();

    /**
     * Normalizes end minus start. For example, start (0,0) and end (3,4) give a distance of 5 and
     * a direction of (0.6, 0.8). A zero distance yields (0,0) rather than NaN.
     */
    public final void updateDirection() {
        float dx = this.endPoint.x - this.startPoint.x;
        float dy = this.endPoint.y - this.startPoint.y;
        float dist = (float) Math.sqrt((dy * dy) + (dx * dx));
        this.dirX = dist == 0.0f ? 0.0f : dx / dist;
        this.dirY = dist != 0.0f ? dy / dist : 0.0f;
    }

    public FlyingBubble(BubbleBoard bubbleBoard) {
        this.context = bubbleBoard.game;
        this.board = bubbleBoard;
        int boardWidth = bubbleBoard.bonusCount;
        int boardHeight = bubbleBoard.topLimit;
        // Example: bonusCount 1080 and topLimit 1920 give sqrt(4852800) ≈ 2203, which the floor
        // below raises to 4000.
        int distance = (int) Math.round(Math.sqrt(boardWidth * boardWidth + boardHeight * boardHeight));
        if (distance < 4000) {
            distance = 4000;
        }
        this.maxDistance = distance;
        ComboTimer firedArrow = this.context.stateHolder.comboTimer;
        // Without a fired arrow the constructor stops here, leaving bubble, startPoint, endPoint
        // and rect null.
        if (firedArrow == null) {
            return;
        }
        this.bubble = GameHandler.copyBlock(firedArrow.first);
        int startX = Math.round(this.bubble.bounds.centerX());
        int startY = Math.round(this.bubble.bounds.centerY());
        this.startPoint = new Point(startX, startY);
        // Rotates the point maxDistance away from the start by the arrow's count to get the far
        // end of the aim ray.
        int[] rotated = GameHandler.rotatePoint(this.maxDistance, this.startPoint.x, this.startPoint.y, firedArrow.count);
        this.endPoint = new Point(rotated[0], rotated[1]);
        float dx = this.endPoint.x - this.startPoint.x;
        float dy = this.endPoint.y - this.startPoint.y;
        // A zero dx becomes 1 so that the slope dy/dx is finite; a positive dy is replaced by 1
        // before the two slopes are taken.
        if (dx == 0.0f) {
            dx = 1.0f;
        }
        if (dy > 0.0f) {
            dy = 1.0f;
        }
        float dxdydiv = dx / dy;
        float dydxdiv = dy / dx;
        // clip the aim line to the board edges
        if (this.endPoint.x < 0) {
            // Slides the end along the aim line to x = 0. For example, start (540,1800) and end
            // (-200,300) give dy/dx ≈ 2.027, so y becomes 300 + 200·2.027 ≈ 705, which matches the
            // line's crossing of x = 0.
            this.endPoint.y = (int) (this.endPoint.y + (Math.abs(this.endPoint.x) * dydxdiv));
            this.endPoint.x = 0;
        }
        if (this.endPoint.x > this.board.bonusCount) {
            this.endPoint.y = (int) (this.endPoint.y - (Math.abs(this.endPoint.x - this.board.bonusCount) * dydxdiv));
            this.endPoint.x = this.board.bonusCount;
        }
        if (this.endPoint.y < 0) {
            this.endPoint.x = (int) (this.endPoint.x + (Math.abs(this.endPoint.y) * dxdydiv));
            this.endPoint.y = 0;
        }
        if (this.endPoint.y > this.board.topLimit) {
            this.endPoint.x = (int) (this.endPoint.x - (Math.abs(this.endPoint.y - this.board.topLimit) * dxdydiv));
            this.endPoint.y = this.board.topLimit;
        }
        // The moving rect starts on the launcher tile's bounds; move keeps it a cellSize square.
        this.rect = AppUtils2.copyRect(this.bubble.bounds);
        updateDirection();
        // Each special shot type gets its own effect, which draw renders behind the bubble every
        // frame.
        if (this.bubble.type == BubbleType.FIREBALL) {
            ReactionOverlay overlay = new ReactionOverlay(11);
            overlay.target = new Paint(Paint.ANTI_ALIAS_FLAG);
            overlay.store = new ArrayList<>();
            overlay.state = new Random();
            this.fireEffect = overlay;
        }
        BubbleType shotType = this.bubble.type;
        BubbleType t = BubbleType.BOMB;
        GameHandler logic = bubbleBoard.logic;
        // BOMB and STEEL shots share one confetti effect built from particle sprites 1 and 2.
        if (shotType == t || shotType == BubbleType.STEEL) {
            FrameInfo confettiA = ((BroadcastController) logic.owner).eventHandler.loadFireParticle(1);
            FrameInfo confettiB = ((BroadcastController) logic.owner).eventHandler.loadFireParticle(2);
            MatchScreen confetti = new MatchScreen();
            confetti.host = confettiA;
            confetti.root = confettiB;
            confetti.content = new Paint(Paint.ANTI_ALIAS_FLAG);
            confetti.worker = new ArrayList<>();
            confetti.label = new Random();
            this.bombEffect = confetti;
        }
        if (this.bubble.type != BubbleType.RAINBOW) {
            return;
        }
        // RAINBOW uses four beam sprites, particles 1 through 4.
        FrameInfo[] beamSprites = new FrameInfo[4];
        for (int beam = 0; beam < 4; beam++) {
            beamSprites[beam] = ((BroadcastController) logic.owner).eventHandler.loadFireParticle(beam + 1);
        }
        this.rainbowEffect = new ReactionOverlay(beamSprites);
    }

    /**
     * Bounces the flight. It takes the aim point (the end point, or the point of the target's
     * bounds nearest the bubble center), mirrors the direction's x component, keeps its y
     * component, and starts the new leg at the old end point.
     */
    public final void reflectOffEdge() {
        float targetX, targetY;
        synchronized (this.board.lock) {
            if (this.target == null) {
                targetX = this.endPoint.x;
                targetY = this.endPoint.y;
            } else {
                // Clamps the bubble center into the target's bounds, giving the point on the
                // target closest to the bubble.
                targetX = Math.max(this.target.bounds.left, Math.min(this.rect.centerX(), this.target.bounds.right));
                targetY = Math.max(this.target.bounds.top, Math.min(this.rect.centerY(), this.target.bounds.bottom));
            }
        }
        float dx = targetX - this.startPoint.x;
        float dy = targetY - this.startPoint.y;
        // The new leg is as long as the larger axis component of the old one, measured along the
        // old unit direction.
        float totalDist = Math.max(Math.abs(dx), Math.abs(dy));
        float len = (float) Math.sqrt((dx * dx) + (dy * dy));
        // Example with no target: start (100,1000) and end (0,500) give dx -100, dy -500, length ≈
        // 509.9 and totalDist 500. The new end is (0 + 98.1, 500 - 490.3), which rounds to
        // (98,10): x is mirrored and the bubble keeps rising.
        PointF deflectTarget = new PointF(targetX - (dx / (len == 0.0f ? 1.0f : len) * totalDist), targetY + (dy / (len == 0.0f ? 1.0f : len) * totalDist));
        // The new leg starts from the old end point rather than from the bubble's current
        // position.
        this.startPoint.x = this.endPoint.x;
        this.startPoint.y = this.endPoint.y;
        this.endPoint.x = Math.round(deflectTarget.x);
        this.endPoint.y = Math.round(deflectTarget.y);
        updateDirection();
    }

    /**
     * Decides whether the flight is over. It calls finish(expire) for every stop except the
     * settled case. Passing expire as true also runs the board's finishTurn.
     */
    public final boolean shouldStop(boolean expire) {
        // A flight older than 4000 ms counts as timed out; startTime 0 means draw has not started
        // it yet.
        boolean timedOut = this.startTime > 0 && System.currentTimeMillis() - this.startTime >= 4000;
        if (this.settled && !timedOut) {
            return true;
        }
        // While gliding to the landing slot, the bubble stops as soon as a step fails to bring its
        // center closer to the probe center.
        if (this.shotResult != null) {
            float dist = Math.abs(this.rect.centerX() - this.probe.centerX()) + Math.abs(this.rect.centerY() - this.probe.centerY());
            if (dist < this.bestDistance) {
                this.bestDistance = dist;
            } else {
                finish(expire);
                return true;
            }
        }
        // Flight continues while the bubble is still on screen (bottom above 0), not timed out,
        // and either free-flying outside preview with no hit yet or with top still within
        // topLimit.
        if (this.rect.bottom > 0.0f && ((!this.context.isPreview && this.stuckOn == null) || this.rect.top <= this.board.topLimit) && !timedOut) {
            return false;
        }
        finish(expire);
        return true;
    }

    /**
     * Per-frame entry point: it starts the clock, moves once per step cycle, draws the type effect
     * and then the bubble frame. Any exception is logged so that a failing frame does not end the
     * render loop.
     */
    public final void draw(Renderer renderer, Paint paint) {
        try {
            // The first call stamps the start time and, in preview, snapshots the board's current
            // matches under the board lock.
            if (this.startTime == 0) {
                this.startTime = System.currentTimeMillis();
                if (this.context.isPreview) {
                    this.snapshot = new GameEngine();
                    synchronized (this.board.lock) {
                        if (!this.context.screen.collectMatches(this.board.getBubbleList(), this.snapshot)) {
                            this.snapshot = null;
                        }
                    }
                }
            }
            // A stopped or finished bubble is neither moved nor drawn.
            if (shouldStop(false) || this.done) {
                return;
            }
            // Moves only when step has consumed the previous move, so each move is followed by one
            // collision check.
            if (!this.started) {
                this.started = true;
                move();
            }
            BubbleType type = this.bubble.type;
            if (type == BubbleType.FIREBALL) {
                this.fireEffect.drawBurst(renderer.canvas, this.rect, this.board.cellSize);
            } else if (type == BubbleType.BOMB || type == BubbleType.STEEL) {
                this.bombEffect.drawConfetti(renderer.canvas, type, this.rect, this.board.cellSize);
            } else if (type == BubbleType.RAINBOW) {
                // Rainbow particles advance at most once every 30 ms; in between, drawParticles
                // gets redraw false.
                boolean redraw = System.currentTimeMillis() - this.lastRainbowTime >= 30;
                if (redraw) {
                    this.lastRainbowTime = System.currentTimeMillis();
                }
                this.rainbowEffect.drawParticles(renderer.canvas, this.rect, redraw);
            }
            renderer.drawImage(this.bubble.nextFrame(), null, this.rect, paint);
            // Checks again after moving so that a bubble which has just left the board finishes in
            // this frame.
            shouldStop(false);
        } catch (Exception ex) {
            CrashReporter.instance.logError(ex, true);
        }
    }

    /**
     * Marks the bubble done. With active true and on the first such call, it also clears the
     * pending hit, closes the board turn and, in preview, may report move stats; a finish(false)
     * before that does not block this later finish(true).
     */
    public final void finish(boolean active) {
        synchronized (this.lock) {
            // Returns early when already done, unless this is the first active finish.
            if (this.done && !(active && !this.poppedOut)) {
                return;
            }
            if (active && !this.poppedOut) {
                // Pending hit tiles are dropped so that a concurrent step does not act on them
                // after the turn ends.
                if (!this.pathCells.isEmpty()) {
                    this.pathCells.clear();
                }
                this.board.finishTurn(this, false);
                this.poppedOut = true;
                // Stats are sent only for a sticky preview shot that hit something, whose snapshot
                // found matches, and that bounced three times or triggered the key.
                if (this.sticky && this.context.isPreview && this.snapshot != null && !this.snapshot.items.isEmpty() && this.stuckOn != null && (this.bounces >= 3 || this.board.keyTriggered)) {
                    this.context.screen.sendMoveStats(this.snapshot, this.bubble, this.stuckOn, this.stuckRect, this.stuckPoint);
                }
            }
            // Every finish sets animating on the board model, whether or not active was passed.
            BoardRenderer render = this.context.sessionHolder.engine;
            if (render != null) {
                ((BoardController) render.model).animating = true;
            }
            this.done = true;
        }
    }

    /**
     * Collision handler called after each move. It returns true only when shouldStop ends the
     * flight; otherwise it processes at most one hit and clears started.
     */
    public final boolean step() {
        boolean isSteel;
        if (shouldStop(true)) {
            return true;
        }
        // Nothing to do after finishing, while gliding into a landing slot, or when draw has not
        // moved since the last call.
        if (this.done || this.shotResult != null || !this.started) {
            return false;
        }
        // A new target search runs only when no hit is pending and the bubble is still on screen.
        if (this.pathCells.isEmpty() && this.rect.bottom > 0.0f && this.shotResult == null) {
            findTarget(this.rect);
            // Floor fallback: nothing was hit, but the bubble is above a positive floor line.
            if (this.target == null && this.board.getFloorY() > 0.0f && this.rect.top < this.board.getFloorY()) {
                Tile currentBubble = this.bubble;
                if (!BubbleBoard.isBomb(currentBubble) && currentBubble.type != BubbleType.STEEL) {
                    // nothing was hit above the floor: look for the closest free slot on the floor row
                    float nearestDist = this.board.bonusCount;
                    Tile nearest = null;
                    Iterator it = this.context.sessionHolder.getBoard().slots.iterator();
                    while (it.hasNext()) {
                        TileSlot ts = (TileSlot) it.next();
                        // Candidates are slots whose tile isBlocked accepts; the one whose left
                        // edge is horizontally closest to the bubble's left edge wins, and the
                        // distance must be below bonusCount.
                        if (GameHandler.isBlocked(ts.tile)) {
                            float dist = Math.abs(ts.tile.bounds.left - this.rect.left);
                            if (dist < nearestDist) {
                                nearest = ts.tile;
                                nearestDist = dist;
                            }
                        }
                    }
                    if (nearest != null) {
                        TileAnimation na = new TileAnimation((RectF) this.context.sessionHolder.getBoard().renderer.target);
                        na.tile = nearest;
                        float height = nearest.bounds.height();
                        // Moves the chosen tile onto the floor line while keeping its height. For
                        // example, a height of 60 and floorY 900 give top 900 and bottom 960.
                        nearest.bounds.top = this.board.getFloorY();
                        RectF secondSpawn = nearest.bounds;
                        secondSpawn.bottom = secondSpawn.top + height;
                        List markers = this.context.pendingActions.getMarkersFor(nearest);
                        // Marker kinds 1 and 2 around the floor tile are checked in order; if both
                        // are hittable, kind 2 becomes the target, but both go into pathCells.
                        TileAnimation firstMarker = BubbleBoard.findByKind(markers, 1);
                        TileAnimation secondMarker = BubbleBoard.findByKind(markers, 2);
                        if (firstMarker != null && !GameHandler.isBlocked(firstMarker.tile)) {
                            this.target = firstMarker.tile;
                            this.pathCells.add(this.target);
                        }
                        if (secondMarker != null && !GameHandler.isBlocked(secondMarker.tile)) {
                            this.target = secondMarker.tile;
                            this.pathCells.add(this.target);
                        }
                        // With no hittable marker, a bubble is spawned directly into the floor
                        // slot, animating from and to its bounds.
                        if (this.target == null) {
                            RectF nb = AppUtils2.copyRect(nearest.bounds);
                            if (na.end == null) {
                                na.start = AppUtils2.copyRect(nb);
                            }
                            na.end = nb;
                            this.board.spawnBubble(null, this, na);
                        }
                    }
                }
                // With no target even after the fallback, the turn ends; otherwise the probe is
                // backed off so that hit handling has a landing reference.
                if (this.target == null) {
                    finish(true);
                } else {
                    backOffProbe();
                }
            }
        }
        // Hit dispatch. The labeled block lets special tiles leave early, and pathCells is cleared
        // after the block whatever branch ran.
        if (!this.pathCells.isEmpty()) {
            PauseRunner animation = new PauseRunner();
            BubbleBoard board = this.board;
            Tile hitTile = this.target;
            hit:
            if (hitTile != null) {
                if (this.bubble.type == BubbleType.STEEL) {
                    isSteel = true;
                } else {
                    isSteel = false;
                }
                BubbleType hitType = hitTile.type;
                // Unbreakable blocks only bounce the shot; the flight continues along the
                // reflected path.
                if (hitType == BubbleType.BLOCK_UNBREAKABLE) {
                    board.game.audioController.playSound(0, "unbreakable_marble_hit");
                    reflectOffEdge();
                } else if (hitType == BubbleType.TELEPORT_BUBBLE) {
                    board.checkTeleport(animation, this, null);
                } else if (hitType == BubbleType.KEY_BUBBLE) {
                    board.checkTeleport(animation, this, null);
                } else {
                    // Meteorites and lightning orbs stop ordinary shots (paused with no owner,
                    // which leads to finish), while steel and bomb shots fall through to the
                    // handling below.
                    if (hitType == BubbleType.METEORITE) {
                        board.checkTeleport(animation, this, null);
                        if (!isSteel && !BubbleBoard.isBomb(this.bubble)) {
                            animation.paused = true;
                            break hit;
                        }
                    }
                    if (this.target.type == BubbleType.LIGHTNING_ORB) {
                        board.checkTeleport(animation, this, null);
                        if (!isSteel && !BubbleBoard.isBomb(this.bubble)) {
                            animation.paused = true;
                            break hit;
                        }
                    }
                    // A skull ends dispatch for ordinary shots without pausing, so the flight
                    // continues after checkTeleport.
                    if (this.target.type == BubbleType.SKULL) {
                        board.checkTeleport(animation, this, null);
                        if (!isSteel && !BubbleBoard.isBomb(this.bubble)) {
                            break hit;
                        }
                    }
                    if (!BubbleBoard.isBomb(this.bubble)) {
                        // Steel pops along pathCells and keeps flying, since paused stays false;
                        // empty, token and star targets also do not stop the shot.
                        if (isSteel || this.target.type == BubbleType.EMPTY_BUBBLE || this.target.type == BubbleType.TOKEN_BUBBLE || this.target.type == BubbleType.STAR_BUBBLE) {
                            if (isSteel) {
                                board.popOfType(animation, this, null, this.pathCells);
                            } else {
                                board.checkTeleport(animation, this, null);
                            }
                            board.removeMatches(this, false);
                        } else if (this.target.type == BubbleType.MINE) {
                            board.checkTeleport(animation, this, null);
                            animation.paused = true;
                        } else if (this.target.type == BubbleType.BLOCK_BREAKABLE) {
                            board.game.audioController.playSound(0, "wooden_block_hit");
                            reflectOffEdge();
                        } else {
                            // Ordinary hit: the bubble lands in the target's neighbour slot
                            // nearest the current rect and becomes the animation owner.
                            animation.paused = true;
                            TileAnimation left = board.findNearest(board.getNeighbours(this.target), this.rect);
                            Tile last;
                            if (left != null) {
                                last = board.spawnBubble(animation, this, left);
                            } else {
                                last = null;
                            }
                            List<EntryPair> neighborhoodGroups = null;
                            if (last != null) {
                                animation.owner = last;
                                // expanders and color bubbles touched by the shot spread around afterwards
                                for (Tile cell : (List<Tile>) this.pathCells) {
                                    // Only path tiles with row 0 or 3 can spread.
                                    int state = cell.row;
                                    if (state != 0 && state != 3) {
                                        continue;
                                    }
                                    BubbleType cellType = cell.type;
                                    if (cellType != BubbleType.EXPANDER && cellType != BubbleType.COLOR_BUBBLE) {
                                        continue;
                                    }
                                    EntryPair en = new EntryPair();
                                    en.first = cell;
                                    en.second = (Tile) animation.owner;
                                    if (neighborhoodGroups == null) {
                                        neighborhoodGroups = new ArrayList<>();
                                    }
                                    neighborhoodGroups.add(en);
                                }
                                // collectChain fills vert with groups starting at the landed
                                // bubble and may fill holder with a map from a tile to its branch
                                // groups; both are read below.
                                TaskHandler xci = new TaskHandler(8);
                                ArrayList<SlotGroup> vert = new ArrayList<>();
                                xci.target = vert;
                                board.collectChain(xci, new SlotGroup(last));
                                if (!vert.isEmpty()) {
                                    for (SlotGroup sbubbles : vert) {
                                        // Any group of three or more pops with mode 3 and marks
                                        // the animation stopped, which skips the glide and the
                                        // final checkTeleport.
                                        if (sbubbles.items.size() >= 3) {
                                            for (Tile bi : (ArrayList<Tile>) sbubbles.items) {
                                                board.popBubble(animation, this, bi, 3);
                                            }
                                            animation.stopped = true;
                                        }
                                    }
                                }
                                // Branch merging: for each hub tile, every branch's tiles, plus
                                // tiles of other branches read until a non-zero column fails
                                // IndexUtils.matches against this branch's column, plus the hub
                                // itself, form a candidate group. For example, two tiles in one
                                // branch, one column-0 tile in another branch, and the hub make
                                // four tiles, which pop.
                                if (xci.holder != null) {
                                    ArrayList<Tile> sbubbles2 = new ArrayList<>();
                                    for (Tile tile : (Set<Tile>) ((HashMap) xci.holder).keySet()) {
                                        List<SlotGroup> branches = (List<SlotGroup>) ((HashMap) xci.holder).get(tile);
                                        if (branches != null && !branches.isEmpty()) {
                                            for (SlotGroup cbh : branches) {
                                                sbubbles2.clear();
                                                // col ends up as the last non-zero column found in
                                                // this branch; zero columns leave it unchanged.
                                                int col = 0;
                                                if (!cbh.items.isEmpty()) {
                                                    for (Tile b : (ArrayList<Tile>) cbh.items) {
                                                        if (b.column != 0) {
                                                            col = b.column;
                                                        }
                                                        if (!tile.equals(b)) {
                                                            sbubbles2.add(b);
                                                        }
                                                    }
                                                }
                                                for (SlotGroup inner : branches) {
                                                    if (!inner.equals(cbh)) {
                                                        for (Tile bin : (ArrayList<Tile>) inner.items) {
                                                            if (bin.column != 0 && !IndexUtils.matches(bin.column, col)) {
                                                                break;
                                                            }
                                                            if (!tile.equals(bin)) {
                                                                sbubbles2.add(bin);
                                                            }
                                                        }
                                                    }
                                                }
                                                sbubbles2.add(tile);
                                                if (sbubbles2.size() >= 3) {
                                                    for (Tile b2 : sbubbles2) {
                                                        // Row-3 tiles count toward the group size but are
                                                        // not popped.
                                                        if (b2.row != 3) {
                                                            board.popBubble(animation, this, b2, 3);
                                                        }
                                                    }
                                                    animation.stopped = true;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            if (neighborhoodGroups != null) {
                                for (EntryPair en2 : neighborhoodGroups) {
                                    Tile realBubble = en2.first;
                                    Tile landedTile = en2.second;
                                    List markers = board.game.pendingActions.getMarkersFor(realBubble);
                                    boolean expander = realBubble.type == BubbleType.EXPANDER;
                                    // The expander sound plays once for each spreading tile,
                                    // whatever its type.
                                    board.game.audioController.playSound(0, "marble_expander");
                                    for (TileAnimation marker : (List<TileAnimation>) markers) {
                                        Tile cellTile = marker.tile;
                                        if (landedTile.equals(cellTile)) {
                                            continue;
                                        }
                                        // expanders fill free cells, color bubbles recolor occupied ones
                                        boolean blocked = GameHandler.isBlocked(cellTile);
                                        if (expander ? !blocked : blocked) {
                                            continue;
                                        }
                                        // Cells that are themselves spreading are left alone, so
                                        // two spreaders next to each other do not convert each
                                        // other.
                                        boolean alsoSpreading = false;
                                        for (EntryPair other : neighborhoodGroups) {
                                            if (other.first.equals(cellTile)) {
                                                alsoSpreading = true;
                                                break;
                                            }
                                        }
                                        if (alsoSpreading) {
                                            continue;
                                        }
                                        // An empty cell gets a new STANDARD tile in the marker's
                                        // end rect, with a zero-size landed drop at its center,
                                        // added to the board list under the board lock.
                                        if (cellTile == null) {
                                            cellTile = board.game.pendingActions.createBlock(BubbleType.STANDARD, realBubble.column);
                                            RectF cellBounds = cellTile.bounds = marker.end;
                                            TileSlot cb = new TileSlot();
                                            cb.tile = cellTile;
                                            cellTile.holder = cb;
                                            cb.bounds = cellBounds;
                                            FallingTile fl = new FallingTile();
                                            fl.bounds = new RectF(cb.bounds.centerX(), cb.bounds.centerY(), cb.bounds.centerX(), cb.bounds.centerY());
                                            fl.landed = true;
                                            cb.drop = fl;
                                            synchronized (board.lock) {
                                                board.getBubbleList().add(cb);
                                            }
                                            board.game.pendingActions.refreshMarkers(cb.tile, false);
                                        } else {
                                            // Key bubbles are never recoloured.
                                            if (cellTile.type == BubbleType.KEY_BUBBLE) {
                                                continue;
                                            }
                                            TileSlot slot = cellTile.holder;
                                            if (slot != null) {
                                                // An existing tile's slot gets a fresh landed
                                                // zero-size drop at its center.
                                                FallingTile fl2 = new FallingTile();
                                                fl2.bounds = new RectF(slot.bounds.centerX(), slot.bounds.centerY(), slot.bounds.centerX(), slot.bounds.centerY());
                                                fl2.landed = true;
                                                slot.drop = fl2;
                                            }
                                        }
                                        // Only row-0 tiles take the spreader's column and have
                                        // their frames reloaded.
                                        if (cellTile.row == 0) {
                                            cellTile.setType(BubbleType.STANDARD);
                                            cellTile.column = realBubble.column;
                                            cellTile.setFrames(board.game.eventHandler.loadIconFrames(cellTile.type, cellTile.column));
                                        }
                                    }
                                }
                            }
                            // When nothing popped, checkTeleport gets the landed tile's neighbours
                            // that isBlocked rejects.
                            if (!animation.stopped) {
                                Tile owner = (Tile) animation.owner;
                                if (owner != null) {
                                    List tiles2 = board.game.pendingActions.getMarkersFor(owner);
                                    if (!tiles2.isEmpty()) {
                                        ArrayList<Tile> occupied = null;
                                        for (TileAnimation a2 : (List<TileAnimation>) tiles2) {
                                            if (a2 != null && !GameHandler.isBlocked(a2.tile)) {
                                                if (occupied == null) {
                                                    occupied = new ArrayList<>();
                                                }
                                                occupied.add(a2.tile);
                                            }
                                        }
                                        if (occupied != null) {
                                            board.checkTeleport(animation, this, occupied);
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        // Bomb-type shot: gathers the target's neighbours and their neighbours
                        // (two rings), skipping tiles that isBlocked accepts, tiles above the
                        // board (top < 0), unbreakable blocks and duplicates.
                        Tile tile2 = this.target;
                        ArrayList<Tile> toExplode = new ArrayList<>();
                        BroadcastController game = board.game;
                        for (TileAnimation a5 : (List<TileAnimation>) game.pendingActions.getMarkersFor(tile2)) {
                            GameHandler actions = game.pendingActions;
                            if (!GameHandler.isBlocked(a5.tile) && a5.tile.bounds.top >= 0.0f) {
                                if (!toExplode.contains(a5.tile) && a5.tile.type != BubbleType.BLOCK_UNBREAKABLE) {
                                    toExplode.add(a5.tile);
                                }
                                for (TileAnimation a22 : (List<TileAnimation>) actions.getMarkersFor(a5.tile)) {
                                    if (!GameHandler.isBlocked(a22.tile) && a22.tile.bounds.top >= 0.0f && !toExplode.contains(a22.tile) && a22.tile.type != BubbleType.BLOCK_UNBREAKABLE) {
                                        toExplode.add(a22.tile);
                                    }
                                }
                            }
                        }
                        // The target itself is always included, so the list is never empty.
                        if (!toExplode.contains(tile2)) {
                            toExplode.add(tile2);
                        }
                        if (!toExplode.isEmpty()) {
                            RectF ga = AppUtils2.copyRect(this.target.bounds);
                            // The area handed to the delayed action is the target's bounds
                            // stretched up by one cell plus gapCount.
                            ga.top -= (float) (board.cellSize + board.gapCount);
                            Tile shot = this.bubble;
                            // Only BOMB and FIREBALL pop the gathered tiles (mode 2); a shot that
                            // isBomb accepts but is neither pops nothing here, yet still pauses.
                            if (shot.type == BubbleType.BOMB || shot.type == BubbleType.FIREBALL) {
                                for (Tile exploded : toExplode) {
                                    board.popBubble(animation, this, exploded, 2);
                                }
                                if (shot.type == BubbleType.FIREBALL) {
                                    game.audioController.playSound(0, "fireball_explode");
                                } else {
                                    game.audioController.playSound(0, "asset:///game/candy/sounds/wrapped_action.ogg");
                                }
                                board.removeMatches(this, false);
                                // Runs action 7 on the board 10 ms later, after the pops and match
                                // removal.
                                game.activity.getHandler().postDelayed(new ActionRunnable3(board, 7, ga, this), 10L);
                            }
                        }
                        animation.paused = true;
                    }
                }
            }
            // Cleared so that the next step runs a new target search if the flight continues.
            this.pathCells.clear();
            // A paused animation either turns into a glide toward its owner or ends the turn.
            if (animation.paused) {
                BubbleBoard board2 = this.board;
                Tile target = (Tile) animation.owner;
                if (target != null) {
                    // tiles around the landing spot get a short settle animation
                    int size = (board2.cellSize + board2.reserved) * 3;
                    // Example: cellSize 60 and reserved 4 give a window reaching 192 px beyond the
                    // owner on the left, top and right.
                    float minX = target.bounds.left - size;
                    float minY = target.bounds.top - size;
                    float maxX = target.bounds.right + size;
                    ArrayList scancandidates = board2.getBubbleList();
                    ArrayList<TileSlot> nearby = null;
                    synchronized (board2.lock) {
                        for (TileSlot bubble : (ArrayList<TileSlot>) scancandidates) {
                            Tile candidate = bubble.tile;
                            RectF bounds = candidate.bounds;
                            // The window has no lower bound, so every tile below the owner within
                            // the horizontal range qualifies.
                            if (bounds.top >= minY && bounds.left >= minX && bounds.right <= maxX) {
                                if (!GameHandler.isBlocked(candidate)) {
                                    if (nearby == null) {
                                        nearby = new ArrayList<>();
                                    }
                                    nearby.add(bubble);
                                }
                            }
                        }
                    }
                    if (nearby != null && !nearby.isEmpty()) {
                        for (TileSlot child : nearby) {
                            // Records the current bounds and a timestamp as the start of that
                            // tile's settle animation.
                            child.targetBounds = AppUtils2.copyRect(child.tile.bounds);
                            child.elapsed = System.currentTimeMillis();
                        }
                    }
                }
                // With a landed owner and no pops, the bubble is re-aimed from its current center
                // to the owner's center and glides there through move.
                if (animation.owner != null && !animation.stopped) {
                    this.shotResult = animation;
                    this.startPoint.x = Math.round(this.rect.centerX());
                    this.startPoint.y = Math.round(this.rect.centerY());
                    this.endPoint.x = Math.round(((Tile) animation.owner).bounds.centerX());
                    this.endPoint.y = Math.round(((Tile) animation.owner).bounds.centerY());
                    updateDirection();
                } else {
                    // Nothing landed, or a group popped, so the turn ends at once.
                    finish(true);
                }
            }
        }
        this.started = false;
        return false;
    }

    /**
     * Advances the bubble one step, bouncing at the side walls where allowed, then checks meteor
     * effects for contact and scores them.
     */
    public final void move() {
        BubbleBoard board = this.board;
        if (this.shotResult == null) {
            // Example: cellSize 60 gives 25 px per move. A glide uses 0, which the floor below
            // raises to 1.
            speed = board.cellSize / 2.4f;
        } else {
            speed = 0;
        }
        if (speed < 1.0f) {
            speed = 1.0f;
        }
        float movex = dirX * speed;
        float movey = dirY * speed;
        // Wall checks apply only while the bubble is on screen; the right wall is the left edge
        // plus one cell reaching bonusCount.
        if (this.rect.bottom > 0.0f) {
            float left = this.rect.left + movex;
            if (left <= 0.0f || left + board.cellSize >= board.bonusCount) {
                // Bounces only in preview or after a first hit; a bouncing move does not shift the
                // rect this step.
                if (this.context.isPreview || this.stuckOn != null) {
                    this.context.audioController.playSound(0, "marble_bounce");
                    reflectOffEdge();
                    // In preview, the first bounce before any hit records the bubble center for
                    // the move stats.
                    if (this.context.isPreview && this.stuckOn == null) {
                        PointF stablePoint = new PointF();
                        this.stuckPoint = stablePoint;
                        stablePoint.x = this.rect.centerX();
                        stablePoint.y = this.rect.centerY();
                    }
                    return;
                }
            }
        }
        this.rect.left += movex;
        this.rect.top += movey;
        // Keeps the rect a cellSize square after the shift.
        this.rect.right = this.rect.left + board.cellSize;
        this.rect.bottom = this.rect.top + board.cellSize;
        GalbeRioRenderer renderer = board.game.timerController;
        ConcurrentLinkedDeque effects = (ConcurrentLinkedDeque) renderer.extraEffects;
        int meteorScore = 0;
        if (!effects.isEmpty()) {
            Iterator it = effects.iterator();
            while (it.hasNext()) {
                MeteorEffect effect = (MeteorEffect) it.next();
                // Effects that are finished, done or older than 15000 ms are dropped from the
                // shared deque.
                if (!effect.finished && !effect.done && System.currentTimeMillis() - effect.createdAt <= 15000) {
                    if (!effect.finished && !effect.done) {
                        RectF meteorBounds = effect.meteorBounds;
                        if (meteorBounds != null) {
                            GameHandler host = effect.host;
                            // Contact means a Manhattan distance between the meteor bounds and the
                            // bubble of at most effect.size.
                            if (GameHandler.manhattanDistance(meteorBounds, this.rect) <= effect.size) {
                                ((BroadcastController) renderer.primary).audioController.playSound(0, "asset:///game/candy/sounds/wrapped_action.ogg");
                                effect.done = true;
                                ArrayList items = new ArrayList<>();
                                try {
                                    effect.baseTime = DateUtils.generateId();
                                    FrameInfo[] sprites = ((BroadcastController) host.owner).eventHandler.loadEffectFrames(EffectAsset.SPLIT2_5x5);
                                    RectF targetBounds = GameHandler.inflateRect(effect.meteorBounds, 2.0f);
                                    // One render slot per sprite frame, spaced 20 ms apart, drawn
                                    // over the meteor bounds inflated by 2.0.
                                    for (int i = 0; i < sprites.length; i++) {
                                        RenderTask task = new RenderTask(effect, sprites, i, targetBounds);
                                        Long baseTime = effect.baseTime;
                                        items.add(GameHandler.createSlot(task, null, i, 20L, baseTime));
                                    }
                                } catch (Exception ex) {
                                    CrashReporter.instance.logError(ex, true);
                                }
                                renderer.buildFaceGroups(items, null);
                                it.remove();
                                // Each meteor hit adds 8 points; hitting any meteor ends the
                                // flight below.
                                meteorScore += 8;
                            }
                        }
                    }
                } else {
                    it.remove();
                }
            }
        }
        // addScore is called on every move, including with a score of 0.
        this.board.addScore(this, meteorScore, this.rect);
        if (meteorScore > 0) {
            finish(true);
        }
    }

    /**
     * Picks the nearest hittable tile near the given area and fills pathCells with it. For
     * ordinary hits it also adds the free neighbours of the chosen landing slot.
     */
    public final void findTarget(RectF area) {
        ArrayList bubbles = this.board.getBubbleList();
        synchronized (this.board.lock) {
            // Runs under the board lock; only tiles closer than topLimit by Manhattan distance can
            // win, and ties keep the earlier tile.
            float bestDist = this.board.topLimit;
            this.pathCells.clear();
            this.target = null;
            for (TileSlot slot : (ArrayList<TileSlot>) bubbles) {
                if (!GameHandler.isBlocked(slot.tile) && this.board.isNear(area, slot.tile.bounds)) {
                    float dist = GameHandler.manhattanDistance(slot.tile.bounds, area);
                    if (dist < bestDist) {
                        this.target = slot.tile;
                        bestDist = dist;
                    }
                }
            }
        }
        Tile hit = this.target;
        if (hit != null) {
            // Only the first hit is remembered; in preview the bubble rect at that moment is saved
            // too.
            if (this.stuckOn == null) {
                this.stuckOn = hit;
                if (this.context.isPreview) {
                    this.stuckRect = AppUtils2.copyRect(this.rect);
                }
            }
            BubbleType hitType = this.target.type;
            Tile shot = this.bubble;
            // Ordinary target and ordinary shot: the landing slot is chosen from the target's
            // neighbours nearest the backed-off probe.
            if (hitType != BubbleType.EMPTY_BUBBLE && hitType != BubbleType.TOKEN_BUBBLE && hitType != BubbleType.KEY_BUBBLE
                    && hitType != BubbleType.STAR_BUBBLE && hitType != BubbleType.SKULL && hitType != BubbleType.LIGHTNING_ORB
                    && hitType != BubbleType.TELEPORT_BUBBLE && hitType != BubbleType.MINE && hitType != BubbleType.BLOCK_UNBREAKABLE
                    && hitType != BubbleType.BLOCK_BREAKABLE && !BubbleBoard.isBomb(shot) && shot.type != BubbleType.STEEL) {
                backOffProbe();
                ArrayList neighbours = this.board.getNeighbours(this.target);
                TileAnimation landing = this.board.findNearest(neighbours, this.probe);
                if (landing != null) {
                    List markers;
                    if (landing.tile != null) {
                        markers = this.context.pendingActions.getMarkersFor(landing.tile);
                    } else {
                        Tile probeTile = new Tile();
                        probeTile.bounds = landing.end;
                        markers = this.context.pendingActions.collectNeighbors(probeTile, false);
                    }
                    if (!markers.isEmpty()) {
                        for (TileAnimation marker : (List<TileAnimation>) markers) {
                            if (!GameHandler.isBlocked(marker.tile)) {
                                this.pathCells.add(marker.tile);
                            }
                        }
                    }
                }
            }
            // Ensures the target is in pathCells whichever branch ran.
            if (!this.pathCells.contains(this.target)) {
                this.pathCells.add(this.target);
            }
        }
    }

    /**
     * Requires target to be set. Moves a copy of rect backwards, 1 px along the reversed direction
     * each iteration, until isNear no longer links it to the target, trying at most topLimit
     * times.
     */
    public final void backOffProbe() {
        this.probe = AppUtils2.copyRect(this.rect);
        int guard = 0;
        int risk = this.board.topLimit;
        // step back along the flight path until the probe no longer overlaps the target
        while (true) {
            boolean shouldBackOff = this.board.isNear(this.target.bounds, this.probe);
            if (!shouldBackOff || guard >= risk) {
                break;
            }
            // Example: direction (0.6, -0.8) moves the probe by (-0.6, +0.8) each iteration, back
            // along the approach path.
            this.probe.left += this.dirX * (-1.0f);
            this.probe.top += this.dirY * (-1.0f);
            this.probe.right = this.probe.left + this.board.cellSize;
            this.probe.bottom = this.probe.top + this.board.cellSize;
            guard++;
        }
        // When the limit is reached, the probe becomes rect itself, the same object, so later
        // moves of rect move the probe too.
        if (guard == risk) {
            this.probe = this.rect;
        }
    }
}
