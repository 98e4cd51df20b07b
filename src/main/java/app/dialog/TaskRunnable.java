/*
 * Runs one of many small UI, media and networking jobs as a Runnable, picking the job by an
 * integer id and casting a single stored object to whatever type that job needs. Callers build one
 * instance per job and hand it to a thread, a UI-thread queue or a View post. Several jobs run in
 * two steps: a background case (22, 20, 5) wraps itself in a new instance with another id and
 * posts it to the UI thread, and that second case reads the real subject through the wrapper's
 * target. Most cases catch their own exceptions and pass them to the crash reporter, so a failed
 * step ends only that job. Case 0 has no body in the switch and runs the code after it, which
 * saves a canvas bitmap to a file.
 */
package app.dialog;

import app.chat.socket.ChatActionTask;

import app.billing.DiscountBanner;
import app.billing.MultiAnimatorListener;

import app.callback.CallbackRouter;
import app.callback.ImageLoader;

import app.common.IndexedTask;

import app.compose.ComposeTask;
import app.compose.VideoComposer;

import app.deviceinfo.ActionListener;
import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.deviceinfo.DelayedViewAction;
import app.deviceinfo.DispatchTask;
import app.deviceinfo.OverlayHolder;
import app.deviceinfo.ViewHelper;

import app.dispatch.TaskDispatcher;
import app.dispatch.UiActionTask;

import app.rtmp.event.EncoderConfig;

import app.exec.ExecutorTask;
import app.exec.TaskCallback;


import R.CanvasTarget;
import R.BattleOverlay;
import R.ButtonClickHandler;
import R.ChatOverlayPanel;
import R.EffectPagerAdapter;
import R.FlyAnimationCallback;
import R.GameCallbacks;
import R.RecordingOverlay;
import R.StreamFragment;
import R.TextViewFadeListener;

import app.media.ChatPanelHolder;

import app.media2.AudioPlayer;
import app.media2.CallConnection;
import app.media2.CameraRecorder;

import app.streaming.mux.TaskHandler;
import app.streaming.mux.TsFlvMuxer;

import app.tasks.PendingTask;


import app.ui.AttachListener;
import app.ui.GridFragment;
import app.ui.MessageListController;
import app.ui.StickerPanel;
import app.ui.StickerPickerPopup;

import app.ui2.StoryMenu;

import app.ui4.AppSession;

import app.util2.StringMathUtils;

import app.video.CompletionHandler;

import com.mobile.eris.activity.ActivityCallbackDispatcher;
import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.activity.CropSaveClickListener;
import com.mobile.eris.activity.GifSearchCallback;
import com.mobile.eris.activity.LiveVideoBroadcastActivity;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.activity.UMediaEditActivity;

import com.mobile.eris.custom.CirclePulsator;
import com.mobile.eris.custom.CustomTabLayout;
import com.mobile.eris.custom.ViewAnimatorBuilder;

import com.mobile.eris.model.Member;
import com.mobile.eris.model.UserProfile2;

import android.animation.ObjectAnimator;
import android.graphics.Bitmap;
import android.media.MediaCodec;
import android.media.MediaMetadataRetriever;
import android.opengl.EGL14;
import android.util.Log;
import android.util.Size;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialog;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.util.concurrent.ConcurrentLinkedQueue;

import pl.droidsonroids.gif.GifImageView;

/**
 * One instance does one job, chosen by taskId. Both fields are final, so the same instance can be
 * run again only for the same job on the same target.
 */
public final class TaskRunnable implements Runnable {

    /**
     * Selects the branch of run(). Ids 0 to 28 each have their own case, and any other value goes
     * to the default branch.
     */
    public final int taskId;

    /**
     * The subject of the job. Its real type depends on taskId, and each case casts it. A wrong
     * pairing throws ClassCastException, which is caught only where the cast sits inside a try
     * block.
     */
    public final Object target;

    /**
     * Takes the subject first and the id second, the reverse of the field order.
     */
    public TaskRunnable(Object object, int n) {
        this.taskId = n;
        this.target = object;
    }

