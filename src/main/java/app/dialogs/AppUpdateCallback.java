/*
 * Serves five unrelated callbacks from one class: drawing a countdown badge over an icon, running
 * a scheduler step inside a synchronization guard, continuing a row-reveal animation, cancelling a
 * transition, and reacting to an in-app update check. The three constructor arguments are stored
 * untyped, and each callback casts them to its own types. An instance therefore only works for the
 * callback its arguments were built for; calling any other one throws ClassCastException at the
 * casts. Instances share no state, and the callbacks do not call one another.
 */
package app.dialogs;

import app.bubble.Renderer;
import app.deviceinfo.CrashReporter;
import app.dialog.AppTask;
import app.effect.AnimationState;
import app.levels.SelectionListener;
import app.ui3.AnimationEndCallback2;
import app.ui3.BoardEffects;
import app.ui3.RowRevealTask;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextPaint;

import androidx.core.os.CancellationSignal;
import androidx.transition.Transition;

import com.google.android.datatransport.runtime.EventInternal;
import com.google.android.datatransport.runtime.TransportContext;
import com.google.android.datatransport.runtime.scheduling.DefaultScheduler;
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;
import com.google.android.flexbox.FlexboxLayout;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.mobile.eris.activity.BaseActivity;

public final class AppUpdateCallback implements OnSuccessListener, AnimationEndCallback2, CancellationSignal.OnCancelListener, SelectionListener, SynchronizationGuard.CriticalSection {
    /**
     * Holds the AnimationState for drawing, the DefaultScheduler for execute, the RowRevealTask
     * for onAnimationEnd, the cancel Runnable (may be null) for onCancel, or the AppDialogs for
     * onSuccess.
     */
    public final Object updateTarget;
    /**
     * Holds the icon Bitmap, the TransportContext, the FlexboxLayout to post on, the Transition,
     * or the AppUpdateManager, matching the callbacks in the same order.
     */
    public final Object updateView;
    /**
     * Holds the icon's destination RectF, the EventInternal, the second FlexboxLayout, the end
     * Runnable, or the calling BaseActivity, in the same order.
     */
    public final Object updateInfo;

    public AppUpdateCallback(Object target, Object view, Object info) {
        updateTarget = target;
        updateView = view;
        updateInfo = info;
    }


    @Override
    public void onItemChanged(Renderer renderer, boolean highlighted) {
        Bitmap icon = (Bitmap) updateView;
        RectF area = (RectF) updateInfo;
        AnimationState state = (AnimationState) updateTarget;
        if (!highlighted) {
            try {
                // The paint is created once and kept on the state, so its colour is fixed by count
                // at the first draw: red when count is 3, magenta otherwise. A later change of
                // count does not recolour it.
                if (state.paint == null) {
                    state.paint = new Paint();
                    state.paint.setStrokeWidth(5f);
                    if (state.count == 3) {
                        state.paint.setColor(Color.RED);
                    } else {
                        state.paint.setColor(Color.MAGENTA);
                    }
                }
                int borderWidth = state.size;
                // Like the paint, the text paint is cached on the state; its size is a quarter of
                // the badge size at the first draw, so size 80 gives 20px text.
                if (state.textPaint == null) {
                    state.textPaint = new TextPaint();
                    state.textPaint.setColor(Color.parseColor("#FFE9D6"));
                    state.textPaint.setTextAlign(Paint.Align.CENTER);
                    state.textPaint.setTextSize(borderWidth / 4f);
                }
                // Gives the distance from the vertical centre to the baseline. With ascent -15 and
                // descent 5, (5 + 15) / 2 - 5 = 5, so drawing at centerY + 5 centres the glyphs in
                // the badge.
                float textOffset = (state.textPaint.descent() - state.textPaint.ascent()) / 2f - state.textPaint.descent();
                // Horizontal inset on each side. For size 80 the badge spans x+8 to x+72, with
                // corner radius 80/6, about 13.3.
                float gap = borderWidth / 10f;

                RectF drawArea = new RectF();
                drawArea.left = state.position.x;
                drawArea.right = drawArea.left + borderWidth;
                // The badge is 0.4 of size tall. When inactive it sits in the middle band,
                // y+0.3·size to y+0.7·size; when active it is pinned to the top edge.
                if (!state.active) {
                    drawArea.top = state.position.y + 0.3f * borderWidth;
                    drawArea.bottom = drawArea.top + 0.4f * borderWidth;
                } else {
                    drawArea.top = state.position.y;
                    drawArea.bottom = drawArea.top + 0.4f * borderWidth;
                }
                // The icon is drawn before the badge so the badge paints over it.
                renderer.drawBitmap(icon, area, null);
                renderer.canvas.drawRoundRect(drawArea.left + gap, drawArea.top, drawArea.right - gap, drawArea.bottom, borderWidth / 6f, borderWidth / 6f, state.paint);
                // seconds left of the countdown, never below zero
                long remainingTime = state.count - (System.currentTimeMillis() - state.timestamp) / 1000;
                if (remainingTime < 0) {
                    remainingTime = 0;
                }
                // Pads single digits, so 8 becomes "00:08" and 42 becomes "00:42". The integer
                // division above floors elapsed time to whole seconds: count 10 after 2.5 s shows
                // 00:08.
                String timeText = remainingTime < 10 ? "00:0" + remainingTime : "00:" + remainingTime;
                renderer.canvas.drawText(timeText, drawArea.centerX(), drawArea.centerY() + textOffset, state.textPaint);
            } catch (Exception error) {
                CrashReporter adapter = CrashReporter.getInstance();
                adapter.logError(error, true);
            }
        }
    }

