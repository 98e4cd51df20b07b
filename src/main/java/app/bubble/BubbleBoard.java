/*
 * Runs one shot's effects on the bubble board. Special bubbles are popped through popBubble, which
 * marks each tile by writing a status into its row. removeMatches later takes out every slot whose
 * row is no longer 0, scores it, and asks dropUnanchored to pop groups that have lost support,
 * repeating while groups keep falling. Visual and sound work is posted to the handler of the HUD
 * controller's activity, so it runs after the board state has changed. The slot list is read and
 * changed under lock. The flags keyTriggered, bigScoreSeen and hotStreak carry state across calls
 * within and between turns.
 */
package app.bubble;

import app.ui2.GalbeRioRenderer;

import app.ui3.ActionRunnable;
import app.ui3.ActionRunnable3;
import app.ui3.OverlayItem;
import app.game.GameLayout;

import app.ui3.TaskHandler;

import app.live.overlay.ReactionOverlay;

import app.deviceinfo.CrashReporter;

import app.json.AppUtils2;

import app.util2.StringMathUtils;

import app.gifts.GameHandler;

import app.broadcast.ui.BoardController;
import app.broadcast.ui.BroadcastController;

import app.game.BubbleType;
import app.game.FallingTile;
import app.game.Tile;
import app.game.TileAnimation;
import app.game.TileSlot;

import app.bubble2.FlyingBubble;
import app.bubble2.LoadTask;
import app.bubble2.ResultTask;

import app.media.SkullEffectTask;

import app.dispatch.UiActionTask;

import media.edit.MarkupApplyTask;

import android.graphics.RectF;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentLinkedDeque;

public final class BubbleBoard {

    public BroadcastController game;
    public GameHandler logic;
    /**
     * Monitor held whenever the shared slot list is iterated or changed; Java monitors are
     * reentrant, so popBubble and removeMatches can nest inside an already held lock.
     */
    public Object lock;
    /**
     * Tiles queued for removal without scoring; flushPending drains it and marks each with row 5.
     */
    public ConcurrentLinkedDeque<Tile> pending;
    /**
     * Count of consecutive turns whose shot scored; finishTurn plays "hot1" from 3 and "hot2" from
     * 7, and resets it to 0 on a turn that did not score.
     */
    public int hotStreak;
    public int gapCount;
    public int cellSize;
    public int topLimit;
    public int bonusCount;
    public int reserved;
    /**
     * Bounds the self-call in removeMatches to 20 extra passes, counted across calls.
     */
    public int recurseDepth;
    /**
     * Once set, by a key bubble or by a skull hit with fewer than 2 rows, it stops flushPending,
     * further key and skull handling, and the spoken score words in addScore.
     */
    public boolean keyTriggered;
    /**
     * Set by the first score of 20 or more; after that addScore plays no spoken word.
     */
    public boolean bigScoreSeen;
    // Events counted on the board, sent with the game state as "fec".
    public int eventCount;
    // Top padding set by the overlay (AnimatorStateListener); grown marks an increase, changed any change.
    public int padding;
    public boolean grown;
    public boolean changed;

    /** The board is laid out from padding on its next frame; changed carries the request. */
    public final void updateLayout() {
        this.changed = true;
    }

    /** Plainest form: a redraw is the same pending change as a relayout. */
    public final void requestRender() {
        this.changed = true;
    }

    /**
     * Linear scan returning the first marker whose frame equals kind, or null when none does or
     * the list is empty.
     */
    public static TileAnimation findByKind(List<TileAnimation> items, int kind) {
        for (TileAnimation item : items) {
            if (item.frame == kind) {
                return item;
            }
        }
        return null;
    }

    /**
     * True only for the BOMB and FIREBALL types; the candidate must be non-null.
     */
    public static boolean isBomb(Tile candidate) {
        BubbleType kind = candidate.type;
        return kind == BubbleType.BOMB || kind == BubbleType.FIREBALL;
    }

    /**
     * Both left and top edges must differ by at most 0.9 of a cell. Example: cellSize 40 gives a
     * tolerance of 36, so lefts 10 and 45 (35 apart) count as near, while 10 and 50 do not.
     */
    public final boolean isNear(RectF first, RectF second) {
        float tolerance = cellSize * 0.9F;
        boolean horizontal = Math.abs(first.left - second.left) <= tolerance;
        boolean vertical = Math.abs(first.top - second.top) <= tolerance;
        return horizontal && vertical;
    }

