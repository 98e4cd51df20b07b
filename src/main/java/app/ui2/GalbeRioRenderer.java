/*
 * Bundles three unrelated roles behind one set of Object fields, and which role an instance plays
 * depends on the constructor that built it: a landmark-driven face swap over OpenCV Mats, the
 * bubble game's flying-bubble and retry-task queues, and a settings check listener. In face-swap
 * mode, applyGalbeRio loads the frame into workMat and, only when the source bitmap changes, loads
 * the source face into primary. computeGalbeRio then warps the source onto the target points one
 * triangle at a time and blends the result back into workMat. In game mode, launchEffect queues
 * FlyingBubble objects, drawEffects steps them when given a null renderer and draws them when
 * given a real one, and clearEffects empties the queues. Every method casts fields to its own
 * mode's types, so it works only on an instance built by the matching constructor.
 */
package app.ui2;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.util.Log;
import android.view.Surface;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

import app.broadcast.ui.BroadcastController;
import app.game.BoardController;
import app.bubble.BoardRenderer;
import app.bubble.BubbleAnimator;
import app.bubble.BubbleBoard;
import app.bubble.Renderer;
import app.bubble.ShotRetryTask;
import app.bubble2.FlyingBubble;
import app.bubble2.RecordComparator;
import app.bubble2.ItemSource;
import app.deviceinfo.CrashReporter;
import app.game.BubbleType;
import app.game.ComboTimer;
import app.game.PageSource;
import app.game.TileSlot;
import app.geometry.Color3;
import app.geometry.Kernels;
import app.geometry.Point2;
import app.geometry.PointSet;
import app.geometry.Rect2;
import app.gifts.GameHandler;
import app.ui3.ActionRunnable;
import app.ui4.LottieLoader;
import app.ui4.ViewConfig;
import app.deviceinfo.AppUtils;

import com.mobile.eris.R;
import com.mobile.eris.activity.LiveVideoBroadcastActivity;
import com.mobile.eris.custom.CheckValidator;
import com.mobile.eris.custom.LabelWithCheckBox;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedDeque;

import org.opencv.android.Utils;
import org.opencv.core.Core;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;
import org.opencv.imgproc.Subdiv2D;
import org.opencv.photo.Photo;

/**
 * Serves three uses that share the same fields: face swapping (OpenCV mats, scalars and the cached
 * source bitmap), the bubble game effects (controller, painter, board and effect queues) and the
 * settings check listener (check boxes and the dialog).
 */
public final class GalbeRioRenderer implements CheckValidator {
    // source face Mat / BroadcastController / first check box
    public final Object primary;
    // frame Mat / GameHandler / second check box
    public final Object workMat;
    // warp buffer Mat / third check box
    public Object scratchMat;
    // inverted mask Mat / BubbleAnimator / fourth check box
    public final Object effectAnimator;
    // blend output Mat / BubbleBoard / first labelled check box
    public Object boardRenderer;
    // white Color3 / extra effect queue / PostSettingsDialog
    public Object extraEffects;
    // unit Color3 / FlyingBubble / second labelled check box
    public Object flyingBubble;
    // cached source Bitmap / flying bubble queue / third labelled check box
    public Object pendingEffects;
    // face mask Mat / retry task queue / fourth labelled check box
    public Object activeEffects;
    // the bubble game's aiming trail (a TrailEmitter, made on the first draw of a pending combo)
    public Object maskMat;

    /**
     * Face-swap constructor: it initializes the native loader if needed, then allocates the five
     * working Mats that every frame reuses. The Color3 scalars, the cached bitmap and the face
     * mask fields start null, and applyGalbeRio and computeGalbeRio fill them later.
     */
    public GalbeRioRenderer() {
        if (!AppUtils.sLoaderInitialized) {
            AppUtils.initialize();
        }
        primary = new Mat();
        workMat = new Mat();
        scratchMat = new Mat();
        effectAnimator = new Mat();
        boardRenderer = new Mat();
    }

