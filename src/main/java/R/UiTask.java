/*
 * Bundles many small UI actions into one Runnable: caseId picks the action, and payload holds the
 * object it acts on, cast to whatever type that case expects. Some cases hand work on by wrapping
 * this task as the payload of a new UiTask: case 2 runs case 1 on the UI thread, case 7 posts case
 * 6 after 100 ms, and case 23 posts case 22 on the main looper. The receiving case then unwraps
 * its payload twice to reach the original object. Many cases record a step number with
 * AppUtils.logStep and send exceptions to CrashReporter instead of throwing them.
 */
package R;

import android.view.WindowManager;
import android.animation.ObjectAnimator;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.dialog.AppTask;
import app.callback.ActionCallback;
import app.callback.CallbackRouter;
import app.dialogs.MultiActionClickListener;
import app.dispatch.TaskDispatcher;
import app.dispatch.UiActionTask;
import app.capture.AnimationCallback;
import app.capture.LiveGiftAnimator;
import app.capture.StreamRunnable;
import app.capture.StreamTask;
import app.streaming.mux.TaskHandler;
import app.callback.ImageLoader;
import app.gifts.ActionDispatcher;
import app.gifts.GifImageLoader;
import app.live.overlay.ReactionOverlay;
import app.ui4.LottieLoader;
import app.ui4.ViewConfig;
import app.ui.TabController;
import app.ui2.DispatchTimerTask;
import app.ui2.TaskCallback;
import app.deviceinfo.ActionListener;
import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.deviceinfo.ViewHelper;

import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.activity.LiveVideoBroadcastActivity;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.broadcast.BroadcastRecorderService;
import com.mobile.eris.custom.ImageViewObserver;
import com.mobile.eris.custom.PeriscopeLayout;
import com.mobile.eris.model.Member;
import com.mobile.eris.model.Order;

import pl.droidsonroids.gif.GifImageView;

public final class UiTask implements Runnable {
    /**
     * Selects the branch in run. Any value not matched by cases 0 to 28 falls through to the
     * default branch, which requires a StreamRunnable payload.
     */
    public final int caseId;
    public final Object payload;

    public UiTask(Object payload, int caseId) {
        this.caseId = caseId;
        this.payload = payload;
    }

    // The second argument is accepted but not kept.
    public UiTask(Object payload, Object extra, int caseId) {
        this.caseId = caseId;
        this.payload = payload;
    }

