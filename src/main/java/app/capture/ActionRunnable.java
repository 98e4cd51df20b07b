/*
 * Runs one of many small actions, picked by the integer kind, on an owner and a target object that
 * are captured at construction. run() switches on kind and casts owner and target to the types
 * that branch needs. The branches drive UI animations, media file copies, GL surface setup and
 * bubble-board state. Most branches catch their own exceptions and pass them to CrashReporter, so
 * a posted action usually does not throw into the caller's thread. Several branches hand this
 * instance, with a different number, to new callback objects such as AnimationDispatcher,
 * GameCallbacks, CallbackRouter, AnimatorEndListener and CallbackHandler. Kinds 22 to 28 delegate
 * to private helpers, and every other value not listed goes to the default branch.
 */
package app.capture;

import app.ui.PhotoTask;

import R.LiveBroadcastScreen;
import R.MediaResultHandler;
import R.GameCallbacks;

import app.ui3.PuzzleGame;
import app.ui3.BoardManager;
import app.ui3.WordGameBase;
import app.ui3.JBlockView;
import app.ui3.IndexUtils;
import app.ui3.CallbackHandler;
import app.ui3.GameOverlayController;
import app.ui3.LiveOverlayController;
import app.ui3.OverlayItem;
import app.ui3.AnimatorEndListener;
import app.ui3.BoardEffects;
import app.ui3.SessionController;
import app.ui3.RewardUpdateListener;

import android.animation.ObjectAnimator;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.opengl.GLSurfaceView;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.dynamicanimation.animation.DynamicAnimation;

import com.google.android.flexbox.FlexboxLayout;
import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.broadcast.game.bubble.view.BSSurfaceView;
import com.mobile.eris.custom.CustomMaxHeightScrollView;
import com.evnenex.gpupixel.GPUPixelSourceErra;

import app.bubble.BubbleBoard;
import app.bubble.BubbleBoardController;
import app.bubble.BoardRenderer;
import app.bubble.BubbleAnimator;
import app.bubble.ShotRetryTask;
import app.bubble.GameSyncTask;
import app.bubble.StorageKeys;
import app.game.BoardController;
import app.game.TileSlot;
import app.game.BubbleType;
import app.game.GameLayout;
import app.bubble2.FlyingBubble;
import app.bubble2.MeteorEffect;
import app.bubble2.EventCallback;
import app.gifts.GameHandler;
import app.gifts.AnimationDispatcher;
import app.broadcast.ui.BroadcastController;
import app.broadcast.seats.ParticipantGrid;
import app.draw.toolbar.EditToolbar;
import app.draw.toolbar.OverlayController;
import app.callback.CallbackRouter;
import app.callback.ImageLoader;
import app.callback.MenuAnimator;
import app.ui2.ViewAnimationTask;
import app.dispatch.UiActionTask;
import app.dialog.AppTask;
import app.galberio.GlRunnableRenderer;
import app.galberio.GalbeRioRenderer;
import app.media2.CameraRecorder;
import app.deviceinfo.AppUtils;
import app.deviceinfo.ViewHelper;
import app.deviceinfo.CrashReporter;
import app.streaming.mux.TaskHandler;
import app.ui4.LottieLoader;
import app.ui4.ViewConfig;
import app.audiomix.ViewUpdater;
import app.audiomix.MediaItemInfo;
import app.audiomix.StoryPlayer;
import app.filter.GpuFilterSource;
import app.filter.FilterPanel;
import app.crypto.SecureConfigReader;
import media.edit.EditJob;
import media.edit.GifVideoMerger;
import media.edit.VideoProcessor2;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedDeque;

// Multi-purpose runnable: `kind` selects which action runs with the captured `owner` and `target`.
public final class ActionRunnable implements Runnable {
    /**
     * Selects the branch in run(). Values 0 to 28 have their own case. Any other value, including
     * the 29 set by the second constructor, runs the default EventCallback branch.
     */
    public final int kind;
    /**
     * Untyped, so each branch casts it. A target that does not match the kind fails with
     * ClassCastException. That exception is logged inside a try, but it propagates from kinds 13
     * and 23 and from casts placed before a try, as in kinds 1 and 6.
     */
    public final Object target;
    /**
     * Cast per branch like target. In some branches it is reached only through nested fields, for
     * example AppTask.first in kind 15.
     */
    public final Object owner;

