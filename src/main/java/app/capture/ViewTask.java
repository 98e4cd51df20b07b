/*
 * Runs one deferred UI step chosen by an integer type, with payload holding that step's state;
 * each case casts payload to the class it expects, so whoever builds the task must pair type and
 * payload correctly. Most steps start animations, load images or Lottie animations, or detach
 * finished views. Many hand follow-up work on by creating listeners or callbacks that carry this
 * task and a further code. Most failures go to CrashReporter, with a flag that differs by step,
 * while steps 14, 19, 23, 25 and 27 have no catch at all.
 */
package app.capture;

import android.animation.ObjectAnimator;
import android.graphics.Point;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.billing.MultiAnimatorListener;
import app.broadcast.seats.ItemViewHolder;
import app.callback.ActionCallback;
import app.callback.CallbackRouter;
import app.deviceinfo.ActionListener;
import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.deviceinfo.UiUtils;
import app.deviceinfo.ViewHelper;
import app.dialog.AppTask;
import app.dispatch.TaskDispatcher;
import app.galberio.VideoFrameDecoder;
import app.gifts.ActionDispatcher;
import app.gifts.AnimationDispatcher;
import app.gifts.GameHandler;
import app.live.overlay.ReactionOverlay;
import app.particles.StickerRain;
import app.overlay.ImageChangeListener;
import app.storage.ImageLoader;
import app.streaming.mux.TaskHandler;
import app.ui2.TaskCallback;
import app.ui2.ViewAnimationTask;
import app.ui3.BoardEffects;
import app.ui3.CallbackHandler;
import app.ui3.CellState;
import app.ui3.GameOverlayController;
import app.ui3.LayoutTask;
import app.ui3.LiveOverlayController;
import app.ui3.OverlayItem;
import app.ui3.TagClearListener;
import app.ui4.LoadCallback;
import app.ui4.LottieLoader;
import app.ui4.ViewConfig;
import com.mobile.eris.R;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.custom.ImageViewObserver;
import com.mobile.eris.custom.ParticleBurstView;
import com.mobile.eris.model.LiveRoom;
import com.mobile.eris.model.Member;
import game.board.TooltipOverlay;
import media.edit.VideoProcessor2;

import java.util.ArrayList;

import pl.droidsonroids.gif.GifImageView;

import xyz.schwaab.avvylib.AvatarView;

public final class ViewTask implements Runnable {
    /**
     * A payload of the wrong class throws ClassCastException; where the cast sits outside a try
     * block, as in steps 3 and 5, that exception escapes run.
     */
    public final int type; public final Object payload;

    /**
     * Arguments come as payload first and then step, the reverse of the field order.
     */
    public ViewTask(Object payload, int step) { this.type = step; this.payload = payload; }