    /**
     * Picks the item whose end rectangle gives the smallest GameHandler.manhattanDistance to
     * target. The comparison is strict, so the first of equal distances wins; an empty list
     * returns null.
     */
    public final TileAnimation findNearest(ArrayList<? extends TileAnimation> items, RectF target) {
        TileAnimation nearest = null;
        // Integer.MAX_VALUE widened to float serves as the starting bound, so any real distance
        // replaces it.
        float bestDistance = Integer.MAX_VALUE;

        Iterator<? extends TileAnimation> iterator = items.iterator();
        while (iterator.hasNext()) {
            TileAnimation item = iterator.next();
            RectF endRect = item.end;

            float distance = GameHandler.manhattanDistance(target, endRect);
            if (distance < bestDistance) {
                bestDistance = distance;
                nearest = item;
            }
        }
        return nearest;
    }

    /**
     * Returns the session board's slot list itself; callers that add, remove or iterate it do so
     * under lock.
     */
    public final ArrayList<TileSlot> getBubbleList() {
        return game.sessionHolder.getBoard().slots;
    }

    /**
     * Keeps only the markers around target whose tile GameHandler.isBlocked reports true.
     */
    public final ArrayList<TileAnimation> getNeighbours(Tile target) {
        List<TileAnimation> markers = game.pendingActions.getMarkersFor(target);
        ArrayList<TileAnimation> result = new ArrayList<>();

        Iterator<TileAnimation> iterator = markers.iterator();
        while (iterator.hasNext()) {
            TileAnimation marker = iterator.next();
            Tile tile = marker.tile;

            if (GameHandler.isBlocked(tile)) {
                result.add(marker);
            }
        }
        return result;
    }

    /**
     * Bottom edge of the dynamic top rectangle, clamped up to 0; gives 0 when there is no such
     * rectangle.
     */
    public final float getFloorY() {
        if (game.sessionHolder.getDynamicTopRect() != null) {
            float limit = game.sessionHolder.getDynamicTopRect().bottom;
            return limit < 0 ? 0 : limit;
        }
        return 0;
    }

    /**
     * Markers of kinds 3 and 4 are checked first. If exactly one of them exists and it is blocked,
     * the tile is not anchored; if either exists and is unblocked, it is anchored. Otherwise, when
     * both exist and are blocked or neither exists, the tile is anchored only if kinds 1 and 2
     * both exist and are unblocked. No markers means not anchored.
     */
    public final boolean isAnchored(Tile tile) {
        List<TileAnimation> markers = game.pendingActions.getMarkersFor(tile);
        if (!markers.isEmpty()) {
            TileAnimation firstAbove = findByKind(markers, 3);
            TileAnimation secondAbove = findByKind(markers, 4);
            if (firstAbove == null && secondAbove != null && GameHandler.isBlocked(secondAbove.tile)) {
                return false;
            }
            if (secondAbove == null && firstAbove != null && GameHandler.isBlocked(firstAbove.tile)) {
                return false;
            }
            if (firstAbove != null && !GameHandler.isBlocked(firstAbove.tile)) {
                return true;
            }
            if (secondAbove != null && !GameHandler.isBlocked(secondAbove.tile)) {
                return true;
            }
            TileAnimation firstSide = findByKind(markers, 1);
            if (firstSide == null) {
                return false;
            }
            if (GameHandler.isBlocked(firstSide.tile)) {
                return false;
            }
            TileAnimation secondSide = findByKind(markers, 2);
            if (secondSide == null) {
                return false;
            }
            return !GameHandler.isBlocked(secondSide.tile);
        }
        return false;
    }

    /**
     * Returns true when at least one group was popped with status 8. removeMatches uses that
     * result to decide whether to run again.
     */
    public final boolean dropUnanchored(FlyingBubble flyer, float top) {
        ArrayList<TileSlot> slots = getBubbleList();
        // Example: top 100, cellSize 40 and gapCount 2 give 100 - 42*4 = -68, so lowest is -68.
        // Any positive limit is clamped to 0.
        float limit = top - (cellSize + gapCount) * 4;
        float lowest = limit > 0.0F ? 0.0F : limit;
        // A positive floor from getFloorY overrides the computed line; otherwise the line is
        // lowest, which is at most 0.
        float threshold = getFloorY() > 0.0F ? getFloorY() : lowest;
        ArrayList<Tile> candidates;
        // Candidates are collected under lock: unblocked tiles at or below the threshold that
        // isAnchored rejects. The grouping that follows runs outside the lock.
        synchronized (lock) {
            candidates = null;
            for (TileSlot slot : slots) {
                if (!GameHandler.isBlocked(slot.tile)) {
                    Tile tile = slot.tile;
                    if (tile.bounds.top >= threshold && !isAnchored(tile)) {
                        if (candidates == null) {
                            candidates = new ArrayList<>();
                        }
                        candidates.add(slot.tile);
                    }
                }
            }
        }
        boolean dropped = false;
        if (candidates != null) {
            ArrayList<Tile> group = new ArrayList<>();
            for (Tile tile : candidates) {
                group.clear();
                // Each candidate rebuilds its group from scratch, so overlapping groups are
                // visited more than once. A second pop of the same tile does nothing, because
                // popBubble returns early once row is non-zero.
                collectConnected(tile, threshold, group, candidates, null);
                if (!group.isEmpty()) {
                    float highest = Integer.MAX_VALUE;
                    Tile topTile = null;
                    for (Tile member : group) {
                        float memberTop = member.bounds.top;
                        if (memberTop < highest) {
                            topTile = member;
                            highest = memberTop;
                        }
                    }
                    // The whole group hangs below the allowed line, so it falls
                    if (topTile != null && highest >= cellSize + threshold) {
                        // Status 8 is one of the two statuses that make a popped skull count as
                        // destroyed.
                        for (Tile member : group) {
                            popBubble(null, flyer, member, 8);
                        }
                        dropped = true;
                    }
                }
            }
            return dropped;
        }
        return false;
    }

