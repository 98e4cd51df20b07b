/*
 * Bundles many small, unrelated jobs into one Runnable: each instance holds an integer kind, a
 * target and an extra, and run switches on kind to cast those two objects and act on them. Callers
 * build an instance and hand it to a handler, an executor, a Timer or a UI thread. Several
 * branches build and post further instances, so a job can move between threads: crop capture goes
 * from kind 1 to kind 0 or kind 2, and the message header update goes from kind 11 to kind 12.
 * Kinds 6 and 7 share one EncoderState as an audio decode pipeline: kind 6 opens an extractor and
 * decoder, starts a kind 7 worker and feeds input, while kind 7 drains decoded buffers into the
 * state's queue. Many branches catch exceptions and log them through CrashReporter so they do not
 * escape run.
 */
package app.dispatch;

import app.dialog.AppTask;
import app.dialog.TaskRunnable;

import app.gifts.AnimationDispatcher;
import app.callback.MenuAnimator;

import app.callback.ActionCallback;
import app.callback.ImageCallback;
import app.callback.ImageLoader;

import app.streaming.mux.TaskHandler;

import app.live.overlay.ThreadPools;

import app.exec.ExecutorTask;
import exec.TaskResult;

import app.task.OnFailureListener;
import app.task.OnCompleteListener;
import app.task.OnSuccessListener;



import app.effect.DialogController;


import app.media.EncoderState;
import media.FormatUpdateTask;
import app.media.RawBuffer;

import app.media2.CallChannel;
import app.media2.MediaCall;
import app.media2.PeerObserver;

import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.deviceinfo.DispatchTask;
import app.deviceinfo.LocationCache;
import app.deviceinfo.VersusRoundController;
import app.deviceinfo.SyncManager;
import app.deviceinfo.UiUtils;

import app.ui.AdapterUpdater;
import app.ui.ChatInputPanel;
import app.ui.ItemClickHandler;
import app.ui.MediaGridAdapter;
import app.ui.MessageListController;
import app.ui.PhotoTask;
import app.ui.StickerPickerPopup;
import app.ui.WallpaperManager;

import app.net2.ApiTask;

import app.ui2.ImageLoadCallback;
import app.ui2.StoryFeedLoader;
import app.ui2.StoryGroup;
import app.ui2.TaskCallback;

import app.dialogs.NotificationHelper;
import app.dialogs.NotificationReceiver;

import app.billing.DiscountBanner;

import R.LiveBroadcastPresenter;
import R.UiTask;

import app.capture.LiveGiftAnimator;
import app.capture.StreamTask;
import app.capture.ViewTask;

import app.ui4.ActivityTracker;
import app.ui4.AppSession;

import app.layout.Position;

import com.mobile.eris.R;
import com.mobile.eris.activity.ActivityCallbackDispatcher;
import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.activity.ChatActivity;
import com.mobile.eris.activity.CropSaveClickListener;
import com.mobile.eris.activity.GifSearchCallback;
import com.mobile.eris.activity.LiveVideoBroadcastActivity;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.activity.StoryActivity;
import com.mobile.eris.custom.circleprogress.CircleProgressView;
import com.mobile.eris.img.crop.CropImageView;
import com.mobile.eris.model.Booking;
import com.mobile.eris.model.ItemList;
import com.mobile.eris.model.ItemPayload;
import com.mobile.eris.model.ItemRecord;
import com.mobile.eris.model.LiveRoom;
import com.mobile.eris.model.MediaBundle;
import com.mobile.eris.model.Notice;
import com.mobile.eris.model.Order;
import com.mobile.eris.model.Post;
import com.mobile.eris.model.TimedRecord;
import com.mobile.eris.model.TypedEvent;

import java.io.IOException;
import java.io.Serializable;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Timer;

import org.webrtc.IceCandidate;

