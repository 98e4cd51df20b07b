/*
 * Adapts one object to many library callback types: gson object construction, an OkHttp listener
 * factory, ExoPlayer track-selection, display and seek hooks, data-transport critical sections,
 * IME content commits, Play services task completion, an accessibility command and a canvas draw
 * step. Each callback casts the held target to the type its branch needs and delegates to it. kind
 * chooses the branch in construct, execute, onComplete and run, and the other callbacks ignore it.
 * A wrapper works only through the callbacks that match its target; a mismatched pairing fails
 * with ClassCastException when the callback fires.
 */
package app.ui2;

import android.content.ClipData;
import android.graphics.Canvas;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.view.ContentInfoCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityViewCommand;
import androidx.core.view.inputmethod.InputConnectionCompat;
import androidx.core.view.inputmethod.InputContentInfoCompat;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.Uploader;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkInitializer;
import com.google.android.datatransport.runtime.scheduling.persistence.ClientHealthMetricsStore;
import com.google.android.datatransport.runtime.scheduling.persistence.EventStore;
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;
import com.google.android.exoplayer2.extractor.FlacStreamMetadata;
import com.google.android.exoplayer2.trackselection.ExoTrackSelection;
import com.google.android.exoplayer2.trackselection.RandomTrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionUtil;
import com.google.android.exoplayer2.video.VideoFrameReleaseHelper;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomsheet.BottomSheetDragHandleView;
import com.google.android.material.carousel.MaskableFrameLayout;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.internal.UnsafeAllocator;
import com.google.gson.internal.reflect.ReflectionHelper;
import com.google.gson.internal.ObjectConstructor;
import com.mobile.eris.activity.MainActivity;

import app.deviceinfo.CrashReporter;
import app.dialogs.AppDialogs;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import kotlinx.coroutines.CompletableDeferred;
import java.util.concurrent.CancellationException;

import okhttp3.Call;
import okhttp3.EventListener;