    /**
     * Depth-first flood from tile. A neighbour joins when it is unblocked or is itself a
     * candidate, and when it has not been visited. It is marked visited before its height is
     * checked, so a neighbour above top is skipped for good and its own neighbours are not reached
     * through it. The first call passes seen as null, and a fresh list seeded with tile is created
     * for the recursion to share.
     */
    public final void collectConnected(Tile tile, float top, ArrayList<Tile> group, ArrayList<Tile> candidates, List<Tile> seen) {
        if (!group.contains(tile)) {
            if (seen == null) {
                ArrayList<Tile> created = new ArrayList<>();
                seen = created;
                created.add(tile);
            }
            List<Tile> visited = seen;
            group.add(tile);
            for (TileAnimation marker : (List<TileAnimation>) game.pendingActions.getMarkersFor(tile)) {
                Tile neighbour = marker.tile;
                if ((!GameHandler.isBlocked(neighbour) || neighbour != null && candidates.contains(neighbour)) && !visited.contains(neighbour)) {
                    visited.add(neighbour);
                    if (neighbour.bounds.top >= top) {
                        collectConnected(neighbour, top, group, candidates, visited);
                    }
                }
            }
        }
    }

    /**
     * Grows chains of matching colour from path.entry. search.target holds the list of SlotGroup
     * chains, and search.holder maps a forking head to its forks. Each chain records its members
     * in items and its visited tiles in matches.
     */
    public final void collectChain(TaskHandler search, SlotGroup path) {
        SlotGroup current = path;
        boolean contains = path.items.contains(path.entry);
        ArrayList<Tile> members = path.items;
        if (!contains) {
            members.add(path.entry);
        }
        // The chain registers itself in search.target once, so repeated calls on the same
        // SlotGroup do not duplicate it.
        boolean containsPath = ((ArrayList) search.target).contains(path);
        ArrayList paths = (ArrayList) search.target;
        if (!containsPath) {
            paths.add(path);
        }
        ArrayList<Tile> visited = path.matches;
        if (!visited.contains(path.entry)) {
            visited.add(path.entry);
        }
        List<TileAnimation> markers = game.pendingActions.getMarkersFor(path.entry);
        boolean wildcard = GameHandler.matchesAnyColor(path.entry.type);
        // A wildcard head with colour 0 forks: each matching neighbour starts its own SlotGroup.
        // Any other head moves along in place.
        boolean branching = path.entry.column == 0 && wildcard;
        // wildcard and branching are fixed from the starting head, but headColor is reread from
        // path.entry on each pass. In the non-forking case it therefore reflects where earlier
        // passes and their recursion moved the head.
        outer:
        for (TileAnimation marker : markers) {
            Tile neighbour = marker.tile;
            // A neighbour is marked visited before the checks that follow, so one rejected for
            // colour or height is not tried again along this chain.
            if (!GameHandler.isBlocked(neighbour) && !visited.contains(neighbour)) {
                visited.add(neighbour);
                if (neighbour.bounds.top >= 0.0F) {
                    // Any neighbour already in any chain's items is skipped, so two chains never
                    // claim the same tile.
                    for (Object other : paths) {
                        for (Object member : ((SlotGroup) other).items) {
                            if (member.equals(neighbour)) {
                                continue outer;
                            }
                        }
                    }
                    boolean neighbourWildcard = GameHandler.matchesAnyColor(neighbour.type);
                    int headColor = path.entry.column;
                    int neighbourColor = neighbour.column;
                    matched:
                    {
                        // Colours match when their digit forms share any digit
                        if (headColor != 0 && neighbourColor != 0) {
                            String headDigits = String.valueOf(StringMathUtils.mapLevelToColorKey(headColor));
                            String neighbourDigits = String.valueOf(StringMathUtils.mapLevelToColorKey(neighbourColor));
                            for (int index = 0; index < headDigits.length(); index++) {
                                if (neighbourDigits.indexOf(headDigits.charAt(index)) != -1) {
                                    break matched;
                                }
                            }
                        }
                        // A neighbour that fails the digit test still joins if it is a wildcard
                        // itself, or if the head is a wildcard and the neighbour's colour is
                        // non-zero. For example, digit forms "12" and "23" share a '2' and match
                        // directly.
                        if (!neighbourWildcard && (!wildcard || neighbour.column == 0)) {
                            continue;
                        }
                    }
                    // The continue statements target the marker loop, so reaching this point means
                    // the neighbour was accepted.
                    if (branching) {
                        // The fork copies members and visited so far. It takes the parent's place
                        // in search.target and is recorded under search.holder, keyed by the old
                        // head.
                        current = new SlotGroup(neighbour);
                        current.items.addAll(members);
                        current.matches.addAll(visited);
                        paths.remove(path);
                        if ((HashMap) search.holder == null) {
                            search.holder = new HashMap<>();
                        }
                        ((List) ((HashMap) search.holder).computeIfAbsent(path.entry, new ColorFunction(0))).add(current);
                    } else {
                        // Without forking, the same SlotGroup advances its head to the neighbour,
                        // changing path.entry for the rest of this loop.
                        current.entry = neighbour;
                    }
                    // Recursion depth follows chain length, with one frame per accepted neighbour.
                    collectChain(search, current);
                }
            }
        }
    }