    public ActionRunnable(Object owner, Object target, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.target = target;
    }

    /**
     * Fixes kind to 29, which has no case of its own, so run() calls
     * eventHandler.onEvent(taskHandler) in the default branch.
     */
    public ActionRunnable(TaskHandler taskHandler, EventCallback eventHandler) {
        this.kind = 29;
        this.target = eventHandler;
        this.owner = taskHandler;
    }

    @Override
    public final void run() {
        final Object owner = this.owner;
        final Object target = this.target;
        switch (this.kind) {
            // Target is the hidden TextView posted by SparkleRunnable, and owner is that
            // SparkleRunnable. The activity used to load the animation resource is reached through
            // its params.owner, a LiveGiftAnimator. The view is made visible before the animation
            // starts so the animation can be seen.
            case 0:
                final TextView textView = (TextView) target;
                try {
                    textView.setVisibility(View.VISIBLE);
                    final Animation loadAnimation = AnimationUtils.loadAnimation(((LiveGiftAnimator) ((SparkleRunnable) owner).params.owner).activity, 2130772052);
                    loadAnimation.setAnimationListener(new AnimationDispatcher(this, 9));
                    textView.startAnimation(loadAnimation);
                }
                catch (Exception ex) {
                    CrashReporter.instance.logError(ex, true);
                }
                return;
            case 1:
                // The handler bundles a LiveGiftAnimator (owner), a start point (profile), an end
                // point (suffix) and a reference view (extra). These casts sit outside the try.
                final MediaResultHandler mediaResultHandler = (MediaResultHandler) owner;
                final View target4 = (View) target;
                try {
                    target4.setVisibility(View.VISIBLE);
                    target4.setTag(null);
                }
                catch (Exception ex2) {
                    CrashReporter.instance.logError(ex2, true);
                    // If the view cannot be shown, it is not moved either.
                    return;
                }
                final Point point = (Point) mediaResultHandler.suffix;
                try {
                    // Pushes the end point down by the reference view's height: end (100, 400)
                    // with height 60 becomes (100, 460). The Point is changed in place, so it
                    // stays shifted inside the handler after this runs.
                    point.y += ((View) mediaResultHandler.extra).getMeasuredHeight();
                    ((LiveGiftAnimator) mediaResultHandler.owner).moveTo(target4, (Point) mediaResultHandler.profile, point, null, null, true);
                }
                catch (Exception ex3) {
                    CrashReporter.instance.logError(ex3, true);
                }
                return;
            case 2:
                // Plays the congratulation animation at scale 1.5 in the target container, using
                // the LiveGiftAnimator's activity. Kind 12 does the same with a
                // GameOverlayController owner.
                try {
                    final LottieLoader lottieLoader = LottieLoader.instance;
                    final ViewConfig viewConfig = ViewConfig.create();
                    viewConfig.activity = ((LiveGiftAnimator) owner).activity;
                    viewConfig.container = (RelativeLayout) target;
                    viewConfig.tag = "congratulation.zip";
                    viewConfig.scale = 1.5F;
                    viewConfig.rightMargin = 0;
                    lottieLoader.createAnimation(viewConfig);
                }
                catch (Exception ex4) {
                    CrashReporter.instance.logError(ex4, true);
                }
                return;
            case 3:
                // Sound effect 135 plays and the owner's animation speed doubles before the target
                // DynamicAnimation starts. The layout is then tagged "end". Kind 11 repeats this
                // with a RewardUpdateListener.
                final CounterUpdateListener bubbleGroup = (CounterUpdateListener) owner;
                try {
                    AppUtils.playSoundEffect(135);
                    bubbleGroup.lottiePtr.setSpeed(2.0f);
                    ((DynamicAnimation) target).start();
                    bubbleGroup.task.layout.setTag(2131558630, "end");
                }
                catch (Exception ex5) {
                    CrashReporter.instance.logError(ex5, true);
                }
                return;
            case 4:
                try {
                    // Target is a list of overlay views. Every view is removed from the owner's
                    // overlayContainer before onSuccesfull is called, and a failed removal skips
                    // the callback.
                    final Iterator<View> iterator = ((ArrayList<View>) target).iterator();
                    final FlyingObjectController encoderHolder = (FlyingObjectController) owner;
                    while (iterator.hasNext()) {
                        encoderHolder.overlayContainer.removeView(iterator.next());
                    }
                    encoderHolder.failureCallback.onSuccesfull();
                }
                catch (Exception ex6) {
                    CrashReporter.instance.logError(ex6, true);
                }
                return;
            case 5:
                try {
                    // Stores the target's on-screen position, raised by 32dp: location (20, 500)
                    // at density 2 gives gridCountA 20 and gridCountB 436.
                    final int[] location = new int[2];
                    ((View) target).getLocationOnScreen(location);
                    final ParticipantGrid participantGrid = (ParticipantGrid) owner;
                    participantGrid.gridCountA = location[0];
                    participantGrid.gridCountB = location[1] - AppUtils.dpToPx(participantGrid.activity, 32);
                }
                catch (Exception ex8) {
                    CrashReporter.instance.logError(ex8, true);
                }
                return;
            case 6:
                final BaseActivity activity = (BaseActivity) target;
                final GlRunnableRenderer glRunnableRenderer = (GlRunnableRenderer) owner;
                try {
                    // Builds a 1x1 GL view with an OpenGL ES 2 context, 8 bits per colour channel
                    // including alpha, a 16-bit depth buffer and no stencil buffer. GLSurfaceView
                    // requires the client version and config chooser to be set before setRenderer,
                    // and setRenderMode to be called after it. Reordering these calls throws.
                    glRunnableRenderer.surfaceView = new GLSurfaceView(activity);
                    glRunnableRenderer.surfaceView.setLayoutParams(new RelativeLayout.LayoutParams(1, 1));
                    glRunnableRenderer.surfaceView.setEGLContextClientVersion(2);
                    glRunnableRenderer.surfaceView.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
                    glRunnableRenderer.surfaceView.getHolder().setFormat(1);
                    glRunnableRenderer.surfaceView.setRenderer(glRunnableRenderer);
                    // Mode 0 renders only on request, not continuously. The preserved EGL context
                    // lets GL state survive a pause.
                    glRunnableRenderer.surfaceView.setRenderMode(0);
                    glRunnableRenderer.surfaceView.setPreserveEGLContextOnPause(true);
                    ViewHelper.addViewQuietly((ViewGroup) activity.findViewById(2131363819), glRunnableRenderer.surfaceView);
                }
                catch (Exception ex9) {
                    CrashReporter.instance.logError(ex9, true);
                }
                return;
            case 7:
                final GalbeRioRenderer galbeRioRenderer = (GalbeRioRenderer) owner;
                try {
                    // The filter source is created lazily, on the first bitmap only, and reused
                    // afterwards.
                    if (galbeRioRenderer.effectConfig == null) {
                        galbeRioRenderer.effectConfig = new GpuFilterSource(galbeRioRenderer.activity);
                    }
                    FilterPanel.runPendingTasks();
                    // The target bitmap is scaled to captureSize, with second and first passed in
                    // that order. Only the scaled copy is uploaded and then recycled, so the
                    // upload has to consume it before the recycle call. Errors here are logged
                    // with the flag false, unlike most branches.
                    final Bitmap scaleTo = ImageLoader.getInstance().scaleTo((Bitmap) target, galbeRioRenderer.captureSize.second, galbeRioRenderer.captureSize.first, true);
                    galbeRioRenderer.effectConfig.resultCallback = new GameCallbacks(this, 16);
                    GPUPixelSourceErra.get().uploadBitmap(scaleTo);
                    scaleTo.recycle();
                }
                catch (Exception ex10) {
                    CrashReporter.instance.logError(ex10, false);
                }
                return;
            case 8:
                final EditJob editJob = (EditJob) target;
                try {
                    // Media types 3 and 7 copy two files: sourceFile into a video file and
                    // targetFile into a thumbnail file. Any other type copies only sourceFile into
                    // the thumbnail file. Each destination is created first if it does not exist.
                    if (!IndexUtils.matches(3, editJob.mediaType) && !IndexUtils.matches(7, editJob.mediaType)) {
                        final File thumbnailFile = CameraRecorder.getThumbnailFile("umedia_original_file");
                        if (!thumbnailFile.exists()) {
                            thumbnailFile.createNewFile();
                        }
                        AppUtils.copyFile(editJob.sourceFile, thumbnailFile);
                    }
                    else {
                        final File videoFile = CameraRecorder.getVideoFile("umedia_original_file");
                        final File thumbnailFile2 = CameraRecorder.getThumbnailFile("umedia_original_file");
                        if (!videoFile.exists()) {
                            videoFile.createNewFile();
                        }
                        if (!thumbnailFile2.exists()) {
                            thumbnailFile2.createNewFile();
                        }
                        // The executor is shut down whether or not the copies succeed.
                        AppUtils.copyFile(editJob.sourceFile, videoFile);
                        AppUtils.copyFile(editJob.targetFile, thumbnailFile2);
                    }
                    ((VideoProcessor2) owner).executor.shutdown();
                }
                catch (Exception ex11) {
                    CrashReporter.instance.logError(ex11, true);
                    ((VideoProcessor2) owner).executor.shutdown();
                }
                return;
            case 9:
                final GifVideoMerger gifVideoMerger = (GifVideoMerger) target;
                // The callback is stored on the merger before any work starts.
                final GameCallbacks gameCallbacks = new GameCallbacks(this, 17);
                final EditJob job = gifVideoMerger.job;
                gifVideoMerger.task = gameCallbacks;
                try {
                    // Types other than 7 and 3 save the image, take outputFile as the temp file
                    // and export. Types 7 and 3 take sourceFile and build frames before exporting.
                    if (!IndexUtils.matches(7, job.mediaType) && !IndexUtils.matches(3, job.mediaType)) {
                        gifVideoMerger.saveImage(false);
                        gifVideoMerger.tempFile = gifVideoMerger.outputFile;
                        gifVideoMerger.exportVideo(job.mediaType);
                    }
                    else {
                        gifVideoMerger.saveImage(true);
                        gifVideoMerger.tempFile = job.sourceFile;
                        gifVideoMerger.buildFrames(false, false, true);
                        gifVideoMerger.exportVideo(job.mediaType);
                    }
                }
                catch (Exception ex12) {
                    CrashReporter.instance.logError(ex12, true);
                    // The callback's owner is this instance, so this releases this.owner. Kind 9
                    // therefore needs a VideoProcessor2 owner.
                    VideoProcessor2.release((VideoProcessor2) ((ActionRunnable) gameCallbacks.owner).owner);
                }
                return;
            case 10:
                final AnimationDispatcher animationDispatcher = (AnimationDispatcher) owner;
                try {
                    // The start point is the view's current position, and the end point is 30dp
                    // higher. Both coordinates are clamped at 0: y 40 at density 2 gives 40 - 60 =
                    // -20, which becomes 0.
                    final Point point2 = new Point();
                    final Point point3 = new Point();
                    final ViewAnimationTask viewAnimationTask = (ViewAnimationTask) animationDispatcher.payload;
                    point2.x = (int) ((View) viewAnimationTask.view).getX();
                    point2.y = (int) ((View) viewAnimationTask.view).getY();
                    point3.x = point2.x;
                    point3.y = point2.y - AppUtils.dpToPx(((GameOverlayController) viewAnimationTask.target).activity, 30);
                    if (point3.x < 0) {
                        point3.x = 0;
                    }
                    if (point3.y < 0) {
                        point3.y = 0;
                    }
                    final View animatedView = (View) viewAnimationTask.view;
                    final DecelerateInterpolator interpolator = new DecelerateInterpolator();
                    final CallbackRouter callbackRouter = new CallbackRouter(this, 28);
                    // Place the view at its start point, then animate it upwards to the target point.
                    try {
                        animatedView.setX(point2.x);
                        animatedView.setY(point2.y);
                        animatedView.post(new UiActionTask(animatedView, point3, interpolator, callbackRouter, 5));
                    }
                    catch (Exception moveError) {
                        CrashReporter.instance.logError(moveError, true);
                    }
                }
                catch (Exception ex13) {
                    // Failures outside the move are logged with the flag false, while the inner
                    // move logs with true.
                    CrashReporter.instance.logError(ex13, false);
                }
                return;
            case 11:
                final RewardUpdateListener rewardUpdateListener = (RewardUpdateListener) owner;
                try {
                    AppUtils.playSoundEffect(135);
                    rewardUpdateListener.lottieView.setSpeed(2.0f);
                    ((DynamicAnimation) target).start();
                    rewardUpdateListener.owner.catLayout.setTag(2131558527, "end");
                }
                catch (Exception ex14) {
                    CrashReporter.instance.logError(ex14, true);
                }
                return;
            case 12:
                try {
                    final LottieLoader lottieLoader = LottieLoader.instance;
                    final ViewConfig viewConfig = ViewConfig.create();
                    viewConfig.activity = ((GameOverlayController) owner).activity;
                    viewConfig.container = (RelativeLayout) target;
                    viewConfig.tag = "congratulation.zip";
                    viewConfig.scale = 1.5F;
                    viewConfig.rightMargin = 0;
                    lottieLoader.createAnimation(viewConfig);
                }
                catch (Exception ex15) {
                    CrashReporter.instance.logError(ex15, true);
                }
                return;
            case 13:
                ((LiveOverlayController) owner).startAvatarPulse((View) target);
                return;
            case 14:
                try {
                    // A non-empty list moves the panel to a 44dp margin. A null or empty list
                    // moves it back to 0.
                    final List list = (List) target;
                    final LiveOverlayController liveOverlayController = (LiveOverlayController) owner;
                    if (list != null && list.size() > 0) {
                        final int dpToPx = AppUtils.dpToPx(liveOverlayController.activity, 44);
                        if (liveOverlayController.gameState.panel.animateToMargin(dpToPx)) {
                            // The type-"3" panel is resized only if animateToMargin returned true
                            // and the panel is visible with layout params. Its width becomes the
                            // width of the rect computed for the same margin: left 16 and right
                            // 344 give 328.
                            final View panel = liveOverlayController.findPanelByType("3");
                            if (panel != null && panel.getVisibility() == View.VISIBLE) {
                                if (panel.getLayoutParams() != null) {
                                    final Rect bottomPanelRect = liveOverlayController.computeBottomPanelRect(dpToPx);
                                    panel.getLayoutParams().width = bottomPanelRect.right - bottomPanelRect.left;
                                    panel.setLayoutParams(panel.getLayoutParams());
                                }
                            }
                        }
                    }
                    else {
                        liveOverlayController.gameState.panel.animateToMargin(0);
                    }
                }
                catch (Exception ex16) {
                    CrashReporter.instance.logError(ex16, true);
                }
                return;
            case 15:
                final Point point4 = (Point) target;
                // Owner is an AppTask whose first field is the BoardEffects, and target is the
                // destination translation.
                final BoardEffects boardEffects = (BoardEffects) ((AppTask) owner).first;
                try {
                    ((FlexboxLayout) boardEffects.flexLayout).setVisibility(View.VISIBLE);
                    // X and Y run as two separate 100ms decelerating animators. Each gets its own
                    // AnimatorEndListener kind, 0 for X and 1 for Y, and cellSize is zeroed before
                    // they start.
                    final ObjectAnimator ofFloat = ObjectAnimator.ofFloat((FlexboxLayout) boardEffects.flexLayout, "translationX", new float[] { (float) point4.x });
                    ofFloat.setDuration(100L);
                    ofFloat.setInterpolator(new DecelerateInterpolator());
                    boardEffects.cellSize = 0;
                    ofFloat.addListener(new AnimatorEndListener(this, 0));
                    ofFloat.start();
                    final ObjectAnimator ofFloat2 = ObjectAnimator.ofFloat((FlexboxLayout) boardEffects.flexLayout, "translationY", new float[] { (float) point4.y });
                    ofFloat2.setDuration(100L);
                    ofFloat2.setInterpolator(new DecelerateInterpolator());
                    ofFloat2.addListener(new AnimatorEndListener(this, 1));
                    ofFloat2.start();
                }
                catch (Exception ex17) {
                    CrashReporter.instance.logError(ex17, true);
                }
                return;
            case 16:
                try {
                    // Owner is the BoardEffects. Target is the PhotoTask that is told the
                    // animation ended once every tagged cell has been handed to runOnMainThread.
                    final BoardEffects boardEffects2 = (BoardEffects) owner;
                    final ArrayList<View> cellViews = new ArrayList<>();
                    int i = 0;
                    // Matching children are collected first. Anything runOnMainThread does to the
                    // panel's children then cannot shift the indices being walked. onAnimationEnd
                    // runs even when nothing matched.
                    while (i < ((SessionController) ((JBlockView) boardEffects2.host).host.session).panel.getControlsContainer().getChildCount()) {
                        final View child = ((SessionController) ((JBlockView) boardEffects2.host).host.session).panel.getControlsContainer().getChildAt(i);
                        if ("jblock-cell-animation".equals(child.getTag())) {
                            cellViews.add(child);
                        }
                        ++i;
                    }
                    final Iterator<View> iterator2 = cellViews.iterator();
                    while (iterator2.hasNext()) {
                        BoardEffects.runOnMainThread(boardEffects2, iterator2.next());
                    }
                    ((PhotoTask) target).onAnimationEnd();
                }
                catch (Exception ex18) {
                    CrashReporter.instance.logError(ex18, true);
                }
                return;
            case 17:
                final BoardManager tileBoard = (BoardManager) owner;
                final View view = (View) target;
                try {
                    // Records four view rectangles: the root view, two of its children looked up
                    // by id, and the board's container. The lookups must run after layout for the
                    // rects to be meaningful, and a missing child id fails inside the try.
                    tileBoard.windowOffset = AppUtils.getViewRect(view);
                    tileBoard.boardOrigin = AppUtils.getViewRect(view.findViewById(2131362582));
                    tileBoard.bounds = AppUtils.getViewRect(tileBoard.container);
                    tileBoard.lastPoint = AppUtils.getViewRect(view.findViewById(2131362560));
                }
                catch (Exception ex19) {
                    CrashReporter.instance.logError(ex19, true);
                }
                return;
            case 18:
                try {
                    final JBlockView jBlockView = (JBlockView) owner;
                    // Passes the owner's root view and the target flex layout to placeNextBlock.
                    jBlockView.context.placeNextBlock(jBlockView.rootView, (FlexboxLayout) target);
                }
                catch (Exception ex20) {
                    CrashReporter.instance.logError(ex20, true);
                }
                return;
            case 19:
                final PuzzleGame puzzleGame = (PuzzleGame) owner;
                try {
                    // Stores the scroll view's on-screen position, with y raised by 32dp like kind
                    // 5. It then widens the dialog window to the full screen width.
                    final int[] location2 = new int[2];
                    ((CustomMaxHeightScrollView) target).getLocationOnScreen(location2);
                    puzzleGame.moveCount = location2[0];
                    puzzleGame.errorCount = location2[1] - AppUtils.dpToPx(puzzleGame.activity, 32);
                    final WindowManager.LayoutParams attributes = puzzleGame.dialog.getWindow().getAttributes();
                    attributes.width = AppUtils.getScreenSize(puzzleGame.activity).x;
                    puzzleGame.dialog.getWindow().setAttributes(attributes);
                }
                catch (Exception ex21) {
                    CrashReporter.instance.logError(ex21, true);
                }
                return;
            case 20:
                try {
                    final LiveBroadcastScreen screen = ((WordGameBase) owner).host;
                    // Anchors the tooltip on the target view, next to the guest list of the
                    // owner's host screen.
                    screen.tooltipHelper.showAnchored(screen.getGuestListController().guestList, (View) target);
                }
                catch (Exception ex22) {
                    CrashReporter.instance.logError(ex22, true);
                }
                return;
            case 21:
                final View targetView = (View) target;
                final OverlayController overlayController = (OverlayController) owner;
                try {
                    // Frames the current view with a 10dp pad on each side. At density 2 the pad
                    // is 20px, so a 200x100 view at (50, 80) gives a 240x140 frame at (30, 60)
                    // with the same rotation.
                    final int dpToPx2 = AppUtils.dpToPx(overlayController.parentView.getContext(), 10);
                    final int measuredWidth = overlayController.currentView.getMeasuredWidth();
                    final int n = dpToPx2 * 2;
                    final int n2 = overlayController.currentView.getMeasuredHeight() + n;
                    targetView.getLayoutParams().width = measuredWidth + n;
                    targetView.getLayoutParams().height = n2;
                    targetView.setLayoutParams(targetView.getLayoutParams());
                    targetView.setX(overlayController.currentView.getX() - dpToPx2);
                    targetView.setY(overlayController.currentView.getY() - dpToPx2);
                    targetView.setRotation(overlayController.currentView.getRotation());
                }
                catch (Exception ex23) {
                    CrashReporter.instance.logError(ex23, true);
                }
                return;
            case 22:
                this.applyImageFilter();
                return;
            case 23:
                // Reaches the result binder through a chain of casts on owner, with no try block.
                // A wrong type anywhere in the chain, or a null link, propagates out of run().
                final GameSyncTask dataBinder = ((BroadcastController) ((SecureConfigReader) ((ShotRetryTask) ((MenuAnimator) ((GameCallbacks) owner).owner).target).owner.owner).host).streamBinding;
                final OverlayItem overlayItem = (OverlayItem) target;
                dataBinder.submitResult(overlayItem.model, overlayItem.extras);
                return;
            case 24:
                this.notifyBubbleRemoved();
                return;
            case 25:
                this.resumeSurface();
                return;
            case 26:
                this.showTaggedView();
                return;
            case 27:
                this.handleMeteorite();
                return;
            case 28:
                this.removeOverlayView();
                return;
            default:
                try {
                    ((EventCallback) target).onEvent((TaskHandler) owner);
                }
                catch (Exception ex25) {
                    CrashReporter.instance.logError(ex25, true);
                }
                return;
        }
    }

