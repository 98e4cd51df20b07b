/*
 * Runs the visual and scoring effects of a 9x9 block board: it flies tiles and shapes into place,
 * finds full rows and columns, scores them, empties their cells with particle bursts and posts
 * delayed celebration animations. The untyped fields are cast where they are used: host to
 * JBlockView, game to BoardManager (or to a Point in computeParticleOffsets), activity to
 * LiveVideoBroadcastActivity, eventSink to SoundPlayer, flexLayout to FlexboxLayout, and overlay
 * and comboView to ParticleBurstView. A clear runs through handleClearResult, then
 * computeClearInfo when no clear info is passed in, then refreshLine for each full line, which
 * calls spawnParticles and resetTile for each filled cell, then addDragParticle and a sound, and
 * finally the delayed score popup and tier animations. The fly and refresh methods catch
 * exceptions and hand them to CrashReporter instead of throwing.
 */
package app.ui3;

import android.animation.ObjectAnimator;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.flexbox.FlexboxLayout;
import com.mobile.eris.activity.LiveVideoBroadcastActivity;
import com.mobile.eris.broadcast.game.JBlockEvent$CustomDragLayout;
import com.mobile.eris.custom.ParticleBurstView;

import app.dispatch.UiActionTask;
import app.ui.PhotoTask;
import app.ui.AnimatorEndListener;
import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.deviceinfo.UiUtils;
import app.deviceinfo.ViewHelper;
import app.ui4.LottieLoader;
import app.ui4.ViewConfig;
import app.util2.StringMathUtils;
import app.callback.ImageLoader;
import app.capture.WindowPositionTask;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * mode is fixed at construction and is read only by computeParticleOffsets. Every other field is
 * public and must be set by the caller before a method that casts it runs.
 */
public final class BoardEffects {
    public final int mode;
    public Object activity;
    /**
     * Board side length, in the same units as the Points in computeParticleOffsets; that method
     * halves it to find the board centre.
     */
    public int boardSize;
    /**
     * Read only by computeParticleOffsets. Every other method gets the cell size from
     * BoardManager.getCellSize instead.
     */
    public int cellSize;
    /**
     * Burst view that spawnParticles creates, or recreates, whenever it is missing or sits under a
     * different parent than the host root view.
     */
    public Object comboView;
    public Object eventSink;
    /**
     * Cached shape layout. It is filled lazily by getBoardLayout or startDrag and then moved by
     * flyToCell.
     */
    public Object flexLayout;
    public Object game;
    /**
     * A JBlockView in most methods, but computeParticleOffsets reads and replaces it as a Point.
     */
    public Object host;
    /**
     * Burst view kept by ensureOverlay and recreated whenever it is not a child of the group it is
     * asked for.
     */
    public Object overlay;
    public Object pendingView;

    public BoardEffects(int mode) {
        this.mode = mode;
    }

