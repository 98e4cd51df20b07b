/*
 * Drives a gift animation in which up to twenty icons fly from a sender's video tile to a
 * receiver's. startFlyingFromArguments parses the request, builds a PendingState of ViewState
 * items, resets the shared FrameCapture session and starts a FlyingObjectWaitTask worker that
 * snapshots both tiles. positionFlyingObjects takes a tile's faces and frame size: for the sender
 * it places and pops in icons, and for any other tile it records end points and posts an AppTask
 * for the next waiting item. flyAlongPath animates an item along the path from buildFlightPath,
 * and finishFlight swaps in its arrival drawable, stopping the capture once every item has
 * arrived.
 */
package app.capture;

import app.ui.AnimatorEndListener;

import R.ListItemHolder;
import R.ChatOverlayPanel;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.Property;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.callback.CallbackRouter;
import app.callback.ImageLoader;
import app.deviceinfo.ActionListener;
import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.deviceinfo.UiUtils;
import app.deviceinfo.ViewHelper;
import app.dialog.AppTask;
import app.galberio.FaceInfo;
import app.gifts.ActionDispatcher;
import app.broadcast.seats.BroadcastSeatManager;
import app.broadcast.seats.ItemViewHolder;
import app.ui.AnimationUpdateListener;
import payment.ui.NoOpCallback;

import com.mobile.eris.activity.LiveVideoBroadcastActivity;
import com.mobile.eris.custom.ViewAnimatorBuilder;

import java.lang.ref.Reference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import net.midezo.yasea.SrsCameraView;

// Animates objects flying from one participant's video view to another's,
// positioned on detected faces where available.
public final class FlyingObjectController {

    // ========== Fields ==========

    public LiveVideoBroadcastActivity activity;
    /**
     * Looks up participant tiles by id and reports whether a sender tile is mirrored.
     */
    public ChatOverlayPanel viewRegistry;
    /**
     * Created lazily by startFlyingFromArguments and reused across flights. Setting its capturing
     * flag to true is what ends the worker loop.
     */
    public FrameCapture captureSession;                     // frame capture source
    /**
     * Found lazily by view id 2131362422 in positionFlyingObjects. clearOverlay touches no views
     * while it is null.
     */
    public ViewGroup overlayContainer;                      // container to add flying views to

    /**
     * Written by computeStartPoint for the sender tile and applied to each icon's layout params
     * before pop-in. The random start scatter is up to half of it.
     */
    public int flyingSize;  // size of the flying icons at the start point
    /**
     * Written by computeStartPoint for a non-sender tile. It sets the square layout params of
     * icons when they are first attached.
     */
    public int flyingWidth; // size of the flying icons at the end point
    /**
     * Copied into both sizes by computeStartPoint whenever the faces list is null or empty.
     */
    public int baseSize;    // icon size used when no face is detected
    /**
     * Taken from the sender tile's mirroring. It flips the scatter direction, the rotation signs,
     * the face-side offsets and the arc's sweep.
     */
    public boolean mirrored; // mirror animation direction

    /**
     * Notified when the query is incomplete, when a tile is not found, or when a deferred clear
     * finds no container.
     */
    public CallbackRouter failureCallback;                    // called on failure

    public Object lock;

    /**
     * Null until the first accepted sender frame of a flight. startFlyingFromArguments resets it
     * so the previous flight cannot throttle the new one.
     */
    public Long lastLaunchTime; // timestamp of last launch
    /**
     * Compared against a randomly sized gap before each fly-away is posted.
     */
    public long lastFlyTime; // timestamp of last fly-away

    // ========== Position / animation helpers ==========