    private final void showTaggedView() {
        // Owner holds a ViewUpdater (holder) and a MediaItemInfo (target), and this.target is the
        // Bitmap to show.
        final app.ui3.TaskHandler imageBindTask = (app.ui3.TaskHandler) this.owner;
        try {
            ((ViewUpdater) imageBindTask.holder).owner.imageObserver.setVisibility(View.VISIBLE);
            final ViewUpdater viewUpdater = (ViewUpdater) imageBindTask.holder;
            try {
                // Tags the image view with the item's cacheKey before checking its size.
                viewUpdater.owner.imageObserver.setTag(2131364699, ((MediaItemInfo) imageBindTask.target).cacheKey);
                // The bitmap is fitted and onItemReady fires only when the view already has a
                // measured width.
                if (viewUpdater.owner.imageObserver.getMeasuredWidth() > 0) {
                    final StoryPlayer owner = viewUpdater.owner;
                    final Bitmap bitmap = (Bitmap) this.target;
                    owner.imageObserver.setVisibility(View.VISIBLE);
                    StoryPlayer.fitBitmapToParent(owner.imageObserver, bitmap);
                    owner.onItemReady();
                }
                else {
                    // Not measured yet: retry once the view has been laid out.
                    viewUpdater.owner.imageObserver.post(new app.ui3.ActionRunnable(this, 17));
                }
            }
            catch (Exception ex) {
                CrashReporter.instance.logError(ex, true);
            }
        }
        catch (Exception ex2) {
            CrashReporter.instance.logError(ex2, true);
        }
    }