    /**
     * Bubble-game constructor. It uses concurrent deques because they allow removal during
     * iteration, which drawEffects relies on. boardRenderer and flyingBubble are left null here;
     * drawEffects copes by skipping the board flush while boardRenderer is null.
     */
    public GalbeRioRenderer(BroadcastController controller) {
        pendingEffects = new ConcurrentLinkedDeque<>();
        activeEffects = new ConcurrentLinkedDeque<>();
        extraEffects = new ConcurrentLinkedDeque<>();
        primary = controller;
        GameHandler handler = new GameHandler(12);
        handler.owner = controller;
        Paint secondary = new Paint();
        handler.secondary = secondary;
        secondary.setDither(false);
        ((Paint) handler.secondary).setFilterBitmap(false);
        Paint extra = new Paint();
        handler.extra = extra;
        extra.setDither(false);
        ((Paint) handler.extra).setFilterBitmap(false);
        Paint primary = new Paint();
        handler.primary = primary;
        primary.setDither(false);
        ((Paint) handler.primary).setFilterBitmap(false);
        workMat = handler;
        // The animator keeps the controller so that showEffectAnimations can reach the activity
        // and its layout through it.
        BubbleAnimator animator = new BubbleAnimator();
        animator.gameContext = controller;
        effectAnimator = animator;
    }

    /**
     * Settings constructor: it keeps the dialog and all eight boxes so that onValueChanged can
     * pass every one of them to the dialog's save routine in a single call.
     */
    public GalbeRioRenderer(PostSettingsDialog controller, CheckBox cbEnable, CheckBox cbClone, CheckBox cbMask, CheckBox cbDrawTri, LabelWithCheckBox cbResize, LabelWithCheckBox cbIntColor, LabelWithCheckBox cbDraw, LabelWithCheckBox cbDebug) {
        this.extraEffects = controller;
        this.primary = cbEnable;
        this.workMat = cbClone;
        this.scratchMat = cbMask;
        this.effectAnimator = cbDrawTri;
        this.boardRenderer = cbResize;
        this.flyingBubble = cbIntColor;
        this.pendingEffects = cbDraw;
        this.activeEffects = cbDebug;
    }

    /**
     * A null renderer marks an update pass, which flushes the board, services retry tasks and
     * steps bubbles. A non-null renderer marks a draw pass, which only paints the queued bubbles
     * with the given paint.
     */
    public void drawEffects(Renderer renderer, Paint paint) {
        try {
            if (renderer == null) {
                BubbleBoard board = (BubbleBoard) boardRenderer;
                if (board != null) {
                    board.flushPending((FlyingBubble) this.flyingBubble);
                }
            }
            if (((ConcurrentLinkedDeque) pendingEffects).isEmpty()) {
                if (renderer == null) {
                    // Retry tasks are serviced only when no bubble is in flight. Only the head
                    // task is tried, once per update pass, and it is removed only when
                    // retryWithCallback(true) returns true. A task that keeps failing therefore
                    // stays at the head and holds back the tasks behind it.
                    synchronized ((ConcurrentLinkedDeque) activeEffects) {
                        if (!((ConcurrentLinkedDeque) activeEffects).isEmpty()) {
                            ShotRetryTask task = (ShotRetryTask) ((ConcurrentLinkedDeque) activeEffects).peek();
                            if (task != null && task.retryWithCallback(true)) {
                                ((ConcurrentLinkedDeque) activeEffects).remove(task);
                            }
                        }
                    }
                }
                return;
            }
            // Removing from a ConcurrentLinkedDeque while iterating it is allowed, because its
            // iterator is weakly consistent and never throws ConcurrentModificationException.
            for (FlyingBubble b : (ConcurrentLinkedDeque<FlyingBubble>) pendingEffects) {
                if (renderer == null) {
                    b.step();
                } else {
                    b.draw(renderer, paint);
                }
                // Finished bubbles are removed on either kind of pass, so a bubble whose draw call
                // sets done also leaves the queue.
                if (b.done) {
                    ((ConcurrentLinkedDeque) pendingEffects).remove(b);
                }
            }
        } catch (Exception ex) {
            // Any exception from the board, a task or a bubble is logged and swallowed, so a
            // single bad effect does not propagate to the caller.
            CrashReporter.instance.logError(ex, false);
        }
    }