    /**
     * Step 20: springs the existing views to their slots, builds a new reaction row holding the
     * image view and a square container, places it at the loaded point, and starts a Lottie
     * animation inside the container.
     */
    private final void addReactionView() {
        CallbackHandler handler = (CallbackHandler) ((CallbackRouter) payload).target;
        try {
            ImageLoadCallback loadCallback = (ImageLoadCallback) handler.target;
            ImageChangeListener state = (ImageChangeListener) loadCallback.payload;
            Point position = (Point) loadCallback.target;
            GameOverlayController controller = (GameOverlayController) state.animator;
            ArrayList<View> slots = (ArrayList<View>) state.views;
            // The existing views move before the new row joins the list at the end of this block,
            // so this call does not move the new row.
            GameOverlayController.springViewsToSlots(controller, slots, position, state.stackOffset, true);
            LinearLayout reactionView = new LinearLayout(((GameOverlayController) state.animator).activity);
            reactionView.setTag(99883322, "game");
            // Gravity.CENTER centers the image and the container in the row.
            reactionView.setGravity(Gravity.CENTER);
            ((ImageViewObserver) state.imageView).setVisibility(View.VISIBLE);
            ((ImageViewObserver) state.imageView).setX(0);
            ((ImageViewObserver) state.imageView).setY(0);
            // The image view was made visible and reset to 0,0 just above, so it lays out at the
            // start of the new row.
            ViewHelper.addViewQuietly(reactionView, (ImageViewObserver) state.imageView);
            FrameLayout container = new FrameLayout(((GameOverlayController) state.animator).activity);
            // The container is square, state.size on each side, with a 2 dp bottom margin; the
            // Lottie animation below uses the same state.size for width and height.
            LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(state.size, state.size);
            containerParams.bottomMargin = AppUtils.dpToPx(((GameOverlayController) state.animator).activity, 2);
            container.setLayoutParams(containerParams);
            ViewHelper.addViewQuietly(reactionView, container);
            ViewHelper.addViewQuietly((RelativeLayout) state.container, reactionView);
            RelativeLayout.LayoutParams overlayParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            overlayParams.setLayoutDirection(RelativeLayout.LAYOUT_DIRECTION_RTL);
            reactionView.setLayoutParams(overlayParams);
            // The row is placed at the same loaded point that the existing views were sprung
            // relative to.
            reactionView.setX(((Point) loadCallback.target).x);
            reactionView.setY(((Point) loadCallback.target).y);
            ((ArrayList<View>) state.views).add(reactionView);
            String filename; float scale;
            // Known names map to bundled zip files with their own scale, e.g. "clap" gives
            // clapping_hands.zip at 2.5. Any other name is used as is when it starts with http,
            // otherwise it is built from the session token, "/img" and the name, at scale 1. A
            // null name gets past every equals check and throws at startsWith, and the catch below
            // reports it.
            if ("angry".equals(state.emojiName)) { filename = "angry.zip"; scale = 3f; }
            else if ("laughemoji".equals(state.emojiName)) { filename = "laughemoji.zip"; scale = 1f; }
            else if ("shocked".equals(state.emojiName)) { filename = "shocked.zip"; scale = 2f; }
            else if ("loveheart".equals(state.emojiName)) { filename = "loveheart.zip"; scale = 2f; }
            else if ("fearemoji".equals(state.emojiName)) { filename = "fearemoji.zip"; scale = 2f; }
            else if ("cryemoji".equals(state.emojiName)) { filename = "cryemoji.zip"; scale = 2f; }
            else if ("clap".equals(state.emojiName)) { filename = "clapping_hands.zip"; scale = 2.5f; }
            else { filename = state.emojiName.startsWith("http") ? state.emojiName : UiUtils.getSessionToken() + "/img" + state.emojiName; scale = 1f; }
            // The animation runs for 7000 ms with a right margin of 50, and its callback carries
            // this task, the new row and code 14.
            ViewConfig config = ViewConfig.create();
            config.activity = ((GameOverlayController) state.animator).activity;
            config.container = container;
            config.tag = filename;
            config.width = state.size;
            config.height = state.size;
            config.duration = 7000L;
            config.scale = scale;
            config.rightMargin = 50;
            config.callback = new ActionCallback(this, reactionView, 14);
            LottieLoader.instance.createAnimation(config);
        } catch (Exception e) {
            CrashReporter.instance.report(e, true);
        }
    }

