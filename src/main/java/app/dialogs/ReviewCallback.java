/*
 * Multi-role callback whose kind picks what its two untyped fields mean. It forwards ExoPlayer
 * analytics events to listeners, draws a sprite frame, builds track-info lists for the track
 * selector, runs an Uploader step inside a synchronization guard, ends a row-reveal animation
 * chain, and handles the in-app review request. Only invoke, create and execute switch on kind;
 * draw, onAnimationEnd and onComplete read owner and target the same way whatever the kind. The
 * kind-0 constructor serves the review request, and AppUpdateCallback creates kind 1 to finish a
 * two-row reveal.
 */
package app.dialogs;

import app.bubble.DrawCallback;
import app.bubble.Renderer;
import app.bubble2.SpriteBuilder;
import app.deviceinfo.CrashReporter;
import app.dialog.AppTask;
import app.group.FrameInfo;
import app.ui2.CallbackWrapper;
import app.ui3.AnimationEndCallback2;
import app.ui3.BoardEffects;
import app.ui3.RowRevealTask;

import android.graphics.Paint;
import android.graphics.RectF;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.Uploader;
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;
import com.google.android.exoplayer2.DeviceInfo;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Tracks;
import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.analytics.DefaultAnalyticsCollector;
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.text.CueGroup;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionParameters;
import com.google.android.exoplayer2.util.FlagSet;
import com.google.android.exoplayer2.util.ListenerSet;
import com.google.android.exoplayer2.video.VideoSize;
import com.google.android.flexbox.FlexboxLayout;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.mobile.eris.activity.MainActivity;

import java.util.HashMap;
import java.util.List;

public final class ReviewCallback implements OnCompleteListener, AnimationEndCallback2, DrawCallback, SynchronizationGuard.CriticalSection, ListenerSet.Event, ListenerSet.IterationFinishedEvent {
    // selects which of the callbacks below this instance performs
    public final int kind;
    /**
     * Per use: analytics EventTime, DefaultAnalyticsCollector, SpriteBuilder,
     * DefaultTrackSelector.Parameters, Uploader, RowRevealTask, or ReviewManager.
     */
    public final Object owner;
    /**
     * Paired with owner: the event payload, the Player, the FrameInfo to draw, the per-group int
     * array or audio language, the Iterable or HashMap for the Uploader, the FlexboxLayout, or the
     * MainActivity.
     */
    public final Object target;


    @Override
    public void invoke(Object listener) {
        switch (kind) {
            case 5:
                ((AnalyticsListener) listener).onAudioAttributesChanged((AnalyticsListener.EventTime) owner, (AudioAttributes) target);
                break;
            case 6:
                ((AnalyticsListener) listener).onPlaybackParametersChanged((AnalyticsListener.EventTime) owner, (PlaybackParameters) target);
                break;
            case 8:
                ((AnalyticsListener) listener).onCues((AnalyticsListener.EventTime) owner, (CueGroup) target);
                break;
            case 9:
                ((AnalyticsListener) listener).onAvailableCommandsChanged((AnalyticsListener.EventTime) owner, (Player.Commands) target);
                break;
            case 10:
                ((AnalyticsListener) listener).onTrackSelectionParametersChanged((AnalyticsListener.EventTime) owner, (TrackSelectionParameters) target);
                break;
            // Kind 8 passes a CueGroup, while kind 11 passes a plain List of cues to the other
            // onCues overload.
            case 11:
                ((AnalyticsListener) listener).onCues((AnalyticsListener.EventTime) owner, (List) target);
                break;
            case 12:
                ((AnalyticsListener) listener).onTracksChanged((AnalyticsListener.EventTime) owner, (Tracks) target);
                break;
            case 13:
                ((AnalyticsListener) listener).onDeviceInfoChanged((AnalyticsListener.EventTime) owner, (DeviceInfo) target);
                break;
            case 14:
                ((AnalyticsListener) listener).onMetadata((AnalyticsListener.EventTime) owner, (Metadata) target);
                break;
            default:
                // The size goes to both the VideoSize overload and the width, height, rotation and
                // pixel-ratio overload, so listeners overriding either are notified.
                VideoSize videoSize = (VideoSize) target;
                ((AnalyticsListener) listener).onVideoSizeChanged((AnalyticsListener.EventTime) owner, videoSize);
                ((AnalyticsListener) listener).onVideoSizeChanged((AnalyticsListener.EventTime) owner, videoSize.width, videoSize.height, videoSize.unappliedRotationDegrees, videoSize.pixelWidthHeightRatio);
                break;
        }

    }