    @Override
    public Object execute() {
        TransportContext context = (TransportContext) updateView;
        return DefaultScheduler.a((DefaultScheduler) updateTarget, context, (EventInternal) updateInfo);
    }

    @Override
    public void onAnimationEnd() {
        RowRevealTask task = (RowRevealTask) updateTarget;
        BoardEffects renderer = task.owner.board.dragHelper;
        ReviewCallback delay = new ReviewCallback(task, (FlexboxLayout) updateInfo, 1);
        FlexboxLayout view = (FlexboxLayout) updateView;
        // getClass() only forces a NullPointerException if the board has no drag helper, before
        // anything is posted.
        renderer.getClass();
        view.post(new AppTask(renderer, 29, view, delay));
    }

    @Override
    public void onCancel() {
        Runnable end = (Runnable) updateInfo;
        // FragmentTransitionSupport's cancel listener: without a cancel runnable the transition is
        // cancelled and its end runs, else the cancel runnable runs
        Runnable cancel = (Runnable) updateTarget;
        if (cancel == null) {
            // Transition.cancel() is package-private to androidx.transition, where the listener stands
            try {
                java.lang.reflect.Method cancelTransition = Transition.class.getDeclaredMethod("cancel");
                cancelTransition.setAccessible(true);
                // A reflection failure is logged, and the end runnable still runs below, so the
                // end step is not skipped.
                cancelTransition.invoke(updateView);
            } catch (ReflectiveOperationException error) {
                CrashReporter.getInstance().logError(error, true);
            }
            end.run();
        } else {
            cancel.run();
        }
    }

    @Override
    public void onSuccess(Object result) {
        BaseActivity baseActivity = (BaseActivity) updateInfo;
        AppUpdateInfo appUpdateInfo = (AppUpdateInfo) result;
        ((AppDialogs) updateTarget).getClass();

        int updateAvailability;
        try {
            // Availability is read once before the branches, so an info object that fails here
            // goes straight to the store.
            updateAvailability = appUpdateInfo.updateAvailability();
        } catch (Exception error) {
            CrashReporter adapter = CrashReporter.getInstance();
            adapter.logError(error, true);
            AppDialogs.openStore(baseActivity);
            return;
        }
        AppUpdateManager appUpdateManager = (AppUpdateManager) updateView;
        try {
            if (updateAvailability == UpdateAvailability.UPDATE_AVAILABLE && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                // The flow's outcome is delivered to the activity's onActivityResult under request
                // code 25.
                appUpdateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.IMMEDIATE, baseActivity, 25);
            } else if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) {
                appUpdateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.FLEXIBLE, baseActivity, 25);
            } else {
                // Reached when no update is available, or when one is but neither update type is
                // allowed.
                AppDialogs.openStore(baseActivity);
            }
        } catch (Exception error) {
            CrashReporter adapter = CrashReporter.getInstance();
            adapter.logError(error, true);
            AppDialogs.openStore(baseActivity);
        }
    }
}