    private final void removeOverlayView() {
        // Removes the target view from the controls container of the bubble animator's panel.
        try {
            ((BubbleAnimator) this.owner).gameContext.owner.options.panel.getControlsContainer().removeView((View) this.target);
        }
        catch (Exception ex) {
            CrashReporter.instance.logError(ex, true);
        }
    }

    private final void resumeSurface() {
        try {
            // Holds the controller lock for the whole rebind and takes engine.surfaceLock only
            // while swapping the surface. The lock order is controller first, then engine.
            synchronized (((BubbleBoardController) this.owner).lock) {
                final BoardRenderer engine = ((BubbleBoardController) this.owner).engine;
                final Surface surface = ((BSSurfaceView) this.target).getHolder().getSurface();
                synchronized (engine.surfaceLock) {
                    engine.surface = surface;
                }
                // If ready, one frame is drawn on the new surface. The board resets when it was
                // ready or is not a preview, so only a not-ready preview skips the reset. For
                // example, ready=false with isPreview=true leaves state as is.
                if (((BubbleBoardController) this.owner).ready) {
                    ((BubbleBoardController) this.owner).engine.drawOnSurface();
                }
                if (((BubbleBoardController) this.owner).ready || !((BubbleBoardController) this.owner).config.isPreview) {
                    ((BubbleBoardController) this.owner).reset();
                    ((BubbleBoardController) this.owner).ready = false;
                }
                ((BubbleBoardController) this.owner).finishOnEnd = false;
                // A pending state starts its game once and is then cleared, so a second resume
                // does not start it again.
                if (((BubbleBoardController) this.owner).state != null) {
                    ((BubbleBoardController) this.owner).state.startGame();
                    ((BubbleBoardController) this.owner).state = null;
                }
                ((BubbleBoardController) this.owner).config.timerController.clearEffects();
                final app.ui2.GalbeRioRenderer renderer = ((BubbleBoardController) this.owner).config.timerController;
                // Fresh board state bound to the renderer's game handler.
                final BubbleBoard blendMat = new BubbleBoard();
                blendMat.logic = (GameHandler) renderer.workMat;
                final BroadcastController owner = (BroadcastController) blendMat.logic.owner;
                blendMat.game = owner;
                blendMat.keyTriggered = false;
                blendMat.lock = owner.sessionHolder.lock;
                // A reused pending deque is emptied so tiles queued for the previous board are not
                // replayed.
                final ConcurrentLinkedDeque pending = blendMat.pending;
                if (pending != null) {
                    pending.clear();
                }
                // The new board and its FlyingBubble are installed before the engine threads
                // start.
                renderer.boardRenderer = blendMat;
                renderer.flyingBubble = new FlyingBubble(blendMat);
                ((BubbleBoardController) this.owner).engine.startThreads();
                // Preview mode freezes the model right after the threads start, by setting both
                // animating and paused.
                if (((BubbleBoardController) this.owner).config.isPreview) {
                    final BoardController model = (BoardController) ((BubbleBoardController) this.owner).engine.model;
                    model.animating = true;
                    model.paused = true;
                }
            }
        }
        catch (Exception ex) {
            CrashReporter.instance.logError(ex, true);
        }
    }

