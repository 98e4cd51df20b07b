package app.ui2;

import android.graphics.Canvas;
import android.os.Bundle;
import android.view.Display;
import android.view.View;

import androidx.core.view.accessibility.AccessibilityViewCommand;
import androidx.core.view.inputmethod.InputConnectionCompat;
import androidx.core.view.inputmethod.InputContentInfoCompat;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.Uploader;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkInitializer;
import com.google.android.datatransport.runtime.scheduling.persistence.ClientHealthMetricsStore;
import com.google.android.datatransport.runtime.scheduling.persistence.EventStore;
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;
import com.google.android.exoplayer2.extractor.BinarySearchSeeker;
import com.google.android.exoplayer2.extractor.FlacStreamMetadata;
import com.google.android.exoplayer2.trackselection.ExoTrackSelection;
import com.google.android.exoplayer2.trackselection.RandomTrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionUtil;
import com.google.android.exoplayer2.video.VideoFrameReleaseHelper;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomsheet.BottomSheetDragHandleView;
import com.google.android.material.canvas.CanvasCompat;
import com.google.android.material.carousel.MaskableFrameLayout;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.internal.ConstructorConstructor;
import com.google.gson.internal.ObjectConstructor;
import com.mobile.eris.activity.MainActivity;

import app.dialogs.AppDialogs;

import java.lang.reflect.Constructor;

import kotlinx.coroutines.CompletableDeferred;
import kotlinx.coroutines.tasks.TasksKt;

import okhttp3.Call;
import okhttp3.EventListener;
import okhttp3.internal.Util;

/**
 * One object stands in for many single-method callbacks. Each method casts target to the type it
 * needs, so a wrapper works only for the interfaces matching its target. kind picks the branch
 * where one interface serves several target types.
 */
public final class CallbackWrapper
    implements OnCompleteListener,
        InputConnectionCompat.OnCommitContentListener,
        SynchronizationGuard.CriticalSection,
        BinarySearchSeeker.SeekTimestampConverter,
        TrackSelectionUtil.AdaptiveTrackSelectionFactory,
        VideoFrameReleaseHelper.DisplayHelper.Listener,
        AccessibilityViewCommand,
        CanvasCompat.CanvasOperation,
        ObjectConstructor,
        EventListener.Factory {

  public final Object target;
  public final int kind;

  public CallbackWrapper(final Object target, final int kind) {
    this.kind = kind;
    this.target = target;
  }

  /**
   * Builds the store-prompt completion listener. kind 1 makes onComplete treat target as a
   * MainActivity.
   */
  public CallbackWrapper(final MainActivity activity) {
    kind = 1;
    AppDialogs h = AppDialogs.instance;
    target = activity;
  }

  @Override
  public Object construct() {
    // kind 13 expects a Constructor target, and every other kind a Class.
    switch (kind) {
      case 13:
        return ConstructorConstructor.s((Constructor<?>) target);
      default:
        return ConstructorConstructor.e((Class<?>) target);
    }
  }

  @Override
  public EventListener create(Call call) {
    return Util.b((EventListener) target, call);
  }

  @Override
  public ExoTrackSelection createAdaptiveTrackSelection(ExoTrackSelection.Definition definition) {
    return RandomTrackSelection.Factory.a((RandomTrackSelection.Factory) target, definition);
  }

  @Override
  public Object execute() {
    // kinds 3, 4 and 5 expect EventStore, ClientHealthMetricsStore and Uploader targets. Any other
    // kind is cast to WorkInitializer, so a mismatched kind throws ClassCastException rather than
    // doing nothing.
    switch (kind) {
      case 3:
        return ((EventStore) target).cleanUp();
      case 4:
        return ((ClientHealthMetricsStore) target).loadClientMetrics();
      case 5:
        return Uploader.c((Uploader) target);
      default:
        return WorkInitializer.a((WorkInitializer) target);
    }
  }

  @Override
  public boolean onCommitContent(
          InputContentInfoCompat inputContentInfoCompat, int i, Bundle bundle) {
    return InputConnectionCompat.a((View) target, inputContentInfoCompat, i, bundle);
  }

  @Override
  public void onComplete(Task task) {
    final Object target = this.target;
    // For kind 1, a null task or an unsuccessful one opens the store for the MainActivity target,
    // and a successful task does nothing. Other kinds pass the task on to a CompletableDeferred
    // target.
    switch (kind) {
      case 1:
        {
          AppDialogs h = AppDialogs.instance;
          if (task != null) {
            if (!task.isSuccessful()) {
              AppDialogs.openStore((MainActivity) target);
            }
          } else {
            AppDialogs.openStore((MainActivity) target);
          }
          break;
        }
      default:
        TasksKt.b((CompletableDeferred<?>) target, task);
    }
  }

  @Override
  public void onDefaultDisplayChanged(Display display) {
    VideoFrameReleaseHelper.a((VideoFrameReleaseHelper) target, display);
  }

  @Override
  public boolean perform(View view, AccessibilityViewCommand.CommandArguments commandArguments) {
    return BottomSheetDragHandleView.a((BottomSheetDragHandleView) target, view, commandArguments);
  }

  @Override
  public void run(Canvas canvas) {
    // kind 11 expects a MaskableFrameLayout target, and every other kind a NavigationView.
    switch (kind) {
      case 11:
        MaskableFrameLayout.b((MaskableFrameLayout) target, canvas);
        break;
      default:
        NavigationView.a((NavigationView) target, canvas);
    }
  }

  @Override
  public long timeUsToTargetTime(long timeUs) {
    // Turns a time in microseconds into a sample number using the FLAC stream metadata held in
    // target.
    return ((FlacStreamMetadata) target).getSampleNumber(timeUs);
  }
}
