/*
 * Implements one LoadCallback whose behaviour is fixed by an integer type at construction:
 * onSuccesfull and onFailed each switch on it and cast owner and arg to the classes that case
 * expects. The cases cover call connection results, story sharing and saving, gift and game
 * overlay views, chat reactions, payment requests, websocket sends, camera teardown and URI
 * handling. Any type above 23 falls to the default branches, which treat arg as a progress dialog
 * helper and owner as a URI handler. Some cases chain: a type 7 success on a video story builds a
 * type 6 callback around itself, and type 11 forwards its results to another ActionCallback. Most
 * branches catch exceptions and log them to CrashReporter rather than rethrowing.
 */
package app.callback;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;

import com.mobile.eris.R;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.custom.ChartData;
import com.mobile.eris.misc.ApplicationExt;
import com.mobile.eris.model.Post;
import com.mobile.eris.social.SocialNetwork;
import com.mobile.eris.socket.WebSocket;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONObject;

import app.overlay.ImageChangeListener;
import app.audiomix.StorySharer;
import app.broadcast.VideoRendererRegistry;
import app.call.CallController;
import app.call.CallListener;
import app.effects.DispatchTask;
import app.media2.CallViewManager;
import app.call.config.CallConfig;
import app.call.room.Participant;
import app.capture.ViewTask;
import app.capture.ActionRunnable;
import app.capture.StreamRunnable;
import app.capture.ImageLoadCallback;
import app.capture.LiveGiftAnimator;
import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.dialog.TaskRunnable;
import app.billing.ItemEntry;
import app.broadcast.seats.ParticipantGrid;
import app.broadcast.seats.SeatUpdateListener;
import app.broadcast.seats.ItemViewHolder;
import app.media.MediaRequest;
import video.CameraSession;
import app.stream.render.FrameForwarder;
import app.streaming.mux.TaskHandler;
import R.UiTask;
import app.ui.MessageListController;
import app.ui2.StoryFeedLoader;
import app.ui2.StoryManager;
import app.ui2.StoryMenu;
import app.ui3.GameOverlayController;
import app.ui3.WordGameManager;
import app.ui3.SessionController;
import app.ui3.CallbackHandler;
import app.ui3.WordGameBase;
import app.ui3.ResultCallback;
import app.ui3.PuzzleGame;
import app.ui3.AnswerCallback;
import app.ui4.ActivityTracker;
import app.ui4.LoadCallback;
import app.ui4.MultiSelectController;
import app.ui4.ProgressDialogHelper;
import app.ui4.UriHandler;
import app.game2.CellSelection;
import app.levels.SyncManager;
import app.live.ui.LiveBroadcastController;
import payment.ui.NoOpCallback;
import payment.ui.PaymentDialogs;

// Shared load callback; "type" selects which owner/argument pairing is being served.
public final class ActionCallback implements LoadCallback {
    /**
     * Chooses the branch in both callbacks; 0 to 23 each have a case label, and every other value
     * takes the default branch.
     */
    public final int type;
    /**
     * Per-case payload, cast differently in each branch: a view, file, media request, JSON object,
     * int array, list or another callback.
     */
    public final Object arg;
    /**
     * The object a case acts on or reports to; for type 6 it is another ActionCallback, whose own
     * owner is the StoryMenu.
     */
    public final Object owner;

    /**
     * Stores the view as arg; the signature differs from the other constructor, so the argument
     * types alone pick which one runs.
     */
    public ActionCallback(View view, int type, Object owner) {
        this.type = type;
        this.arg = view;
        this.owner = owner;
    }

    /**
     * General form, used for example by the type 7 branch to build a type 6 callback with itself
     * as owner and the story file as arg.
     */
    public ActionCallback(Object owner, Object arg, int type) {
        this.type = type;
        this.owner = owner;
        this.arg = arg;
    }

    /**
     * Empty handlers: each accepts any results and does nothing with them.
     */
    private final void ignoreLoad(Object... results) {}