    private final void handleMeteorite() {
        // Target is a TileSlot, and owner is a ui2 GalbeRioRenderer with a BroadcastController as
        // primary.
        final TileSlot tileSlot = (TileSlot) this.target;
        try {
            // Only METEORITE tiles play the launch sound and get a MeteorEffect on the extraEffects
            // deque. Every other tile goes to the current board's pending deque, which is created
            // on first use.
            if (tileSlot.tile.type == BubbleType.METEORITE) {
                ((BroadcastController) ((app.ui2.GalbeRioRenderer) this.owner).primary).audioController.playSound(0, "meteorite_launch");
                // The meteor effect takes the renderer's game handler, the tile and a
                // CallbackHandler built from this instance with kind 12. Its meteorites are passed
                // to buildFaceGroups before the effect itself is queued.
                final MeteorEffect meteorEffect = new MeteorEffect((GameHandler) ((app.ui2.GalbeRioRenderer) this.owner).workMat, tileSlot.tile, new CallbackHandler(this, 12));
                ((app.ui2.GalbeRioRenderer) this.owner).buildFaceGroups(meteorEffect.createMeteorites(false), null);
                ((ConcurrentLinkedDeque) ((app.ui2.GalbeRioRenderer) this.owner).extraEffects).add(meteorEffect);
            }
            else {
                // Other tiles are queued on the board until it processes them.
                if (((BubbleBoard) ((app.ui2.GalbeRioRenderer) this.owner).boardRenderer).pending == null) {
                    ((BubbleBoard) ((app.ui2.GalbeRioRenderer) this.owner).boardRenderer).pending = new ConcurrentLinkedDeque<>();
                }
                ((BubbleBoard) ((app.ui2.GalbeRioRenderer) this.owner).boardRenderer).pending.add(tileSlot.tile);
            }
        }
        catch (Exception ex) {
            CrashReporter.instance.logError(ex, true);
        }
    }

    private final void notifyBubbleRemoved() {
        try {
            ((StorageKeys) this.owner).context.owner.options.panel.mediaCache.enqueue((GameLayout) this.target);
        }
        catch (Exception ex) {
            CrashReporter.instance.logError(ex, true);
        }
    }

    private final void applyImageFilter() {
        try {
            ((ImageView) this.target).setImageDrawable(ImageLoader.getInstance().circularDrawable(((EditToolbar) this.owner).activity, ImageLoader.drawableToBitmap(((ImageView) this.target).getDrawable())));
        }
        catch (Exception ex) {
            CrashReporter.instance.logError(ex, true);
        }
    }
}