    /**
     * Does nothing unless i is positive. Otherwise it plays the count-up sound, posts the score
     * popup, may add a spoken word, and sets activeBubble.sticky, which finishTurn reads to extend
     * the hot streak.
     */
    public final void addScore(FlyingBubble activeBubble, int i, RectF rectF) {
        if (i > 0) {
            BubbleAnimator boardRef = game.activityRef;
            Tile tile;

            RectF rf = rectF;

            // With no rectangle given, the popup uses a copy of the flyer's target bounds, or null
            // when it has no target.
            if (rectF == null) {
                tile = activeBubble.target;
                if (tile == null) {
                    rf = null;
                } else {
                    rf = AppUtils2.copyRect(tile.bounds);
                }
            }
            // Both flags are read before any change, so the word check sees the state from before
            // this score.
            boolean scoredBefore = bigScoreSeen;
            boolean keyWasTriggered = keyTriggered;

            BroadcastController context = boardRef.gameContext;
            final GalbeRioRenderer hudController;
            final SoundPlayer soundController;
            if (i > 0) {

                try {
                    boolean isMaster = context.isPreview;

                    hudController = context.timerController;
                    soundController = context.audioController;

                    int n = 0;
                    String s = null;
                    int delay = 0;
                    int tierCode = 0;
                    // Points reach the screen only when isPreview is set; the sounds and popups
                    // are posted either way.
                    if (isMaster) {
                        context.screen.addPoints(i);
                    }

                    soundController.playSound(delay, "score_count_up");
                    ((BroadcastController) hudController.primary).activity.getHandler().post(new ResultTask(hudController, rf, i));

                    // Word tiers: 60 or more gives code 3, 50 to 59 gives 6, 40 to 49 gives 2, 30
                    // to 39 gives 4, and 20 to 29 gives 5. Example: i = 45 fails 60 and 50 and
                    // passes 40, so word_sweet plays with n = 2.
                    if (!keyWasTriggered && !scoredBefore && i >= 20) {
                        if (i >= 60) {
                            s = "asset:///game/candy/sounds/word_incredible.ogg";
                            n = 3;
                        } else {
                            if (i >= 50) {
                                s = "asset:///game/candy/sounds/word_verygood.ogg";
                                n = 6;
                            } else {
                                if (i >= 40) {
                                    s = "asset:///game/candy/sounds/word_sweet.ogg";
                                    n = 2;
                                } else {
                                    if (i >= 30) {
                                        s = "asset:///game/candy/sounds/word_exciting.ogg";
                                        tierCode = 4;
                                    } else {
                                        s = "asset:///game/candy/sounds/word_cool.ogg";
                                        tierCode = 5;
                                    }
                                    n = tierCode;
                                }
                            }
                        }

                        soundController.playSound(delay, s);
                        ((BroadcastController) hudController.primary).activity.getHandler().post(new ResultTask(hudController, n, rf, i));
                    }

                } catch (final Exception e2) {
                    // Errors from the sound or handler calls are logged without rethrowing, so the
                    // flag and sticky updates below still happen.
                    CrashReporter.instance.logError(e2, true);
                }
            }

            // bigScoreSeen is set whenever i reaches 20, even if the word was skipped because
            // keyTriggered was already set.
            if (i >= 20) {
                bigScoreSeen = true;
            }
            // Marking the shot as scoring here lets finishTurn count it toward hotStreak.
            activeBubble.sticky = true;
        }
    }