    private final void ignoreSave(Object... results) {}

    private final void ignoreShare(Object... results) {}

    private final void ignoreSend(Object... results) {}

    private final void ignoreShow(Object... results) {}

    private final void ignoreRemove(Object... results) {}

    private final void ignoreDelete(Object... results) {}

    private final void ignoreReady(Object... results) {}

    private final void ignoreCount(Object... results) {}

    private final void ignoreDraw(Object... results) {}

    private final void ignoreSync(Object... results) {}

    private final void ignorePlay(Object... results) {}

    private final void ignoreClose(Object... results) {}

    private final void ignoreOpen(Object... results) {}

    private final void ignoreMove(Object... results) {}

    private final void ignoreUpdate(Object... results) {}

    /**
     * Serves type 20 successes: results[0] is the Boolean connection outcome, and arg is the media
     * request that the owner controller must complete.
     */
    private final void handleConnectionResult(Object... results) {
        boolean completed = false;
        try {
            // A missing or non-Boolean first result throws here, before complete, so in that case
            // it is the catch block that completes the request.
            boolean connected = (Boolean) results[0];
            CallController controller = (CallController) this.owner;
            CallConfig config = controller.config;
            // Group statistics are reported only once the controller has started, for the room's
            // own participant, with the outcome and 0.
            if (config.isGroup && controller.started) {
                Participant participant = config.room.participant;
                config.stats.report(participant, connected, 0);
            }
            ((CallController) this.owner).complete((MediaRequest) this.arg);
            // Set right after complete so that a throw from any later step does not complete the
            // request a second time in the catch block.
            completed = true;
            if (!connected) {
                CallController current = (CallController) this.owner;
                CallConfig currentConfig = current.config;
                // On a failed connection, a group room with no active participants gets status 3
                // under the controller lock; otherwise a non-persistent controller is deactivated,
                // its listener owner's state stops running, and stop runs.
                if (currentConfig.isGroup && currentConfig.room.participant.activeCount <= 0) {
                    synchronized (current.lock) {
                        current.config.room.setStatus(3);
                    }
                } else {
                    synchronized (current.lock) {
                        CallController locked = (CallController) this.owner;
                        if (!locked.config.options.persistent) {
                            locked.active = false;
                            CallListener listener = locked.listener;
                            if (listener != null) {
                                // The controller lock is already held here, so this path takes the
                                // controller lock first and the listener state's lock second.
                                synchronized (listener.owner.state.lock) {
                                    listener.owner.state.running = false;
                                }
                            }
                            ((CallController) this.owner).stop();
                        }
                    }
                }
            }
            CallController latest = (CallController) this.owner;
            CallConfig latestConfig = latest.config;
            // For one-to-one calls, the view manager refreshes only when the controller's view
            // mode differs from the manager's own mode.
            if (!latestConfig.isGroup) {
                int viewMode = latest.viewMode;
                CallViewManager viewManager = latestConfig.viewManager;
                if (viewMode != viewManager.mode) {
                    viewManager.refresh(true);
                }
            }
            ((CallController) this.owner).config.viewManager.setOverlay(null);
        } catch (Exception e) {
            if (!completed) {
                ((CallController) this.owner).complete((MediaRequest) this.arg);
            }
            CrashReporter.instance.log(e, true);
        }
    }