import android.app.Notification;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * Runs one of several small tasks; {@link #kind} selects which one.
 */
public final class TaskDispatcher implements Runnable {

    /**
     * Branch selector read only by run; any value outside 0 to 28, negatives included, falls to
     * the animation branch at the end of the switch.
     */
    public final int kind;
    /**
     * Meaning depends on kind: for example an ExecutorTask for kinds 3 to 5, an EncoderState for
     * kinds 6 and 7, and the posting dispatcher for kind 0. Each branch casts it to the type its
     * creator stored.
     */
    public final Object target;
    /**
     * Not final because the audio branches replace it: openAudioExtractor stores a MediaExtractor
     * here and kind 6 nulls it after release, while kind 7 keeps a reused BufferInfo here.
     */
    public Object extra;

    /**
     * Stores the arguments in swapped fields: payload goes to target and the first argument goes
     * to extra. Java picks this overload whenever the second argument's static type is
     * Serializable. For example, kind 1 posts an Exception with an ActivityCallbackDispatcher; the
     * Exception lands in target and the dispatcher in extra, which is the layout kind 2 reads.
     */
    public TaskDispatcher(Object target, Serializable payload, int kindVal) {
        kind = kindVal;
        extra = target;
        this.target = payload;
    }

    /**
     * Stores arguments in order. A Bitmap or a Set passed as the second argument is not statically
     * Serializable, so kinds 0 and 12 are built through this overload and read target and extra in
     * that order.
     */
    public TaskDispatcher(Object target, Object payload, int kindVal) {
        kind = kindVal;
        this.target = target;
        extra = payload;
    }

    /**
     * Used for the audio kinds. Only kind 7 prepares extra, giving it a BufferInfo; other kinds
     * leave extra null until openAudioExtractor fills it.
     */
    public TaskDispatcher(EncoderState state, int kindVal) {
        kind = kindVal;
        switch (kindVal) {
            case 7:
                this.target = state;
                // The returned array is discarded. Only the call is made here, on the state's
                // codec before the drain worker starts.
                state.encoder.getOutputBuffers();
                // One BufferInfo is reused by every dequeueOutputBuffer call in
                // drainDecoderOutput, which overwrites its flags, size and timestamp each time.
                extra = new MediaCodec.BufferInfo();
                return;
            default:
                this.target = state;
                return;
        }
    }

    /**
     * Reached through kind 5. The task lock is held while reading the listener and calling it, so
     * the listener cannot change mid-delivery. The result's own lock is held only while its fields
     * are read.
     */
    private final void deliverResult() {
        synchronized (((ExecutorTask) this.target).lock) {
            OnSuccessListener callback = (OnSuccessListener) ((ExecutorTask) this.target).task;
            if (callback != null) {
                TaskResult result = (TaskResult) extra;
                Object value;
                synchronized (result.lock) {
                    if (result.error != null) {
                        // A stored error is rethrown wrapped, and the success listener is not
                        // called. The exception leaves run because nothing here catches it.
                        throw new RuntimeException(result.error);
                    }
                    value = result.value;
                }
                // Called outside the result lock but still inside the task lock, so a listener
                // that locks the result again does not meet a nested hold on it.
                callback.onSuccess(value);
            }
        }
    }

    /**
     * Reached through kind 22. Extra is an Object array with the bitmap at index 0. A wrong shape
     * or cast is logged and ends the method before any view is touched.
     */
    private final void deliverBitmap() {
        ImageLoadCallback loadCallback = (ImageLoadCallback) this.target;
        Bitmap bitmap;
        ImageView imageView;
        try {
            // Index 0 is the only element read; other elements of the array are ignored.
            bitmap = (Bitmap) ((Object[]) extra)[0];
            imageView = loadCallback.imageView;
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
            return;
        }

        View placeholder = loadCallback.placeholder;
        View imageLayout = loadCallback.imageView;
        StoryFeedLoader owner = loadCallback.owner;
        try {
            ImageLoader loader = ImageLoader.getInstance();
            BaseActivity activity = owner.activity;
            loader.getClass();
            // Sets a circular drawable built from the bitmap, then shows the placeholder. Failure
            // in either step is logged and skips the progress and fallback steps below.
            imageView.setImageDrawable(ImageLoader.circularDrawable(activity, bitmap));
            placeholder.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
            return;
        }

        boolean isCircular = loadCallback.circular;
        try {
            if (isCircular || loadCallback.animated) {
                // Circular or animated items hide the progress view instead of
                // filling a ring.
                loadCallback.progressView.setVisibility(View.GONE);
                if (isCircular) {
                    // Circular items are forced to a 46 dp square. The layout params are assigned
                    // back so the new size is applied on the next layout pass. imageLayout is the
                    // same view as imageView.
                    int size = AppUtils.dpToPx(owner.activity, 46);
                    imageLayout.getLayoutParams().width = size;
                    imageLayout.getLayoutParams().height = size;
                    imageLayout.setLayoutParams(imageLayout.getLayoutParams());
                }
            } else {
                StoryGroup group = loadCallback.callback;
                owner.getClass();
                CircleProgressView progress = (CircleProgressView) placeholder.findViewById(R.id.progress);
                // The ring's maximum is the group's story count and its target is the number of
                // stories whose isPublished is false. For example, 5 stories with 2 unpublished
                // give a max of 5, animated to 2 over 500 ms.
                int total = group.stories.size();
                int unviewed = 0;
                Iterator it = group.stories.iterator();
                while (it.hasNext()) {
                    if (!((ItemRecord) it.next()).isPublished()) {
                        unviewed++;
                    }
                }
                progress.setMaxValue(total);
                progress.animateProgress(500L, unviewed);
            }
            // Runs after either branch, but only if neither threw, since an exception jumps to the
            // catch first.
            ActionCallback fallback = loadCallback.fallbackCallback;
            if (fallback != null) {
                fallback.onSuccesfull();
            }
        } catch (Exception ex) {
            CrashReporter.instance.logError(ex, true);
        }
    }

    /**
     * Reached through kind 23. The VersusRoundController in target carries the notification fields
     * in loosely named slots, and extra carries the icon bitmap.
     */
    private final void showNotification() {
        try {
            AppUtils.markStep(163);
            // target is the notification's VersusRoundController, filled by NotificationReceiver.
            NotificationReceiver receiver = (NotificationReceiver) ((VersusRoundController) this.target).host;
            VersusRoundController host = (VersusRoundController) this.target;
            Context context = (Context) host.activityRef;
            String title = (String) host.roundView;
            String message = (String) host.callback;
            String tag = (String) host.model;
            Long id = (Long) host.session;
            String url = (String) host.round;
            // Extra may hold the large icon, and it is passed on as is to buildNotification.
            Bitmap icon = (Bitmap) extra;

            int noId = NotificationReceiver.NO_ID;
            try {
                // A null notification from the builder means nothing is posted. Otherwise the Long
                // id is narrowed to int and used as the notification id, so posting again with the
                // same id replaces the earlier one.
                Notification notif = receiver.buildNotification(context, title, message, tag, id, url, icon);
                if (notif != null) {
                    receiver.getNotificationManager(context).notify(id.intValue(), notif);
                }
            } catch (Throwable t) {
                CrashReporter.instance.logError(t, true);
                // Any Throwable while building or posting clears every notification of this app as
                // a fallback. A failure of that cleanup is only printed.
                try {
                    receiver.getNotificationManager(context).cancelAll();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    /**
     * Reached through kind 24. Target is the NotificationHelper and extra is the activity whose
     * launch intent carries a notificationType extra that picks the screen to open.
     */
    private final void handleNotificationIntent() {
        NotificationHelper helper = (NotificationHelper) this.target;
        BaseActivity activity = (BaseActivity) extra;
        try {
            // Missing extras, or a PROFILE_ID that is not a number, throw here or in a branch
            // below. The exception is logged, and the notificationType extra is then left in
            // place.
            String notificationType = activity.getIntent().getExtras().getString("notificationType");
            if ("chat".equals(notificationType)) {
                Long profileId = Long.parseLong(activity.getIntent().getExtras().getString("PROFILE_ID"));
                String groupId = activity.getIntent().getExtras().getString("GROUP_ID");
                Intent intent = new Intent(activity, ChatActivity.class);
                // An empty GROUP_ID opens a one-to-one chat with SOURCE NOTIFIER. A non-empty one
                // is parsed as a Long and opens a group chat with SOURCE GROUP.
                if (AppUtils.isEmptyString(groupId)) {
                    intent.putExtra("PROFILE_ID", profileId);
                    intent.putExtra("SOURCE", "NOTIFIER");
                } else {
                    intent.putExtra("GROUP_ID", Long.parseLong(groupId));
                    intent.putExtra("SOURCE", "GROUP");
                }
                ArrayList activities = ActivityTracker.activityStack;
                // Collects ChatActivity instances by exact class name, walking the tracked stack
                // from newest to oldest. Subclasses do not match.
                ArrayList chatActivities = new ArrayList();
                ArrayList allActivities = ActivityTracker.activityStack;
                if (allActivities.size() > 0) {
                    for (int i = allActivities.size() - 1; i >= 0; i--) {
                        BaseActivity a = (BaseActivity) allActivities.get(i);
                        if (a.getClass().getName().equals(ChatActivity.class.getName())) {
                            chatActivities.add(a);
                        }
                    }
                }
                // The gathered chat screens are finished before the new chat starts, so stale chat
                // screens do not stay under it.
                Iterator it = chatActivities.iterator();
                while (it.hasNext()) {
                    BaseActivity a = (BaseActivity) it.next();
                    if (!equals(a)) {
                        a.finish();
                    }
                }
                // When the notification's profile is the signed-in user, the current user object
                // is put under PERSON in the shared map of TaskHandler before the chat starts.
                AppSession session = AppSession.instance;
                if (profileId.equals(session.userProfile.getCurrentUser().getUserId())) {
                    ((HashMap) TaskHandler.getInstance().target).put("PERSON", session.userProfile.getCurrentUser());
                }
                intent.setFlags(4325376);
                activity.startActivity(intent);
            } else if ("liveinvitation".equals(notificationType)) {
                (new DialogController(activity)).showNextItem(null, true);
            } else if ("livestream".equals(notificationType)) {
                // The presenter is created lazily and then kept on the helper, so later livestream
                // notifications reuse it.
                if (helper.settings == null) {
                    helper.settings = new LiveBroadcastPresenter(activity);
                }
                Long profileId = Long.parseLong(activity.getIntent().getExtras().getString("PROFILE_ID"));
                String streamName = activity.getIntent().getExtras().getString("NAME");
                // Builds a minimal room from the intent: the profile id is both parent and host,
                // and an Order holding that id and the stream name is set as its category before
                // playback starts.
                LiveRoom liveRoom = new LiveRoom();
                liveRoom.setParentId(profileId);
                liveRoom.setHostId(profileId);
                Order order = new Order();
                order.setUserId(profileId);
                order.setName(streamName);
                liveRoom.setCategory(order);
                helper.settings.currentBroadcast = liveRoom;
                helper.settings.startPlayback(liveRoom, false);
            } else if ("story".equals(notificationType)) {
                // findActivity returns a single StoryActivity, and only that one is finished
                // before a new story screen opens with source external.
                BaseActivity existing = ActivityTracker.findActivity(StoryActivity.class);
                if (existing != null) {
                    existing.finish();
                }
                Long storyPostId = Long.parseLong(activity.getIntent().getExtras().getString("STORY_POST_ID"));
                Intent intent = new Intent(activity, StoryActivity.class);
                intent.putExtra("source", "external");
                intent.putExtra("storyPostId", storyPostId);
                activity.startActivity(intent);
            }
            // Removing the type means that running this again on the same intent matches no branch
            // and opens nothing. This step is skipped when an exception occurs above.
            activity.getIntent().removeExtra("notificationType");
        } catch (Exception ex) {
            CrashReporter.instance.logError(ex, true);
        }
    }

    /**
     * Reached through kind 25. Target is a TaskRunnable whose own target is a TaskCallback holding
     * the banner as owner and the activity as target. Extra is the layout passed to the timer
     * task.
     */
    private final void scheduleLiveTimer() {
        DiscountBanner banner;
        BaseActivity activity;
        RelativeLayout layout;
        try {
            TaskCallback callback = (TaskCallback) ((TaskRunnable) this.target).target;
            banner = (DiscountBanner) callback.owner;
            activity = (BaseActivity) callback.target;
            layout = (RelativeLayout) extra;

            ArrayList offers;
            DiscountBanner banner2;
            RelativeLayout mask = layout;
            try {
                offers = DiscountBanner.offers;
                banner2 = banner;
                try {
                    // An existing timer is cancelled and dropped first, so two timers never tick
                    // the same banner at once.
                    if (banner2.timer != null) {
                        banner2.timer.cancel();
                        banner2.timer = null;
                    }
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                try {
                    // The tick counter restarts at 0 for the new timer. DispatchTask kind 1 runs
                    // at once and then every 1000 ms on the Timer's own background thread, not the
                    // UI thread.
                    banner2.timer = new Timer();
                    banner2.tickCount = 0;
                    banner2.timer.schedule(new DispatchTask(1, mask, banner2, activity), 0L, 1000L);
                } catch (Exception ex) {
                    CrashReporter.instance.logError(ex, true);
                }
            } catch (Exception exOuter) {
                CrashReporter.instance.logError(exOuter, true);
            }
        } catch (Exception exOuter) {
            CrashReporter.instance.logError(exOuter, true);
        }
    }

    /**
     * Ten seconds after a face gift, its face effect is reset before pending gift work is flushed.
     */
    private final void stopLiveBroadcast() {
        try {
            ((LiveVideoBroadcastActivity) extra).screen.resetFaceEffect();
            // Unlike most branches, errors here and in the default branch are logged with false as
            // the second flag.
            LiveGiftAnimator.operationNext(((StreamTask) ((UiTask) this.target).payload).controller);
        } catch (Exception e) {
            CrashReporter.instance.logError(e, false);
        }
    }

    /**
     * Reached through kind 28. It hands a ViewTask of kind 7 holding this dispatcher to the gift
     * animator's activity UI thread. Kind 27 does the same with ViewTask kind 6.
     */
    private final void runOnUiTask() {
        try {
            ((LiveGiftAnimator) this.target).activity.runOnUiThread(new ViewTask(this, 7));
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    /**
     * Runs on the kind 6 thread after openAudioExtractor, while the kind 7 worker drains output in
     * parallel. It loops until it has queued an end-of-stream input buffer.
     */
    public void feedDecoderInput() {
        MediaExtractor extractor = (MediaExtractor) extra;
        EncoderState state = (EncoderState) this.target;
        // Always starts decoding from the first sync sample, so the time limit below counts from
        // the file's start.
        extractor.seekTo(0L, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
        while (true) {
            // The timeout is in microseconds, so each wait lasts at most 5 ms. A negative index
            // means no input buffer is free yet, and the loop simply retries.
            int inputIdx = state.encoder.dequeueInputBuffer(5000L);
            if (inputIdx >= 0) {
                ByteBuffer inputBuf = state.encoder.getInputBuffer(inputIdx);
                int sampleSize = ((MediaExtractor) extra).readSampleData(inputBuf, 0);
                long pts = ((MediaExtractor) extra).getSampleTime();
                // The token is a duration in milliseconds, so it is scaled to microseconds to
                // match the sample time. With a token of 3000, a sample at 3,000,001 µs is cut off
                // and treated as end of stream.
                if (pts > state.token * 1000L) {
                    sampleSize = -1;
                }
                // readSampleData returns -1 past the last sample. Both that case and a zero-length
                // sample queue an empty buffer flagged end-of-stream, which tells the codec no
                // more input follows.
                if (sampleSize <= 0) {
                    Log.d("AudioTransCoder", "Decode input reach eos.");
                    state.encoder.queueInputBuffer(inputIdx, 0, 0, pts, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                    break;
                }
                // The sample is queued with its own timestamp before the extractor advances, so
                // the next read gets the following sample.
                state.encoder.queueInputBuffer(inputIdx, 0, sampleSize, pts, 0);
                ((MediaExtractor) extra).advance();
            }
        }
    }

    /**
     * Runs on the kind 7 thread. It copies each decoded buffer into the state's queue as a
     * RawBuffer and stops after the buffer flagged end-of-stream. InterruptedException from the
     * queue is passed to the caller.
     */
    public void drainDecoderOutput() throws InterruptedException {
        int outIdx;
        for (; ; ) {
            EncoderState state = (EncoderState) this.target;
            // Negative results are status codes, not buffer indexes. Only the last branch below
            // holds a real buffer that must be released.
            outIdx = state.encoder.dequeueOutputBuffer((MediaCodec.BufferInfo) extra, 5000L);
            if (outIdx == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                Log.d("AudioTransCoder", "decodeOutput20: INFO_OUTPUT_BUFFERS_CHANGED");
            } else if (outIdx == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                Log.d("AudioTransCoder", "decodeOutput20: INFO_OUTPUT_FORMAT_CHANGED");
                // A format change reports the decoded sample rate and channel count through a
                // FormatUpdateTask run on the shared executor, so this loop is not held up.
                MediaFormat format = state.encoder.getOutputFormat();
                FormatUpdateTask task = new FormatUpdateTask(state);
                int sr = format.getInteger("sample-rate");
                int ch = format.getInteger("channel-count");
                task.sampleRate = sr;
                task.channelCount = ch;
                ThreadPools.executor.execute(task);
            } else if (outIdx == MediaCodec.INFO_TRY_AGAIN_LATER) {
                Log.d("AudioTransCoder", "dequeueOutputBuffer timed out!");
            } else {
                // The end-of-stream buffer is queued as a marker with null data and the final
                // timestamp instead of being copied.
                if ((((MediaCodec.BufferInfo) extra).flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    state.queue.put(new RawBuffer(null, ((MediaCodec.BufferInfo) extra).presentationTimeUs, true));
                } else {
                    ByteBuffer outBuf = state.encoder.getOutputBuffer(outIdx);
                    int sz = ((MediaCodec.BufferInfo) extra).size;
                    // Copies size bytes from the buffer's current position into a new array, so
                    // the RawBuffer stays valid after the codec reuses the buffer.
                    byte[] data = new byte[sz];
                    outBuf.get(data, 0, sz);
                    state.queue.put(new RawBuffer(data, ((MediaCodec.BufferInfo) extra).presentationTimeUs, false));
                }
                // Each real output buffer is returned to the codec after copying. Without this the
                // codec would run out of output buffers and stop producing.
                state.encoder.releaseOutputBuffer(outIdx, false);
                if ((((MediaCodec.BufferInfo) extra).flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    break;
                }
            }
        }
        Log.d("AudioTransCoder", "Decode output reach eos.");
    }

    /**
     * Replaces extra with a new MediaExtractor on the state's file, picks the first track whose
     * MIME type starts with audio, and starts a decoder for it on the state. If no track is audio,
     * it returns without setting a decoder.
     */
    public void openAudioExtractor() throws IOException {
        extra = new MediaExtractor();
        EncoderState state = (EncoderState) this.target;

        // Set the source file.
        ((MediaExtractor) extra).setDataSource(state.outputFile.getAbsolutePath());

        String mime;
        int trackIndex = 0;
        MediaFormat format;

        // Track indexes start at 0 and stop at the first audio match, because the method returns
        // right after starting that decoder.
        for (int trackCount = ((MediaExtractor) extra).getTrackCount(); trackIndex < trackCount; ++trackIndex) {
            format = ((MediaExtractor) extra).getTrackFormat(trackIndex);
            mime = format.getString(MediaFormat.KEY_MIME);
            if (!TextUtils.isEmpty(mime) && mime.startsWith("audio")) {
                ((MediaExtractor) extra).selectTrack(trackIndex);
                // read the duration from the file when none was set
                if (state.token == 0L) {
                    try {
                        // A token of 0 means no duration was given. durationUs is divided by 1000,
                        // so the token is in milliseconds.
                        state.token = format.getLong("durationUs") / 1000L;
                    } catch (Exception e) {
                        e.printStackTrace();
                        // If the format has no readable duration, a MediaPlayer is prepared on the
                        // same file and its duration, also in milliseconds, is used. The player is
                        // always released.
                        MediaPlayer player = new MediaPlayer();
                        try {
                            player.setDataSource(state.outputFile.getAbsolutePath());
                            player.prepare();
                            state.token = player.getDuration();
                        } finally {
                            player.release();
                        }
                    }
                }

                // The input loop's cutoff depends on this duration, so a file whose length is
                // still 0 after both attempts is rejected.
                if (state.token == 0L) {
                    throw new IllegalStateException("We can not get duration info from input file: " + state.outputFile);
                }

                // The decoder is configured with the track's format and no surface, crypto or
                // encode flag, then started. The name encoder is only the field that holds it.
                state.encoder = MediaCodec.createDecoderByType(mime);
                state.encoder.configure(format, null, null, 0);
                state.encoder.start();
                return;
            }
        }

    }

    /**
     * Called from the kind 7 finally. Nulling the field afterwards makes a second call do nothing.
     */
    public void releaseDecoder() {
        EncoderState encoderState = (EncoderState) this.target;
        if (encoderState.encoder != null) {
            encoderState.encoder.stop();
            encoderState.encoder.release();
            encoderState.encoder = null;
        }
    }

    @Override
    public final void run() {
        // Each case first casts target and extra to the types its creator stored. A mismatch
        // throws ClassCastException, which only the branches wrapped in try are able to log.
        switch (kind) {
            case 0: {
                // Kind 0 is posted by kind 1 with itself as target, so this is the kind 1
                // dispatcher. Its extra holds the ActivityCallbackDispatcher and this extra holds
                // the captured bitmap.
                TaskDispatcher taskDispatcher = (TaskDispatcher) this.target;
                ActivityCallbackDispatcher callbackDispatcher = (ActivityCallbackDispatcher) taskDispatcher.extra;
                Bitmap bitmap = (Bitmap) extra;

                CropSaveClickListener listener = (CropSaveClickListener) callbackDispatcher.target;
                try {
                    CropImageView cropImageView = listener.cropView;
                    Uri uri = listener.uri;
                    GifSearchCallback cb = new GifSearchCallback(callbackDispatcher, bitmap);
                    // The save work goes to the crop view's executor with the view, bitmap, uri
                    // and a callback wrapping the dispatcher and bitmap. That keeps it off the
                    // thread that runs this handler post.
                    UiActionTask task = new UiActionTask((Object) cropImageView, (Object) bitmap, (Object) uri, (Object) cb, 0);
                    cropImageView.executor.submit(task);
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }

                // The outer dispatcher's target is the crop view, which is redrawn only if its
                // dirty flag is set. This runs even when the submit above failed.
                CropImageView cropImageView = (CropImageView) taskDispatcher.target;
                if (cropImageView.dirty) {
                    cropImageView.invalidate();
                }

                return;
            }

            case 1: {
                CropImageView cropView = (CropImageView) this.target;
                try {
                    // The busy flag is held for the whole capture and cleared in finally, on both
                    // success and failure.
                    cropView.busy.set(true);
                    Bitmap bitmap = CropImageView.captureBitmap(cropView);
                    // On success, a kind 0 dispatcher holding this one and the bitmap is posted to
                    // the crop view's handler.
                    cropView.handler.post(new TaskDispatcher(this, bitmap, 0));
                } catch (Exception e) {
                    ActivityCallbackDispatcher acd = (ActivityCallbackDispatcher) extra;
                    // Failure is reported through a kind 2 post only when running off the main
                    // looper. On the main thread the exception is dropped here.
                    if (Looper.myLooper() != Looper.getMainLooper()) {
                        TaskDispatcher td = new TaskDispatcher(acd, e, 2);
                        cropView.handler.post(td);
                    }
                } finally {
                    cropView.busy.set(false);
                }
                break;
            }
            case 2:
                ((ActivityCallbackDispatcher) extra).onError(((Exception) this.target));
                CrashReporter.instance.logError(((Exception) this.target), true);
                break;
            case 3: {
                // Passes the whole TaskResult to the completion listener, error or not, while
                // holding the task lock. A null listener means nothing happens.
                synchronized (((ExecutorTask) this.target).lock) {
                    OnCompleteListener callback = (OnCompleteListener) ((ExecutorTask) this.target).task;
                    if (callback != null) {
                        callback.onComplete((TaskResult) extra);
                    }
                }
                break;
            }
            case 4:
                // The error is read under the result's lock and then handed to the failure
                // listener outside that lock, without checking whether it is null.
                synchronized (((ExecutorTask) this.target).lock) {
                    OnFailureListener callback = (OnFailureListener) ((ExecutorTask) this.target).task;
                    if (callback != null) {
                        TaskResult result = (TaskResult) extra;
                        Exception err;
                        synchronized (result.lock) {
                            err = result.error;
                        }
                        callback.onFailure(err);
                    }
                }
                break;
            case 5:
                deliverResult();
                break;
            case 6: {
                try {
                    try {
                        // The order matters: the extractor and decoder must exist before the kind
                        // 7 worker starts draining, and input feeding then runs on this thread
                        // while that worker runs on the executor.
                        openAudioExtractor();
                        TaskDispatcher decoderTask = new TaskDispatcher((EncoderState) this.target, 7);
                        ThreadPools.executor.execute(decoderTask);
                        feedDecoderInput();
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Any failure while opening or feeding tells the state's listener and
                        // queues an end-of-stream RawBuffer with no data and time 0, so a reader
                        // of the queue sees the stream end.
                        EncoderState failed = (EncoderState) this.target;
                        if (failed.listener != null) {
                            failed.listener.onError();
                        }
                        try {
                            failed.queue.put(new RawBuffer(null, 0L, true));
                        } catch (InterruptedException ie) {
                            Thread.currentThread().interrupt();
                        }
                    }
                } finally {
                    // The extractor is released whether or not decoding succeeded. Nulling extra
                    // keeps it from being released twice.
                    if (extra != null) {
                        ((MediaExtractor) extra).release();
                        extra = null;
                    }
                }
                Log.d("AudioTransCoder", "Decode input worker done.");
                break;
            }
            case 7: {
                try {
                    // Any exception from draining reaches the listener's onError. releaseDecoder
                    // runs in finally, so the codec is stopped even after a failure.
                    drainDecoderOutput();
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();

                     app.storage.ImageLoader listener = ((EncoderState) this.target).listener;
                     if (listener != null)
                     {
                         listener.onError();
                     }
                }
                finally
                {
                    releaseDecoder();
                }
                Log.d("AudioTransCoder", "Decode output worker done.");
                break;
            }
            case 8:
                try {
                    AppUtils.markStep(251);
                    MainActivity activity = (MainActivity) TaskHandler.getInstance().context;
                    activity.getClass();
                    app.storage.ImageLoader storage = (app.storage.ImageLoader) MainActivity.appState.imageLoader;
                    // Passes the MediaCall from extra, the fixed code 51, true and the target
                    // user's id as a string to the storage loader taken from MainActivity's app
                    // state.
                    storage.execute((MediaCall) extra, 51, true, String.valueOf(((MediaCall) this.target).targetUserId));
                } catch (Throwable t) {
                    CrashReporter.instance.logError(t, true);
                }
                break;
            case 9: {
                try {
                    AppUtils.markStep(254);
                    CallChannel mediaCall = ((PeerObserver) this.target).connection.mediaCall;
                    IceCandidate candidate = (IceCandidate) extra;
                    MediaCall call = (MediaCall) mediaCall;
                    call.getClass();
                    // A send failure is caught and logged here on its own. Cast or lookup failures
                    // before it reach the outer catch.
                    try {
                        call.sendIceCandidate(candidate);
                    } catch (Throwable t) {
                        CrashReporter.instance.logError(t, true);
                    }
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                break;
            }
            case 10: {
                try {
                    // Nothing is done unless the shared likes list exists and holds items, and the
                    // changed array from extra is non-null and non-empty. Any of these cases
                    // leaves the branch early.
                    if (SyncManager.likes == null || SyncManager.likes.getItems() == null)
                        break;
                    if (SyncManager.likes.getItems().isEmpty())
                        break;
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                    break;
                }
                Object[] changed = (Object[]) this.extra;
                if (changed == null)
                    break;
                try {
                    if (changed.length <= 0)
                        break;
                    SyncManager mgr1 = (SyncManager) this.target;
                    List stale = null;
                    // found records that at least one cached item changed and gates the cache
                    // write. The flag latches true once a changed item's score is -1 and is never
                    // reset.
                    boolean found = false;
                    boolean flag = false;
                    Iterator iterator = SyncManager.likes.getItems().iterator();
                    while (iterator.hasNext()) {
                        TypedEvent item = (TypedEvent) iterator.next();
                        if (item.getType() != null && item.getType().getOwner() != null) {
                            Long ownerId = item.getType().getOwner().getUserId();
                            // Each cached item is checked against every changed object. The owner
                            // record is taken by type: a Post's owner, an Order itself, a
                            // Booking's status or a TimedRecord's category. Other types are
                            // skipped.
                            for (Object changedItem : changed) {
                                // the owner record carried by each kind of changed object
                                Order changedOwner;
                                if (changedItem instanceof Post) {
                                    changedOwner = ((Post) changedItem).getOwner();
                                } else if (changedItem instanceof Order) {
                                    changedOwner = (Order) changedItem;
                                } else if (changedItem instanceof Booking) {
                                    changedOwner = ((Booking) changedItem).getStatus();
                                } else if (changedItem instanceof TimedRecord) {
                                    changedOwner = ((TimedRecord) changedItem).getCategory();
                                } else {
                                    changedOwner = null;
                                }
                                if (changedOwner != null && ownerId.equals(changedOwner.getUserId())) {
                                    Order owner = item.getType().getOwner();
                                    // A match on user id alone changes nothing. At least one of
                                    // name, parent id, creator id or message must differ under
                                    // SyncManager.objectsEqual for the item to be updated or
                                    // removed.
                                    if (!SyncManager.objectsEqual(mgr1, owner.getName(), changedOwner.getName()) || !SyncManager.objectsEqual(mgr1, owner.getParentId(), changedOwner.getParentId()) || !SyncManager.objectsEqual(mgr1, owner.getCreatorId(), changedOwner.getCreatorId()) || !SyncManager.objectsEqual(mgr1, owner.getMessage(), changedOwner.getMessage())) {
                                        if (!flag && item.getType().getScore() != null) {
                                            flag = item.getType().getScore().intValue() == -1;
                                        }
                                        // Rejected owners and the current user's own records are
                                        // collected instead of being removed here, since the list
                                        // is still being iterated.
                                        if (changedOwner.isRejected() || changedOwner.isCurrentUser()) {
                                            if (stale == null) {
                                                stale = new ArrayList();
                                            }
                                            stale.add(item);
                                        } else {
                                            // Otherwise the owner is replaced by a fresh copy. For
                                            // a Post the listed post fields are also copied onto
                                            // the item's type. For example, a cached item with
                                            // owner id 7 and a changed Post whose owner is 7 but
                                            // has a new name gets the post's fields and the copied
                                            // owner.
                                            Order copied = new Order();
                                            SyncManager.copyUserConfig(changedOwner, copied);
                                            if (changedItem instanceof Post) {
                                                Post post = (Post) changedItem;
                                                item.getType().setCreatedAt(post.getCreatedAt());
                                                item.getType().setParentId(post.getParentId());
                                                item.getType().setTitle(post.getTitle());
                                                item.getType().setNote(post.getNote());
                                                item.getType().setRead(post.isRead());
                                                item.getType().setExtra(post.getExtra());
                                                item.getType().setUserId(post.getUserId());
                                                item.getType().setCount(post.getCount());
                                                item.getType().setId(post.getId());
                                                item.getType().setTag(post.getTag());
                                                item.getType().setUpdatedAt(post.getUpdatedAt());
                                                item.getType().setRank(post.getRank());
                                            }
                                            item.getType().setOwner(copied);
                                        }
                                        found = true;
                                    }
                                }
                            }
                        }
                    }
                    // Removal and the cache write happen only after the loop and only if something
                    // changed. The list goes under the contact people key, with a MenuAnimator
                    // whose expanded field carries the score flag.
                    if (found) {
                        if (stale != null) {
                            Iterator iterator1 = stale.iterator();
                            while (iterator1.hasNext()) {
                                TypedEvent r = (TypedEvent) iterator1.next();
                                SyncManager.likes.getItems().remove(r);
                            }
                        }
                        LocationCache locationCache1 = (LocationCache) mgr1.storage;
                        String cacheKey = SyncManager.contactPeopleKey();
                        ItemList itemList2 = SyncManager.likes;
                        MenuAnimator carrierSettings = new MenuAnimator(1, mgr1, false);
                        carrierSettings.expanded = flag;
                        locationCache1.getClass();
                        LocationCache.writeCache(cacheKey, itemList2, carrierSettings);
                    }
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                    break;
                }

                break;
            }

            case 11:
                try {
                    // Target is a storage loader whose owner is the message list controller, and
                    // extra is the set passed on to the header update.
                    MessageListController controller = (MessageListController) ((app.storage.ImageLoader) this.target).owner;
                    Set items = (Set) extra;
                    controller.getClass();
                    try {
                        // If handleBackPress(false) returns true, the header update is posted as
                        // kind 12 on the emoji keyboard view so it runs on a later UI pass.
                        // Otherwise it runs right away. Either way the action popup is shown next.
                        if (!controller.activity.inputController.handleBackPress(false)) {
                            controller.updateHeader(items);
                        } else {
                            TaskDispatcher taskDispatcher = new TaskDispatcher(controller, items, 12);
                            controller.activity.findViewById(R.id.emojiKeyboard).post(taskDispatcher);
                        }
                        controller.showActionPopup();
                    } catch (Exception e) {
                        CrashReporter.instance.logError(e, true);
                    }
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                break;
            case 12: {
                ((MessageListController) this.target).updateHeader((Set) extra);
                break;
            }
            case 13: {
                MessageListController controller2 = (MessageListController) this.target;
                try {
                    AppUtils.markStep(264);
                    // Extra is a string matched against each post's count. For example, "42"
                    // matches a count of 42. Only the first match is tagged D, saved and
                    // refreshed, and the loop then stops.
                    Object[] items = controller2.adapter.items;
                    if (items != null) {
                        for (Object item : items) {
                            Post post = (Post) item;
                            if (post.getCount() != null && post.getCount().toString().equals((String) extra)) {
                                post.setTag("D");
                                controller2.saveTranscript(true);
                                controller2.refreshAdapter();
                                break;
                            }
                        }
                    }
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                break;
            }
            case 14:
                try {
                    AppUtils.markStep(266);
                    ((MessageListController) this.target).adapter.updateItems((Object[]) extra);
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                break;
            case 15:
                try {
                    ImageCallback ic = (ImageCallback) this.target;
                    // Extra is an Object array whose first element is the MediaBundle, passed with
                    // the callback's value to the photo task's result collector.
                    PhotoTask.collectResults((PhotoTask) ic.target, (MediaBundle) ((Object[]) extra)[0], ic.value);
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                break;
            case 16:
                try {
                    ((AdapterUpdater) this.target).host.updateSelectionBar(((Set) extra));
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                break;
            case 17: {
                View gridContainer = (View) extra;
                StickerPickerPopup popup = (StickerPickerPopup) this.target;
                try {
                    GridView gridView = (GridView) gridContainer.findViewById(R.id.sticker_picker_popup_view_2);
                    MediaGridAdapter adapter = new MediaGridAdapter(null);
                    // A new grid adapter takes the popup as its layout config and is stored on the
                    // popup before stickers load into the grid.
                    adapter.layoutConfig = popup;
                    popup.adapter = adapter;
                    popup.loadStickers(gridContainer, gridView);
                    gridView.getLayoutParams().height = popup.popupHeight;
                    // Mode 4 sets up the grid through setupGrid. Any other mode sets the popup's
                    // column count and hides the grid. The height is set to popupHeight in both
                    // cases.
                    if (popup.mode == 4) {
                        StickerPickerPopup.setupGrid(popup, gridView);
                    } else {
                        gridView.setNumColumns(popup.columns);
                        gridView.setVisibility(View.GONE);
                    }
                    // Assigning the layout params back applies the height change.
                    gridView.setLayoutParams(gridView.getLayoutParams());
                    // The item click handler is built with kind 2 and this dispatcher, so it can
                    // reach the popup through target.
                    ItemClickHandler handler = new ItemClickHandler(this, 2);
                    gridView.setOnItemClickListener(handler);
                    popup.attachTo(gridView);
                    // Mode 1 also shows the take-photo message at the top of the container.
                    if (popup.mode == 1) {
                        String msg = AppUtils.getString(R.string.action_take_photo_message);
                        UiUtils.showErrorDialog(gridContainer, msg, Position.TOP);
                    }
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                break;
            }

            case 18:
                try {
                    AppUtils.markStep(270);
                    // The payload's extras are parsed into a Notice array before the wallpapers
                    // load.
                    Notice[] groupInfos = app.json.AppUtils.parseGroupInfoList(((ItemPayload) extra).getExtras());
                    ((WallpaperManager) this.target).loadWallpapers(groupInfos);
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                break;
            case 19: {
                ChatInputPanel panel = (ChatInputPanel) extra;
                try {
                    AppUtils.markStep(280);
                    // The payload's label is set as profileName only while the preview dialog is
                    // shown with the panel's last text, then cleared.
                    panel.profileName = ((ItemPayload) this.target).getLabel();
                    panel.showPreviewDialog(panel.lastText, true);
                    panel.profileName = null;
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                break;
            }

            case 20:
                try {
                    ApiTask task = (ApiTask) this.target;
                    AppUtils.markStep(281);
                    // The dialog can be cancelled by the user.
                    task.progressDialog = new ProgressDialog(((BaseActivity) extra), 2132017570);
                    task.progressDialog.setIndeterminate(false);
                    task.progressDialog.setCancelable(true);
                    task.progressDialog.setMessage(AppUtils.getString(R.string.loading));
                    task.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    task.progressDialog.show();
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                break;
            case 21: {
                Post newItem = (Post) this.target;
                ChatActivity chatActivity = (ChatActivity) extra;
                try {
                    AppUtils.markStep(284);
                    MessageListController controller = chatActivity.controller;
                    // Nothing happens when the chat screen has no controller yet. Otherwise the
                    // message is inserted into the list before it is added to the transcript with
                    // the chat's group flag.
                    if (controller != null) {
                        controller.insertMessage(newItem);
                        chatActivity.controller.addMessageToTranscript(newItem, chatActivity.isGroup(), true);
                    }
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                break;
            }
            case 22:
                deliverBitmap();
                break;
            case 23:
                showNotification();
                break;
            case 24:
                handleNotificationIntent();
                break;
            case 25:
                scheduleLiveTimer();
                break;
            case 26:
                stopLiveBroadcast();
                break;
            case 27:
                try {
                    ((LiveGiftAnimator) this.target).activity.runOnUiThread(new ViewTask(this, 6));
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                break;
            case 28:
                runOnUiTask();
                break;
            // Any other kind starts the animation in extra on the view held as second in the
            // AppTask payload of the target AnimationDispatcher.
            default:
                try {
                    AppUtils.markStep(121);
                    ((View) ((AppTask) ((AnimationDispatcher) this.target).payload).second).startAnimation((Animation) extra);
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, false);
                }
                break;
        }
    }
}