    /**
     * Adds two Lottie animations to the activity's content layout, sized from the screen.
     */
    public void showEffectAnimations() {
        BroadcastController controller = ((BubbleAnimator) effectAnimator).gameContext;
        RelativeLayout container = (RelativeLayout) controller.activity.findViewById(R.id.contentLayout);
        LiveVideoBroadcastActivity activity = controller.activity;
        Point size = AppUtils.getScreenSize(activity);
        LottieLoader loader = LottieLoader.instance;
        ViewConfig cfgParty = ViewConfig.create();
        cfgParty.activity = activity;
        cfgParty.container = container;
        cfgParty.tag = "happy_holidays.zip";
        cfgParty.width = size.x;
        // Worked example for a 1080x1920 screen: the party animation is 1080 wide and round(1920 *
        // 0.7) = 1344 tall.
        cfgParty.height = (int) Math.round(size.y * 0.7);
        cfgParty.scale = 2.5f;
        loader.createAnimation(cfgParty);
        // On the same 1080x1920 screen, the bubble animation is a square of round(1080 * 0.7) =
        // 756 pixels, placed round(1920 * 0.2) = 384 pixels from the top.
        int marginTop = (int) Math.round(size.y * 0.2);
        int side = (int) Math.round(size.x * 0.7);
        int topMargin = marginTop;
        int dim = side;
        ViewConfig cfgDissolve = ViewConfig.create();
        cfgDissolve.activity = activity;
        cfgDissolve.container = container;
        cfgDissolve.tag = "bubble.zip";
        cfgDissolve.topMargin = topMargin;
        cfgDissolve.width = dim;
        cfgDissolve.height = dim;
        cfgDissolve.scale = 2.5f;
        loader.createAnimation(cfgDissolve);
    }

    /**
     * Drops every flying and extra effect. At most three pending retry tasks are polled and given
     * retryWithCallback(false), and whatever is left is discarded without a callback. With five
     * queued tasks, for example, three receive the callback and two are cleared silently.
     */
    public void clearEffects() {
        ((ConcurrentLinkedDeque) pendingEffects).clear();
        ((ConcurrentLinkedDeque) extraEffects).clear();
        int attempts = 0;
        ConcurrentLinkedDeque tasks = (ConcurrentLinkedDeque) activeEffects;
        while (!tasks.isEmpty() && attempts < 3) {
            ShotRetryTask task = (ShotRetryTask) tasks.poll();
            if (task != null) {
                task.retryWithCallback(false);
            }
            ++attempts;
        }
        tasks.clear();
    }

    /**
     * Fires one bubble. It does nothing when there is no combo timer or the timer is still active.
     */
    public void launchEffect() {
        BroadcastController controller = (BroadcastController) primary;
        ComboTimer timer = controller.stateHolder.comboTimer;
        if (timer == null || timer.isActive()) {
            return;
        }
        app.game.Tile first = controller.stateHolder.comboTimer.first;
        // When the combo has no first tile, or that tile has no bounds, a random block is spawned,
        // and the launch then goes ahead anyway.
        if (first == null || first.bounds == null) {
            controller.pendingActions.spawnRandomBlock();
        }
        BubbleBoard board = (BubbleBoard) boardRenderer;
        // The per-shot flags are reset, and the five layout values are copied from the session's
        // board controller into the board under the field names shown, before the FlyingBubble is
        // constructed from that board.
        board.recurseDepth = 0;
        board.keyTriggered = false;
        app.bubble.BubbleBoardController boardController = board.game.sessionHolder;
        board.cellSize = boardController.rowCount;
        board.bonusCount = boardController.width;
        board.topLimit = boardController.height;
        board.gapCount = boardController.horizontalGap;
        board.reserved = boardController.verticalGap;
        FlyingBubble fb = new FlyingBubble(board);
        ((ConcurrentLinkedDeque) pendingEffects).add(fb);
        // The launch sound follows the new bubble's type; any type other than fireball, steel or
        // bomb plays the plain marble sound.
        BubbleType type = fb.bubble.type;
        if (type == BubbleType.FIREBALL) {
            controller.audioController.playSound(0, "fireball_launch");
        } else if (type == BubbleType.STEEL) {
            controller.audioController.playSound(0, "steel_marble_launch");
        } else if (type == BubbleType.BOMB) {
            controller.audioController.playSound(0, "bomb_launch");
        } else {
            controller.audioController.playSound(0, "marble_launch");
        }
        BroadcastController host = (BroadcastController) primary;
        // The next marble's load is posted on the player's own board only, as BoardRenderer posts it.
        if (host.isPreview) {
            host.activity.getHandler().post(new ActionRunnable(this, 19));
        }
    }