    /**
     * Runs only when keyTriggered is clear and the queue had items at the start. It ends the turn
     * silently, so these removals add no points, no sticky flag and no bounces.
     */
    public final void flushPending(FlyingBubble flyer) {
        if (!keyTriggered) {
            ConcurrentLinkedDeque<Tile> queue = pending;
            if (queue != null && !queue.isEmpty()) {
                while (true) {
                    Tile tile = pending.poll();
                    if (tile == null) {
                        break;
                    }
                    // Row 5 makes removeMatches take the slot out and pass it to the removal
                    // animation while giving it no points.
                    tile.row = 5;
                    if (tile.type == BubbleType.TOKEN_BUBBLE) {
                        game.audioController.playSound(0, "token_bubble_disappear");
                        continue;
                    }
                    game.audioController.playSound(0, "star_bubble_disappear");
                }
                // removeMatches runs inside finishTurn, and this call passes silent as true.
                finishTurn(flyer, true);
            }
        }
    }

    /**
     * Removal always runs first, because it is what may set flyer.sticky through addScore when
     * silent is false.
     */
    public final void finishTurn(FlyingBubble flyer, boolean silent) {
        removeMatches(flyer, silent);
        if (flyer.sticky) {
            if (game.isPreview) {
                // The streak only grows when isPreview is set, but the hot sounds below check it
                // on every sticky turn.
                hotStreak++;
            }
            int streak = hotStreak;
            // Example: a seventh consecutive scoring turn plays "hot2"; the third through sixth
            // play "hot1".
            if (streak >= 7) {
                game.audioController.playSound(0, "hot2");
            } else if (streak >= 3) {
                game.audioController.playSound(0, "hot1");
            }
            // Phase 6 is set only on a scoring turn; a non-scoring turn just clears the streak.
            game.sessionHolder.getBoard().setPhase(6);
            return;
        }
        // Any turn whose flyer was not marked sticky resets the streak to 0.
        hotStreak = 0;
    }

