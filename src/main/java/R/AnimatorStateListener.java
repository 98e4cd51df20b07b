/*
 * Sends animator lifecycle callbacks to a target chosen by mode and casts the target to the type
 * that mode expects. Most of the work happens on end. Mode 0 posts a follow-up UiTask after one
 * second, and mode 2 applies count as the new padding of whichever broadcast renderer is active.
 * Modes 1, 3, 4 and higher use count as a counter and fire their callback only on the end call
 * that raises it to 2. On start, only mode 0 acts: it shows a text view and hides two other views.
 */
package R;

import android.animation.Animator;
import android.view.View;
import android.widget.TextView;

import app.bubble.BubbleBoard;
import app.bubble2.EventCallback;
import app.callback.CallbackRouter;
import app.deviceinfo.CrashReporter;
import app.dispatch.UiActionTask;
import app.effects.ScreenListener;
import app.effects.SurfaceRenderer;
import app.levels.BoardLayout;
import app.ui3.AnimationEndCallback2;
import app.ui3.AnimationTask;
import app.ui3.BroadcastOverlayController;

public final class AnimatorStateListener implements Animator.AnimatorListener {
    public final Object target;
    public final int mode;
    /**
     * Holds two meanings. Mode 2 reads it as the padding value to apply, and the counting modes
     * increment it on each end. From a start of 0, the callback fires on the second end and never
     * again.
     */
    public int count;

    public AnimatorStateListener(Object target, int count, int mode) {
        this.mode = mode;
        this.target = target;
        this.count = count;
    }

    /**
     * Starts count at 0, so a counting mode fires on exactly the second onAnimationEnd call.
     */
    public AnimatorStateListener(Runnable target, int mode) {
        this.mode = mode;
        this.target = target;
        count = 0;
    }

    private void ignoreAnimation1(Animator animator) {

    }

    private void ignoreAnimation2(Animator animator) {

    }

    private void ignoreAnimation3(Animator animator) {

    }

    private void ignoreAnimation4(Animator animator) {

    }

    private void ignoreAnimation5(Animator animator) {

    }

    private void ignoreAnimation6(Animator animator) {

    }

    private void ignoreAnimation7(Animator animator) {

    }

    private void ignoreAnimation8(Animator animator) {

    }

    private void ignoreAnimation9(Animator animator) {

    }

    private void ignoreAnimation10(Animator animator) {

    }

    private void ignoreAnimation11(Animator animator) {

    }

    private void ignoreAnimation12(Animator animator) {

    }

    private void ignoreAnimation13(Animator animator) {

    }

    private void ignoreAnimation14(Animator animator) {

    }

    private void ignoreAnimation15(Animator animator) {

    }

    private void ignoreAnimation16(Animator animator) {

    }

    private void ignoreAnimation17(Animator animator) {

    }