    @Override
    public final void onFailed(Object... results) {
        switch (this.type) {
            case 0:
                {
                    // Type 0 keeps the photo-dialog chain going: processNext runs with the same
                    // router, so a failed item adds nothing to resultBuilder but the next item is
                    // still processed.
                    LoadCallback router = (LoadCallback) this.arg;
                    ((BeautyPhotoDialog) this.owner).processNext(router);
                    return;
                }
            // Types 1 to 3, 5, 9 to 11, 13 and 15 to 19 take no action on failure.
            case 1:
            case 2:
            case 3:
                return;
            case 4:
                try {
                    // Type 4 only shows a toast on the top activity; the JSON object is not sent
                    // again.
                    ActivityTracker.getTopActivity().showToast(AppUtils.getString(2131952573));
                    return;
                } catch (Exception e) {
                    CrashReporter.instance.log(e, false);
                    return;
                }
            case 5:
                return;
            case 6:
                try {
                    ((File) this.arg).delete();
                    ((StoryMenu) ((ActionCallback) this.owner).owner).activity.showMsg(AppUtils.getString(R.string.internal_error));
                    return;
                } catch (Exception e) {
                    CrashReporter.instance.log(e, true);
                    return;
                }
            case 7:
                ((StoryMenu) this.owner).activity.hideProgressBar();
                return;
            case 8:
                try {
                    ((File) this.arg).delete();
                } catch (Exception e) {
                    CrashReporter.instance.log(e, true);
                }
                return;
            case 9:
            case 10:
            case 11:
                return;
            case 12:
                {
                    // Type 12 removes the gift view from the tracked list and the container, then
                    // springs the remaining views back into their stack at group.target: the same
                    // steps as its success, minus the final slide-in.
                    ImageLoadCallback group = (ImageLoadCallback) ((CallbackRouter) this.owner).target;
                    ArrayList views = (ArrayList) ((ImageChangeListener) group.payload).views;
                    LinearLayout view = (LinearLayout) this.arg;
                    // The view is removed from the list before the spring step, so it does not
                    // take a slot when the stack is rebuilt.
                    views.remove(view);
                    ImageChangeListener state = (ImageChangeListener) group.payload;
                    ((LiveGiftAnimator) state.animator).removeViewSafely((RelativeLayout) state.container, view, null);
                    ImageChangeListener current = (ImageChangeListener) group.payload;
                    LiveGiftAnimator.springStackViews((LiveGiftAnimator) current.animator, (ArrayList) current.views, (Point) group.target, current.stackOffset, false);
                    return;
                }
            case 13:
                return;
            case 14:
                {
                    // Type 14 mirrors type 12 for the game overlay, reaching the shared listener
                    // state through the ViewTask payload, the router target and the handler
                    // target; unlike its success, it skips restoreLayoutAnimated.
                    CallbackRouter router = (CallbackRouter) ((ViewTask) this.owner).payload;
                    ArrayList views = (ArrayList) ((ImageChangeListener) ((ImageLoadCallback) ((CallbackHandler) router.target).target).payload).views;
                    LinearLayout view = (LinearLayout) this.arg;
                    views.remove(view);
                    ImageChangeListener state = (ImageChangeListener) ((ImageLoadCallback) ((CallbackHandler) router.target).target).payload;
                    ((GameOverlayController) state.animator).removeViewSafely((RelativeLayout) state.container, view, null);
                    ImageLoadCallback group = (ImageLoadCallback) ((CallbackHandler) router.target).target;
                    ImageChangeListener current = (ImageChangeListener) group.payload;
                    GameOverlayController.springViewsToSlots((GameOverlayController) current.animator, (ArrayList) current.views, (Point) group.target, current.stackOffset, false);
                    return;
                }
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
                return;
            case 20:
                ((CallController) this.owner).complete((MediaRequest) this.arg);
                return;
            case 21:
            case 22:
            case 23:
                // Types 21 to 23 ignore failure.
                break;
            default:
                try {
                    ((ProgressDialogHelper) this.arg).showFailed();
                    break;
                } catch (Exception e) {
                    CrashReporter.instance.log(e, true);
                    break;
                }
        }
    }