    @Override
    public final void run() {
        // Each case returns on its own. Case 0 is the only case that leaves the switch without
        // returning, so the code after the switch belongs to it alone.
        switch (this.taskId) {
            // Centres the controls container horizontally and shows it. This branch is reached by
            // any taskId without its own case, for example 29 or -1.
            default: {
                StreamFragment fragment = (StreamFragment) this.target;
                try {
                    fragment.controlsContainer.setVisibility(View.VISIBLE);
                    // The scale is 1.5 only when the running app's package name equals the fixed
                    // string, and 1.0 otherwise. The cast assumes the handler's context is a
                    // MainActivity.
                    float scale = !"com.mobile.android.eris".equals(((MainActivity) TaskHandler.getInstance().context).getPackageName()) ? 1.0f : 1.5f;
                    // For a screen width of 1080 and a measured width of 300, the offset is (1080
                    // - 300) / 2 = 390. Since both operands look integral, that division
                    // truncates, and then 1.5 × 390 = 585. The container has to be measured
                    // already, or getMeasuredWidth returns 0.
                    fragment.controlsContainer.setX(scale * ((AppUtils.getScreenSize().x - fragment.controlsContainer.getMeasuredWidth()) / 2));
                }
                catch (Exception exception) {
                    CrashReporter.instance.logError(exception, true);
                }
                return;
            }
            case 28: {
                // Traces first, then clears the adapter's initialized flag so that its next use
                // starts from scratch.
                AppUtils.trace(178);
                ((EffectPagerAdapter) ((ButtonClickHandler) this.target).target).initialized = false;
                return;
            }
            case 27: {
                // Two images are animated at once with accelerating motion. fromImage goes to
                // (fromWidth, fromHeight) over 200 ms and toImage goes to (toWidth, toHeight) over
                // 350 ms, so the second one lands later.
                FlyAnimationCallback callback = (FlyAnimationCallback) this.target;
                try {
                    ViewAnimatorBuilder viewAnimatorBuilder = new ViewAnimatorBuilder(callback.fromImage);
                    viewAnimatorBuilder.interpolator = new AccelerateInterpolator();
                    viewAnimatorBuilder.putPropertyValue(View.X, callback.fromWidth);
                    viewAnimatorBuilder.putPropertyValue(View.Y, callback.fromHeight);
                    viewAnimatorBuilder.setDuration(200);
                    viewAnimatorBuilder.start();
                    ViewAnimatorBuilder toAnimator = new ViewAnimatorBuilder(callback.toImage);
                    toAnimator.interpolator = new AccelerateInterpolator();
                    toAnimator.putPropertyValue(View.X, callback.toWidth);
                    toAnimator.putPropertyValue(View.Y, callback.toHeight);
                    toAnimator.setDuration(350);
                    toAnimator.start();
                }
                catch (Exception exception) {
                    CrashReporter.instance.logError(exception, true);
                }
                return;
            }
            case 26: {
                try {
                    // Removes the overlay's view from the battle view. A failure here is logged
                    // with false as the second flag, while most other cases pass true.
                    OverlayHolder holder = (OverlayHolder) ((ActionListener) this.target).overlay;
                    ((BattleOverlay) holder.owner).battleView.removeView((LinearLayout) holder.view);
                }
                catch (Exception exception) {
                    CrashReporter.instance.logError(exception, false);
                }
                return;
            }
            case 25: {
                // Moves the GIF view to the right edge and to just below an anchor view found by
                // resource id.
                TaskHandler handler = (TaskHandler) this.target;
                try {
                    int n = ((BattleOverlay) handler.context).screenSize.x;
                    View source = (GifImageView) handler.source;
                    // The view keeps 1.2 times its width clear of the right edge. On a screen 1080
                    // wide with a 100 px view, x = 1080 - 120 = 960.
                    n -= (int) Math.round((double) source.getMeasuredWidth() * 1.2);
                    ViewGroup anchor = (ViewGroup) ((BattleOverlay) handler.context).activity.findViewById(2131362746);
                    // The y target is the anchor's on-screen top plus its measured height, which
                    // is the anchor's bottom edge on screen.
                    int n2 = AppUtils.getLocationOnScreen(anchor).y + Math.round(anchor.getMeasuredHeight());
                    ViewAnimatorBuilder viewAnimatorBuilder = new ViewAnimatorBuilder(source);
                    viewAnimatorBuilder.putPropertyValue(View.X, n);
                    viewAnimatorBuilder.putPropertyValue(View.Y, n2);
                    viewAnimatorBuilder.setDuration(300L);
                    viewAnimatorBuilder.start();
                }
                catch (Exception exception) {
                    CrashReporter.instance.logError(exception, true);
                }
                return;
            }
            case 24: {
                try {
                    ((ChatOverlayPanel) ((ChatPanelHolder) this.target).panel).messageAdapter.notifyDataSetChanged();
                    return;
                }
                catch (Exception exception) {
                    CrashReporter.instance.logError(exception, true);
                    return;
                }
            }
            case 23: {
                // A worker loop that runs on its own thread. It delivers at most one pending
                // message per pass, about one per second, until the panel stops the worker or the
                // thread is interrupted.
                AppUtils.trace(167);
                while (true) {
                    ChatOverlayPanel panel = (ChatOverlayPanel) this.target;
                    // The stop condition is checked at the top of each pass, so a clearing of
                    // isWorkerRunning takes effect after the current sleep ends.
                    if (!panel.isWorkerRunning || panel.workerThread.isInterrupted()) {
                        return;
                    }
                    try {
                        if (!panel.pendingMessages.isEmpty()) {
                            // Only a non-null popped member is handed to the UI thread, wrapped in
                            // a CanvasTarget with mode 1. A null entry is dropped silently.
                            Member member = (Member) panel.pendingMessages.pop();
                            if (member != null) {
                                panel.activity.runOnUiThread(new CanvasTarget(this, member, 1));
                            }
                        }
                        if (!panel.workerThread.isInterrupted()) {
                            // The sleep is skipped when the thread is already interrupted, so that
                            // the loop goes straight back to its exit check.
                            Thread.sleep(1000L);
                        }
                    }
                    catch (Exception exception) {
                        // Errors are logged and the loop carries on with the next pass instead of
                        // ending.
                        CrashReporter.instance.logError(exception, false);
                    }
                }
            }
            case 22: {
                // Stops the recording and then posts step 21 to the UI thread to offer the result.
                // Without a downloader nothing happens.
                RecordingOverlay overlay = (RecordingOverlay) this.target;
                try {
                    AppUtils.trace(164);
                    if (overlay.downloader == null) return;
                    // The camera source and the other source are stopped through different calls,
                    // and step 21 uses the same check to label the result.
                    if (overlay.isCameraSelected()) {
                        overlay.downloader.stopRecording();
                    } else {
                        overlay.downloader.stopRecorder();
                    }
                    // This instance is passed as the target, so case 21 reaches the overlay
                    // through this.target.target.
                    overlay.activity.runOnUiThread(new TaskRunnable(this, 21));
                }
                catch (Exception exception) {
                    CrashReporter.instance.logError(exception, true);
                    return;
                }
                return;
            }
            case 21: {
                // Runs on the UI thread after case 22. It packs the recorded file's details into a
                // profile object and opens the gift dialog with it.
                RecordingOverlay overlay = (RecordingOverlay) ((TaskRunnable) this.target).target;
                String path = overlay.downloader.videoFile.getAbsolutePath();
                // The progress value is divided by 10 before rounding. A progress of 157 gives 15,
                // because integer division has already dropped the fraction.
                String progress = String.valueOf(Math.round(overlay.progressBar.getProgress() / 10));
                UserProfile2 userProfile2 = new UserProfile2(0);
                if (overlay.isCameraSelected()) {
                    // For the camera source, the profile gets name "BVM" and the user's country as
                    // its city, and it also needs a thumbnail at size 50.
                    userProfile2.setName("BVM");
                    userProfile2.setCity(String.valueOf(AppSession.instance.userProfile.getCountry()));
                    CameraRecorder recorder = overlay.downloader;
                    if (recorder.createThumbnail(null, 50, recorder.videoFile)) {
                        userProfile2.setEmail(overlay.downloader.thumbnailFile.getAbsolutePath());
                    } else {
                        // If the thumbnail cannot be made, no dialog is shown and the recording is
                        // left unused.
                        return;
                    }
                } else {
                    // For the other source, the profile gets name "BAM", its city is filled from
                    // the user's phone, and no thumbnail is made.
                    userProfile2.setName("BAM");
                    userProfile2.setCity(String.valueOf(AppSession.instance.userProfile.getPhone()));
                }
                // Phone and address are reused to carry the progress value and the file path to
                // the gift dialog.
                userProfile2.setPhone(progress);
                userProfile2.setAddress(path);
                LiveVideoBroadcastActivity activity = overlay.activity;
                // The gift overlay is updated first, and then the dialog opens with a
                // GameCallbacks in mode 0 for its result.
                activity.screen.updateOverlay("gift", false);
                activity.screen.giftPanel.showGiftDialog(userProfile2, path, userProfile2.getCity(), new GameCallbacks(overlay, 0));
                return;
            }
            case 20: {
                ((TextViewFadeListener) this.target).owner.activity.runOnUiThread(new TaskRunnable(this, 19));
                return;
            }
            case 19: {
                try {
                    ((TextViewFadeListener) ((TaskRunnable) this.target).target).label.setSelected(true);
                }
                catch (Exception exception) {
                    CrashReporter.instance.logError(exception, true);
                }
                return;
            }
            case 18: {
                // Rebuilds the discount banner inside the given layout. The layout stays hidden
                // when the builder returns nothing or an empty group.
                app.ui2.TaskCallback callback = (app.ui2.TaskCallback) this.target;
                try {
                    RelativeLayout layout = (RelativeLayout) callback.payload;
                    // Old views are cleared first, so running this job again does not stack
                    // banners.
                    layout.removeAllViews();
                    ViewGroup group = DiscountBanner.buildBanner((DiscountBanner) callback.owner, (BaseActivity) callback.target, layout);
                    if (group != null && group.getChildCount() > 0) {
                        layout.setVisibility(View.VISIBLE);
                        // The listener is added before the group is inserted. It is passed this
                        // instance in mode 1.
                        layout.addOnAttachStateChangeListener(new AttachListener(this, 1));
                        ViewHelper.addViewQuietly(layout, group);
                        if (group.getChildCount() > 1) {
                            // With more than one child, a rotating job (TaskDispatcher mode 25) is
                            // posted on the layout. A single child is just made visible.
                            layout.post(new TaskDispatcher(this, group, 25));
                        } else {
                            group.getChildAt(0).setVisibility(View.VISIBLE);
                        }
                    }
                    return;
                }
                catch (Exception exception) {
                    CrashReporter.instance.logError(exception, true);
                    return;
                }
            }
            case 17: {
                // One tick of the banner timer. It refreshes the countdown of the visible child on
                // every tick and switches to the next child every fifth tick.
                DispatchTask task = (DispatchTask) this.target;
                DiscountBanner banner = (DiscountBanner) task.data;
                try {
                    // The tick count starts each cycle, so the switch happens at tickCount 0, 5,
                    // 10 and so on.
                    int tick = banner.tickCount % 5;
                    ViewGroup group = (ViewGroup) task.extra;
                    // every fifth tick slides in the next child of the banner
                    if (tick == 0) {
                        int index;
                        View current;
                        // The group's tag holds the index of the child shown now. With no tag yet,
                        // there is no current child and the index is taken as 0.
                        if (group.getTag() != null) {
                            index = (Integer) group.getTag();
                            current = group.getChildAt(index);
                        } else {
                            index = 0;
                            current = null;
                        }
                        // The index moves forward and wraps around. With 3 children and tag 2,
                        // next becomes 0. On the first run, with no tag, next becomes 1, or 0 if
                        // there is only one child.
                        int next = index + 1;
                        if (next >= group.getChildCount()) {
                            next = 0;
                        }
                        // The tag is updated before animating, so the countdown update below
                        // already targets the incoming child.
                        group.setTag(Integer.valueOf(next));
                        View nextChild = group.getChildAt(next);
                        nextChild.setVisibility(View.VISIBLE);
                        if (current != null) {
                            // The incoming child starts off the right edge of the screen and
                            // slides to x = 0, while the outgoing child slides off to the left.
                            // The listener is given both children once the outgoing animation
                            // ends.
                            nextChild.setX(AppUtils.getScreenSize().x + nextChild.getWidth());
                            ViewAnimatorBuilder viewAnimatorBuilder = new ViewAnimatorBuilder(current);
                            viewAnimatorBuilder.putPropertyValue(View.X, -current.getWidth());
                            viewAnimatorBuilder.addListener(new MultiAnimatorListener(this, current, nextChild, 0));
                            viewAnimatorBuilder.start();
                            ViewAnimatorBuilder nextAnimator = new ViewAnimatorBuilder(nextChild);
                            nextAnimator.putPropertyValue(View.X, 0);
                            nextAnimator.start();
                        } else {
                            // With no current child, nothing slides out, and the incoming child
                            // gets the price animation instead.
                            DiscountBanner.animatePrice(banner, nextChild);
                        }
                        View hurryUp = nextChild.findViewWithTag(DiscountBanner.hurryUpTag);
                        if (hurryUp != null) {
                            // A child tagged as hurry-up bounces down 25 px and back. The bounce
                            // starts after 1000 ms, each run lasts 200 ms, and it repeats 3 times,
                            // for 4 runs in all.
                            ObjectAnimator animator = ObjectAnimator.ofFloat(hurryUp, "translationY", new float[]{0.0f, 25.0f, 0.0f});
                            animator.setInterpolator(new AccelerateInterpolator());
                            animator.setStartDelay(1000L);
                            animator.setDuration(200L);
                            animator.setRepeatCount(3);
                            animator.start();
                        }
                    }
                    if (group.getTag() != null) {
                        View child = group.getChildAt((Integer) group.getTag());
                        if (child != null) {
                            DiscountBanner.updateCountdown(banner, child);
                        }
                    }
                    // The count goes up only when the tick completes. If an exception is thrown,
                    // the same tick value comes back on the next run.
                    banner.tickCount++;
                    return;
                }
                catch (Exception exception) {
                    CrashReporter.instance.logError(exception, true);
                    return;
                }
            }
            case 16: {
                StoryMenu menu = (StoryMenu) this.target;
                try {
                    // The progress bar is shown before the capture starts. The CallbackRouter in
                    // mode 5 gets the capture result.
                    menu.activity.showProgressBar();
                    menu.captureStory(new CallbackRouter(this, 5));
                }
                catch (Exception exception) {
                    CrashReporter.instance.logError(exception, true);
                }
                return;
            }
            case 15: {
                try {
                    AppUtils.trace(289);
                    ChatActionTask actionTask = (ChatActionTask) this.target;
                    // Sets the activity's status text to the task's text, with false as the flag.
                    // This case catches Throwable rather than Exception.
                    actionTask.activity.updateStatusText(actionTask.text, false);
                    return;
                }
                catch (Throwable throwable) {
                    CrashReporter.instance.logError(throwable, true);
                    return;
                }
            }
            case 14: {
                try {
                    ((StickerPickerPopup) this.target).dialog.dismiss();
                }
                catch (Exception exception) {
                    CrashReporter.instance.logError(exception, true);
                }
                return;
            }
            case 13: {
                // Shows the container and places its centre at 0.75 of the screen width.
                GridFragment fragment = (GridFragment) this.target;
                try {
                    fragment.container.setVisibility(View.VISIBLE);
                    // With a screen 1080 wide and a container 300 wide, x = 1080 × 1.5 / 2 - 150 =
                    // 660.
                    fragment.container.setX(AppUtils.getScreenSize().x * 1.5f / 2.0f - fragment.container.getMeasuredWidth() / 2.0f);
                }
                catch (Exception exception) {
                    CrashReporter.instance.logError(exception, true);
                }
                return;
            }
            case 12: {
                ((CustomTabLayout) this.target).resizeTabs();
                return;
            }
            case 11: {
                ((MessageListController) ((IndexedTask) this.target).target).listView.setTranscriptMode(2);
                return;
            }
            case 10: {
                try {
                    AppUtils.trace(260);
                    ((StickerPanel) this.target).setPanelVisible(true);
                }
                catch (Exception exception) {
                    CrashReporter.instance.logError(exception, true);
                }
                return;
            }
            case 9: {
                // Builds a composer for the input video, reads the video's rotation and size,
                // fills in any unset options, and runs the compose in this thread.
                ComposeTask composeTask = (ComposeTask) this.target;
                IndexedTask source = composeTask.source;
                CompletionHandler listener = composeTask.listener;
                composeTask.composer = new VideoComposer(listener);
                // The composer's callback is an IndexedTask in mode 12 that wraps this instance.
                composeTask.composer.callback = new IndexedTask(this, 12);
                // read the rotation of the input video
                Integer rotation;
                MediaMetadataRetriever retriever = null;
                try {
                    retriever = new MediaMetadataRetriever();
                    retriever.setDataSource((FileDescriptor) source.target);
                    // extractMetadata returns null when the key is missing, and that leaves
                    // rotation null, which later sends the job to the failure path. A failure
                    // while reading sets rotation to 0 instead.
                    String rotationText = retriever.extractMetadata(24);
                    if (rotationText == null) {
                        rotation = null;
                    } else {
                        rotation = Integer.valueOf(rotationText);
                    }
                }
                catch (IllegalArgumentException illegalArgumentException) {
                    Log.e("MediaMetadataRetriever", "getVideoRotation IllegalArgumentException", illegalArgumentException);
                    rotation = 0;
                }
                catch (RuntimeException runtimeException) {
                    Log.e("MediaMetadataRetriever", "getVideoRotation RuntimeException", runtimeException);
                    rotation = 0;
                }
                catch (Exception exception) {
                    Log.e("MediaMetadataRetriever", "getVideoRotation Exception", exception);
                    rotation = 0;
                }
                finally {
                    if (retriever != null) {
                        try {
                            // Each retriever is released in finally, and a failure to release is
                            // only logged. A new retriever is opened for the resolution read.
                            retriever.release();
                        }
                        catch (Exception exception) {
                            Log.e("f", "Failed to release mediaMetadataRetriever.", exception);
                        }
                    }
                }
                // read the resolution of the input video
                Size size = null;
                retriever = null;
                try {
                    retriever = new MediaMetadataRetriever();
                    retriever.setDataSource((FileDescriptor) source.target);
                    String widthText = retriever.extractMetadata(18);
                    String heightText = retriever.extractMetadata(19);
                    // A size is made only when both width and height are present. Any parse or
                    // read error leaves size null.
                    if (widthText != null && heightText != null) {
                        size = new Size(Integer.parseInt(widthText), Integer.parseInt(heightText));
                    }
                }
                catch (IllegalArgumentException illegalArgumentException) {
                    Log.e("MediaMetadataRetriever", "getVideoResolution IllegalArgumentException", illegalArgumentException);
                }
                catch (RuntimeException runtimeException) {
                    Log.e("MediaMetadataRetriever", "getVideoResolution RuntimeException", runtimeException);
                }
                catch (Exception exception) {
                    Log.e("MediaMetadataRetriever", "getVideoResolution Exception", exception);
                }
                finally {
                    if (retriever != null) {
                        try {
                            retriever.release();
                        }
                        catch (Exception exception) {
                            Log.e("f", "Failed to release mediaMetadataRetriever.", exception);
                        }
                    }
                }
                // Composing needs both values. If either is missing, the code falls through to the
                // failure path below.
                if (size != null && rotation != null) {
                    if (composeTask.config == null) {
                        composeTask.config = new EncoderConfig();
                    }
                    if (composeTask.outputSize == null) {
                        // Orientations 2 and 4 show as ROTATION_90 and ROTATION_270 in the log
                        // below, so width and height are swapped. A 1920×1080 input at 90 degrees
                        // gives a 1080×1920 output.
                        int n = StringMathUtils.degreesToOrientation(rotation);
                        if (n != 2 && n != 4) {
                            composeTask.outputSize = size;
                        } else {
                            composeTask.outputSize = new Size(size.getHeight(), size.getWidth());
                        }
                    }
                    float scale = composeTask.scale;
                    // The scale is clamped to between 0.125 and 8. A scale of 10 becomes 8, and
                    // 0.05 becomes 0.125.
                    if (scale < 0.125f) {
                        composeTask.scale = 0.125f;
                    } else if (scale > 8.0f) {
                        composeTask.scale = 8.0f;
                    }
                    if (composeTask.sharedContext == null) {
                        // With no shared context given, the compose uses EGL_NO_CONTEXT, meaning
                        // no EGL context is shared.
                        composeTask.sharedContext = EGL14.EGL_NO_CONTEXT;
                    }
                    Log.d("f", "rotation = " + rotation.intValue());
                    int n = StringMathUtils.degreesToOrientation(rotation);
                    Log.d("f", "rotation = ".concat(n != 1 ? (n != 2 ? (n != 3 ? (n != 4 ? "null" : "ROTATION_270") : "ROTATION_180") : "ROTATION_90") : "NORMAL"));
                    Log.d("f", "inputResolution width = " + size.getWidth() + " height = " + size.getHeight());
                    Log.d("f", "outputResolution width = " + composeTask.outputSize.getWidth() + " height = " + composeTask.outputSize.getHeight());
                    Log.d("f", "fillMode = ".concat("PRESERVE_ASPECT_FIT"));
                    try {
                        // A negative bitrate means "not set" and is replaced by 1572864, which is
                        // 1.5 × 1048576.
                        if (composeTask.bitrate < 0) {
                            composeTask.outputSize.getWidth();
                            composeTask.outputSize.getHeight();
                            composeTask.bitrate = 1572864;
                        }
                        // The orientation is passed to compose next to the original input size, so
                        // the composer receives both the rotation and the unrotated size.
                        composeTask.composer.compose(composeTask.source, composeTask.outputPath, composeTask.outputSize, composeTask.config, composeTask.bitrate, StringMathUtils.degreesToOrientation(rotation), size, composeTask.scale, composeTask.volume, composeTask.opacity, composeTask.sharedContext);
                    }
                    catch (Exception exception) {
                        // Codec errors and other errors both end in onComposeFailed. Only the log
                        // message differs.
                        if (exception instanceof MediaCodec.CodecException) {
                            Log.e("f", "This devicel cannot codec with that setting. Check width, height, bitrate and video format.", exception);
                            ComposeTask.onComposeFailed(composeTask);
                            return;
                        }
                        Log.e("f", "Unable to compose the engine", exception);
                        ComposeTask.onComposeFailed(composeTask);
                        return;
                    }
                    // This runs only after compose returns without an exception. It notifies the
                    // listener, shuts the executor down and drops the composer.
                    if (composeTask.listener != null) {
                        composeTask.listener.onComplete();
                    }
                    composeTask.executor.shutdown();
                    composeTask.composer = null;
                    return;
                }
                new UnsupportedOperationException("File type unsupported, path: " + source);
                // Reached when the rotation or the size could not be read. The job is reported as
                // failed without calling compose.
                ComposeTask.onComposeFailed(composeTask);
                return;
            }
            case 8: {
                // Stops the pulsing circle and then takes it out of its parent view, so no
                // animation is left running on a removed view.
                DelayedViewAction action = (DelayedViewAction) this.target;
                try {
                    ((CirclePulsator) action.subject).stop();
                    ((ViewGroup) action.target).removeView((CirclePulsator) action.subject);
                }
                catch (Exception exception) {
                    CrashReporter.instance.logError(exception, true);
                }
                return;
            }
            case 7: {
                ((CallConnection) this.target).close();
                return;
            }
            case 6: {
                try {
                    AppUtils.trace(253);
                    // Refreshes the player's progress, after a trace call. Errors are logged only.
                    AudioPlayer.updateProgress((AudioPlayer) this.target);
                }
                catch (Exception exception) {
                    CrashReporter.instance.logError(exception, true);
                }
                return;
            }
            case 5: {
                ((CameraRecorder) this.target).activity.runOnUiThread(new TaskRunnable(this, 4));
                return;
            }
            case 4: {
                try {
                    AppUtils.trace(250);
                    CameraRecorder recorder = (CameraRecorder) ((TaskRunnable) this.target).target;
                    // Locking on the recorder makes the dismiss and the nulling happen together,
                    // so two runs cannot dismiss the same dialog twice.
                    synchronized (recorder) {
                        AppCompatDialog progressDialog = recorder.progressDialog;
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                            recorder.progressDialog = null;
                        }
                    }
                    return;
                }
                catch (Exception exception) {
                    CrashReporter.instance.logError(exception, true);
                    return;
                }
            }
            case 3: {
                // The pending task is read and executed while the executor's lock is held, so
                // execute runs entirely inside the lock.
                synchronized (((ExecutorTask) this.target).lock) {
                    PendingTask pendingTask = (PendingTask) ((ExecutorTask) this.target).task;
                    if (pendingTask != null) {
                        ((TaskCallback) pendingTask).owner.execute();
                    }
                    return;
                }
            }
            case 2: {
                // A sender loop for the muxer. It sends every queued buffer and then waits up to
                // 10 ms on the lock before checking again, and it runs until running becomes
                // false.
                TsFlvMuxer muxer = (TsFlvMuxer) this.target;
                try {
                    AppUtils.trace(2053);
                    // drain the packet queue until the muxer stops
                    while (muxer.running) {
                        try {
                            // Each pass drains the whole queue, so buffers go out in the order
                            // they were queued.
                            while (!((ConcurrentLinkedQueue) muxer.packetQueue.target).isEmpty()) {
                                ByteBuffer buffer = (ByteBuffer) ((ConcurrentLinkedQueue) muxer.packetQueue.target).poll();
                                TsFlvMuxer.sendSrtBuffer(muxer, buffer);
                            }
                            synchronized (muxer.lock) {
                                try {
                                    // A notify on the lock wakes the loop before the 10 ms are up.
                                    // Without one, the loop polls again at that interval.
                                    muxer.lock.wait(10L);
                                }
                                catch (InterruptedException interruptedException) {
                                    // An interrupt of this thread is passed on to workerThread, and
                                    // the loop then goes on while running is true.
                                    muxer.workerThread.interrupt();
                                }
                            }
                        }
                        catch (Exception exception) {
                            // A failure inside one pass is printed and the loop goes on, so one
                            // bad buffer does not stop the sending.
                            exception.printStackTrace();
                        }
                    }
                }
                catch (Exception exception) {
                    exception.printStackTrace();
                }
                return;
            }
            case 1: {
                // Handles a picked image. The payload goes through three layers of wrapping before
                // the crop listener and its activity are reached.
                GifSearchCallback searchCallback = (GifSearchCallback) ((UiActionTask) this.target).arg3;
                ActivityCallbackDispatcher dispatcher = (ActivityCallbackDispatcher) searchCallback.activity;
                try {
                    CropSaveClickListener clickListener = (CropSaveClickListener) dispatcher.target;
                    UMediaEditActivity activity = clickListener.activity;
                    ImageView imageView = (ImageView) clickListener.activity.findViewById(2131364975);
                    // The bitmap is center-cropped to the image view's current size, with the
                    // height passed before the width. This needs the view to be laid out first.
                    Bitmap bitmap = ImageLoader.getInstance().centerCrop((Bitmap) searchCallback.title, imageView.getHeight(), imageView.getWidth(), false);
                    File file = clickListener.file;
                    // The PNG is written before the activity's source file is changed, so a failed
                    // write leaves the old source file in place.
                    ImageLoader.writePng(bitmap, file);
                    activity.mediaItem.sourceFile = file;
                    imageView.setImageBitmap(bitmap);
                    View view = clickListener.view;
                    // A dialog may be stored in the clicked view's tag, and it is dismissed here
                    // if present. Loading starts only after all of the steps above succeed.
                    if (view.getTag() != null) {
                        ((AlertDialog) view.getTag()).dismiss();
                    }
                    activity.startLoading();
                    return;
                }
                catch (Exception exception) {
                    CrashReporter.instance.logError(exception, true);
                    return;
                }
            }
            case 0: 
        }
        // Only case 0 reaches this point. It saves the screen's canvas bitmap as a PNG under a
        // file named by the listener, then reports the saved media and shows a toast.
        PositiveClickListener listener = (PositiveClickListener) this.target;
        BuyCoinsScreen screen = (BuyCoinsScreen) listener.screen;
        String name = (String) listener.name;
        BaseActivity activity = screen.activity;
        try {
            File file = CameraRecorder.getThumbnailFile(name);
            screen.canvasView.setDrawingCacheEnabled(true);
            Bitmap mainbitmap = screen.canvasView.getMainbitmap();
            // Try-with-resources closes the stream even when compress fails. The quality value of
            // 100 makes no difference for PNG, which is lossless.
            try (FileOutputStream stream = new FileOutputStream(file)) {
                mainbitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            }
            // The media notice and the toast come only after the file is written, so on any
            // failure the user gets neither and the error is logged.
            AppUtils.notifyMediaSaved(activity, file, "P");
            activity.showToast(AppUtils.getStringRes(2131952911));
        }
        catch (Exception exception) {
            CrashReporter.instance.logError(exception, true);
        }
    }
}