    /**
     * Review-request form: kind 0, with owner as the ReviewManager and target as the activity,
     * both read by onComplete.
     */
    public ReviewCallback(ReviewManager reviewManager, MainActivity activity) {
        kind = 0;
        AppDialogs dialog = AppDialogs.getInstance();
        owner = reviewManager;
        target = activity;
    }

    public ReviewCallback(Object view, Object context, int importance) {
        kind = importance;
        owner = view;
        target = context;
    }

    @Override
    public void invoke(Object listener, FlagSet flags) {
        AnalyticsListener activity = (AnalyticsListener) listener;
        DefaultAnalyticsCollector view = (DefaultAnalyticsCollector) owner;
        Player context = (Player) target;
        // the collector's event times are its private field: read as the library's own listener does
        try {
            java.lang.reflect.Field eventTimes = DefaultAnalyticsCollector.class.getDeclaredField("eventTimes");
            eventTimes.setAccessible(true);
            activity.onEvents(context, new AnalyticsListener.Events(flags, (android.util.SparseArray<AnalyticsListener.EventTime>) eventTimes.get(view)));
        } catch (ReflectiveOperationException e) {
            CrashReporter.getInstance().logError(e, true);
        }
    }

    @Override
    public void draw(Renderer renderer) {
        FrameInfo frameInfo  = (FrameInfo) target;

        SpriteBuilder spriteBuilder = (SpriteBuilder) owner;
        spriteBuilder.getClass();

        try {
            renderer.drawImage(frameInfo, null, (RectF) spriteBuilder.obj2, (Paint) spriteBuilder.owner.tertiary);
        } catch (Exception e) {
            CrashReporter adapter = CrashReporter.getInstance();
            adapter.logError(e, true);
        }
    }

    // DefaultTrackSelector.TrackInfo.Factory, private in the served ExoPlayer: kind 16 builds the video
    // track infos (target holds the mixed-MIME supports by renderer), any other the text ones (target
    // the selected audio language), through the selector's own private factories
    public List create(int trackGroupIndex, TrackGroup trackGroup, int[] adaptiveFormatSuitability) {
        try {
            switch (kind) {
                case 16:
                    java.lang.reflect.Method video = Class.forName(DefaultTrackSelector.class.getName() + "$VideoTrackInfo").getDeclaredMethod("createForTrackGroup", int.class, TrackGroup.class, DefaultTrackSelector.Parameters.class, int[].class, int.class);
                    video.setAccessible(true);
                    // The last argument is taken at trackGroupIndex: for index 2 it is target[2].
                    // The array must therefore cover every group index passed in.
                    return (List) video.invoke(null, trackGroupIndex, trackGroup, (DefaultTrackSelector.Parameters) owner, adaptiveFormatSuitability, ((int[]) target)[trackGroupIndex]);
            }
            java.lang.reflect.Method text = Class.forName(DefaultTrackSelector.class.getName() + "$TextTrackInfo").getDeclaredMethod("createForTrackGroup", int.class, TrackGroup.class, DefaultTrackSelector.Parameters.class, int[].class, String.class);
            text.setAccessible(true);
            return (List) text.invoke(null, trackGroupIndex, trackGroup, (DefaultTrackSelector.Parameters) owner, adaptiveFormatSuitability, (String) target);
        } catch (ReflectiveOperationException e) {
            // Reflection failures are rethrown unchecked here, unlike the other methods in this
            // class, which only log them.
            throw new IllegalStateException(e);
        }
    }

    @Override
    public Object execute() {
        switch (kind) {
            case 3:
                return Uploader.e((Uploader) owner, (Iterable) target);
        }
        return Uploader.h((Uploader) owner, (HashMap) target);
    }

    @Override
    public void onAnimationEnd() {
        BoardEffects renderer = ((RowRevealTask) owner).owner.board.dragHelper;

        FlexboxLayout view = (FlexboxLayout) target;
        renderer.getClass();
        view.post(new AppTask(renderer, 29, view, null));
    }

    @Override
    public void onComplete(Task task) {
        ReviewManager owner = (ReviewManager) this.owner;
        AppDialogs dialog = AppDialogs.getInstance();
        try {
            if (task.isSuccessful()) {
                MainActivity mainActivity = (MainActivity) target;
                ReviewInfo reviewInfo = (ReviewInfo) task.getResult();
                Task reviewFlow = owner.launchReviewFlow(mainActivity, reviewInfo);
                reviewFlow.addOnCompleteListener(new CallbackWrapper(mainActivity));
            } else {
                AppDialogs.openStore((MainActivity) target);
            }
        } catch (Exception e) {
            CrashReporter adapter = CrashReporter.getInstance();
            adapter.logError(e, true);
        }
    }
}