    @Override
    public final void onSuccesfull(Object... results) {
        switch (this.type) {
            case 0:
                {
                    // Each success appends results[0] and a "|" separator, so after results a and
                    // then b the builder holds "a|b|"; processNext then moves on with the same
                    // router in arg.
                    BeautyPhotoDialog dialog = (BeautyPhotoDialog) this.owner;
                    try {
                        dialog.resultBuilder.append(results[0] + "|");
                        dialog.processNext((LoadCallback) this.arg);
                    } catch (Exception e) {
                        CrashReporter.instance.log(e, true);
                    }
                    return;
                }
            case 1:
                {
                    ImageView imageView = (ImageView) this.owner;
                    try {
                        Bitmap bitmap = (Bitmap) results[0];
                        // Type 1 sets the image view to 180dp wide, with the height computed by
                        // a_2.a from the bitmap's height, width and that width, and then shows a
                        // rounded drawable of the bitmap made with 16.0F.
                        int width = AppUtils.dpToPx(((View) this.arg).getContext(), 180);
                        int height = androidx.constraintlayout.motion.widget.a_2.a(bitmap.getHeight(), bitmap.getWidth(), width);
                        imageView.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
                        imageView.setImageDrawable(ImageLoader.getInstance().createRoundedDrawable(imageView.getContext(), bitmap, 16.0F));
                    } catch (Exception e) {
                        CrashReporter.instance.log(e, true);
                    }
                    return;
                }
            case 2:
                {
                    MessageListController controller = (MessageListController) this.owner;
                    // Type 2 does nothing when results is null or empty; otherwise results[0] is
                    // the reaction text.
                    if (results != null) {
                        try {
                            if (results.length > 0) {
                                String message = (String) results[0];
                                // The list leaves selection mode: its selector's toolbar goes back.
                                MultiSelectController toggle = controller.adapter.adHelper;
                                toggle.switchToolbar(toggle.toolbarId);
                                // The reaction is stored as the chat's edit of the post: its "sb_mr"
                                // summary, which the message adapter lays out under the bubble, sent
                                // to the partner (code 35).
                                controller.activity.inputController.editMessage((Post) this.arg, message);
                            }
                        } catch (Exception e) {
                            CrashReporter.instance.log(e, true);
                        }
                    }
                    return;
                }
            case 3:
                try {
                    // Type 3 packs the three string results and the NoOpCallback from arg into a
                    // four-slot array, then runs request 138 through the session loader with the
                    // payment dialogs as the first argument.
                    Object[] params = new Object[4];
                    params[0] = (String) results[0];
                    params[1] = (String) results[1];
                    params[2] = (String) results[2];
                    // The loader is read from the context held by TaskHandler; if that context is
                    // not a MainActivity, the cast throws and the catch logs the error.
                    app.storage.ImageLoader requestManager = (app.storage.ImageLoader) ((MainActivity) TaskHandler.getInstance().context).session.activityRef;
                    PaymentDialogs dialogs = (PaymentDialogs) this.owner;
                    params[3] = (NoOpCallback) this.arg;
                    requestManager.execute(dialogs, 138, true, params);
                } catch (Exception e) {
                    CrashReporter.instance.log(e, true);
                }
                return;
            case 4:
                try {
                    ((WebSocket) this.owner).send((JSONObject) this.arg);
                } catch (Exception e) {
                    CrashReporter.instance.log(e, false);
                }
                return;
            case 5:
                try {
                    // The pre-increment makes the first success count as 1, so with three cached
                    // groups the third success reaches 3 and the container is shown.
                    int loaded = ++((StoryFeedLoader) this.owner).selectedIndex;
                    // show the container once every story has been loaded
                    if (loaded >= StoryManager.cache.groups.size()) {
                        ((ViewGroup) this.arg).setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    CrashReporter.instance.log(e, true);
                }
                return;
            case 6:
                {
                    // Type 6 is built by the type 7 branch for video stories, so owner is that
                    // type 7 callback: its owner is the story menu and its arg is the share target
                    // string, while this callback's arg is the original file to delete after
                    // sharing.
                    ActionCallback actionCallback = (ActionCallback) this.owner;
                    try {
                        File file = (File) results[0];
                        // The file shared is the one StorySharer produced; the share payload is
                        // its path and the story share text joined by "|".
                        SocialNetwork.getInstance().shareContent(((StoryMenu) actionCallback.owner).activity, null, "android.intent.extra.STREAM", file.getAbsolutePath() + "|" + AppUtils.getString(R.string.share_story_text, ((StoryMenu) actionCallback.owner).owner.getName(), ApplicationExt.getInstance().appName), (String) actionCallback.arg);
                        ((File) this.arg).delete();
                    } catch (Exception e) {
                        CrashReporter.instance.log(e, true);
                    }
                    return;
                }
            case 7:
                {
                    StoryMenu storyMenu = (StoryMenu) this.owner;
                    try {
                        storyMenu.activity.hideProgressBar();
                        File file2 = (File) results[0];
                        if (file2 != null) {
                            // A video story passes through StorySharer first and is shared later,
                            // from the type 6 callback; a photo is shared straight from file2; a
                            // null file shows an internal-error toast.
                            if (storyMenu.story.isVideo()) {
                                new StorySharer().shareStory(file2, new ActionCallback(this, file2, 6));
                            } else {
                                SocialNetwork.getInstance().shareContent(storyMenu.activity, null, "android.intent.extra.STREAM", file2.getAbsolutePath() + "|" + AppUtils.getString(R.string.share_story_text, storyMenu.owner.getName(), ApplicationExt.getInstance().appName), (String) this.arg);
                            }
                        } else {
                            storyMenu.activity.showToast(AppUtils.getString(R.string.internal_error));
                        }
                    } catch (Exception e) {
                        CrashReporter.instance.log(e, true);
                    }
                    return;
                }
            case 8:
                {
                    CallbackRouter router = (CallbackRouter) this.owner;
                    try {
                        File file = (File) results[0];
                        // Type 8 reaches the story menu through the router and TaskRunnable
                        // targets, saves the result file as "V" for video or "P" for photo,
                        // reports success, then deletes the file in arg.
                        StoryMenu storyMenu = (StoryMenu) ((TaskRunnable) router.target).target;
                        AppUtils.saveStory(storyMenu.activity, file, storyMenu.story.isVideo() ? "V" : "P");
                        ((StoryMenu) ((TaskRunnable) router.target).target).activity.showMsg(AppUtils.getString(R.string.story_saved));
                        ((File) this.arg).delete();
                    } catch (Exception e) {
                        CrashReporter.instance.log(e, true);
                    }
                    return;
                }
            case 9:
                try {
                    ((TextView) this.arg).setText(((ItemEntry) this.owner).entry.name);
                } catch (Exception e) {
                    CrashReporter.instance.log(e, true);
                }
                return;
            case 10:
                {
                    StreamRunnable display = (StreamRunnable) ((UiTask) this.owner).payload;
                    try {
                        // Type 10 calls operationNext on the gift controller before removing the
                        // finished view, given as results[0], from the container in arg.
                        LiveGiftAnimator.operationNext(display.controller);
                        View view = (View) results[0];
                        LiveGiftAnimator animator = display.controller;
                        RelativeLayout container = (RelativeLayout) this.arg;
                        animator.removeViewSafely(container, view, null);
                    } catch (Exception e) {
                        CrashReporter.instance.log(e, true);
                    }
                    return;
                }
            case 11:
                try {
                    ChartData picker = (ChartData) this.arg;
                    // Type 11 re-applies the picker's stored selectedIndex, then passes the same
                    // results on to the owner callback, whose own type decides what happens next.
                    picker.setCurrentItem(picker.selectedIndex);
                    ((ActionCallback) this.owner).onSuccesfull(results);
                } catch (Exception e) {
                    CrashReporter.instance.log(e, true);
                }
                return;
            case 12:
                {
                    // Type 12 repeats its failure steps, then slides the panel in at
                    // group.position inside the word game's root layout.
                    LinearLayout view = (LinearLayout) this.arg;
                    ImageLoadCallback group = (ImageLoadCallback) ((CallbackRouter) this.owner).target;
                    try {
                        ((ArrayList) ((ImageChangeListener) group.payload).views).remove(view);
                        ImageChangeListener state = (ImageChangeListener) group.payload;
                        LiveGiftAnimator animator = (LiveGiftAnimator) state.animator;
                        RelativeLayout container = (RelativeLayout) state.container;
                        animator.removeViewSafely(container, view, null);
                        ImageChangeListener current = (ImageChangeListener) group.payload;
                        LiveGiftAnimator.springStackViews((LiveGiftAnimator) current.animator, (ArrayList) current.views, (Point) group.target, current.stackOffset, false);
                        ImageChangeListener latest = (ImageChangeListener) group.payload;
                        LiveGiftAnimator.slideInPanel((LiveGiftAnimator) latest.animator, (ArrayList) latest.views, ((WordGameManager) latest.owner).rootLayout, group.position, false);
                    } catch (Exception e) {
                        CrashReporter.instance.log(e, true);
                    }
                    return;
                }
            case 13:
                {
                    ItemViewHolder holder = (ItemViewHolder) this.arg;
                    try {
                        // the image view is tagged with the callback of its latest request
                        if (holder.secondaryImage.getTag() != null && holder.secondaryImage.getTag().equals(this)) {
                            Bitmap bitmap = (Bitmap) results[0];
                            // The same bitmap fills both images: a circular drawable in
                            // primaryImage and the plain bitmap in secondaryImage.
                            RoundedBitmapDrawable drawable = ImageLoader.getInstance().createCircularDrawable(((ParticipantGrid) this.owner).activity, bitmap);
                            holder.primaryImage.setImageDrawable(drawable);
                            holder.secondaryImage.setImageBitmap(bitmap);
                            holder.primaryImage.setVisibility(View.VISIBLE);
                            holder.secondaryImage.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {
                        CrashReporter.instance.log(e, true);
                    }
                    return;
                }
            case 14:
                {
                    // Type 14 repeats its failure steps, then runs restoreLayoutAnimated on the
                    // session panel's overlay view at the group position.
                    LinearLayout view = (LinearLayout) this.arg;
                    CallbackRouter router = (CallbackRouter) ((ViewTask) this.owner).payload;
                    try {
                        ((ArrayList) ((ImageChangeListener) ((ImageLoadCallback) ((CallbackHandler) router.target).target).payload).views).remove(view);
                        ImageChangeListener state = (ImageChangeListener) ((ImageLoadCallback) ((CallbackHandler) router.target).target).payload;
                        ((GameOverlayController) state.animator).removeViewSafely((RelativeLayout) state.container, view, null);
                        ImageLoadCallback group = (ImageLoadCallback) ((CallbackHandler) router.target).target;
                        ImageChangeListener current = (ImageChangeListener) group.payload;
                        GameOverlayController.springViewsToSlots((GameOverlayController) current.animator, (ArrayList) current.views, (Point) group.target, current.stackOffset, false);
                        ImageLoadCallback latestGroup = (ImageLoadCallback) ((CallbackHandler) router.target).target;
                        ImageChangeListener latest = (ImageChangeListener) latestGroup.payload;
                        GameOverlayController.restoreLayoutAnimated((GameOverlayController) latest.animator, (ArrayList) latest.views, ((SessionController) latest.owner).panel.overlayView, latestGroup.position, false, null);
                    } catch (Exception e) {
                        CrashReporter.instance.log(e, true);
                    }
                    return;
                }
            case 15:
                try {
                    // The score step (ViewTask 22) is posted only when the panel of type "3" exists.
                    View view = ((GameOverlayController) this.owner).gameState.panel.statusPanel.findPanelByType("3");
                    if (view != null) {
                        view.post(new ViewTask(this, 22));
                    }
                } catch (Exception e) {
                    CrashReporter.instance.log(e, true);
                }
                return;
            case 16:
                try {
                    // Type 16 places tiles into the controller's letter box using the int array in
                    // arg.
                    PuzzleGame updater = (PuzzleGame) this.owner;
                    updater.placeTiles(updater.controller.letterBox, (int[]) this.arg);
                } catch (Exception e) {
                    CrashReporter.instance.log(e, true);
                }
                return;
            case 17:
                {
                    View view = (View) this.arg;
                    AnswerCallback loader = (AnswerCallback) this.owner;
                    try {
                        // Type 17 shows the view first; the hint step on child 2131363092 is
                        // posted only when hints are enabled and loader.view is 0, and the result
                        // callback is told of success either way.
                        view.setVisibility(View.VISIBLE);
                        if (loader.owner.hintsEnabled && loader.view == 0) {
                            View child = view.findViewById(2131363092);
                            WordGameBase listController = loader.owner;
                            child.post(new ActionRunnable(listController, child, 20));
                        }
                        ((ResultCallback) loader.callback).onSuccesfull();
                    } catch (Exception e) {
                        CrashReporter.instance.log(e, true);
                    }
                    return;
                }
            case 18:
                {
                    ArrayList items = (ArrayList) this.arg;
                    // Type 18 pops the next entry only for a non-empty list; this case has no try
                    // block, so an exception propagates to the caller.
                    if (items.size() > 0) {
                        ((WordGameBase) this.owner).popNextEntry(items);
                    }
                    return;
                }
            case 19:
                try {
                    ((VideoRendererRegistry) this.owner).viewersById.remove((Long) this.arg);
                } catch (Exception e) {
                    CrashReporter.instance.log(e, true);
                }
                return;
            case 20:
                // Type 20 delegates to handleConnectionResult, which catches and logs its own
                // exceptions.
                handleConnectionResult(results);
                return;
            case 21:
                {
                    CameraSession session = (CameraSession) this.owner;
                    try {
                        // Type 21 disposes the video source and then the track, clears the track
                        // field, posts DispatchTask 2 to the broadcast activity's UI thread, and
                        // points the renderer's forwarder, when there is one, at the seat listener
                        // in arg.
                        session.videoSource.dispose();
                        session.videoTrack.dispose();
                        session.videoTrack = null;
                        VideoRendererRegistry.getBroadcastActivity().runOnUiThread(new DispatchTask(this, 2));
                        FrameForwarder forwarder = session.renderer.forwarder;
                        if (forwarder != null) {
                            forwarder.target = (SeatUpdateListener) this.arg;
                        }
                    } catch (Exception e) {
                        CrashReporter.instance.log(e, true);
                    }
                    return;
                }
            case 22:
                {
                    SyncManager task = (SyncManager) this.owner;
                    try {
                        LiveBroadcastController game = task.game;
                        // Once the broadcast screen is finishing, the sound and the member
                        // update are both skipped.
                        if (!game.activity.isFinishing()) {
                            game.audioManager.playSoundEffect("asset:///game/candy/sounds/new_reply.ogg");
                            // The member list receives the cell selection from arg, with false.
                            task.game.holder.client.screen.memberList.update((CellSelection) this.arg, false);
                        }
                    } catch (Exception e) {
                        CrashReporter.instance.log(e, true);
                    }
                    return;
                }
            case 23:
                try {
                    ((ViewGroup) this.arg).removeView((RelativeLayout) this.owner);
                } catch (Exception e) {
                    CrashReporter.instance.log(e, false);
                }
                return;
            default:
                try {
                    // Default case: results[0] must be a URI string; the dialog is marked
                    // completed before the URI is handled, so if handleUri throws, the error is
                    // logged while the dialog already shows completion.
                    Uri parse = Uri.parse((String) results[0]);
                    ((ProgressDialogHelper) this.arg).showCompleted();
                    UriHandler.handleUri((UriHandler) this.owner, parse);
                } catch (Exception e) {
                    CrashReporter.instance.log(e, true);
                }
                return;
        }
    }
}