    /**
     * The view jumps to from at once, and AnimationTask is posted with the target. The post puts
     * the move on the view's message queue, so a view added just before this call can be attached
     * before the animation starts.
     */
    public void animateFlyTo(View view, Point from, Point to, int duration, DecelerateInterpolator decelerateInterpolator, AnimationEndCallback2 animationEndCallback) {
        try {
            view.setX(from.x);
            view.setY(from.y);
            view.post(new AnimationTask(this, view, to, decelerateInterpolator, duration, animationEndCallback, 1));
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    /**
     * The tile starts at a random point outside the host root view's span on screen and lands on
     * imageView2's offset over 400 ms. AnimationEndCallback of kind 0 carries photoTask to the end
     * of the animation.
     */
    public void animateTileToTarget(ImageView imageView, ImageView imageView2, PhotoTask photoTask) {
        try {
            Point randomEdgePoint = randomEdgePoint();
            Point point = new Point();
            Point viewOffset = AppUtils.getViewOffset(imageView2);
            point.x = viewOffset.x;
            point.y = viewOffset.y;
            // The tile is added to the controls container only when it has no parent, since an
            // Android view can have only one parent.
            if (imageView.getParent() == null) {
                ViewHelper.addViewQuietly(((SessionController) ((JBlockView) this.host).host.session).panel.getControlsContainer(), imageView);
            }
            animateFlyTo(imageView, randomEdgePoint, point, 400, new DecelerateInterpolator(), new AnimationEndCallback(this, photoTask, 0));
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    /**
     * In mode 1, game is a cell corner. activity becomes a point half a cell inward from it, and
     * host becomes a point in the same column on the top or bottom edge. In any other mode, host
     * is the anchor and activity is set beside it, shifted by a random amount. Example for mode 1
     * with boardSize 360 and cellSize 40: game (300,100) becomes (280,80), which is right of and
     * above the centre 180, so activity is (260,120) and host is (260,360).
     */
    public void computeParticleOffsets() {
        // Here the activity, host and game fields hold points instead of views.
        switch (this.mode) {
            case 1:
                this.activity = new Point();
                this.host = new Point();
                // The quadrant tests use <= and >=, so a point exactly on the centre line takes
                // the first branch that matches, in the order upper right, lower right, upper
                // left.
                int center = this.boardSize / 2;
                int gameX = ((Point) this.game).x;
                int cell = this.cellSize;
                ((Point) this.game).x = gameX - (cell / 2);
                ((Point) this.game).y -= cell / 2;
                // Rounds half a cell. For an odd cellSize of 41, this gives 21, while cell / 2
                // above gives 20.
                int halfCell = Math.round(cell * 0.5f);
                if (((Point) this.game).x >= center && ((Point) this.game).y <= center) {
                    ((Point) this.activity).x = ((Point) this.game).x - halfCell;
                    ((Point) this.activity).y = ((Point) this.game).y + halfCell;
                    ((Point) this.host).x = ((Point) this.activity).x;
                    ((Point) this.host).y = this.boardSize;
                    return;
                } else if (((Point) this.game).x >= center && ((Point) this.game).y >= center) {
                    ((Point) this.activity).x = ((Point) this.game).x - halfCell;
                    ((Point) this.activity).y = ((Point) this.game).y - halfCell;
                    ((Point) this.host).x = ((Point) this.activity).x;
                    ((Point) this.host).y = 0;
                    return;
                } else if (((Point) this.game).x <= center && ((Point) this.game).y <= center) {
                    ((Point) this.activity).x = ((Point) this.game).x + halfCell;
                    ((Point) this.activity).y = ((Point) this.game).y + halfCell;
                    ((Point) this.host).x = ((Point) this.activity).x;
                    ((Point) this.host).y = this.boardSize;
                    return;
                } else if (((Point) this.game).x > center || ((Point) this.game).y < center) {
                    return;
                } else {
                    ((Point) this.activity).x = ((Point) this.game).x + halfCell;
                    ((Point) this.activity).y = ((Point) this.game).y - halfCell;
                    ((Point) this.host).x = ((Point) this.activity).x;
                    ((Point) this.host).y = 0;
                    return;
                }
            default:
                this.activity = new Point();
                int midpoint = this.boardSize / 2;
                int cellSide = this.cellSize;
                // The horizontal shift toward the centre is random, taken from
                // UiUtils.randomInRange(0, cellSize / 2), while the vertical shift is always half
                // a cell toward the centre.
                int sideShift = UiUtils.randomInRange(0, cellSide / 2);
                int halfStep = Math.round(this.cellSize * 0.5f);
                if (((Point) this.host).x >= midpoint && ((Point) this.host).y <= midpoint) {
                    ((Point) this.activity).x = ((Point) this.host).x - sideShift;
                    ((Point) this.activity).y = ((Point) this.host).y + halfStep;
                } else if (((Point) this.host).x >= midpoint && ((Point) this.host).y >= midpoint) {
                    ((Point) this.activity).x = ((Point) this.host).x - sideShift;
                    ((Point) this.activity).y = ((Point) this.host).y - halfStep;
                } else if (((Point) this.host).x <= midpoint && ((Point) this.host).y <= midpoint) {
                    ((Point) this.activity).x = ((Point) this.host).x + sideShift;
                    ((Point) this.activity).y = ((Point) this.host).y + halfStep;
                } else if (((Point) this.host).x <= midpoint && ((Point) this.host).y >= midpoint) {
                    ((Point) this.activity).x = ((Point) this.host).x + sideShift;
                    ((Point) this.activity).y = ((Point) this.host).y - halfStep;
                }
                ((Point) this.host).x -= cellSide / 2;
                ((Point) this.host).y -= cellSide / 2;
                ((Point) this.activity).x -= cellSide / 2;
                ((Point) this.activity).y -= cellSide / 2;
                return;
        }
    }

    /**
     * The overlay is sized from viewGroup's getWidth and getHeight at call time, so viewGroup must
     * already be laid out or the new overlay gets zero size.
     */
    public void ensureOverlay(ViewGroup viewGroup) {
        if (((ParticleBurstView) this.overlay) == null || ((ParticleBurstView) this.overlay).getParent() == null || !((ParticleBurstView) this.overlay).getParent().equals(viewGroup)) {
            this.overlay = new ParticleBurstView((LiveVideoBroadcastActivity) this.activity);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(viewGroup.getWidth(), viewGroup.getHeight());
            ((ParticleBurstView) this.overlay).setLayoutParams(layoutParams);
            ViewHelper.addViewQuietly(viewGroup, (ParticleBurstView) this.overlay);
        }
        // Only GONE is undone here; an overlay left INVISIBLE stays hidden.
        if (((ParticleBurstView) this.overlay).getVisibility() == View.GONE) {
            ((ParticleBurstView) this.overlay).setVisibility(View.VISIBLE);
        }
    }

    /**
     * column and row name the target cell. The shape in flexLayout rises straight up from the bottom
     * edge of the root view to that cell over 1000 ms. flexLayout must already be set through
     * getBoardLayout or startDrag.
     */
    public void flyToCell(int column, int row, AnimationEndCallback animationEndCallback) {
        try {
            View view = ((JBlockView) this.host).rootView;
            Point rootOrigin = AppUtils.getViewOrigin(view);
            // Cells are the FlexboxLayout's children in row-major order, 9 per row, so row 2,
            // column 4 is child 22.
            Point cellOrigin = AppUtils.getViewOrigin((ImageView) ((FlexboxLayout) view.findViewById(2131362582)).getChildAt((row * 9) + column));
            Point start = new Point();
            start.x = cellOrigin.x - rootOrigin.x;
            // The start y is the root view's height, which is its bottom edge in root coordinates,
            // so the shape rises from below the board.
            start.y = view.getHeight();
            Point end = new Point();
            end.x = start.x;
            end.y = cellOrigin.y - rootOrigin.y;
            // AnimationEndCallback of kind 1 wraps the caller's callback, which then runs when the
            // 1000 ms flight ends.
            animateFlyTo((FlexboxLayout) this.flexLayout, start, end, 1000, new DecelerateInterpolator(), new AnimationEndCallback(this, animationEndCallback, 1));
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    /**
     * Looked up once and cached in flexLayout, the same field startDrag fills.
     */
    // Places the next block of the host JBlockView into the slot (the root view is the game's).
    public boolean placeNextBlock(View rootView, FlexboxLayout slot) {
        return ((JBlockView) host).placeNextBlock(slot);
    }

    // Redraws the board's player row after a placement (the layout renders the player's blocks).
    public void renderPlayers(int playerId, FlexboxLayout layout) {
        // Only requests a new layout pass on the given layout.
        layout.requestLayout();
    }

    public FlexboxLayout getBoardLayout() {
        // The lookup runs under the host root view only while the field is unset. startDrag
        // instead looks under the view it is given, so whichever of the two runs first decides
        // where the cached layout comes from.
        if (((FlexboxLayout) this.flexLayout) == null) {
            this.flexLayout = (FlexboxLayout) ((JBlockView) this.host).rootView.findViewById(2131362612);
        }
        return (FlexboxLayout) this.flexLayout;
    }

    public void handleClearResult(View view, FlexboxLayout flexboxLayout, ArrayList arrayList, PhotoTask photoTask, BoardState boardState) {
        // The score is read first, because computeClearInfo, when it runs below, passes a new
        // total to host.setScore.
        int score = boardState.score;
        // When the caller passes no clear info, it is computed from the board as it is now, and
        // that also updates the host's score.
        if (photoTask == null) {
            photoTask = computeClearInfo(flexboxLayout);
        }
        // Only the host submits the move, and only while the game is unfinished, the level is
        // within choices and time remains.
        if ((((ArrayList) photoTask.extra).size() > 0 || ((ArrayList) photoTask.source).size() > 0) && ((JBlockView) this.host).isHost && arrayList != null) {
            if (!((JBlockView) this.host).state.finished && ((JBlockView) this.host).state.level < ((JBlockView) this.host).state.choices.size() && ((JBlockView) this.host).state.time > 0) {
                ((JBlockView) this.host).submitMove(0, (TileTag) view.getTag(), flexboxLayout, arrayList);
            }
        }
        // extra holds the full rows and source holds the full columns, so rows are emptied with
        // isRow true and columns with isRow false. A cell in both a full row and a full column is
        // reset twice.
        if (((ArrayList) photoTask.extra).size() > 0 || ((ArrayList) photoTask.source).size() > 0) {
            Iterator<Integer> it = ((ArrayList<Integer>) photoTask.extra).iterator();
            while (it.hasNext()) {
                refreshLine(flexboxLayout, view, it.next().intValue(), true);
            }
            Iterator<Integer> it2 = ((ArrayList<Integer>) photoTask.source).iterator();
            while (it2.hasNext()) {
                refreshLine(flexboxLayout, view, it2.next().intValue(), false);
            }
            if (((ArrayList) photoTask.extra).size() > 0) {
                int intValue = ((Integer) ((ArrayList) photoTask.extra).get(0)).intValue();
                // The particle goes on the middle line of the cleared rows: the first index plus
                // half its distance to the index that getFromEnd(1) returns. For example, first 2
                // and 6 gives 4. The phase passed is the total count of cleared lines.
                addDragParticle(intValue + (Math.abs(((Integer) StringMathUtils.getFromEnd(1, (ArrayList) photoTask.extra)).intValue() - intValue) / 2), ((ArrayList) photoTask.source).size() + ((ArrayList) photoTask.extra).size(), true);
            }
            if (((ArrayList) photoTask.source).size() > 0) {
                int intValue2 = ((Integer) ((ArrayList) photoTask.source).get(0)).intValue();
                addDragParticle(intValue2 + (Math.abs(((Integer) StringMathUtils.getFromEnd(1, (ArrayList) photoTask.source)).intValue() - intValue2) / 2), ((ArrayList) photoTask.source).size() + ((ArrayList) photoTask.extra).size(), false);
            }
            ((SoundPlayer) this.eventSink).playSound("bomb", 999918);
        }
        // height holds the points awarded, so the popup, milestone and tier effects run only when
        // the clear scored something.
        if (photoTask.height > 0) {
            int size = ((ArrayList) photoTask.source).size() + ((ArrayList) photoTask.extra).size();
            // new Handler() binds to the calling thread's Looper, so this method must run on a
            // thread that has one, in practice the UI thread. The popup task runs 500 ms later.
            new Handler().postDelayed(new UiUpdateTask(this, size, photoTask, flexboxLayout), 500L);
            // score is the score read before clearing. The host uses it as is; other players take the
            // award off first. The milestone posts when the score crosses state.columns, for
            // example 950 + 60 against 1000.
            int scoreBefore = score - (((JBlockView) this.host).isHost ? 0 : photoTask.height);
            if (scoreBefore < ((JBlockView) this.host).state.columns && scoreBefore + photoTask.height >= ((JBlockView) this.host).state.columns) {
                new Handler().postDelayed(new ActionRunnable2(this, 0), 700L);
            }
            // Tiers by lines cleared at once: 5 or more, 4, 3 and 2 each post a different
            // ActionRunnable2 kind. A single line posts none.
            if (size >= 5) {
                new Handler().postDelayed(new ActionRunnable2(this, 1), 700L);
            } else if (size >= 4) {
                new Handler().postDelayed(new ActionRunnable2(this, 2), 700L);
            } else if (size >= 3) {
                new Handler().postDelayed(new ActionRunnable2(this, 3), 700L);
            } else if (size >= 2) {
                new Handler().postDelayed(new ActionRunnable2(this, 4), 700L);
            }
        }
    }

    /**
     * Returns a PhotoTask whose extra holds the full row indexes, source the full column indexes,
     * target the popup centre in board pixels, width the summed cell bonus and height the points
     * awarded. It also pushes a new total to host.setScore.
     */
    public PhotoTask computeClearInfo(FlexboxLayout flexboxLayout) {
        int points;
        PhotoTask photoTask = new PhotoTask(0);
        photoTask.extra = new ArrayList<>();
        photoTask.source = new ArrayList<>();
        photoTask.target = new Point();
        int bonusSum = 0;
        // A cell counts as filled when its CellState width is 2. Its positive height adds to the
        // bonus, but only when the whole line turns out to be full.
        for (int row = 0; row < 9; row++) {
            int filledCells = 0;
            int lineBonus = 0;
            for (int col = 0; col < 9; col++) {
                CellState cellState = (CellState) ((ImageView) flexboxLayout.getChildAt((row * 9) + col)).getTag();
                if (cellState.width == 2) {
                    filledCells++;
                    lineBonus += cellState.height > 0 ? cellState.height : 0;
                }
            }
            if (filledCells == 9) {
                ((ArrayList) photoTask.extra).add(Integer.valueOf(row));
                // The bonus of a cell lying in both a full row and a full column is added once for
                // each line.
                bonusSum += lineBonus;
            }
        }
        for (int col = 0; col < 9; col++) {
            int filledCells = 0;
            int lineBonus = 0;
            for (int row = 0; row < 9; row++) {
                CellState cellState2 = (CellState) ((ImageView) flexboxLayout.getChildAt((row * 9) + col)).getTag();
                if (cellState2.width == 2) {
                    filledCells++;
                    lineBonus += cellState2.height > 0 ? cellState2.height : 0;
                }
            }
            if (filledCells == 9) {
                ((ArrayList) photoTask.source).add(Integer.valueOf(col));
                bonusSum += lineBonus;
            }
        }
        Iterator<Integer> it = ((ArrayList<Integer>) photoTask.source).iterator();
        // Only the first full column sets the popup x, at its left edge. For example, cellSize 40
        // and column 3 give 120, which becomes 140 after the half-cell shift at the end.
        if (it.hasNext()) {
            int intValue = it.next().intValue();
            ((Point) photoTask.target).x = ((BoardManager) this.game).getCellSize() * intValue;
        }
        Iterator<Integer> it2 = ((ArrayList<Integer>) photoTask.extra).iterator();
        if (it2.hasNext()) {
            int intValue2 = it2.next().intValue();
            ((Point) photoTask.target).y = ((BoardManager) this.game).getCellSize() * intValue2;
        }
        photoTask.width = bonusSum;
        int size = ((ArrayList) photoTask.extra).size() + ((ArrayList) photoTask.source).size();
        int cellBonus = photoTask.width;
        // For the host, the new total builds on the overlay settings score. For other players it
        // starts from 0, so setScore receives just the points of this clear.
        int sessionState = ((JBlockView) this.host).isHost ? ((JBlockView) this.host).host.getOverlayHelper().settings.score : 0;
        int tablePoints = -1;
        if (!AppUtils.isBlank(((JBlockView) this.host).state.title)) {
            try {
                // Entries look like "lines:points", separated by commas.
                String[] split = ((JBlockView) this.host).state.title.split(",");
                int length = split.length;
                int entryIndex = 0;
                while (true) {
                    if (entryIndex < length) {
                        String[] entry = split[entryIndex].split(":");
                        // The first entry whose line count equals size wins. A malformed entry
                        // throws, which is logged without being rethrown and ends the scan; if no
                        // value was parsed by then, tablePoints stays -1 and the formula below
                        // applies.
                        if (Integer.parseInt(entry[0]) == size) {
                            tablePoints = Integer.parseInt(entry[1]);
                            break;
                        }
                        entryIndex++;
                    } else {
                        break;
                    }
                }
            } catch (Exception e) {
                CrashReporter.instance.logError(e, false);
            }
        }
        if (tablePoints < 0) {
            // The default award for n lines is (5n + 5) * n: 1 line gives 10, 2 give 30, 3 give
            // 60, 4 give 100, and 0 gives 0.
            points = ((size * 5) + 5) * size;
        } else {
            points = tablePoints;
        }
        // The cell bonus is added only to a positive award, so a table entry of 0 scores nothing
        // even when bonus cells were cleared.
        if (points > 0) {
            points += cellBonus;
        }
        ((JBlockView) this.host).setScore(sessionState + points);
        photoTask.height = points;
        // With no full column, x falls back to the board middle snapped down to a cell edge. For
        // cellSize 40, 180 becomes 160, and the half-cell shift below then moves it to 180.
        if (((ArrayList) photoTask.source).size() == 0 && ((Point) photoTask.target).x == 0) {
            ((Point) photoTask.target).x = (((BoardManager) this.game).getCellSize() * 9) / 2;
            ((Point) photoTask.target).x /= ((BoardManager) this.game).getCellSize();
            ((Point) photoTask.target).x *= ((BoardManager) this.game).getCellSize();
        }
        // The same fallback applies to y when no row is full.
        if (((ArrayList) photoTask.extra).size() == 0 && ((Point) photoTask.target).y == 0) {
            ((Point) photoTask.target).y = (((BoardManager) this.game).getCellSize() * 9) / 2;
            ((Point) photoTask.target).y /= ((BoardManager) this.game).getCellSize();
            ((Point) photoTask.target).y *= ((BoardManager) this.game).getCellSize();
        }
        Point point = (Point) photoTask.target;
        // Moves target from a cell corner to the cell centre.
        point.x += ((BoardManager) this.game).getCellSize() / 2;
        Point point2 = (Point) photoTask.target;
        point2.y += ((BoardManager) this.game).getCellSize() / 2;
        return photoTask;
    }

    /**
     * Plays the excellent animation on the host's root view when this player is the host,
     * otherwise on the session's game view. Either view must be a RelativeLayout, because of the
     * cast below. For a 720x1000 view, the animation is a 360 px square placed 100 px from the top
     * and scaled 1.5.
     */
    public static void playExcellentAnimation(BoardEffects effects) {
        View view;
        if (((JBlockView) effects.host).isHost) {
            view = ((JBlockView) effects.host).rootView;
        } else {
            view = (View) ((JBlockView) effects.host).host.gameView;
        }
        int topMargin = Math.round(view.getHeight() * 0.1f);
        int side = Math.round(view.getWidth() * 0.5f);
        ViewConfig config = ViewConfig.create();
        config.activity = (LiveVideoBroadcastActivity) effects.activity;
        config.container = (RelativeLayout) view;
        config.tag = "excellent.zip";
        config.topMargin = topMargin;
        config.width = side;
        config.height = side;
        config.scale = 1.5f;
        LottieLoader.instance.createAnimation(config);
    }

    /**
     * Same container choice as playExcellentAnimation, but the animation fills the whole view at
     * scale 1.0 with no top margin.
     */
    public static void playHighscoreAnimation(BoardEffects effects) {
        View view;
        if (((JBlockView) effects.host).isHost) {
            view = ((JBlockView) effects.host).rootView;
        } else {
            view = (View) ((JBlockView) effects.host).host.gameView;
        }
        ViewConfig config = ViewConfig.create();
        config.activity = (LiveVideoBroadcastActivity) effects.activity;
        config.container = (RelativeLayout) view;
        config.tag = "highscore.zip";
        config.topMargin = 0;
        config.width = view.getWidth();
        config.height = view.getHeight();
        config.scale = 1.0f;
        LottieLoader.instance.createAnimation(config);
    }

    /**
     * Same as playHighscoreAnimation except for the animation asset it loads.
     */
    public static void playHighscore2Animation(BoardEffects effects) {
        View view;
        if (((JBlockView) effects.host).isHost) {
            view = ((JBlockView) effects.host).rootView;
        } else {
            view = (View) ((JBlockView) effects.host).host.gameView;
        }
        ViewConfig config = ViewConfig.create();
        config.activity = (LiveVideoBroadcastActivity) effects.activity;
        config.container = (RelativeLayout) view;
        config.tag = "highscore2.zip";
        config.topMargin = 0;
        config.width = view.getWidth();
        config.height = view.getHeight();
        config.scale = 1.0f;
        LottieLoader.instance.createAnimation(config);
    }

    /**
     * Same as playHighscoreAnimation except for the animation asset it loads.
     */
    public static void playHighscore3Animation(BoardEffects effects) {
        View view;
        if (((JBlockView) effects.host).isHost) {
            view = ((JBlockView) effects.host).rootView;
        } else {
            view = (View) ((JBlockView) effects.host).host.gameView;
        }
        ViewConfig config = ViewConfig.create();
        config.activity = (LiveVideoBroadcastActivity) effects.activity;
        config.container = (RelativeLayout) view;
        config.tag = "highscore3.zip";
        config.topMargin = 0;
        config.width = view.getWidth();
        config.height = view.getHeight();
        config.scale = 1.0f;
        LottieLoader.instance.createAnimation(config);
    }

    /**
     * Same as playHighscoreAnimation except for the animation asset; the view's int size is passed
     * through Math.round unchanged.
     */
    public static void playHighscore4Animation(BoardEffects effects) {
        View view;
        if (((JBlockView) effects.host).isHost) {
            view = ((JBlockView) effects.host).rootView;
        } else {
            view = (View) ((JBlockView) effects.host).host.gameView;
        }
        ViewConfig config = ViewConfig.create();
        config.activity = (LiveVideoBroadcastActivity) effects.activity;
        config.container = (RelativeLayout) view;
        config.tag = "highscore4.zip";
        config.topMargin = 0;
        config.width = Math.round(view.getWidth());
        config.height = Math.round(view.getHeight());
        config.scale = 1.0f;
        LottieLoader.instance.createAnimation(config);
    }

    /**
     * Shows photoTask.height as a rendered number bitmap, centred on photoTask.target in the host
     * root view's coordinates, and then posts ViewAnimRunnable of kind 1 to animate the popup.
     */
    public static void showScoreBitmap(BoardEffects effects, FlexboxLayout flexboxLayout, PhotoTask photoTask) {
        int score = photoTask.height;
        View view = ((JBlockView) effects.host).rootView;
        View popup = view.findViewById(2131362585);
        ImageView imageView = (ImageView) view.findViewById(2131362584);
        // This first bitmap is used only for its size. The one shown is rendered again from the
        // same score on the next line.
        Bitmap bitmap = effects.renderBitmap(score);
        imageView.setImageBitmap(effects.renderBitmap(score));
        Point rootOrigin = AppUtils.getViewOrigin(view);
        Point boardOrigin = AppUtils.getViewOrigin(flexboxLayout);
        Point target = (Point) photoTask.target;
        int x = target.x;
        // The board's offset inside the root, plus the target, minus half the bitmap. For example,
        // a board 20 px in, a target x of 180 and a bitmap 100 px wide give 150.
        popup.setX(boardOrigin.x - rootOrigin.x + x - bitmap.getWidth() / 2);
        int y = target.y;
        popup.setY(boardOrigin.y - rootOrigin.y + y - bitmap.getHeight() / 2);
        popup.post(new ViewAnimRunnable(effects, popup, 1));
    }

    public static void animateComboLabel(BoardEffects effects, ViewGroup viewGroup, LinearLayout linearLayout, Point start, Point end) {
        linearLayout.setVisibility(View.VISIBLE);
        linearLayout.setX(start.x);
        linearLayout.setY(start.y);
        // Animates translationY, which setY above already set, to end.y over 3000 ms. One
        // repeat plays it twice, 6 s in all.
        ObjectAnimator animator = ObjectAnimator.ofFloat(linearLayout, "translationY", new float[]{end.y});
        animator.setDuration(3000L);
        animator.setRepeatCount(1);
        // AnimatorEndListener is handed both the group and the label for its end-of-animation
        // work.
        animator.addListener(new AnimatorEndListener(viewGroup, linearLayout));
        animator.start();
    }

    public Bitmap renderBitmap(int score) {
        // The number bitmap is built at a size of 27 dp converted to pixels for this activity,
        // with the string "P" passed along.
        return ImageLoader.getInstance().buildNumberBitmap(1, score, AppUtils.dpToPx((LiveVideoBroadcastActivity) this.activity, 27), (LiveVideoBroadcastActivity) this.activity, "P");
    }

    /**
     * Picks a random point whose x lies left or right of the host root view and whose y lies above
     * or below it. Example: on a 1080x2000 screen with the root at (0,400) and size 1080x1000, x
     * comes from the range 0 to 0 or 1080 to 1080, and y from 0 to 400 or 1400 to 2000.
     */
    public Point randomEdgePoint() {
        Point screenSize = AppUtils.getScreenSize((LiveVideoBroadcastActivity) this.activity);
        Point viewOrigin = AppUtils.getViewOrigin(((JBlockView) this.host).rootView);
        int leftX = UiUtils.randomInRange(0, viewOrigin.x);
        int rightX = UiUtils.randomInRange(((JBlockView) this.host).rootView.getWidth() + viewOrigin.x, screenSize.x);
        int topY = UiUtils.randomInRange(0, viewOrigin.y);
        int bottomY = UiUtils.randomInRange(((JBlockView) this.host).rootView.getHeight() + viewOrigin.y, screenSize.y);
        Point point = new Point();
        // The x side is chosen by a draw of 0 meaning left. The y side is chosen by a separate
        // draw, where any non-zero value means bottom.
        point.x = UiUtils.randomInRange(0, 2) == 0 ? leftX : rightX;
        point.y = UiUtils.randomInRange(0, 2) != 0 ? bottomY : topY;
        return point;
    }

    /**
     * The view stays invisible while it is added under the controls container, and it carries the
     * "game" tag under that key. UiActionTask of kind 7 is posted so its work runs after the view
     * is attached.
     */
    public void prepareTileView(FlexboxLayout flexboxLayout, View view, PhotoTask photoTask) {
        view.setVisibility(View.INVISIBLE);
        view.setTag(99883322, "game");
        ViewHelper.addViewQuietly(((SessionController) ((JBlockView) this.host).host.session).panel.getControlsContainer(), view);
        view.post(new UiActionTask(this, flexboxLayout, photoTask, view, 7));
    }

    public void startDrag(View view, FlexboxLayout flexboxLayout, int tileSize) {
        // The shape layout is looked up under the given view only when no layout is cached yet.
        if (((FlexboxLayout) this.flexLayout) == null) {
            this.flexLayout = (FlexboxLayout) view.findViewById(2131362612);
        }
        // The dragged source's TileTag describes the shape, which the host draws into the cached
        // layout.
        TileTag tileTag = (TileTag) flexboxLayout.getTag();
        ((JBlockView) this.host).drawShape((FlexboxLayout) this.flexLayout, tileTag, tileSize, false, true);
        boolean revealed = tileTag.revealed;
        // Reads the TileTag that drawShape is expected to leave on the cached layout, and copies
        // the source's revealed flag into it.
        TileTag dragTag = (TileTag) ((FlexboxLayout) this.flexLayout).getTag();
        ((FlexboxLayout) this.flexLayout).setAlpha(revealed ? 1.0f : 0.55f);
        dragTag.revealed = revealed;
        ((FlexboxLayout) this.flexLayout).setVisibility(View.INVISIBLE);
        ((SoundPlayer) this.eventSink).playSound("drag_started", 99998);
    }

    public static void runOnMainThread(BoardEffects effects, View view) {
        // Posting to the main Looper lets this be called from any thread, while ViewAnimRunnable
        // of kind 0 still touches the view on the UI thread.
        new Handler(Looper.getMainLooper()).post(new ViewAnimRunnable(effects, view, 0));
    }

    /**
     * line is a row when isRow is true, else a column. placedItems holds the 9 row animators followed by
     * the 9 column animators. The anchor is the line's centre on the board's middle axis; row 3 at
     * cellSize 40 gives (180, 140). Its x and y go into frameIndex and frameCount, and phase is
     * the animator's phase.
     */
    public void addDragParticle(int line, int phase, boolean isRow) {
        Point point = new Point();
        // One animator is kept per line: rows use indexes 0 to 8 and columns use 9 to 17, so
        // column 2 is item 11.
        FrameAnimator frameAnimator = (FrameAnimator) ((BoardManager) this.game).placedItems.get(isRow ? line : line + 9);
        if (isRow) {
            point.x = (((BoardManager) this.game).getCellSize() * 9) / 2;
            point.y = ((BoardManager) this.game).getCellSize() * line;
            point.y += ((BoardManager) this.game).getCellSize() / 2;
        } else {
            point.y = (((BoardManager) this.game).getCellSize() * 9) / 2;
            point.x = ((BoardManager) this.game).getCellSize() * line;
            point.x += ((BoardManager) this.game).getCellSize() / 2;
        }
        frameAnimator.index = point.x;
        frameAnimator.total = point.y;
        // Resetting the frame time and the frame counter restarts the animator from its first
        // frame, even if it was already running.
        frameAnimator.lastFrameTime = System.currentTimeMillis();
        frameAnimator.frameCount = 0;
        frameAnimator.phase = phase;
        JBlockEvent$CustomDragLayout customDragLayout = (JBlockEvent$CustomDragLayout) frameAnimator.owner.renderer.rootView.findViewById(2131362556);
        // The list is changed under its own lock because the drag layout reads it while drawing.
        // Right after an add the list is never empty, so willNotDraw becomes false here.
        synchronized (customDragLayout.dragItems) {
            customDragLayout.dragItems.add(frameAnimator);
            customDragLayout.setWillNotDraw(customDragLayout.dragItems.size() == 0);
        }
        ((JBlockEvent$CustomDragLayout) frameAnimator.owner.renderer.rootView.findViewById(2131362556)).invalidate();
    }

    /**
     * When isRow is true this resets row index (cells index * 9 + k), otherwise column index (cells k * 9 + index).
     * Only cells with width 2 or 3 are touched. A failure is logged and stops the loop, leaving
     * the rest of the line unchanged.
     */
    public void refreshLine(FlexboxLayout flexboxLayout, View view, int index, boolean isRow) {
        try {
            TileTag tileTag = (TileTag) view.getTag();
            for (int k = 0; k < 9; k++) {
                // Row 2 at k 4 is child 22, and column 2 at k 4 is child 38.
                ImageView imageView = (ImageView) flexboxLayout.getChildAt(isRow ? (index * 9) + k : (k * 9) + index);
                CellState cellState = (CellState) imageView.getTag();
                if (cellState.width == 2 || cellState.width == 3) {
                    // Particles are spawned from the cell's current position before its state is
                    // cleared.
                    spawnParticles(imageView, tileTag, k);
                    resetTile(imageView, cellState);
                }
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    /**
     * Marks a cell empty. A width of 0 stops computeClearInfo from counting it as filled, a height
     * of 0 removes its bonus, and an index of -1 detaches it from any block.
     */
    public void resetTile(ImageView imageView, CellState cellState) {
        cellState.frontImage = ((JBlockView) this.host).emptyDrawable;
        imageView.setImageDrawable(((JBlockView) this.host).emptyDrawable);
        imageView.setAlpha(1.0f);
        cellState.backImage = null;
        cellState.width = 0;
        cellState.height = 0;
        cellState.index = -1;
        imageView.setVisibility(View.VISIBLE);
    }

    /**
     * Builds a label with a text line and a 40 dp icon, adds it invisibly to view and posts
     * UiActionTask of kind 6 with view and view2's parent. That task is left to place and animate
     * the label once it has been measured.
     */
    public void showComboLabel(View view, View view2) {
        View view3 = (View) view2.getParent();
        LinearLayout linearLayout = new LinearLayout((LiveVideoBroadcastActivity) this.activity);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setGravity(Gravity.CENTER);
        linearLayout.setLayoutParams(new RelativeLayout.LayoutParams(-2, -2));
        TextView textView = new TextView((LiveVideoBroadcastActivity) this.activity);
        int dpToPx = AppUtils.dpToPx((LiveVideoBroadcastActivity) this.activity, 5);
        textView.setText(AppUtils.getString(2131952004));
        textView.setBackground(((LiveVideoBroadcastActivity) this.activity).getDrawable(2131231669));
        textView.setTextColor(((LiveVideoBroadcastActivity) this.activity).getResources().getColor(2131100816));
        textView.setPadding(dpToPx * 2, dpToPx, dpToPx * 2, dpToPx);
        // A limit of -1 makes the marquee repeat without end. It scrolls only while the text is
        // wider than its box.
        textView.setMarqueeRepeatLimit(-1);
        textView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8.0f);
        // The text box is one sixth of the container's width, for example 120 px for a 720 px
        // container.
        textView.setLayoutParams(new LinearLayout.LayoutParams(view.getWidth() / 6, -2));
        ImageView imageView = new ImageView((LiveVideoBroadcastActivity) this.activity);
        int dpToPx2 = AppUtils.dpToPx((LiveVideoBroadcastActivity) this.activity, 40);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(dpToPx2, dpToPx2);
        layoutParams.leftMargin = AppUtils.dpToPx((LiveVideoBroadcastActivity) this.activity, 8);
        imageView.setLayoutParams(layoutParams);
        imageView.setImageDrawable(((LiveVideoBroadcastActivity) this.activity).getDrawable(2131231308));
        ViewHelper.addViewQuietly(linearLayout, textView);
        ViewHelper.addViewQuietly(linearLayout, imageView);
        linearLayout.setVisibility(View.INVISIBLE);
        ViewHelper.addViewQuietly((ViewGroup) view, linearLayout);
        linearLayout.post(new UiActionTask(this, view, view3, linearLayout, 6));
    }

    /**
     * Plays two animations in the activity's layout: a full-width one at 70% of the screen height
     * with scale 2.5, and a square of half the screen width placed 20% down. On a 1080x2000 screen
     * these are 1080x1400 and a 540 px square at 400 px.
     */
    public void playHolidayAnimations() {
        RelativeLayout relativeLayout = (RelativeLayout) ((LiveVideoBroadcastActivity) this.activity).findViewById(2131362422);
        Point screenSize = AppUtils.getScreenSize((LiveVideoBroadcastActivity) this.activity);
        int height = (int) Math.round(screenSize.y * 0.7d);
        ViewConfig holidayConfig = ViewConfig.create();
        holidayConfig.activity = (LiveVideoBroadcastActivity) this.activity;
        holidayConfig.container = relativeLayout;
        holidayConfig.tag = "happy_holidays.zip";
        holidayConfig.width = screenSize.x;
        holidayConfig.height = height;
        holidayConfig.scale = 2.5f;
        LottieLoader.instance.createAnimation(holidayConfig);
        int topMargin = (int) Math.round(screenSize.y * 0.2d);
        int side = (int) Math.round(screenSize.x * 0.5d);
        ViewConfig bannerConfig = ViewConfig.create();
        bannerConfig.activity = (LiveVideoBroadcastActivity) this.activity;
        bannerConfig.container = relativeLayout;
        bannerConfig.tag = "blockblast.zip";
        bannerConfig.topMargin = topMargin;
        bannerConfig.width = side;
        bannerConfig.height = side;
        bannerConfig.scale = 1.0f;
        LottieLoader.instance.createAnimation(bannerConfig);
    }

    public void spawnParticles(ImageView imageView, TileTag tileTag, int cellIndex) {
        // Without drawable ids on the tile tag, no particle is made.
        if (tileTag.counts != null) {
            ViewGroup viewGroup = (ViewGroup) ((JBlockView) this.host).rootView;
            Point cellOrigin = AppUtils.getViewOrigin(imageView);
            Point rootOrigin = AppUtils.getViewOrigin(viewGroup);
            // The ids wrap around when the tag has fewer ids than cells: with 3 ids, cell 7 uses
            // id 1.
            int drawableId = tileTag.counts[cellIndex < tileTag.counts.length ? cellIndex : cellIndex % tileTag.counts.length];
            Drawable drawable = ((LiveVideoBroadcastActivity) this.activity).getDrawable(drawableId);
            int cellSize = ((BoardManager) this.game).getCellSize();
            // Each particle's size is random, between a fifth and four fifths of a cell.
            int particleSize = UiUtils.randomInRange(cellSize / 5, (cellSize * 4) / 5);
            int halfCell = cellSize / 2;
            Point point = new Point();
            Point point2 = new Point();
            Point point3 = new Point();
            Point point4 = new Point();
            // The particle starts centred on the cell, in the root view's coordinates.
            point.x = (cellOrigin.x - rootOrigin.x) + ((imageView.getMeasuredWidth() - particleSize) / 2);
            point.y = (cellOrigin.y - rootOrigin.y) + ((imageView.getMeasuredHeight() - particleSize) / 2);
            point3.x = point.x;
            point3.y = rootOrigin.y + viewGroup.getMeasuredHeight();
            point2.x = (cellOrigin.x - rootOrigin.x) + ((imageView.getMeasuredWidth() - halfCell) / 2);
            point2.y = (cellOrigin.y - rootOrigin.y) + ((imageView.getMeasuredHeight() - halfCell) / 2);
            point4.x = point2.x;
            point4.y = rootOrigin.y + viewGroup.getMeasuredHeight();
            ImageView particle = new ImageView((LiveVideoBroadcastActivity) this.activity);
            particle.setLayoutParams(new RelativeLayout.LayoutParams(particleSize, particleSize));
            particle.setX(point.x);
            particle.setY(point.y);
            particle.setImageDrawable(drawable);
            // The particle is added invisibly and tagged so WindowPositionTask can show and move
            // it later.
            particle.setVisibility(View.INVISIBLE);
            particle.setTag("particle-animation");
            ViewHelper.addViewQuietly(viewGroup, particle);
            // The burst view is recreated like the one in ensureOverlay, but it is sized from the
            // root's measured size rather than its laid-out size.
            if (((ParticleBurstView) this.comboView) == null || ((ParticleBurstView) this.comboView).getParent() == null || !((ParticleBurstView) this.comboView).getParent().equals(viewGroup)) {
                this.comboView = new ParticleBurstView((LiveVideoBroadcastActivity) this.activity);
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(viewGroup.getMeasuredWidth(), viewGroup.getMeasuredHeight());
                ((ParticleBurstView) this.comboView).setLayoutParams(layoutParams);
                ViewHelper.addViewQuietly(viewGroup, (ParticleBurstView) this.comboView);
            }
            if (((ParticleBurstView) this.comboView).getVisibility() == View.GONE) {
                ((ParticleBurstView) this.comboView).setVisibility(View.VISIBLE);
            }
            ((ParticleBurstView) this.comboView).post(new WindowPositionTask(this, particle, particleSize, viewGroup, cellIndex, 1));
        }
    }
}