    /**
     * Ignores which box changed and its new value. Any change re-submits all eight boxes to
     * saveSettings. The casts make this valid only on an instance built by the settings
     * constructor.
     */
    @Override
    public boolean onValueChanged(String key, boolean isChecked) {
        LabelWithCheckBox cbDraw = (LabelWithCheckBox) pendingEffects;
        LabelWithCheckBox cbDebug = (LabelWithCheckBox) activeEffects;
        PostSettingsDialog.saveSettings((PostSettingsDialog) extraEffects, (CheckBox) primary, (CheckBox) workMat, (CheckBox) scratchMat, (CheckBox) effectAnimator, (LabelWithCheckBox) boardRenderer, (LabelWithCheckBox) flyingBubble, cbDraw, cbDebug);
        return true;
    }

    /**
     * Numbers the events by timestamp and groups them into a PageSource that is added to the board
     * model's falling tiles. It returns that batch, or null when nothing was queued.
     */
    public PageSource buildFaceGroups(ArrayList list, ItemSource listener) {
        boolean empty = list.isEmpty();
        PageSource batch = null;
        // An empty list runs the listener right away, if one was given, and no batch is created.
        if (empty) {
            if (listener != null) {
                listener.execute();
            }
            return null;
        }
        Collections.sort(list, new RecordComparator(0));
        int index = 0;
        // The counter starts at the first sorted event's startTime and is bumped whenever the
        // timestamp differs from the previous one. Because lastTime starts at -1, the first event
        // always bumps it. For example, times 5, 5, 7 give rows 6, 6, 7.
        int sequence = (int) ((TileSlot) list.get(0)).startTime;
        long lastTime = -1L;
        // Events sharing a timestamp share a sequence number
        for (TileSlot event : (ArrayList<TileSlot>) list) {
            long time = event.startTime;
            if (time != lastTime) {
                sequence++;
                lastTime = time;
            }
            event.row = sequence;
        }
        BoardRenderer renderer = ((BroadcastController) primary).sessionHolder.engine;
        if (renderer != null) {
            Object lock = renderer.entityLock;
            synchronized (lock) {
                Surface surface = renderer.surface;
                // By operator precedence this reads as (surface present and valid) or (no
                // listener). A batch is therefore built even without a surface when no listener is
                // waiting, and when a listener is given without a usable surface, the listener is
                // posted to the UI thread instead.
                if (surface != null && surface.isValid() || listener == null) {
                    batch = new PageSource();
                    batch.pager = listener;
                    batch.pages = new HashMap<>();
                    // Events are bucketed by startTime, and each bucket keeps list order. With
                    // three events, the first sets pageIndex, the third sets cachedKey, and the
                    // second sets neither.
                    for (TileSlot event : (ArrayList<TileSlot>) list) {
                        // The batch ends up with the origin (the effect's id) of the last event.
                        batch.lastFetchTime = event.expiry;
                        if (!batch.pages.containsKey(event.startTime)) {
                            batch.pages.put(event.startTime, new ArrayList<>());
                        }
                        ((List) batch.pages.get(event.startTime)).add(event);
                        // With a single event, the first page is set and the last is left at its
                        // default.
                        if (index == 0) {
                            batch.pageIndex = event.startTime;
                        } else if (index == list.size() - 1) {
                            batch.cachedKey = event.startTime;
                        }
                        index++;
                    }
                    ((BoardController) renderer.model).fallingTiles.add(batch);
                } else {
                    AppUtils.runOnUiThread(new ActionRunnable(listener, 11));
                }
            }
        }
        // The load time is stamped after the renderer lock is released.
        if (batch != null) {
            batch.loadedAt = System.currentTimeMillis();
        }
        // The engine is read again outside the lock, and the model is marked dirty whenever an
        // engine exists, even if no batch was built.
        BoardRenderer currentRenderer = ((BroadcastController) primary).sessionHolder.engine;
        if (currentRenderer != null) {
            ((BoardController) currentRenderer.model).dirty = true;
        }
        return batch;
    }