    @Override
    public final void run() {
        // Each type selects one deferred UI step; payload holds that step's state.
        switch (type) {
            // Step 0: creates a 50 dp image view and asks the app's image loader to load
            // streamRunnable.message into it as a bitmap; the image-change listener carries code
            // 22 for the follow-up.
            case 0: {
                StreamRunnable streamRunnable = (StreamRunnable) payload;
                LiveGiftAnimator animator = streamRunnable.controller;
                try {
                    AppUtils.markStep(111);
                    int size = AppUtils.dpToPx(animator.activity, 50);
                    ImageViewObserver imageView = new ImageViewObserver(animator.activity);
                    imageView.setLayoutParams(new RelativeLayout.LayoutParams(size, size));
                    imageView.setImageChangeListener(new ActionDispatcher(this, imageView, 22));
                    ((ImageLoader) ((MainActivity) TaskHandler.getInstance().context).appState.imageLoader).loadInto(streamRunnable.message, imageView, "loadAsBitmap");
                } catch (Exception e) {
                    CrashReporter.instance.report(e, false);
                }
                break;
            }
            // Step 1 is the same as step 0 but uses a 40 dp view and follow-up code 23.
            case 1: {
                StreamRunnable streamRunnable = (StreamRunnable) payload;
                LiveGiftAnimator animator = streamRunnable.controller;
                try {
                    AppUtils.markStep(112);
                    ImageViewObserver imageView = new ImageViewObserver(animator.activity);
                    int size = AppUtils.dpToPx(animator.activity, 40);
                    imageView.setLayoutParams(new RelativeLayout.LayoutParams(size, size));
                    imageView.setImageChangeListener(new ActionDispatcher(this, imageView, 23));
                    ((ImageLoader) ((MainActivity) TaskHandler.getInstance().context).appState.imageLoader).loadInto(streamRunnable.message, imageView, "loadAsBitmap");
                } catch (Exception e) {
                    CrashReporter.instance.report(e, false);
                }
                break;
            }
            case 2: {
                StreamRunnable streamRunnable = (StreamRunnable) payload;
                LiveGiftAnimator animator = streamRunnable.controller;
                try {
                    // Takes the text after the first "omix_"; for example "x_omix_hearts_30_1"
                    // gives "hearts_30_1", which splits into prefix "hearts", count "30" and debug
                    // "1", and any part that is missing becomes null.
                    String suffix = streamRunnable.message.substring(streamRunnable.message.indexOf("omix_") + 5);
                    String[] parts = suffix.split("_");
                    String prefix = parts[0];
                    String countStr = parts.length > 1 ? parts[1] : null;
                    String debugStr = parts.length > 2 ? parts[2] : null;
                    // Stickers fall inside the stream-info animation container, and the router
                    // passed in carries this task with code 19.
                    RelativeLayout container = (RelativeLayout) animator.activity.findViewById(R.id.animation_streaminfo_session);
                    StickerRain stickerRain = new StickerRain(animator.activity, container, prefix, countStr, debugStr, new CallbackRouter(this, 19));
                    stickerRain.scheduleStickers();
                } catch (Exception e) {
                    CrashReporter.instance.report(e, false);
                }
                break;
            }
            // Step 3: sets the game's Lottie animation as the tag view's tag, then slides the game
            // layout in from the right screen edge to horizontal center, 40 dp above the status
            // count view.
            case 3: {
                GameHandler gameHandler = (GameHandler) payload;
                ImageViewObserver tagView;
                try {
                    AppUtils.markStep(113);
                    tagView = (ImageViewObserver) gameHandler.tertiary;
                } catch (Exception e) {
                    CrashReporter.instance.report(e, true);
                    return;
                }
                LiveGiftAnimator animator = (LiveGiftAnimator) gameHandler.primary;
                Point screenSize;
                View statusView;
                // Each stage returns as soon as it fails, because the later stages need the values
                // it produces.
                try {
                    tagView.setTag(LottieLoader.instance.createAnimation((ViewConfig) gameHandler.extra));
                    screenSize = AppUtils.getScreenSize(animator.activity);
                    statusView = animator.activity.findViewById(R.id.games_statuscount);
                } catch (Exception e) {
                    CrashReporter.instance.report(e, true);
                    return;
                }
                View gameLayout = (View) gameHandler.secondary;
                try {
                    // The layout's y is the status view's y minus the layout height minus 40 dp,
                    // so its bottom edge ends 40 dp above the status view; a layout that has not
                    // been measured yet reports 0 for its measured sizes.
                    gameLayout.setY(statusView.getY() - gameLayout.getMeasuredHeight() - AppUtils.dpToPx(animator.activity, 40));
                    gameLayout.setX(screenSize.x);
                    gameLayout.setVisibility(View.VISIBLE);
                    Point startPoint = new Point();
                    Point endPoint = new Point();
                    startPoint.x = screenSize.x;
                    startPoint.y = Math.round(gameLayout.getY());
                    // End x centers the layout: with a screen width of 1080 and a layout width of
                    // 600, 540 - 300 = 240; y stays the same, so the 3000 ms move is purely
                    // horizontal.
                    endPoint.x = (screenSize.x / 2) - gameLayout.getMeasuredWidth() / 2;
                    endPoint.y = startPoint.y;
                    ((LiveGiftAnimator) gameHandler.primary).animateTo(gameLayout, startPoint, endPoint, new TaskCallback(this, 3, startPoint, endPoint), 3000L, false, 0.5f, 50f, null, null);
                } catch (Exception e) {
                    CrashReporter.instance.report(e, true);
                }
                break;
            }
            // Step 4: over 300 ms, moves the overlay to minus its own height, which puts it fully
            // above the top edge; code 9 goes to the end listener.
            case 4:
                try {
                    AppUtils.markStep(116);
                    // The overlay is reached through the owning ViewTask's payload, so the owner
                    // must be a ViewTask whose payload is a ReactionOverlay.
                    RelativeLayout overlay = (RelativeLayout) ((ReactionOverlay) ((ViewTask) ((ActionListener) payload).owner).payload).target;
                    ObjectAnimator animator = ObjectAnimator.ofFloat(overlay, "y", new float[]{-overlay.getMeasuredHeight()});
                    animator.setDuration(300);
                    animator.addListener(new ActionListener(this, 9));
                    animator.start();
                } catch (Exception e) {
                    CrashReporter.instance.report(e, true);
                }
                break;
            // Step 5: centers the overlay horizontally, parks it just above the top edge, shows it
            // and drops it to vertical center in 300 ms; code 10 goes to the end listener.
            case 5: {
                ReactionOverlay overlay = (ReactionOverlay) payload;
                Point screenSize;
                try {
                    AppUtils.markStep(115);
                    screenSize = AppUtils.getScreenSize(((LiveGiftAnimator) overlay.store).activity);
                } catch (Exception e) {
                    CrashReporter.instance.report(e, true);
                    return;
                }
                RelativeLayout overlayLayout = (RelativeLayout) overlay.target;
                try {
                    // With a 1080x1920 screen and a 600x400 overlay, x = 540 - 300 = 240 and y
                    // animates from -400 to 960 - 200 = 760.
                    overlayLayout.setX((screenSize.x / 2) - overlayLayout.getMeasuredWidth() / 2);
                    overlayLayout.setY(-overlayLayout.getMeasuredHeight());
                    overlayLayout.setVisibility(View.VISIBLE);
                    ObjectAnimator animator = ObjectAnimator.ofFloat(overlayLayout, "y", new float[]{(screenSize.y / 2) - overlayLayout.getMeasuredHeight() / 2});
                    animator.setDuration(300);
                    animator.addListener(new ActionListener(this, 10));
                    animator.start();
                } catch (Exception e) {
                    CrashReporter.instance.report(e, true);
                }
                break;
            }
            // Steps 6 and 7 pass a member or a live room to LiveGiftAnimator to show the gift
            // bubble or the streamer avatar; like steps 0 to 2, they report failures with the flag
            // false.
            case 6:
                try {
                    AppUtils.markStep(117);
                    TaskDispatcher dispatcher = (TaskDispatcher) payload;
                    LiveGiftAnimator.showGiftBubble((LiveGiftAnimator) dispatcher.target, (Member) dispatcher.extra);
                } catch (Exception e) {
                    CrashReporter.instance.report(e, false);
                }
                break;
            case 7:
                try {
                    AppUtils.markStep(119);
                    TaskDispatcher dispatcher = (TaskDispatcher) payload;
                    LiveGiftAnimator.showStreamerAvatar((LiveGiftAnimator) dispatcher.target, (LiveRoom) dispatcher.extra);
                } catch (Exception e) {
                    CrashReporter.instance.report(e, false);
                }
                break;
            // Step 8: plays scale_zoom_in on the target text view, with code 8 for the animation
            // listener; the activity is reached through the SparkleRunnable owner's params.
            case 8: {
                ActionRunnable actionRunnable = (ActionRunnable) ((AnimationDispatcher) payload).payload;
                try {
                    Animation anim = AnimationUtils.loadAnimation(((LiveGiftAnimator) ((SparkleRunnable) actionRunnable.owner).params.owner).activity, R.anim.scale_zoom_in);
                    anim.setAnimationListener(new AnimationDispatcher(this, 8));
                    ((TextView) actionRunnable.target).startAnimation(anim);
                } catch (Exception e) {
                    CrashReporter.instance.report(e, true);
                }
                break;
            }
            case 9: {
                SpringMoveTask springMoveTask = ((RemoveOnSpringEnd) payload).task;
                try {
                    // The tag is cleared whether or not the view is removed afterwards.
                    springMoveTask.view.setTag(null);
                    AppUtils.markStep(126);
                    // The view is removed only when keepView is set and the spring holder is not
                    // marked ready (replaced by a newer spring). failCallback, when set, fires
                    // either way.
                    if (springMoveTask.keepView && !springMoveTask.springHolder.ready) {
                        RelativeLayout parent = (RelativeLayout) ((RemoveOnSpringEnd) payload).task.view.getParent();
                        LiveGiftAnimator.removeViewSafely(parent, ((RemoveOnSpringEnd) payload).task.view, null);
                    }
                    // Removal and this callback share one try block, so when removal throws,
                    // failCallback is skipped.
                    if (springMoveTask.failCallback != null) {
                        springMoveTask.failCallback.onSuccesfull(springMoveTask.springHolder);
                    }
                } catch (Exception e) {
                    CrashReporter.instance.report(e, true);
                }
                break;
            }
            // Step 10 starts the listener's nextAnim on its target view.
            case 10:
                try {
                    ((BlurRepeatListener) payload).target.startAnimation(((BlurRepeatListener) payload).nextAnim);
                } catch (Exception e) {
                    CrashReporter.instance.report(e, true);
                }
                break;
            // Step 11 detaches the view held as the AppTask owner's second element from its
            // parent; if markStep fails, the step returns before touching the view.
            case 11: {
                ActionListener actionListener = (ActionListener) payload;
                try {
                    AppUtils.markStep(128);
                } catch (Exception e) {
                    CrashReporter.instance.report(e, true);
                    return;
                }
                AppTask taskPair = (AppTask) actionListener.owner;
                try {
                    // The cast assumes the parent is a RelativeLayout; any other parent class
                    // throws, and the catch below reports it.
                    RelativeLayout parent = (RelativeLayout) ((View) taskPair.second).getParent();
                    LiveGiftAnimator.removeViewSafely(parent, (View) taskPair.second, null);
                } catch (Exception e) {
                    CrashReporter.instance.report(e, true);
                }
                break;
            }
            // Step 12 removes the text view from its container and then fires the router callback;
            // if removal throws, the callback does not run.
            case 12: {
                ViewAnimationTask task = (ViewAnimationTask) payload;
                try {
                    AppUtils.markStep(130);
                    LiveGiftAnimator.removeViewSafely((RelativeLayout) task.container, (TextView) task.view, null);
                    ((CallbackRouter) task.window).onSuccesfull();
                } catch (Exception e) {
                    CrashReporter.instance.report(e, true);
                }
                break;
            }
            // Step 13 does the same for an image view stored in params, then fires a TaskCallback.
            case 13: {
                ViewAnimationTask viewTask = (ViewAnimationTask) payload;
                try {
                    AppUtils.markStep(137);
                    LiveGiftAnimator.removeViewSafely((RelativeLayout) viewTask.container, (ImageView) viewTask.params, null);
                    ((TaskCallback) viewTask.window).onSuccesfull();
                } catch (Exception e) {
                    CrashReporter.instance.report(e, true);
                }
                break;
            }
            // Step 14 has no try block, so a failed cast or removal escapes run; it reaches the
            // AutoHideListener through the owning ViewTask's payload and removes that listener's
            // gif from its container.
            case 14: {
                AppUtils.markStep(104);
                AutoHideListener listener = (AutoHideListener) ((ViewTask) ((ActionListener) payload).owner).payload;
                LiveGiftAnimator.removeViewSafely(listener.container, listener.gif, null);
                break;
            }
            // Step 15 picks the gif's exit direction. With tag "giftc" or with flag set, it rises
            // to minus its own height. With "giflc" it moves right to point.x plus its width, and
            // with "gifrc" it moves left to minus its width. Any other tag, null included, returns
            // without animating.
            case 15: {
                AutoHideListener listener = (AutoHideListener) payload;
                ObjectAnimator objectAnimator;
                try {
                    AppUtils.markStep(103);
                    if (!"giftc".equals(listener.tag) && !listener.flag) {
                        if ("giflc".equals(listener.tag)) {
                            objectAnimator = ObjectAnimator.ofFloat(listener.gif, "x", new float[]{listener.point.x + listener.gif.getLayoutParams().width});
                        } else if ("gifrc".equals(listener.tag)) {
                            objectAnimator = ObjectAnimator.ofFloat(listener.gif, "x", new float[]{-listener.gif.getLayoutParams().width});
                        } else {
                            return;
                        }
                    } else {
                        objectAnimator = ObjectAnimator.ofFloat(listener.gif, "y", new float[]{-listener.gif.getLayoutParams().height});
                    }
                    // Each of the three exits runs for 400 ms and hands code 12 to the end
                    // listener.
                    objectAnimator.setDuration(400);
                    objectAnimator.addListener(new ActionListener(this, 12));
                    objectAnimator.start();
                } catch (Exception e) {
                    CrashReporter.instance.report(e, true);
                }
                break;
            }
            // Step 16 starts the stored Animation on the gif view.
            case 16:
                try {
                    AppUtils.markStep(105);
                    ((GifImageView) ((AnimationCallback) payload).view).startAnimation((Animation) ((AnimationCallback) payload).target);
                } catch (Exception e) {
                    CrashReporter.instance.report(e, true);
                }
                break;
            // Step 17 turns on marquee scrolling for the item's title view.
            case 17:
                try {
                    ViewHelper.enableMarquee(((ItemViewHolder) payload).titleView);
                } catch (Exception e) {
                    CrashReporter.instance.report(e, true);
                }
                break;
            // Step 18 runs the decoder's decode loop synchronously on whichever thread executes
            // this task, so run does not return until the loop does.
            case 18:
                try {
                    ((VideoFrameDecoder) payload).decodeLoop();
                } catch (Exception e) {
                    CrashReporter.instance.report(e, true);
                }
                break;
            // Step 19 dismisses the processor's dialog; it has no try block, so a failure escapes
            // run.
            case 19:
                ((VideoProcessor2) payload).dialog.dialog.dismiss();
                break;
            case 20:
                addReactionView();
                break;
            // Step 21 clears the view's tag, removes the view through the holder's host and then
            // fires the holder callback; a failure at any stage skips the stages after it.
            case 21: {
                TagClearListener listener = (TagClearListener) payload;
                try {
                    listener.holder.view.setTag(null);
                    RelativeLayout parent = (RelativeLayout) listener.holder.view.getParent();
                    listener.holder.host.removeViewSafely(parent, listener.holder.view, null);
                    listener.holder.callback.onSuccesfull();
                } catch (Exception e) {
                    CrashReporter.instance.report(e, true);
                }
                break;
            }
            // Step 22 shows the first row of the type "3" panel, starts the timer when that row's
            // OverlayItem height is 1, and then runs the score animation for the callback's item.
            case 22: {
                ActionCallback actionCallback = (ActionCallback) payload;
                GameOverlayController controller = (GameOverlayController) actionCallback.owner;
                try {
                    LiveOverlayController overlayController = controller.gameState.panel.statusPanel;
                    ViewGroup roundsPanel = overlayController.findPanelByType("3");
                    // A missing or empty panel, or a row layout with no children, skips the reveal
                    // but the score animation still runs; a row whose tag is not an OverlayItem
                    // throws, and the score animation is skipped.
                    if (roundsPanel != null && roundsPanel.getChildCount() > 0) {
                        LinearLayout rowsLayout = (LinearLayout) roundsPanel.getChildAt(0);
                        if (rowsLayout.getChildCount() > 0) {
                            rowsLayout.getChildAt(0).setVisibility(View.VISIBLE);
                            if (((OverlayItem) rowsLayout.getChildAt(0).getTag()).height == 1) {
                                overlayController.startTimer();
                            }
                        }
                    }
                    controller.gameState.panel.layoutHost.showScoreAnimation((OverlayItem) actionCallback.arg, new CallbackHandler(this, 1));
                } catch (Exception e) {
                    CrashReporter.instance.report(e, true);
                }
                break;
            }
            // Step 23 has no try block; it scrolls the owner's layout to its end.
            case 23:
                LayoutTask layoutTask = (LayoutTask) payload;
                LiveOverlayController.scrollToEnd(layoutTask.owner, layoutTask.layout);
                break;
            // Step 24 calls end on a member of the avatar view's animation orchestrator.
            case 24:
                try {
                    ((AvatarView) payload).getAnimationOrchestrator().d.end();
                } catch (Exception e) {
                    CrashReporter.instance.report(e, true);
                }
                break;
            // Step 25, also without a try block, removes the layout's hardware layer by setting
            // LAYER_TYPE_NONE.
            case 25:
                ((LayoutTask) payload).layout.setLayerType(View.LAYER_TYPE_NONE, null);
                break;
            // Step 26 hides the tooltip overlay, passing true.
            case 26:
                try {
                    ((TooltipOverlay) ((ActionDispatcher) payload).primary).hide(true);
                } catch (Exception e) {
                    CrashReporter.instance.report(e, true);
                }
                break;
            // Step 27 has no try block; it shows the number animation for the layout host's first
            // child, using the GameOverlayController stored as the host's extra.
            case 27: {
                GameHandler gameHandler = ((LiveOverlayController) ViewTask.this.payload).gameState.panel.layoutHost;
                ((GameOverlayController) gameHandler.extra).showNumberAnimation(gameHandler.getFirstChild());
                break;
            }
            // Step 28 fires the AppTask's third element as a LoadCallback with a null result.
            case 28:
                try {
                    ((LoadCallback) ((AppTask) payload).third).onSuccesfull(null);
                } catch (Exception e) {
                    CrashReporter.instance.report(e, true);
                }
                break;
            // Any other type, including negative values, resets the tile; when a particle overlay
            // exists, it also clears that overlay's particles, redraws it and hides it with GONE.
            default: {
                MultiAnimatorListener listener = (MultiAnimatorListener) payload;
                BoardEffects boardEffects = (BoardEffects) listener.host;
                try {
                    boardEffects.resetTile((ImageView) listener.view, (CellState) listener.target);
                    ParticleBurstView overlay = (ParticleBurstView) boardEffects.overlay;
                    if (overlay != null) {
                        overlay.particles.clear();
                        overlay.invalidate();
                        ((ParticleBurstView) boardEffects.overlay).setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    CrashReporter.instance.report(e, true);
                }
                break;
            }
        }
    }
}