public final class CallbackWrapper
    implements OnCompleteListener,
        InputConnectionCompat.OnCommitContentListener,
        SynchronizationGuard.CriticalSection,
        TrackSelectionUtil.AdaptiveTrackSelectionFactory,
        AccessibilityViewCommand,
        ObjectConstructor,
        EventListener.Factory {

  /**
   * Never reassigned. Its runtime type decides which callbacks may fire: for example, construct
   * needs a Constructor for kind 13 and a Class for any other kind.
   */
  public final Object target;
  /**
   * Only 13 in construct, 3, 4 and 5 in execute, 1 in onComplete and 11 in run are named. Every
   * other value takes that method's default branch, so kind 0 in onComplete completes a deferred.
   */
  public final int kind;

  public CallbackWrapper(final Object target, final int kind) {
    this.kind = kind;
    this.target = target;
  }

  /**
   * Fixes kind 1 so that onComplete takes the store-opening branch for this activity.
   */
  public CallbackWrapper(final MainActivity activity) {
    kind = 1;
    AppDialogs h = AppDialogs.instance;
    target = activity;
  }

  @Override
  public Object construct() {
    switch (kind) {
      case 13:
        // gson's no-args constructor
        Constructor<?> constructor = (Constructor<?>) target;
        try {
          return constructor.newInstance();
        } catch (InstantiationException e) {
          // Raised when the constructor's class is abstract; the message names the constructor
          // through gson's helper.
          throw new RuntimeException("Failed to invoke constructor '" + ReflectionHelper.constructorToString(constructor) + "' with no args", e);
        } catch (InvocationTargetException e) {
          // The constructor itself threw, so its own exception, not the reflective wrapper,
          // becomes the cause.
          throw new RuntimeException("Failed to invoke constructor '" + ReflectionHelper.constructorToString(constructor) + "' with no args", e.getCause());
        } catch (IllegalAccessException e) {
          // Refused access is handed to gson's helper, which builds the exception thrown here.
          throw ReflectionHelper.createExceptionForUnexpectedIllegalAccess(e);
        }
      default:
        // gson's unsafe allocator
        try {
          // Allocates the Class held in target without running any constructor, so fields start at
          // their zero, false or null defaults until gson fills them.
          return UnsafeAllocator.INSTANCE.newInstance((Class<?>) target);
        } catch (Exception e) {
          throw new RuntimeException("Unable to create instance of " + target + ". Registering an InstanceCreator or a TypeAdapter for this type, or adding a no-args constructor may fix this problem.", e);
        }
    }
  }

  /**
   * The Call is not consulted, so one listener instance and its state are shared by every call,
   * concurrent ones included.
   */
  @Override
  public EventListener create(Call call) {
    // okhttp's EventListener.asFactory(): every call gets the same listener
    return (EventListener) target;
  }

  /**
   * Wrapping the single definition in a one-element array lets the factory's batch method serve
   * it; element 0 of the result is that definition's selection.
   */
  @Override
  public ExoTrackSelection createAdaptiveTrackSelection(ExoTrackSelection.Definition definition) {
    // the random factory's selection (with its own Random) for this one definition; the library asks
    // for it only for definitions of two or more tracks, which the factory makes random too
    return ((RandomTrackSelection.Factory) target).createTrackSelections(new ExoTrackSelection.Definition[] {definition}, null, null, null)[0];
  }

  @Override
  public Object execute() {
    // Runs as the guard's critical section. Kind 3 returns the event store's cleanUp result and
    // kind 4 the loaded client metrics. Kind 5 delegates to Uploader.c and every other kind to
    // WorkInitializer.a.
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
    // the IME's content goes to the target view's receive-content listener, with read permission
    // asked for first when granted
    Bundle extras = bundle;
    // Permission is requested only on API 25 and up, and only when the IME set the grant-read
    // flag; otherwise the bundle passes through unchanged.
    if (Build.VERSION.SDK_INT >= 25 && (i & InputConnectionCompat.INPUT_CONTENT_GRANT_READ_URI_PERMISSION) != 0) {
      try {
        inputContentInfoCompat.requestPermission();
      } catch (Exception e) {
        Log.w("InputConnectionCompat", "Can't insert content from IME; requestPermission() failed", e);
        // Returning false tells the IME the content was not taken, and the view never sees it.
        return false;
      }
      // The caller's bundle is copied rather than modified, and a null one becomes an empty
      // bundle, so the extra can always be added.
      extras = bundle == null ? new Bundle() : new Bundle(bundle);
      extras.putParcelable("androidx.core.view.extra.INPUT_CONTENT_INFO", (Parcelable) inputContentInfoCompat.unwrap());
    }
    // One clip item holding the content URI, labelled with the IME's description.
    ClipData clip = new ClipData(inputContentInfoCompat.getDescription(), new ClipData.Item(inputContentInfoCompat.getContentUri()));
    ContentInfoCompat payload = new ContentInfoCompat.Builder(clip, ContentInfoCompat.SOURCE_INPUT_METHOD)
        .setLinkUri(inputContentInfoCompat.getLinkUri()).setExtras(extras).build();
    // performReceiveContent returns the part the view did not consume. Null means it took
    // everything, the only case reported as true.
    return ViewCompat.performReceiveContent((View) target, payload) == null;
  }

  @Override
  public void onComplete(Task task) {
    final Object target = this.target;
    switch (kind) {
      case 1:
        {
          AppDialogs h = AppDialogs.instance;
          // A null task and an unsuccessful one both open the store; a successful task does
          // nothing.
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
        // kotlinx-coroutines-play-services' Task.asDeferred(): the task's outcome completes the deferred
        CompletableDeferred<Object> deferred = (CompletableDeferred<Object>) target;
        // getResult throws on a failed task, so the exception is checked first. A cancelled task
        // carries no exception and is caught by the next test.
        Exception e = task.getException();
        if (e == null) {
          if (task.isCanceled()) {
            deferred.cancel((CancellationException) null);
          } else {
            deferred.complete(task.getResult());
          }
        } else {
          deferred.completeExceptionally(e);
        }
    }
  }

  // VideoFrameReleaseHelper.DisplayHelper.Listener (private in the served ExoPlayer): the helper
  // re-reads its vsync timing from the display, through its own private step
  public void onDefaultDisplayChanged(Display display) {
    try {
      // The method is private, so it is looked up by name on every display change and made
      // accessible; target must be the release helper.
      Method update = VideoFrameReleaseHelper.class.getDeclaredMethod("updateDefaultDisplayRefreshRateParams", Display.class);
      update.setAccessible(true);
      update.invoke(target, display);
    } catch (ReflectiveOperationException e) {
      // Any reflective failure, including one thrown by the step itself, is logged and swallowed,
      // leaving the helper's timing unchanged.
      CrashReporter.getInstance().logError(e, true);
    }
  }

  @Override
  public boolean perform(View view, AccessibilityViewCommand.CommandArguments commandArguments) {
    // Target must be the drag handle view; the static helper's result becomes the command's
    // outcome.
    return BottomSheetDragHandleView.a((BottomSheetDragHandleView) target, view, commandArguments);
  }

  // Material's CanvasCompat.CanvasOperation (absent in the served Material): the clip's draw step
  public void run(Canvas canvas) {
    // Kind 11 hands the canvas to MaskableFrameLayout.b; every other kind draws a navigation
    // view's children.
    switch (kind) {
      case 11:
        MaskableFrameLayout.b((MaskableFrameLayout) target, canvas);
        break;
      default:
        // the navigation view's own (FrameLayout) dispatchDraw
        try {
          // dispatchDraw is protected on ViewGroup, so it is fetched there and opened with
          // setAccessible before being invoked on target.
          Method dispatchDraw = ViewGroup.class.getDeclaredMethod("dispatchDraw", Canvas.class);
          dispatchDraw.setAccessible(true);
          dispatchDraw.invoke((NavigationView) target, canvas);
        } catch (ReflectiveOperationException e) {
          CrashReporter.getInstance().logError(e, true);
        }
    }
  }

  // BinarySearchSeeker.SeekTimestampConverter (protected in the served ExoPlayer)
  public long timeUsToTargetTime(long timeUs) {
    // Maps a time in microseconds to the FLAC stream's sample number, the value the binary search
    // seeks toward; target must be the stream metadata.
    return ((FlacStreamMetadata) target).getSampleNumber(timeUs);
  }
}