    /**
     * Handles one tile. The tile is processed only while its row is 0 and its top is not above 0;
     * row is then set to status at once. This is what stops the key and lightning branches, which
     * pop other tiles through this same method, from handling a tile twice or looping.
     */
    public final void popBubble(PauseRunner pauseRunner, FlyingBubble flyer, Tile source, int status) {
        if (source != null && source.row == 0 && (source.bounds.top >= 0 || source.row == 7)) {
            source.row = status;
            GalbeRioRenderer hudController;

            // Only the first key bubble acts. It sets keyTriggered, starts the UI action with code
            // 12, and pops every unblocked slot with status 7.
            if (source.type == BubbleType.KEY_BUBBLE) {
                if (!keyTriggered) {
                    keyTriggered = true;
                    game.activity.runOnUiThread(new ActionRunnable(this, 12));
                    hudController = game.timerController;

                    ((BroadcastController) hudController.primary).activity.getHandler().post(new ActionRunnable3(hudController, 12, source, new ActionRunner(this, 1)));

                    // The pops below change only each tile's row, not the list's structure, so
                    // iterating the list while popping stays valid.
                    ArrayList<TileSlot> bubbleList = getBubbleList();

                    synchronized (lock) {
                        for (TileSlot tileSlot : bubbleList) {
                            Tile tile = tileSlot.tile;

                            if (!GameHandler.isBlocked(tile)) {
                                popBubble(null, flyer, tileSlot.tile, 7);
                            }
                        }
                    }
                    // The flyer is finished only after all the status-7 pops are done.
                    flyer.finish(true);
                }
            } else if (source.type == BubbleType.STAR_BUBBLE) {
                game.audioController.playSound(0, "gold_star");

                hudController = game.timerController;
                ((BroadcastController) hudController.primary).activity.getHandler().post(new LoadTask(hudController, source, 1));
                if (game.isPreview) {
                    game.screen.incrementStreak();
                }
            } else if (source.type == BubbleType.TOKEN_BUBBLE) {
                SoundPlayer soundController = game.audioController;
                soundController.playSound(0, "token_bubble_burst");

                hudController = game.timerController;
                ((BroadcastController) hudController.primary).activity.getHandler().post(new LoadTask(hudController, source, 0));

                if (game.isPreview) {
                    game.screen.addBonus(1);
                }
            } else if (source.type == BubbleType.SKULL) {
                // Skull handling is skipped once keyTriggered is set. A caller's PauseRunner is
                // paused before the skull effect is posted.
                if (!keyTriggered) {
                    if (pauseRunner != null) {
                        pauseRunner.paused = true;
                    }

                    boolean destroyed;
                    // Only statuses 2 and 8 count as destroying the skull, and 8 is the status
                    // dropUnanchored uses for falling groups.
                    if (status != 2 && status != 8) {
                        destroyed = false;
                    } else {
                        destroyed = true;
                    }

                    boolean correctMedallion;

                    if (destroyed) {
                        game.audioController.playSound(0, "skull_destroyed");
                        correctMedallion = false;
                    } else {
                        BoardController touchListener = game.screen;
                        // With 2 or more medallions (gold stars, turnState.rows) the skull costs 16 points, with score floored
                        // at 0, plus 2 bonus. With fewer, it triggers the key state, which halts
                        // further key, skull and flush handling.
                        if (touchListener.turnState.rows >= 2) {
                            touchListener.addPoints(-16);
                            BoardController touchListener15 = game.screen;
                            GameLayout turnState = touchListener15.turnState;
                            if (turnState.points < 0) {
                                turnState.points = 0;
                            }
                            touchListener15.addBonus(-2);
                            correctMedallion = true;
                        } else {
                            game.audioController.playSound(0, "skull_medallion");
                            keyTriggered = true;
                            correctMedallion = false;
                        }
                    }

                    hudController = game.timerController;

                    // The runner handed to SkullEffectTask carries whether the skull was destroyed
                    // (paused) and whether the point penalty path ran (stopped).
                    PauseRunner runner = new PauseRunner();
                    runner.owner = this;
                    runner.paused = destroyed;
                    runner.stopped = correctMedallion;

                    ((BroadcastController) hudController.primary).activity.getHandler().post(new SkullEffectTask(hudController, source, destroyed, correctMedallion, runner));
                }
            } else if (source.type == BubbleType.MINE) {
                // A mine plays its sound, posts action 10 with an ActionRunner, and pauses any
                // caller-supplied runner.
                SoundPlayer soundController = game.audioController;
                soundController.playSound(0, "marble_mine_collide");
                hudController = game.timerController;

                ((BroadcastController) hudController.primary).activity.getHandler().post(new ActionRunnable3(hudController, 10, source, new ActionRunner(this, 0)));

                if (pauseRunner != null) {
                    pauseRunner.paused = true;
                }
            } else if (source.type == BubbleType.LIGHTNING_ORB) {
                // Collects up to 8 unblocked tiles, excluding skulls and other orbs, at or below
                // the line n, keyed by their straight-line distance to the orb's centre.
                ArrayList<Tile> popped = new ArrayList<>();
                ArrayList<TileSlot> bubbleList2 = getBubbleList();

                TreeMap<Float, Tile> treeMap = new TreeMap<>();

                // Uses the second slot's top plus three cells when isPreview is clear and the list
                // has more than one slot; otherwise 0.
                final float top = ((!game.isPreview && getBubbleList().size() > 1) ? getBubbleList().get(1).bounds.top + cellSize * 3 : 0.0F);

                // n is the smaller of top and 0, so it is never positive.
                final float n = ((top > 0) ? 0.0F : top);

                synchronized (lock) {
                    for (TileSlot tileSlot2 : bubbleList2) {
                        Tile tile3 = tileSlot2.tile;

                        if (tile3.bounds.top >= n) {
                            if (!GameHandler.isBlocked(tile3)) {
                                BubbleType type3 = tileSlot2.tile.type;
                                if (type3 != BubbleType.SKULL) {
                                    if (type3 != BubbleType.LIGHTNING_ORB) {
                                        float distance = source.bounds.centerX() - tileSlot2.tile.bounds.centerX();
                                        float dy = source.bounds.centerY() - tileSlot2.tile.bounds.centerY();
                                        // Example: centre offsets of 30 and 40 give a key of 2500
                                        // and a distance of 50. Tiles at exactly the same distance
                                        // share a TreeMap key, so only the last one put stays.
                                        float key = dy * dy + distance * distance;
                                        treeMap.put((float) Math.sqrt(key), tileSlot2.tile);
                                    }
                                }
                            }
                        }
                    }
                }

                int taken = 0;
                final int maxTaken = 8;
                // descendingMap walks from the largest distance down, so the farthest tiles are
                // taken first until 8 are taken.
                for (Tile element2 : treeMap.descendingMap().values()) {
                    popped.add(element2);
                    if (++taken >= maxTaken) {
                        break;
                    }
                }
                if (!popped.isEmpty()) {
                    // Each chosen tile is popped with status 1, which can set off its own special
                    // effect, before the orb's animation with code 11 is posted.
                    for (Tile poppedTile : popped) {
                        popBubble(null, flyer, poppedTile, 1);
                    }

                    final GalbeRioRenderer hudController3 = game.timerController;

                    ((BroadcastController) hudController3.primary).activity.getHandler().post(new ActionRunnable3(hudController3, 11, source, popped));
                }
            }
        }
    }