    /**
     * Adds the flying views to the overlay container and places them at the start point
     * when the entry is the sender; otherwise sets their end point and launches the next one.
     */
    public static void positionFlyingObjects(FlyingObjectController outer, PendingState pendingState,
                                             ListItemHolder entry, ArrayList faces,
                                             int actualWidth, int actualHeight) {
        try {
            if (outer.overlayContainer == null) {
                outer.overlayContainer = (ViewGroup) outer.activity.findViewById(2131362422);
            }

            ArrayList items = pendingState.items;

            // The sender tile sets start points and pops icons in. Any other tile only supplies
            // the end point, and only after the sender has been handled once (count above zero).
            if (entry.equals(pendingState.anchor)) {
                // Current entry -> set up start positions
                android.graphics.Point startPt = outer.computeStartPoint(true,
                        entry, faces, actualWidth, actualHeight);

                // Count 0 marks the sender's first frame. Icons are attached to the overlay at
                // flyingWidth here and tagged so that clearOverlay can find them.
                if (pendingState.count == 0) {
                    Iterator iter = items.iterator();
                    while (iter.hasNext()) {
                        ViewState vs = (ViewState) iter.next();
                        if (vs.image.getParent() == null) {
                            vs.image.setTag("TAG_FACE_FLYING_OBJECT");
                            vs.image.setLayoutParams(new RelativeLayout.LayoutParams(
                                    outer.flyingWidth, outer.flyingWidth));
                            ViewHelper.addViewQuietly(outer.overlayContainer, vs.image);
                        }
                    }
                }

                // Don't fly again too quickly
                if (pendingState.count != 0 && outer.lastLaunchTime != null &&
                        System.currentTimeMillis() - outer.lastLaunchTime < 700L) {
                    // A later sender frame within 700 ms of the last accepted one leaves
                    // everything unchanged. The first frame (count 0) always passes.
                    return;
                }
                outer.lastLaunchTime = System.currentTimeMillis();

                int startX = startPt.x;
                int startY = startPt.y;

                Iterator iter = items.iterator();
                while (iter.hasNext()) {
                    ViewState vs = (ViewState) iter.next();
                    // Stage 3 items have already arrived and keep their place.
                    if (vs.alpha == 3) {
                        continue;
                    }

                    vs.image.getLayoutParams().width = outer.flyingSize;
                    vs.image.getLayoutParams().height = outer.flyingSize;

                    // Scatters each icon sideways by up to half the icon size: leftwards normally,
                    // rightwards when mirrored. With flyingSize 80 and a draw of 30, the icon
                    // starts at startX − 30, or at startX + 30 when mirrored.
                    int xOffset = UiUtils.randomInRange(0, outer.flyingSize / 2);
                    if (!outer.mirrored) {
                        xOffset = -xOffset;
                    }
                    startPt = new android.graphics.Point(xOffset + startX, startY);

                    // Straight-flying items (visible true) start one icon size plus 2 dp below the
                    // face point.
                    if (vs.visible) {
                        startPt.y = outer.flyingSize + startY +
                                AppUtils.dpToPx(outer.activity, 2);
                    }
                    vs.image.setX(startPt.x);
                    vs.image.setY(startPt.y);

                    // Start points are refreshed on every accepted sender frame for each item not
                    // yet arrived, so buildFlightPath uses the latest face position.
                    vs.startPoint = startPt;

                    // Only an attached, still hidden icon that already has an end point is popped
                    // in. End points appear only after a non-sender frame, so the sender's first
                    // frame shows nothing.
                    if (vs.endPoint == null ||
                            vs.image.getVisibility() == View.VISIBLE ||
                            vs.image.getParent() == null) {
                        continue;
                    }

                    // Count currently visible items
                    int visibleCount = 0;
                    Iterator countIter = items.iterator();
                    while (countIter.hasNext()) {
                        ViewState other = (ViewState) countIter.next();
                        if (other.image.getVisibility() == View.VISIBLE &&
                                other.image.getParent() != null) {
                            visibleCount++;
                        }
                    }

                    // No more than three icons are shown at once. The count is retaken for each
                    // icon, so later icons in the same pass see the ones just shown.
                    if (visibleCount >= 3) {
                        continue;
                    }

                    // Pop-in animation
                    vs.image.setVisibility(View.VISIBLE);
                    // Scale starts at 0, so the from-value read below is 0. The icon grows to 0.1
                    // × randomInRange(8, 10) over 400 ms; for example, a draw of 9 gives 0.9.
                    vs.image.setScaleX(0.0f);
                    vs.image.setScaleY(0.0f);
                    ViewAnimatorBuilder builder = new ViewAnimatorBuilder(vs.image);
                    HashMap values = builder.propertyValues;
                    Reference viewRef = builder.viewRef;
                    builder.addListener(new ActionListener(vs, 14));
                    builder.setDuration(400L);
                    float scale = UiUtils.randomInRange(8, 10) * 0.1f;
                    Property<View, Float> scaleY = View.SCALE_Y;
                    // Each property's holder is replaced rather than added, and the current value
                    // is read only when hasTarget reports a view.
                    if (builder.hasTarget()) {
                        float current = scaleY.get((View) viewRef.get()).floatValue();
                        values.remove(scaleY);
                        values.put(scaleY, PropertyValuesHolder.ofFloat(scaleY, current, current + scale));
                    }
                    Property<View, Float> scaleX = View.SCALE_X;
                    if (builder.hasTarget()) {
                        float current = scaleX.get((View) viewRef.get()).floatValue();
                        values.remove(scaleX);
                        values.put(scaleX, PropertyValuesHolder.ofFloat(scaleX, current, scale + current));
                    }
                    builder.start();
                }

                // Count becomes 1 after the sender's first frame, which unlocks the non-sender
                // branch below.
                if (pendingState.count == 0) {
                    pendingState.count = 1;
                }
                return;
            }

            // Non-sender frames that arrive before the sender's first frame are dropped.
            if (pendingState.count > 0) {
                // Not the sending entry — compute the end point for all items
                android.graphics.Point endPt = outer.computeStartPoint(false,
                        entry, faces, actualWidth, actualHeight);

                Iterator iter = items.iterator();
                while (iter.hasNext()) {
                    ViewState vs = (ViewState) iter.next();
                    // Every item shares this one Point object as its end point.
                    vs.endPoint = endPt;
                }

                // Randomly delay the next fly-away
                float randFactor = UiUtils.randomInRange(4, 10) * 0.1f;
                if (System.currentTimeMillis() - outer.lastFlyTime > 300 * randFactor) {
                    pendingState.count = 2;
                    outer.lastFlyTime = System.currentTimeMillis();

                    // Only the first waiting item (stage 1) is moved to stage 2 and posted on its
                    // own view per call, so items leave one at a time.
                    Iterator iter2 = items.iterator();
                    while (iter2.hasNext()) {
                        ViewState vs = (ViewState) iter2.next();
                        if (vs.alpha == 1) {
                            vs.alpha = 2;
                            vs.image.post(new AppTask(outer, 24, pendingState, vs));
                            return;
                        }
                    }
                }
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    /** Moves the object along its flight path, or finishes it right away when there is none. */
    public static void flyAlongPath(FlyingObjectController outer, PendingState pendingState,
                                    ViewState state, NoOpCallback callback) {
        try {
            // A null path means the item lacks a start or end point. Every item, not just this
            // one, is then marked arrived and this one is finished at once, which also stops the
            // capture because all items are in stage 3.
            Path path = outer.buildFlightPath(state);
            if (path == null) {
                Iterator iter = pendingState.items.iterator();
                while (iter.hasNext()) {
                    ((ViewState) iter.next()).alpha = 3;
                }
                outer.finishFlight(pendingState, state, callback);
                return;
            }
            // The X/Y overload moves the view's x and y along the path's coordinates for 300 ms,
            // accelerating.
            ObjectAnimator animator = ObjectAnimator.ofFloat(state.image, View.X, View.Y, path);
            animator.addUpdateListener(new AnimationUpdateListener(outer, state, 2));
            animator.setInterpolator(new AccelerateInterpolator());
            animator.setDuration(300);
            animator.addListener(new AnimationTimingListener(outer, pendingState, state, callback));
            animator.start();
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    // ========== Overlay / UI manipulation ==========

    /**
     * Removes flying-object views from the overlay container.
     *
     * @param immediate if true, remove immediately on the calling thread;
     *                  if false, post the removal to the UI thread, or call
     *                  failureCallback when there is no container.
     */
    public final void clearOverlay(boolean immediate) {
        try {
            if (this.overlayContainer != null) {
                // Matching children are collected first so that removals do not shift the indexes
                // of the getChildCount loop while it runs.
                ArrayList taggedViews = new ArrayList();

                for (int i = 0; i < this.overlayContainer.getChildCount(); i++) {
                    View child = this.overlayContainer.getChildAt(i);
                    if ("TAG_FACE_FLYING_OBJECT".equals(child.getTag())) {
                        taggedViews.add(child);
                    }
                }

                // The deferred form hands the collected list to an ActionRunnable on the UI
                // thread. The immediate form removes the views on the calling thread, which must
                // be the UI thread for Android views.
                if (!immediate) {
                    this.activity.runOnUiThread(new ActionRunnable(this, taggedViews, 4));
                } else {
                    Iterator it = taggedViews.iterator();
                    while (it.hasNext()) {
                        View v = (View) it.next();
                        this.overlayContainer.removeView(v);
                    }
                }
            } else if (!immediate) {
                // Only the deferred form reports a missing container as a failure. An immediate
                // clear with no container does nothing.
                this.failureCallback.onFailed();
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    // ========== Path building ==========

    public final Path buildFlightPath(ViewState state) {
        // Returns null when either point is unset, which flyAlongPath treats as an immediate
        // finish.
        Path path = new Path();
        if (state.startPoint != null && state.endPoint != null) {
            // Compute flight height from vertical distance
            float dy = Math.abs(state.startPoint.y - state.endPoint.y);
            // The oval's box is twice the vertical distance tall and twice the horizontal distance
            // wide, so its radii are dy and dx.
            float flyHeight = 2 * dy;

            // Choose curve direction based on mirrored state and y ordering
            float startX;
            float sweepAngle;
            float startAngle = 270.0f;

            // The box starts at the smaller x and shifts left by dx in two cases: mirrored with
            // the start above the end, or not mirrored with the start below the end.
            if (state.startPoint.x > state.endPoint.x) {
                startX = (float) state.endPoint.x;
            } else {
                startX = (float) state.startPoint.x;
            }

            if (this.mirrored) {
                sweepAngle = 90.0f;
                if (state.startPoint.y < state.endPoint.y) {
                    startX -= (float) Math.abs(state.endPoint.x - state.startPoint.x);
                } else {
                    startAngle = 180.0f;
                }
            } else {
                sweepAngle = -90.0f;
                if (state.startPoint.y > state.endPoint.y) {
                    startX -= (float) Math.abs(state.endPoint.x - state.startPoint.x);
                    startAngle = 0.0f;
                }
            }

            // Example: start (100, 500), end (400, 200), not mirrored. dy 300 gives flyHeight 600.
            // startX 100 shifts to −200, with startAngle 0 and sweep −90. endX = 300 × 2 − 200 =
            // 400, top is 200 and bottom 800, so the box is (−200, 200, 400, 800).
            float endX = Math.abs(state.endPoint.x - state.startPoint.x) * 2 + startX;
            float top;
            float bottom;

            int sp_y = state.startPoint.y;
            int ep_y = state.endPoint.y;
            // When the start is below the end the box is flyHeight tall from the end y. Otherwise
            // the box is flyHeight tall from the start y.
            if (sp_y > ep_y) {
                top = (float) ep_y;
                bottom = ep_y + flyHeight;
            } else {
                top = (float) sp_y;
                bottom = sp_y + flyHeight;
            }

            // Arcing items (visible false) follow a quarter of the box's oval. Straight items go
            // in a line from start to end.
            if (!state.visible) {
                RectF rect = new RectF(startX, top, endX, bottom);
                path.arcTo(rect, startAngle, sweepAngle);
            } else {
                path.moveTo(state.startPoint.x, sp_y);
                path.lineTo(state.endPoint.x, state.endPoint.y);
            }

            return path;
        }

        return null;
    }

    // ========== Point computations ==========

    /**
     * Computes the screen coordinates for the start or end of the flying-object flight.
     * <p>
     * When face rectangles are available, positions the icon at the face location;
     * otherwise falls back to a simple center offset.
     *
     * @param isStartPoint whether this is the start point (true) or end point (false)
     * @param entry        the list item holder of the participant
     * @param faces        detected face rectangles, may be null
     * @param bitmapWidth  width of the source image
     * @param bitmapHeight height of the source image
     * @return computed point
     */
    public final android.graphics.Point computeStartPoint(boolean isStartPoint, ListItemHolder entry, ArrayList faces, int bitmapWidth, int bitmapHeight) {
        android.graphics.Point result = new android.graphics.Point();
        View itemView = entry.itemView;
        android.graphics.Point screenPos = AppUtils.getScreenLocation(itemView);

        // Only the first face in the list is used. Its bounds are in bitmap pixels and are scaled
        // by the view-to-bitmap ratio.
        if (faces != null && faces.size() > 0) {
            // Face-centered positioning
            float scaleX = (float) itemView.getWidth() / bitmapWidth;
            float scaleY = (float) itemView.getHeight() / bitmapHeight;

            FaceInfo face = (FaceInfo) faces.get(0);
            int faceWidth = Math.round(scaleX * (face.bounds.right - face.bounds.left));
            int faceHeight = Math.round(scaleY * (face.bounds.bottom - face.bounds.top));
            // The icon is 70% of the scaled face height, and the offset is 20% of the icon.
            // Example: a 360×640 view over a 180×320 bitmap scales by 2, so face bounds (40, 60,
            // 120, 160) give faceHeight 200, icon 140 and offset 28.
            int iconSize = Math.round(faceHeight * 0.7f);
            int offset = Math.round(iconSize * 0.2f);

            if (isStartPoint) {
                this.flyingSize = iconSize;
            } else {
                this.flyingWidth = iconSize;
            }

            // Start points sit near one side of the face: the left edge when mirrored, the right
            // edge otherwise. End points centre the icon on the face and push it sideways by the
            // offset. Continuing the example unmirrored, start x = screen x + round(240 − 70 − 28)
            // = screen x + 142.
            if (isStartPoint) {
                if (this.mirrored) {
                    result.x = screenPos.x + Math.round(scaleX * face.bounds.left) + offset;
                } else {
                    result.x = screenPos.x + Math.round(scaleX * face.bounds.right - (iconSize / 2) - offset);
                }
            } else {
                int startX = screenPos.x + Math.round(scaleX * face.bounds.left);
                result.x = startX + (faceWidth - iconSize) / 2;
                if (this.mirrored) {
                    result.x -= offset;
                } else {
                    result.x += offset;
                }
            }

            // Y centres the icon vertically on the face and lifts it by the offset. In the example
            // that is 120 + (200 − 140) / 2 − 28 = 122 below the tile's top.
            int startY = screenPos.y + Math.round(scaleY * face.bounds.top);
            result.y = startY + (faceHeight - iconSize) / 2;
            result.y -= offset;
        } else {
            // No face detected — use fixed sizing and center positioning
            int iconSize = this.baseSize;
            this.flyingSize = iconSize;
            this.flyingWidth = iconSize;

            int offset = Math.round(iconSize * 0.2f);

            if (isStartPoint) {
                if (this.mirrored) {
                    result.x = screenPos.x + itemView.getWidth() / 2 - iconSize + offset;
                    result.y = screenPos.y + itemView.getHeight() / 2 - iconSize - offset;
                } else {
                    result.x = screenPos.x + itemView.getWidth() / 2 + iconSize / 3 - offset;
                    result.y = screenPos.y + itemView.getHeight() / 2 - iconSize / 2 - offset;
                }
            } else {
                // The end point is centred in the tile, shifted sideways by 20% of the icon and
                // lifted by the same amount. For example, a 300×400 tile with baseSize 100 gives x
                // = 100 + 20 (unmirrored) and y = 150 − 20 = 130, relative to the tile.
                result.x = screenPos.x + (itemView.getWidth() - iconSize) / 2;
                if (this.mirrored) {
                    result.x -= offset;
                } else {
                    result.x += offset;
                }
                result.y = screenPos.y + (itemView.getHeight() - iconSize) / 2 - offset;
            }
        }

        return result;
    }

    /**
     * Marks the object as arrived, swaps in its end drawable and plays a scale-up pop.
     * Stops the frame capture once all objects have arrived.
     */
    public final void finishFlight(PendingState pendingState, ViewState viewState, NoOpCallback callback) {
        try {
            // Stage 3 marks the item arrived, and count 3 records that at least one item has
            // finished.
            viewState.alpha = 3;
            pendingState.count = 3;

            viewState.image.setImageDrawable(viewState.drawable);
            viewState.image.setScaleX(0.0f);
            viewState.image.setScaleY(0.0f);

            // If all views are done, stop capturing
            ArrayList items = pendingState.items;
            int doneCount = 0;
            Iterator iter = items.iterator();
            while (iter.hasNext()) {
                ViewState vs = (ViewState) iter.next();
                if (vs.alpha == 3) {
                    doneCount++;
                }
            }

            // Once every item is in stage 3, setting capturing to true ends FlyingObjectWaitTask's
            // loop, and the camera's buffer callback is detached.
            if (doneCount >= items.size()) {
                FrameCapture session = this.captureSession;
                if (session != null) {
                    session.capturing = true;
                    SrsCameraView cameraView = session.cameraView;
                    if (cameraView != null) {
                        cameraView.setBufferCallback(null);
                    }
                }
            }

            // Scale-up pop animation on the image
            ViewAnimatorBuilder builder = new ViewAnimatorBuilder(viewState.image);
            builder.setDuration(70L);
            builder.putPropertyValue(View.SCALE_Y, 1.2f);
            builder.putPropertyValue(View.SCALE_X, 1.2f);
            builder.addListener(new AnimatorEndListener(this, viewState, 1));
            builder.start();

        } catch (Exception e) {
            CrashReporter.instance.logError(e, false);
        }
    }

    // ========== Public launch API ==========

    // A face gift's request: its f_info query and image file start the flight.
    public final void sendRequest(String query, String imagePath, CallbackRouter callback) {
        startFlyingFromArguments(query, imagePath, callback);
    }

    /**
     * Parses the f_from, f_to and f_type query parameters, builds the flying-object
     * items and starts the frame capture worker for both participants' views.
     *
     * @param query     query string with f_from, f_to, f_type params
     * @param imagePath image source string; its first 22 characters are skipped
     * @param callback  callback invoked on failure
     */
    public final void startFlyingFromArguments(String query, String imagePath, CallbackRouter callback) {
        this.failureCallback = callback;

        String fromId = AppUtils.getQueryParam(0, query, "f_from");
        String toId = AppUtils.getQueryParam(0, query, "f_to");
        String typeStr = AppUtils.getQueryParam(0, query, "f_type");

        // Any missing parameter reports failure. A non-numeric value makes parseLong or parseInt
        // throw out of this method, because this part is outside any try.
        if (fromId != null && toId != null && typeStr != null) {
            Long fromId2 = Long.parseLong(fromId);
            Long toId2 = Long.parseLong(toId);
            int type = Integer.parseInt(typeStr);

            ChatOverlayPanel panel = this.viewRegistry;
            // Each tile is looked up in the panel first and then, if the seat manager is enabled,
            // among its seats. A tile missing from both reports failure.
            ListItemHolder fromEntry = panel.layoutManager.findTile(fromId2);
            if (fromEntry == null) {
                BroadcastSeatManager manager = (BroadcastSeatManager) this.activity.screen.getSeatManager();
                if (manager.enabled) {
                    ItemViewHolder holder = manager.seatRenderer.getTile(fromId2);
                    if (holder != null) {
                        fromEntry = holder.model;
                    } else {
                        fromEntry = null;
                    }
                } else {
                    fromEntry = null;
                }
            }

            ListItemHolder toEntry = panel.layoutManager.findTile(toId2);
            if (toEntry == null) {
                BroadcastSeatManager manager = (BroadcastSeatManager) this.activity.screen.getSeatManager();
                if (manager.enabled) {
                    ItemViewHolder holder = manager.seatRenderer.getTile(toId2);
                    if (holder != null) {
                        toEntry = holder.model;
                    } else {
                        toEntry = null;
                    }
                } else {
                    toEntry = null;
                }
            }

            if (fromEntry != null && toEntry != null) {
                // Mirroring follows the sender tile only.
                boolean mirrored = panel.layoutManager.isMirrored(fromId2);
                this.mirrored = mirrored;

                // Build items
                Context ctx = this.activity;

                PendingState ps = new PendingState();
                // A failed asset load or an imagePath shorter than 22 characters is logged here,
                // and the flight continues with the items built so far, possibly none.
                try {
                    ps.anchor = fromEntry;
                    ps.index = type;
                    ps.items = new ArrayList();

                    // Load the image variants
                    ImageLoader.getInstance();
                    Bitmap bitmapFromAssets = ImageLoader.loadAsset(ctx, imagePath.substring(22));
                    Bitmap rotatedBitmap;

                    // Type 1 tilts the image 45° and derives the straight variant by a further
                    // −180°. Other types use the same bitmap for both variants.
                    if (type == 1) {
                        ImageLoader.getInstance();
                        bitmapFromAssets = ImageLoader.rotateBitmap(bitmapFromAssets, 45, false);
                        ImageLoader.getInstance();
                        rotatedBitmap = ImageLoader.rotateBitmap(bitmapFromAssets, -180, false);
                    } else {
                        rotatedBitmap = bitmapFromAssets;
                    }

                    for (int i = 0; i < 20; i++) {
                        ImageView iv = new ImageView(ctx);

                        int rotVal;
                        int counterRotation;
                        boolean visible;

                        // round(20 × 0.7) is 14, so draws below 14 become arcing items and the
                        // rest become straight items that use the second bitmap.
                        if (UiUtils.randomInRange(0, 20) < (int) Math.round(20 * 0.7)) {
                            rotVal = 30 + UiUtils.randomInRange(0, 20);
                            // The counter-rotation is twice the rotation with the opposite sign.
                            // For example, 40 unmirrored gives rotation 40 and counter −80, while
                            // mirrored gives −40 and 80; the straight branch flips which case
                            // negates.
                            if (mirrored) {
                                counterRotation = rotVal * 2;
                                rotVal = -rotVal;
                            } else {
                                counterRotation = rotVal * -2;
                            }
                            iv.setImageBitmap(bitmapFromAssets);
                            visible = false;
                        } else {
                            iv.setImageBitmap(rotatedBitmap);
                            rotVal = 30 + UiUtils.randomInRange(0, 30);
                            if (!mirrored) {
                                counterRotation = rotVal * 2;
                                rotVal = -rotVal;
                            } else {
                                counterRotation = rotVal * -2;
                            }
                            visible = true;
                        }

                        iv.setRotation(rotVal);
                        // Icons stay invisible until positionFlyingObjects pops them in.
                        iv.setVisibility(View.INVISIBLE);

                        ViewState vs = new ViewState();
                        vs.image = iv;
                        // In ViewState, width and height carry the rotation and counter-rotation
                        // here, not sizes.
                        vs.width = rotVal;
                        vs.height = counterRotation;
                        vs.visible = visible;

                        // The type selects the arrival drawable that finishFlight swaps in. Type 1
                        // and any other value share the last one.
                        if (type == 2) {
                            vs.drawable = ctx.getDrawable(2131231187);
                        } else if (type == 3) {
                            vs.drawable = ctx.getDrawable(2131231481);
                        } else if (type == 4) {
                            vs.drawable = ctx.getDrawable(2131231084);
                        } else {
                            vs.drawable = ctx.getDrawable(2131231097);
                        }

                        ps.items.add(vs);
                    }
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }

                // Stop any running capture
                if (this.captureSession == null) {
                    FrameCapture newSession = new FrameCapture();
                    newSession.capturing = true;
                    this.captureSession = newSession;
                }
                FrameCapture session = this.captureSession;
                session.capturing = true;
                SrsCameraView cameraView = session.cameraView;
                if (cameraView != null) {
                    cameraView.setBufferCallback(null);
                }

                this.clearOverlay(true);
                // Clearing the stamp lets the new flight's first launch pass the 700 ms throttle.
                this.lastLaunchTime = null;

                // Start a new capture for the whole flight
                FrameCapture capture = this.captureSession;
                // The worker's time limit is 600 ms per item, so 12000 ms for twenty items. With
                // no items it is 0, and the worker exits on its first check.
                int duration = ps.items.size() * 600;
                ActionDispatcher dispatcher = new ActionDispatcher(this, ps, 24);
                capture.retries = duration;
                capture.frameTime = System.currentTimeMillis();
                capture.host = dispatcher;
                // Setting capturing to false re-arms the session after the stop above. The worker
                // loop runs only while it stays false.
                capture.capturing = false;
                SrsCameraView captureCamera = capture.cameraView;
                if (captureCamera != null) {
                    captureCamera.setBufferCallback(null);
                }

                View fromView = fromEntry.itemView;
                View toView = toEntry.itemView;
                if (fromView != null && toView != null) {
                    // The old worker is interrupted and joined for up to 2 s. It sees its own
                    // interrupt and skips its cleanup instead of clearing the new flight's
                    // overlay.
                    Thread worker = capture.worker;
                    if (worker != null) {
                        try {
                            if (!worker.isInterrupted()) {
                                capture.worker.interrupt();
                                capture.worker.join(2000L);
                            }
                        } catch (Exception e2) {
                            e2.printStackTrace();
                        }
                    }
                    FlyingObjectWaitTask task = new FlyingObjectWaitTask(capture, fromView, toView, fromEntry, toEntry);
                    capture.worker = new Thread(task);
                    capture.worker.start();
                } else {
                    // Without both tile views no worker starts, and the deferred clear reports
                    // failure if there is no overlay container.
                    this.clearOverlay(false);
                }
            } else {
                this.failureCallback.onFailed();
            }
        } else {
            this.failureCallback.onFailed();
        }
    }
}