    /**
     * <p>Notifies the end of the animation. This callback is not invoked
     * for animations with repeat count set to INFINITE.</p>
     *
     * @param animation The animation which reached its end.
     */
    @Override
    public final void onAnimationEnd(Animator animation) {
        switch (mode) {
            case 0:
                ((TrialDialog) ((UiActionTask) target).arg4).activity.getHandler().postDelayed(new UiTask(this, 10), 1000);
                break;
            case 1:
                // Pre-increment from 0: the first end makes count 1 and does nothing, the second
                // makes it 2 and reports success, and later ends pass 2 and never fire again.
                if (++count == 2) {
                    ((CallbackRouter) ((UiActionTask) target).arg4).onSuccesfull();
                }
                break;
            case 2:
                try {
                    int padding;
                    // Only one session mode is handled, checked in the order cc, sv, bs. If none
                    // matches, no padding changes.
                    if (((BroadcastOverlayController) target).broadcastSession.isCcMode()) {
                        padding = count;
                        SurfaceRenderer renderer = ((BroadcastOverlayController) target).broadcastSession.cameraMode.getOverlay().sessionHandler;
                        // topInset is read and written under the renderer's lock. Relayout and
                        // render are requested only when the value actually changes, so repeated
                        // ends with the same count do no work.
                        synchronized (renderer.lock) {
                            if (padding != renderer.topInset) {
                                renderer.topInset = padding;
                                renderer.updateLayout();
                                renderer.requestRender();
                            }
                        }
                    } else if (((BroadcastOverlayController) target).broadcastSession.isSvMode()) {
                        padding = count;
                        BoardLayout boardLayout = ((BroadcastOverlayController) target).broadcastSession.screenMode.getSession().recorder;
                        synchronized (boardLayout.lock) {
                            if (padding != boardLayout.margin) {
                                boardLayout.margin = padding;
                                boardLayout.updateLayout();
                                boardLayout.requestRender();
                            }
                        }
                    } else if (((BroadcastOverlayController) target).broadcastSession.isBsMode()) {
                        padding = count;
                        BubbleBoard bubbleBoard = (BubbleBoard) ((BroadcastOverlayController) target).broadcastSession.micMode.getController().timerController.boardRenderer;
                        synchronized (bubbleBoard.lock) {
                            int current = bubbleBoard.padding;
                            if (padding != current) {
                                // Unlike the other two renderers, this board also records growth
                                // and marks itself changed. grown is set only when the new padding
                                // is larger and is never cleared here.
                                if (padding > current) {
                                    bubbleBoard.grown = true;
                                }
                                bubbleBoard.changed = true;
                                bubbleBoard.padding = padding;
                                bubbleBoard.updateLayout();
                                bubbleBoard.requestRender();
                            }
                        }
                    }
                } catch (Exception ex) {
                    CrashReporter.instance.logError(ex, true);
                }
                break;
            case 3:
                try {
                    if (++count == 2) {
                        AnimationEndCallback2 host = (AnimationEndCallback2) ((AnimationTask) target).host;
                        // The host may be null; the second end is then counted but nothing is
                        // called.
                        if (host != null) {
                            host.onAnimationEnd();
                        }
                    }
                } catch (Exception ex) {
                    CrashReporter.instance.logError(ex, true);
                }
                break;
            case 4:
                // The cast runs outside the try, so a ClassCastException here reaches the caller
                // instead of the crash reporter.
                EventCallback callback = (EventCallback) ((AnimationTask) target).host;
                try {
                    if (++count == 2) {
                        if (callback != null) {
                            callback.onEvent(null);
                        }
                    }
                } catch (Exception ex) {
                    CrashReporter.instance.logError(ex, true);
                }
                break;
            // Every mode above 4, and any negative mode, lands here and treats target as an
            // AnimationTask with a ScreenListener host.
            default:
                try {
                    if (++count == 2) {
                        ScreenListener listener = (ScreenListener) ((AnimationTask) target).host;
                        if (listener != null) {
                            listener.onFinished();
                        }
                    }
                } catch (Exception ex) {
                    CrashReporter.instance.logError(ex, true);
                }
                break;
        }
    }

    /**
     * <p>Notifies the cancellation of the animation. This callback is not invoked
     * for animations with repeat count set to INFINITE.</p>
     *
     * @param animation The animation which was canceled.
     */
    @Override
    public final void onAnimationCancel(Animator animation) {
        switch (mode) {
        }
    }

    /**
     * <p>Notifies the start of the animation.</p>
     *
     * @param animation The started animation.
     */
    @Override
    public final void onAnimationStart(Animator animation) {
        switch (mode) {
            // When mode 0's animation starts, arg1 is shown and arg2 and arg3 are hidden.
            // INVISIBLE keeps their layout space, unlike GONE.
            case 0:
                try {
                    ((TextView) ((UiActionTask) target).arg1).setVisibility(View.VISIBLE);
                    ((View) ((UiActionTask) target).arg2).setVisibility(View.INVISIBLE);
                    ((View) ((UiActionTask) target).arg3).setVisibility(View.INVISIBLE);
                } catch (Exception ex) {
                    CrashReporter.instance.logError(ex, true);
                }
                break;
        }
    }

    /**
     * <p>Notifies the repetition of the animation.</p>
     *
     * @param animation The animation which was repeated.
     */
    @Override
    public final void onAnimationRepeat(Animator animation) {
        switch (mode) {

            default:
                break;
        }
    }
}