    /**
     * Places a copy of the flyer's bubble into a new slot at activeBubble.end and moves the old
     * tile's markers to it.
     */
    public final Tile spawnBubble(PauseRunner pauseRunner, FlyingBubble holder, TileAnimation activeBubble) {

        ArrayList<TileSlot> bubbleList = getBubbleList();

        Tile tile = activeBubble.tile;

        if (tile != null) {
            // Row 4 keeps this tile out of the removal animation and scoring if removeMatches
            // still finds its slot.
            tile.row = 4;

            synchronized (lock) {
                bubbleList.removeIf(new KindPredicate(tile, 0));
            }
        }

        // The new tile and its slot share one copied RectF, so moving either one moves both.
        Tile tileExt = GameHandler.copyBlock(holder.bubble);
        RectF bounds = tileExt.bounds = AppUtils2.copyRect(activeBubble.end);
        TileSlot slot = new TileSlot();

        slot.tile = tileExt;
        tileExt.holder = slot;

        slot.bounds = bounds;

        synchronized (lock) {
            bubbleList.add(slot);
        }

        // Runs even when activeBubble.tile was null, in which case that null is passed as the old
        // tile.
        game.pendingActions.replaceMarkers(tile, slot.tile);

        // The returned tile also becomes the owner of any supplied runner.
        if (pauseRunner != null) {
            pauseRunner.owner = tileExt;
        }

        return tileExt;
    }

    /**
     * Filters first and pops afterwards, so popping cannot disturb the scan of tiles. A null kind
     * selects every tile.
     */
    public final void popOfType(PauseRunner pauseRunner, FlyingBubble holder, BubbleType kind, List<Tile> tiles) {
        ArrayList<Tile> list = null;

        for (Tile element : tiles) {
            if (kind == null || element.type == kind) {
                if (list == null) {
                    list = new ArrayList<>();
                }
                list.add(element);
            }
        }

        if (list != null) {
            for (Tile element2 : list) {
                popBubble(pauseRunner, holder, element2, 1);
            }
        }
    }

    /**
     * Pops each special type along the flyer's path in a fixed order, from meteorites through
     * skulls. Because popBubble ignores tiles whose row is already set, a tile consumed by an
     * earlier step, such as a lightning orb's burst, is not handled again. After that, the first
     * teleporter swaps in the flyer's bubble.
     */
    public final void checkTeleport(PauseRunner pauseRunner, FlyingBubble flyer, ArrayList<Tile> list) {

        // A null list means the flyer's own path cells are scanned.
        List<Tile> tilesToScan = (list == null ? flyer.pathCells : list);

        popOfType(pauseRunner, flyer, BubbleType.METEORITE, tilesToScan);
        popOfType(pauseRunner, flyer, BubbleType.LIGHTNING_ORB, tilesToScan);
        popOfType(pauseRunner, flyer, BubbleType.KEY_BUBBLE, tilesToScan);
        popOfType(pauseRunner, flyer, BubbleType.EMPTY_BUBBLE, tilesToScan);
        popOfType(pauseRunner, flyer, BubbleType.TOKEN_BUBBLE, tilesToScan);
        popOfType(pauseRunner, flyer, BubbleType.STAR_BUBBLE, tilesToScan);
        popOfType(pauseRunner, flyer, BubbleType.MINE, tilesToScan);
        popOfType(pauseRunner, flyer, BubbleType.SKULL, tilesToScan);

        BubbleType types = BubbleType.TELEPORTER;
        for (Tile tile : tilesToScan) {
            if (tile.type == types) {
                try {

                    game.audioController.playSound(0, "teleporter_hit");
                    final BubbleType teleporter = BubbleType.TELEPORTER;

                    Tile element2 = null;
                    // This inner scan also stops at the first teleporter, so flyer.target is the
                    // same tile the outer loop found.
                    for (Tile candidate : tilesToScan) {
                        if (candidate.type == teleporter) {
                            element2 = candidate;
                            break;
                        }
                    }
                    flyer.target = element2;

                    // A teleporter with no holder ends the method without a swap; flyer.settled
                    // stays as it was.
                    final TileSlot holder = element2.holder;
                    if (holder != null) {
                        flyer.settled = true;
                        final FallingTile fallingTile = new FallingTile();
                        fallingTile.bounds = AppUtils2.copyRect(holder.tile.bounds);
                        fallingTile.landed = false;
                        holder.drop = fallingTile;

                        // The copy takes over the holder slot and shares its bounds. The falling
                        // tile keeps a separate copy of the old bounds for its animation.
                        final Tile tile2 = GameHandler.copyBlock(flyer.bubble);
                        holder.tile = tile2;
                        tile2.holder = holder;
                        tile2.bounds = holder.bounds;
                        game.pendingActions.replaceMarkers(flyer.target, tile2);
                        // Status 4 marks the old teleporter; it has already left the slot, which
                        // now holds the new copy.
                        popBubble(null, flyer, flyer.target, 4);

                        // ReactionOverlay runs when the falling tile's animation completes. The
                        // method returns after the first teleporter either way.
                        fallingTile.onDone = new ReactionOverlay(this, holder, pauseRunner, flyer, 8);
                        return;
                    }
                    return;
                } catch (final Exception ex) {
                    // On error the flyer is marked unsettled and the scan stops instead of trying
                    // later teleporters.
                    CrashReporter.instance.logError(ex, true);
                    flyer.settled = false;
                    break;
                }
            }
        }
    }