    /**
     * Starts a "FA" Lottie animation in the shared container, tagged with the task's stream key.
     * If a gift key is present (url), its sound plays first.
     */
    private final void loadThumbnail() {
        StreamTask task = (StreamTask) this.payload;
        String label = task.label;
        try {
            AppUtils.logStep(110);
            String url = task.url;
            LiveGiftAnimator animator = task.controller;

            // Without a URL, the animation still starts but no gift sound plays.
            if (url != null) {
                animator.playGiftSound(task.startTime, url, false);
            }

            RelativeLayout container = (RelativeLayout) animator.activity.findViewById(2131362422);
            CallbackRouter callback =
                    new CallbackRouter(UiTask.this, 18);

            // A numeric label becomes the right margin, and anything else gives 1; for example,
            // label "24" yields 24 and "abc" yields 1.
            int rightMargin = AppUtils.isNumeric(label) ? Integer.parseInt(label) : 1;

            ViewConfig config = ViewConfig.create();
            config.activity = animator.activity;
            config.container = container;
            config.tag = task.streamKey;
            config.callback = callback;
            config.type = "FA";
            config.rightMargin = rightMargin;
            LottieLoader.instance.createAnimation(config);
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    @Override
    public final void run() {
        BroadcastController controller;
         switch (this.caseId) {
            case 0:
                try {
                    AppUtils.logStep(179);
                    // The payload must be a PipGestureController; both rebuild flags are passed as
                    // true.
                    PipGestureController pip = (PipGestureController) payload;
                    pip.viewState.rebuildTiles(true, true);
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                return;

            case 1:
                try {
                    AppUtils.logStep(180);
                    // The payload here is the UiTask built by case 2, whose own payload is the
                    // layout manager.
                    LiveVideoLayoutManager mgr = (LiveVideoLayoutManager) ((UiTask) this.payload).payload;
                    LiveVideoLayoutManager.verifyTileLayout(mgr);

                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                return;

            case 2:
                LiveVideoLayoutManager lm =
                        (LiveVideoLayoutManager) UiTask.this.payload;
                // Defers the tile check to the UI thread by wrapping this task in a case 1 task,
                // which unwraps it again.
                lm.activity.runOnUiThread(new UiTask(UiTask.this, 1));

                return;

            case 3:
                LiveBroadcastPresenter presenter = (LiveBroadcastPresenter) this.payload;
                try {
                    // Dismisses only when a dialog exists and is showing, so running this when
                    // none is shown does nothing.
                    if (presenter.loadingDialog != null && presenter.loadingDialog.isShowing()) {
                        presenter.loadingDialog.dismiss();
                    }
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                return;

            case 4:
                try {
                    // The member to open comes from the listener's extra, and the chat fragment
                    // comes from the panel held as its holder.
                    MultiActionClickListener matchOpts = (MultiActionClickListener) payload;

                    ((UserPickerPanel) matchOpts.holder).chatFragment.openMember((Member) matchOpts.extra, true, true);
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                return;

            case 5:
                // Unlike most cases, this one has no try block, so a bad cast or an exception from
                // hideLoadingGif reaches the thread running the task.
                ActivityActionHandler handler = (ActivityActionHandler) this.payload;
                StreamPlayerManager.hideLoadingGif
                        ((StreamPlayerManager) handler.target, (VideoItemState) handler.extra);
                return;

            case 6:
                try {
                    // The payload is the case 7 task, so the screen is reached through that task's
                    // TaskCallback and the ReactionOverlay's target.
                    LiveBroadcastScreen screen = (LiveBroadcastScreen)
                            ((ReactionOverlay) ((TaskCallback) ((UiTask) this.payload).payload).owner).target;

                    screen.refreshViews(true, true, true);
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                return;

            case 7:
                LiveBroadcastScreen listScreen = (LiveBroadcastScreen)
                        ((ReactionOverlay) ((TaskCallback) this.payload).owner).target;
                // Refreshes the same screen 100 ms later through case 6, which passes true for all
                // three refreshViews flags.
                listScreen.handler.postDelayed(new UiTask(UiTask.this, 6), 100L);
                return;

            case 8:
                try {
                    AppUtils.logStep(182);
                    // The service arrives wrapped inside a DispatchTimerTask payload.
                    BroadcastRecorderService service = (BroadcastRecorderService) ((DispatchTimerTask) UiTask.this.payload).payload;

                    service.stopRecording();
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                return;

            case 9:
                BroadcastRecorderService recordService = (BroadcastRecorderService) this.payload;
                try {
                    AppUtils.logStep(183);
                    int[] dialogLoc = new int[2];
                    recordService.dialogView.getLocationOnScreen(dialogLoc);
                    int[] windowLoc = new int[2];
                    recordService.activity.findViewById(2131363819).getLocationInWindow(windowLoc);
                    // The screen height minus the dialog's top on screen minus the anchor view's
                    // top within its window; for example, 1920 - 1500 - 60 = 360. Errors here are
                    // logged with false, unlike most cases.
                    recordService.offsetY = recordService.screenSize.y - dialogLoc[1] - windowLoc[1];
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, false);
                }
                return;

            case 10:
                try {
                    AppUtils.logStep(188);
                    AnimatorStateListener listener = (AnimatorStateListener) this.payload;
                    // Animates the TextView in arg1 from its current x to the listener's count
                    // over 500 ms; the end listener receives this task with code 8.
                    ObjectAnimator anim = ObjectAnimator.ofFloat((TextView) ((UiActionTask) listener.target).arg1, "x",
                            new float[]{listener.count});
                    anim.setDuration(500L);
                    anim.addListener(new ActionListener(UiTask.this, 8));
                    anim.start();
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                return;

            case 11:
                try {
                    AppUtils.logStep(190);
                    BroadcastPauseHandler pauseHandler = (BroadcastPauseHandler) this.payload;
                    // Finishes only when the handler is paused and still holds an activity.
                    if (pauseHandler.paused && pauseHandler.activity != null) {
                        pauseHandler.activity.finish();
                    }
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                return;

            case 12:
                try {
                    AppUtils.logStep(191);
                    GameCallbacks cbs = (GameCallbacks) this.payload;
                    ((ActivityActionHandler) cbs.owner).getClass();
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                return;

            case 13:
                try {
                    SharingController ctrl = (SharingController) this.payload;
                    // not focusable, not touch modal, alt focusable IM
                    ctrl.previewDialog.getWindow().addFlags(131112);
                    // Removing the dim and setting a transparent ColorDrawable (color 0) leaves
                    // the content behind the dialog visible, and ADJUST_NOTHING stops the window
                    // from resizing for the soft keyboard.
                    ctrl.previewDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                    ctrl.previewDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
                    ctrl.previewDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                return;

            case 14:
                TaskHandler taskHandler = (TaskHandler) UiTask.this.payload;
                // The screen's mainActivity is only dereferenced; the image loader comes from the
                // static MainActivity.appState and draws the order's image into the observer view
                // with the "circle" style.
                try {
                    AppUtils.logStep(195);
                    ((LiveBroadcastScreen) taskHandler.context).mainActivity.getClass();
                    ((app.storage.ImageLoader) MainActivity.appState.imageLoader).loadImage((Order) taskHandler.source, "mobileApp=true", (ImageViewObserver) taskHandler.target, "circle");
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                return;

            case 15:
                try {
                    AppUtils.logStep(198);
                    // Tabs are rebuilt at index 0 on the MainActivity held by the TaskHandler
                    // singleton, while the icon highlight uses the presenter's MainActivity; these
                    // are two separate references.
                    TabController.INSTANCE.setupTabs
                            ((MainActivity) TaskHandler.getInstance().context, 0);

                    MainActivity mainActivity = ((BroadcastControlClickListener) UiTask.this.payload).presenter.mainActivity;
                    mainActivity.highlightClickedBottomIcon
                            (mainActivity.findViewById(2131363853));
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                return;

            case 16:
                try {
                    ActivityActionHandler connHandler = (ActivityActionHandler) UiTask.this.payload;
                    ((BroadcastController) connHandler.target).connected = true;
                    Refreshable reconnectCb = (Refreshable) connHandler.extra;
                    if (reconnectCb != null) {
                        // The reconnect callback is optional. Each step runs in order, so an
                        // exception midway, such as a failing onComplete, skips the header update,
                        // the snackbar hide and the reconnecting flag.
                        reconnectCb.onComplete();
                    }
                    ((BroadcastController) connHandler.target).liveActivity.screen.header.onConnected();
                    ((BroadcastController) connHandler.target).liveActivity.hideSnackBar();
                    ((BroadcastController) connHandler.target).reconnecting = true;
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                return;

            case 17:
                Object monitor;
                try {
                    AppUtils.logStep(175);
                    controller = (BroadcastController) UiTask.this.payload;
                    monitor = controller.lock;
                    // Stops publishing while holding the controller's lock, so the stop cannot
                    // overlap other code that synchronizes on that lock.
                    synchronized (monitor) {
                        controller.publisher.stopPublish();
                    }
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                return;

            case 18:
                try {
                    ActivityActionHandler giftHandler = (ActivityActionHandler) this.payload;
                    ((LivePlayerController) giftHandler.target).showGiftPrompt((VideoItemState) giftHandler.extra);
                    return;
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                return;

            case 19:
                try {
                    AppUtils.logStep(202);
                    PlayerStateListener listener3 = (PlayerStateListener) UiTask.this.payload;
                    // Finishes only when the last playback state is 4, the activity exists and is
                    // not already finishing, and the current slot has a player; any other state
                    // leaves the activity running.
                    if (listener3.owner.lastPlaybackState == 4
                            && listener3.owner.activity != null
                            && !listener3.owner.activity.isFinishing()
                            && listener3.owner.currentSlot != null
                            && listener3.owner.currentSlot.player != null) {
                        listener3.owner.activity.finish();
                    }
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                return;

            case 20:
                try {
                    NextMatchController mc = (NextMatchController) UiTask.this.payload;
                    // The pill is removed only while the screen is active and only if the
                    // container still holds it, so repeated runs do nothing more.
                    if (mc.activity.screen.isActive()) {
                        RelativeLayout rl = (RelativeLayout)
                                mc.activity.findViewById(2131362625);
                        View pill = rl.findViewById(2131364128);
                        if (pill != null) {
                            rl.removeView(pill);
                        }
                    }
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                return;

            case 21:
                UiActionTask actionTask = (UiActionTask) this.payload;
                NextMatchController ctrl21 = (NextMatchController) actionTask.arg4;
                try {
                    AppUtils.logStep(206);
                    // A detached overlay ends the case before any measuring, icons or callbacks.
                    if (ctrl21.overlayView.getParent() == null) {
                        return;
                    }
                    // The position is captured again whenever it is missing or the activity is not
                    // paused, so while paused, the last stored values are kept.
                    if (ctrl21.overlayPosition == null || !ctrl21.activity.isPaused()) {
                        ctrl21.overlayPosition = new Point();
                        ctrl21.overlayPosition.x = Math.round(ctrl21.overlayView.getX());
                        ctrl21.overlayPosition.y = Math.round(ctrl21.overlayView.getY());
                    }
                    // Same rule as the position, but an existing Point is reused instead of being
                    // replaced.
                    if (ctrl21.overlaySize == null || !ctrl21.activity.isPaused()) {
                        if (ctrl21.overlaySize == null) {
                            ctrl21.overlaySize = new Point();
                        }
                        ctrl21.overlaySize.x = ctrl21.overlayView.getMeasuredWidth();
                        ctrl21.overlaySize.y = ctrl21.overlayView.getMeasuredHeight();
                    }

                    MatchCandidateController elastic = ctrl21.messenger;
                    RelativeLayout panel1 = (RelativeLayout) actionTask.arg1;
                    try {
                        elastic.spawnSideIcons(panel1,
                                ctrl21.overlayView,
                                ctrl21.overlayPosition,
                                ctrl21.overlaySize,
                                "L,B,T,R");
                    } catch (Exception e) {
                        CrashReporter.instance.logError(e, true);
                        // A failure in spawnSideIcons returns at once, skipping the icon, the
                        // banner and the success callback.
                        return;
                    }
                    ImageView sideIcon = (ImageView) actionTask.arg2;
                    try {
                        if (sideIcon != null) {
                            ViewHelper.addViewQuietly(panel1, sideIcon);
                            // Centers the icon under the overlay using int division: with x 100,
                            // width 300 and icon width 40, x = 100 + 150 - 20 = 230; y is the
                            // overlay's bottom plus half the icon's height.
                            sideIcon.setX(ctrl21.overlayPosition.x + ctrl21.overlaySize.x / 2
                                    - sideIcon.getLayoutParams().width / 2);
                            sideIcon.setY(ctrl21.overlayPosition.y + ctrl21.overlaySize.y
                                    + sideIcon.getLayoutParams().height / 2);
                        }
                        NextMatchController.attachBanner(ctrl21);
                        CallbackRouter cbRouter21 = (CallbackRouter) actionTask.arg3;
                        if (cbRouter21 != null) {
                            // The router is optional and is told of success only after the banner
                            // is attached.
                            cbRouter21.onSuccesfull();
                        }
                    } catch (Exception e) {
                        CrashReporter.instance.logError(e, true);
                    }
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                return;

            // The payload is the case 23 task wrapping a TopListPanel. There is no try block, so
            // exceptions propagate.
            case 22:
                ((TopListPanel) ((UiTask) this.payload).payload).updateBackground();
                return;

            case 23:
                // Posts through a new main-looper Handler, so this runs 100 ms later on the main
                // thread whichever thread posts it.
                new Handler(Looper.getMainLooper()).postDelayed(new UiTask(UiTask.this, 22), 100L);
                return;

            case 24:
                AppTask task24 = (AppTask) this.payload;
                LiveGiftAnimator animator = (LiveGiftAnimator) task24.first;
                String itemName = (String) task24.second;
                AppUtils.logStep(100);
                BitmapDrawable drawable = null;

                try {
                    // An empty name or an asset that fails to load leaves the drawable null, and
                    // the bubbles are added with null.
                    if (!AppUtils.isEmpty(itemName)) {
                        String assetFile = "emoticon/" + itemName + ".png";
                        ImageLoader loader = ImageLoader.getInstance();
                        BaseActivity listenerRef = animator.activity;
                        loader.getClass();
                        Bitmap bmp = ImageLoader.loadAsset(listenerRef, assetFile);

                        if (bmp != null) {
                            drawable = new BitmapDrawable(animator.activity.getResources(), bmp);
                        }
                    }

                    int p = 0;
                    // p is incremented before addBubble, so exactly ten bubbles are attempted.
                    // Each failure is only printed, so one failing bubble does not stop the rest.
                    while (p < 10) {
                        try {
                            p++;
                            ((PeriscopeLayout) task24.third).addBubble(drawable);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                } catch (Exception e) {
                    CrashReporter.instance.logError(e, false);
                }
                return;

            case 25:
                StreamTask streamTask = (StreamTask) this.payload;
                LiveGiftAnimator gfAnimator = streamTask.controller;
                String ttsUrl = streamTask.url;
                try {
                    AppUtils.logStep(106);
                    BaseActivity gfAct = gfAnimator.activity;
                    // Does nothing unless the animator's activity is a LiveVideoBroadcastActivity;
                    // a null URL throws here and is logged.
                    if (gfAct instanceof LiveVideoBroadcastActivity) {
                        LiveVideoBroadcastActivity liveAct = (LiveVideoBroadcastActivity) gfAct;
                        if (ttsUrl.startsWith("file://") && (ttsUrl.contains("/facemask/") || ttsUrl.contains("galberio"))) {
                            if (gfAnimator.mainHandler == null) {
                                gfAnimator.mainHandler = new Handler();
                            }

                            boolean galbeRio = ttsUrl.contains("galberio");
                            // The effect path is the URL minus its first 22 characters.
                            String effectPath = ttsUrl.substring(22);
                            // Clears every pending message on the handler, so a 10-second task
                            // scheduled by an earlier effect is dropped before the new effect is
                            // applied.
                            gfAnimator.mainHandler.removeCallbacksAndMessages(null);
                            liveAct.screen.resetFaceEffect();
                            if (galbeRio) {
                                liveAct.screen.applyGalbeRio(effectPath, false);
                            } else {
                                liveAct.screen.applyFaceEffect(effectPath, null, null, false);
                            }
                            // A TaskDispatcher with code 26 is scheduled 10 s after the effect is
                            // applied.
                            gfAnimator.mainHandler.postDelayed(new TaskDispatcher(UiTask.this, liveAct, 26), 10000L);
                        } else {
                            ((MainActivity) TaskHandler.getInstance().context).getClass();
                            ((ImageLoader) MainActivity.appState.imageLoader).loadUrl(ttsUrl, null, new ActionDispatcher(UiTask.this, liveAct, 21));
                        }
                    }

                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                return;

            case 26:
                TaskHandler gifHandler = (TaskHandler) this.payload;
                boolean isGif;
                try {
                    // The payload's context is a UiTask carrying a StreamTask; if reading its key
                    // fails, the case returns before touching any view.
                    isGif = ((StreamTask) ((UiTask) gifHandler.context).payload).streamKey.startsWith("gifcc");
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                    return;
                }

                RelativeLayout giftLayout = (RelativeLayout) gifHandler.target;
                GifImageView gifView = (GifImageView) gifHandler.source;
                UiTask host = (UiTask) gifHandler.context;

                try {
                    // Keys starting "gifcc" make the view visible and run two loaded animations
                    // whose listeners are AnimationCallbacks holding the animator; other keys go
                    // to LiveGiftAnimator.animateGifEntry.
                    if (isGif) {
                        LiveGiftAnimator gfAnimator2 = ((StreamTask) host.payload).controller;
                        BaseActivity activity = gfAnimator2.activity;
                        Animation scaleUp = AnimationUtils.loadAnimation(activity, 2130772049);
                        Animation scaleDown = AnimationUtils.loadAnimation(activity, 2130772050);
                        AnimationCallback removeCb = new AnimationCallback(gfAnimator2, gifView, scaleDown);
                        scaleDown.setAnimationListener(new AnimationCallback(gfAnimator2, giftLayout, gifView));
                        scaleUp.setAnimationListener(removeCb);
                        gifView.setVisibility(View.VISIBLE);
                        gifView.startAnimation(scaleUp);
                    } else {
                        StreamTask gfTask = (StreamTask) host.payload;
                        LiveGiftAnimator.animateGifEntry(gfTask.controller, gifView, giftLayout, gfTask.streamKey);
                    }

                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                return;

            case 27:
                StreamTask loadTask = (StreamTask) this.payload;
                try {
                    AppUtils.logStep(107);
                    String gfUrl = loadTask.url;
                    LiveGiftAnimator gfAnimator3 = loadTask.controller;
                    // As in loadThumbnail, the gift sound plays only when a URL is present.
                    if (gfUrl != null) {
                        gfAnimator3.playGiftSound(loadTask.startTime, gfUrl, false);
                    }
                    RelativeLayout gfContainer = (RelativeLayout) gfAnimator3.activity.findViewById(2131362422);
                    // The view starts hidden and is handed, with this task and the gift container,
                    // to the TaskHandler used as the load callback; the task's label is the
                    // address loaded.
                    GifImageView gfView = new GifImageView(gfAnimator3.activity);
                    gfView.setVisibility(View.GONE);
                    ((MainActivity) TaskHandler.getInstance().context).getClass();
                    ((ImageLoader) MainActivity.appState.imageLoader)
                            .loadUrl(loadTask.label, gfView,
                                    new TaskHandler(UiTask.this, 9, gfContainer, gfView));
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                return;

            case 28:
                // Shared with the Lottie path; see loadThumbnail.
                loadThumbnail();
                return;

             default:
                // Every unlisted caseId ends here, so its payload must be a StreamRunnable.
                StreamRunnable streamRunnable = (StreamRunnable) this.payload;
                try {
                    LiveGiftAnimator lfAnimator = streamRunnable.controller;
                    RelativeLayout lfContainer = (RelativeLayout) lfAnimator.activity.findViewById(2131362422);
                    ActionCallback dllCallback = new ActionCallback(UiTask.this, lfContainer, 10);
                    Point bounds = AppUtils.getScreenSize(lfAnimator.activity);
                    // The viewport spans the whole screen, from 0,0 to the screen size returned by
                    // AppUtils.getScreenSize.
                    Rect viewport = new Rect();
                    viewport.right = bounds.x;
                    viewport.bottom = bounds.y;
                    GifImageLoader.getInstance().display(lfContainer, streamRunnable.message, viewport, 1,
                            null, dllCallback, null);
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
        }
    }
}