    /**
     * The third argument supplies the source landmarks and the fourth the target landmarks;
     * importanceMap goes unchanged to the final blend call in computeGalbeRio.
     */
    public void applyGalbeRio(Bitmap capability, Bitmap feature, List<PointF> getPartOptionsMap, List optimalColorMap, int importanceMap) {
        try {
            // Initialization is tried once, and the method gives up quietly if the loader is still
            // not ready.
            if (!AppUtils.sLoaderInitialized) {
                AppUtils.initialize();
            }
            if (!AppUtils.sLoaderInitialized) {
                return;
            }
            Mat resultFace2 = (Mat) workMat;
            Utils.a(feature, resultFace2);
            Imgproc.d(resultFace2, resultFace2, 1);
            // The source bitmap is converted only when a different object arrives. Its reference
            // is cached in pendingEffects, so repeated frames that share one source bitmap reuse
            // the Mat already in primary.
            if (!capability.equals(pendingEffects)) {
                Mat srcMat = (Mat) primary;
                Utils.a(capability, srcMat);
                Imgproc.d(srcMat, srcMat, 1);
                srcMat.d(srcMat, 5);
                pendingEffects = capability;
            }
            // A null result means the face region failed the bounds check, in which case feature
            // is not written back.
            Mat resultFace2_1 = computeGalbeRio(getPartOptionsMap, importanceMap, optimalColorMap);
            if (resultFace2_1 == null) {
                return;
            }
            Utils.b(feature, resultFace2_1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Works on workMat, which applyGalbeRio filled beforehand, and on primary as the source face.
     * tweens supplies the source points and fixedFrame the target points; both lists are indexed
     * with the same hull indices, so they must correspond point for point.
     */
    public Mat computeGalbeRio(List<PointF> tweens, int votedFrameId, List<PointF> fixedFrame) {
        Mat srcFrame = (Mat) workMat;
        // Initialize resulting image
        Mat resultFace = srcFrame.clone();
        // resultFace is a copy of the frame, so the triangle pastes below change the copy while
        // srcFrame stays intact for cropping and masking.
        resultFace.d(resultFace, 5);

        // Convert the fixed frame points for the convex hull
        Point2[] pointsArray = new Point2[fixedFrame.size()];
        for (int i = 0; i < fixedFrame.size(); i++) {
            PointF point = fixedFrame.get(i);
            pointsArray[i] = new Point2(point.x, point.y);
        }

        PointSet srcPointSet = new PointSet();
        srcPointSet.setPoints(pointsArray);

        PointSet hullIndexMat = new PointSet();
        // The indices produced here choose matching entries from both point lists; alp holds the
        // source positions and alpHat the target positions.
        Imgproc.c(srcPointSet, hullIndexMat);
        int hullSize = hullIndexMat.validCount();
        if (hullSize < 0) {
            throw new RuntimeException("Native Mat has unexpected type or size: " + hullIndexMat.toString());
        }
        int[] hulllIndex = new int[hullSize];
        if (hullSize != 0) {
            hullIndexMat.toIntArray(hulllIndex);
        }

        ArrayList<Point2> alp = new ArrayList<>();
        ArrayList<Point2> alpHat = new ArrayList<>();
        Rect2 rect = new Rect2(0, 0, resultFace.c(), resultFace.o());

        for (int i = 0; i < hullSize; i++) {
            int index = hulllIndex[i];
            PointF point = tweens.get(index);
            alp.add(new Point2(point.x, point.y));

            PointF point1 = fixedFrame.get(index);
            alpHat.add(new Point2(point1.x, point1.y));
        }

        // Delaunay triangulation of the target hull points
        ArrayList<ArrayList<Integer>> triangulationIndex = new ArrayList<>();
        Subdiv2D subdiv = new Subdiv2D(rect);
        for (Point2 p : alpHat) {
            // Target points on or past the right or bottom edge are pulled to the last pixel (x =
            // 640 becomes 639 for a 640-wide rect). Because the Point2 objects are changed in
            // place, the mask and triangle matching later use the clamped values.
            if (p.x >= rect.width) {
                p.x = rect.width - 1;
            }
            if (p.y >= rect.height) {
                p.y = rect.height - 1;
            }
            subdiv.b(p);
        }

        PointSet triangleList = new PointSet();
        subdiv.a(triangleList);
        // Each triangle is six floats, x and y for each of its three corners, so the buffer is
        // sized triangleCount * 6.
        int triangleCount = triangleList.o();
        float[] triangleArray = new float[triangleCount * 6];
        triangleList.toFloatArray(triangleArray);

        // Map each triangle corner back to the index of its hull point
        for (int i = 0; i < triangleCount; i++) {
            ArrayList<Point2> pt = new ArrayList<>();
            ArrayList<Integer> curTri = new ArrayList<>();
            pt.add(new Point2(triangleArray[i * 6], triangleArray[i * 6 + 1]));
            pt.add(new Point2(triangleArray[i * 6 + 2], triangleArray[i * 6 + 3]));
            pt.add(new Point2(triangleArray[i * 6 + 4], triangleArray[i * 6 + 5]));
            // Triangles with any corner outside rect are skipped. Every corner is matched to a
            // hull point lying within one pixel on both axes, and the index of that point is
            // recorded.
            if (rect.contains(pt.get(0)) && rect.contains(pt.get(1)) && rect.contains(pt.get(2))) {
                for (int j = 0; j < 3; j++) {
                    for (int k = 0; k < alpHat.size(); k++) {
                        if (Math.abs(pt.get(j).x - alpHat.get(k).x) < 1.0 && Math.abs(pt.get(j).y - alpHat.get(k).y) < 1.0) {
                            curTri.add(Integer.valueOf(k));
                        }
                    }
                }
                triangulationIndex.add(curTri);
            }
        }

        // Mask of the target face
        Mat faceMask = Mat.s(srcFrame.o(), srcFrame.c(), srcFrame.g());
        // The face mask is held in activeEffects until the next call replaces it.
        activeEffects = faceMask;
        PointSet test = new PointSet();
        test.setPoints(alpHat.toArray(new Point2[0]));

        // The white scalar is created on the first call and then reused.
        if ((Color3) extraEffects == null) {
            extraEffects = new Color3(255.0, 255.0, 255.0);
        }

        Imgproc.f(faceMask, test, (Color3) extraEffects);
        Rect2 r = Imgproc.b(test);

        // Both crops use r, computed from the target points, and are given to the final blend
        // together with the patched face region.
        Mat img1Cropped = srcFrame.q(r);
        Mat img2Cropped = faceMask.q(r);

        for (int i = 0; i < triangulationIndex.size(); i++) {

            ArrayList<Point2> t1 = new ArrayList<>();
            ArrayList<Point2> t2 = new ArrayList<>();

            // t1 takes the source corners and t2 the target corners of the same triangle, by the
            // shared hull indices.
            for (int iii = 0; iii < 3; iii++) {
                t1.add(alp.get(triangulationIndex.get(i).get(iii).intValue()));
                t2.add(alpHat.get(triangulationIndex.get(i).get(iii).intValue()));
            }

            Mat sourceFace = (Mat) primary;

            // Morph one triangle at a time.
            PointSet pointSet1 = new PointSet(new Point2[]{t1.get(0), t1.get(1), t1.get(2)}, 3);

            PointSet pointSet2 = new PointSet(new Point2[]{t2.get(0), t2.get(1), t2.get(2)}, 3);

            Rect2 warpRect1 = Imgproc.b(pointSet1);
            Rect2 warpRect2 = Imgproc.b(pointSet2);

            ArrayList<Point2> twarpRect1 = new ArrayList<>();
            ArrayList<Point2> twarpRect2 = new ArrayList<>();
            ArrayList<Point2> accumRect = new ArrayList<>();

            // Corners are made relative to their own warp rect. With warpRect1 at (90, 50), for
            // example, the corners (100, 50), (120, 80) and (90, 70) become (10, 0), (30, 30) and
            // (0, 20). accumRect holds the same values as twarpRect2 but in separate objects.
            for (int ii = 0; ii < 3; ii++) {
                twarpRect1.add(new Point2(t1.get(ii).x - warpRect1.x, t1.get(ii).y - warpRect1.y));
                twarpRect2.add(new Point2(t2.get(ii).x - warpRect2.x, t2.get(ii).y - warpRect2.y));
                accumRect.add(new Point2(t2.get(ii).x - warpRect2.x, t2.get(ii).y - warpRect2.y));
            }

            // The unit scalar is created lazily like the white one and is reused for every
            // triangle and every frame.
            if ((Color3) flyingBubble == null) {
                flyingBubble = new Color3(1.0, 1.0, 1.0);
            }

            Mat mask = Mat.s(warpRect2.height, warpRect2.width, sourceFace.r());
            Imgproc.e(mask, new PointSet(new Point2[]{accumRect.get(0), accumRect.get(1), accumRect.get(2)}, 3),
                    (Color3) flyingBubble);

            // scratchMat and effectAnimator serve as buffers reused for every triangle, so no new
            // Mats are allocated for them inside the loop.
            Mat img1Rect = sourceFace.q(warpRect1);
            Mat warpBuffer = (Mat) scratchMat;
            img1Rect.e(warpBuffer);
            Mat imgWarped = Mat.s(warpRect2.height, warpRect2.width, warpBuffer.r());
            Imgproc.i(warpBuffer, imgWarped, Imgproc.g(
                    new PointSet(new Point2[]{twarpRect1.get(0), twarpRect1.get(1), twarpRect1.get(2)}, 2),
                    new PointSet(new Point2[]{twarpRect2.get(0), twarpRect2.get(1), twarpRect2.get(2)}, 2)),
                    imgWarped.p());
            imgWarped.d(imgWarped, Kernels.kernel);
            Core.f(imgWarped, mask, imgWarped);

            // Cut the triangle out of the result, then add the warped patch
            Color3 ones = (Color3) flyingBubble;
            // This block changes only resultFace inside warpRect2, where the target triangle lies.
            Mat invertedMask = (Mat) effectAnimator;
            Core.h(mask, ones, invertedMask);
            Core.f(resultFace.q(warpRect2), invertedMask, resultFace.q(warpRect2));
            Core.b(resultFace.q(warpRect2), imgWarped, resultFace.q(warpRect2));

            mask.n();
        }

        Mat maskFace = resultFace.q(r);
        // The center is relative to r, taken as half its width and half its height.
        Point2 center = new Point2(r.width / 2.0, r.height / 2.0);

        // The blend runs only when r lies inside the frame and is at least 10 pixels wide and
        // tall. For example, with r.x = 600, r.width = 50 and srcFrame.c() = 640, the right edge
        // reaches 650 > 640 and the method falls through.
        if (r.x >= 0 && 10 <= r.width && r.x + r.width <= srcFrame.c()) {
            if (r.y >= 0) {
                if (10 <= r.height && r.y + r.height <= srcFrame.o()) {
                    // blended is the Mat held in boardRenderer, and it is reused across calls.
                    Mat blended = (Mat) boardRenderer;
                    // Seamless clone blends the warped face into the frame
                    Photo.a(maskFace, img1Cropped, img2Cropped, center, blended, votedFrameId);

                    // put the face in the right spot
                    blended.e(srcFrame.q(r));
                    // The returned Mat is workMat itself, which applyGalbeRio then passes together
                    // with feature to Utils.b.
                    return srcFrame;
                }
            }
        }
        // This path returns null, so applyGalbeRio leaves the feature bitmap untouched for this
        // frame.
        Log.e("FACE_SWAP", "mask is out of box!");
        resultFace.n();
        faceMask.n();
        img1Cropped.n();
        img2Cropped.n();
        return null;
    }
}
