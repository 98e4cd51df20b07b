/*
 * Reacts to the end of an animation in one of three ways chosen by kind. Kind 0 counts finished
 * animations on a BoardEffects and, once the count equals boardSize, posts an ActionRunnable with
 * code 16 to the main looper. Kind 1 hides the board's flex layout and then forwards to the next
 * callback. Kind 2 unpacks a PhotoTask and hands its pieces to handleClearResult. The fields next
 * and context are cast differently per kind, so the constructor used must match the kind.
 */
package app.ui3;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.flexbox.FlexboxLayout;

import app.capture.ActionRunnable;
import app.deviceinfo.CrashReporter;
import app.ui.PhotoTask;

public final class AnimationEndCallback implements AnimationEndCallback2 {
    /**
     * kind decides both which branch runs and how next and context are cast; a mismatched object
     * throws ClassCastException.
     */
    public final int kind;
    public final AnimationEndCallback2 next;
    public final Object context;

    public AnimationEndCallback(BoardEffects context, AnimationEndCallback2 next, int kind) {
        this.kind = kind;
        this.context = context;
        this.next = next;
    }

    /**
     * Fixes kind to 2: next holds the PhotoTask that carries target, extra and source, and context
     * holds the PhotoTask passed on as the callback.
     */
    public AnimationEndCallback(PhotoTask next, PhotoTask context) {
        this.kind = 2;
        this.next = next;
        this.context = context;
    }

    @Override
    public final void onAnimationEnd() {
        switch (kind) {
            case 0: {
                try {
                    BoardEffects effects = (BoardEffects) this.context;
                    PhotoTask input = (PhotoTask) this.next;
                    // cellSize works as a counter of finished animations shared by callbacks on
                    // the same BoardEffects; the action fires only on exact equality, so with
                    // boardSize 3 it fires on the third end, and any later end pushes the count
                    // past it and fires nothing.
                    effects.cellSize += 1;
                    int total = effects.boardSize;
                    if (effects.cellSize == total) {
                        // Posting to the main looper runs the action on the UI thread after this
                        // callback returns, whatever thread ended the animation.
                        Looper looper = Looper.getMainLooper();
                        Handler handler = new Handler(looper);
                        ActionRunnable action = new
                                ActionRunnable(effects, input, 16);
                        handler.post(action);
                    }
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                return;
            }
            case 1: {
                try {
                    BoardEffects effects = (BoardEffects) this.context;
                    FlexboxLayout layout = (FlexboxLayout) effects.flexLayout;
                    if (layout != null) {
                        layout.setVisibility(View.GONE);
                    }
                    // next must be an AnimationEndCallback here, and it is invoked only after the
                    // layout is hidden.
                    AnimationEndCallback next = (AnimationEndCallback) this.next;
                    next.onAnimationEnd();
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                return;
            }
            default:
            // default shares this branch, so any kind other than 0 or 1 is treated as kind 2.
            case 2: {
                PhotoTask input = (PhotoTask) this.next;
                try {
                    PhotoTask callback = (PhotoTask) this.context;
                    // input.target must be a JBlockView, whose context supplies the BoardEffects
                    // that performs the clearing.
                    JBlockView subject = (JBlockView) input.target;
                    BoardEffects effects = subject.context;
                    FlexboxLayout layout = (FlexboxLayout) input.extra;
                    BoardState state = (BoardState) input.source;
                    effects.handleClearResult(effects.getBoardLayout(), layout,
                        null, callback, state);
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                return;
            }
        }
    }
}