    /**
     * Under lock, takes every slot whose tile row is non-zero out of the list, tracks the highest
     * removed top, and totals points. If that removal made groups fall, it runs again, up to
     * recurseDepth 20. After the lock it posts the removal animations, then scores unless silent.
     */
    public final void removeMatches(FlyingBubble flyer, boolean silent) {

        // minTop starts from topLimit and only moves up to a smaller removed top. It becomes the
        // top passed to dropUnanchored.
        float minTop = topLimit;
        ArrayList<TileSlot> removed = new ArrayList<>();

        final Iterator<TileSlot> iterator2;
        TileSlot tileHolder;

        int points = 0;
        int removedCount = 0;

        synchronized (lock) {
            iterator2 = getBubbleList().iterator();

            while (true) {

                if (!iterator2.hasNext()) {
                    break;
                }

                tileHolder = iterator2.next();

                if (tileHolder != null) {
                    if (tileHolder.tile.row != 0) {

                        iterator2.remove();
                        ++removedCount;

                        if (tileHolder.tile.bounds.top < minTop) {
                            minTop = tileHolder.tile.bounds.top;
                        }

                        // SPACE tiles and row-4 tiles leave the list but are neither animated nor
                        // scored.
                        if (tileHolder.tile.type != BubbleType.SPACE &&
                                tileHolder.tile.row != 4) {
                            removed.add(tileHolder);

                            // Example: three plain tiles and one star give 2*3 + 12 = 18, below
                            // the spoken-word level. Adding a token makes 26, which plays
                            // word_cool.
                            if (tileHolder.tile.row != 5) {

                                BubbleType type2 = tileHolder.tile.type;

                                if (type2 == BubbleType.TOKEN_BUBBLE) {
                                    points += 8;
                                } else if (type2 == BubbleType.STAR_BUBBLE) {
                                    points += 12;

                                } else if (type2 == BubbleType.KEY_BUBBLE) {
                                    points += 20;

                                } else if (type2 == BubbleType.METEORITE) {
                                    points += 4;

                                } else {
                                    points += 2;
                                }
                            }
                        }
                    }
                }

            }
            // dropUnanchored pops falling groups with status 8, so the nested call, still inside
            // the lock, removes and scores those in its own pass.
            if (removedCount > 0 && dropUnanchored(flyer, minTop) && recurseDepth < 20) {
                ++recurseDepth;
                removeMatches(flyer, silent);
            }
        }

        Tile bubble = flyer.bubble;
        boolean hasNext;

        if (!removed.isEmpty()) {

            ArrayList<Tile> tileList = new ArrayList<>();

            Iterator<TileSlot> iterator3 = removed.iterator();

            while (true) {
                hasNext = iterator3.hasNext();

                if (!hasNext) {
                    break;
                }

                tileList.add(iterator3.next().tile);
            }

            // Completion task for the whole removal, given the removed tiles and the flyer's
            // bubble.
            final app.streaming.mux.TaskHandler resultTask = new app.streaming.mux.TaskHandler(this, 16, tileList, bubble);

            iterator3 = removed.iterator();

            // Only the first meteorite carries the completion task
            boolean missed = true;

            GalbeRioRenderer hudController;

            while (true) {

                hasNext = iterator3.hasNext();

                if (!hasNext) {
                    break;
                }

                TileSlot next2 = iterator3.next();
                final Tile tile3 = next2.tile;

                // Only the first meteorite gets resultTask as its completion; later ones get null.
                if (tile3.type == BubbleType.METEORITE) {

                    boolean b10 = next2.settled;
                    app.streaming.mux.TaskHandler onDone = missed ? resultTask : null;
                    game.audioController.playSound(0, "meteorite_marble_hit");

                    hudController = game.timerController;

                    final MarkupApplyTask runnable4 = new MarkupApplyTask(hudController, tile3, onDone, b10);
                    ((BroadcastController) hudController.primary).activity.getHandler().post(runnable4);
                    missed = false;
                }
            }
            // With no meteorite among the removed tiles, the batch is animated directly with code
            // 8.
            if (missed) {
                hudController = game.timerController;
                final UiActionTask runnable5 = new UiActionTask(hudController, tileList, bubble, null, 8);

                ((BroadcastController) hudController.primary).activity.getHandler().post(runnable5);
            }
        }

        // Silent passes skip both scoring and the bounce count. A non-silent pass adds
        // removedCount to bounces even when it is 0.
        if (!silent) {

            if (points > 0) {
                addScore(flyer, points, null);
            }

            flyer.bounces += removedCount;

        }

    }

}
