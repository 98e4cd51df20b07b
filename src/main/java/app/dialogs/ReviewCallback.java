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

public final class ReviewCallback implements OnCompleteListener, AnimationEndCallback2, DrawCallback, SynchronizationGuard.CriticalSection, ListenerSet.Event, ListenerSet.IterationFinishedEvent, DefaultTrackSelector.TrackInfo.Factory {
    // selects which of the callbacks below this instance performs
    public final int kind;
    public final Object owner;
    public final Object target;


    @Override
    public void invoke(Object listener) {
        switch (kind) {
            case 5:
                DefaultAnalyticsCollector.U((AnalyticsListener.EventTime) owner, (AudioAttributes) target, (AnalyticsListener) listener);
                break;
            case 6:
                DefaultAnalyticsCollector.Y((AnalyticsListener.EventTime) owner, (PlaybackParameters) target, (AnalyticsListener) listener);
                break;
            case 8:
                DefaultAnalyticsCollector.d0((AnalyticsListener.EventTime) owner, (CueGroup) target, (AnalyticsListener) listener);
                break;
            case 9:
                DefaultAnalyticsCollector.C((AnalyticsListener.EventTime) owner, (Player.Commands) target, (AnalyticsListener) listener);
                break;
            case 10:
                DefaultAnalyticsCollector.i0((AnalyticsListener.EventTime) owner, (TrackSelectionParameters) target, (AnalyticsListener) listener);
                break;
            case 11:
                DefaultAnalyticsCollector.h0((AnalyticsListener.EventTime) owner, (List) target, (AnalyticsListener) listener);
                break;
            case 12:
                DefaultAnalyticsCollector.R((AnalyticsListener.EventTime) owner, (Tracks) target, (AnalyticsListener) listener);
                break;
            case 13:
                DefaultAnalyticsCollector.w((AnalyticsListener.EventTime) owner, (DeviceInfo) target, (AnalyticsListener) listener);
                break;
            case 14:
                DefaultAnalyticsCollector.W((AnalyticsListener.EventTime) owner, (Metadata) target, (AnalyticsListener) listener);
                break;
            default:
                DefaultAnalyticsCollector.E((AnalyticsListener.EventTime) owner, (VideoSize) target, (AnalyticsListener) listener);
                break;
        }

    }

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
        DefaultAnalyticsCollector.V(view, context, activity, flags);
    }

    @Override
    public void draw(Renderer renderer) {
        FrameInfo frameInfo  = (FrameInfo) target;

        SpriteBuilder spriteBuilder = (SpriteBuilder) owner;
        spriteBuilder.getClass();

        try {
            renderer.drawImage(frameInfo, null, (RectF) spriteBuilder.paint, (Paint) spriteBuilder.owner.getImagePaint());
        } catch (Exception e) {
            CrashReporter adapter = CrashReporter.getInstance();
            adapter.logError(e, true);
        }
    }

    @Override
    public List create(int trackGroupIndex, TrackGroup trackGroup, int[] adaptiveFormatSuitability) {
        switch (kind) {
            case 16:
                return DefaultTrackSelector.b((DefaultTrackSelector.Parameters) owner, (int[]) target, trackGroupIndex, trackGroup, adaptiveFormatSuitability);
        }
        return DefaultTrackSelector.e((DefaultTrackSelector.Parameters) owner, (String) target, trackGroupIndex, trackGroup, adaptiveFormatSuitability);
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
        BoardEffects renderer = ((RowRevealTask) owner).owner.board.getRenderer();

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
