/*
 * Runs one of four view jobs on the UI thread, chosen by mode: modes 1 and 2 and any value other
 * than 0 slide view to a target point with paired translation animators, while mode 0 puts a row
 * of skull icons above a view's contents and grows a frame to fit it. The first constructor takes
 * mode from its last argument and feeds the animation branches. The second constructor fixes mode
 * 0 and reuses the interpolator field for the FrameLayout and target for the CellSelection, so
 * run() casts each Object field according to mode. Mode 0 saves the frame's original Y under the
 * controller's pendingCount tag, and LayoutTask's mode 0 reads that value back to restore the
 * position.
 */
package app.ui3;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import app.bubble2.EventCallback;
import app.callback.DeferredAction;
import app.callback.ImageLoader;
import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.deviceinfo.UiUtils;
import app.deviceinfo.ViewHelper;
import app.game2.CellSelection;

import R.AnimatorStateListener;

public final class AnimationTask implements Runnable {

    /**
     * Selects the branch in run(): 0 builds the skull row, and any other value animates; among the
     * animation branches it also picks the code (3, 4 or 5) handed to AnimatorStateListener.
     */
    public final int mode;
    /**
     * The controller in mode 0; in mode 2 it must be an EventCallback, because a failed start
     * calls its onEvent(null).
     */
    public final Object host;
    public final View view;
    /**
     * A Point whose x and y are the final translationX and translationY in the animation branches,
     * or the CellSelection whose cell.deaths sets the icon count in mode 0.
     */
    public final Object target;
    /**
     * A DecelerateInterpolator for animations (null keeps the animators' default), or the
     * FrameLayout to enlarge in mode 0.
     */
    public final Object interpolator;
    /**
     * Animation length in milliseconds for the animation branches; in mode 0 it instead divides
     * the view's measured width to size each icon slot.
     */
    public final int duration;

    /**
     * The last argument is stored as mode.
     */
    public AnimationTask(Object i, View view, Point target, DecelerateInterpolator interpolator, int duration, Object host, int delay) {
        this.mode = delay;
        this.view = view;
        this.target = target;
        this.interpolator = interpolator;
        this.duration = duration;
        this.host = host;

    }

    /**
     * Always yields mode 0, with the frame kept in the interpolator field and the selection in
     * target.
     */
    public AnimationTask(LiveOverlayController controller, View view, int duration, CellSelection target, FrameLayout frame) {
        this.mode = 0;
        this.host = controller;
        this.view = view;
        this.duration = duration;
        this.target = target;
        this.interpolator = frame;
    }

    @Override
    public void run() {
        int width;

        switch (mode) {
            case 1:
                try {
                    view.setVisibility(View.VISIBLE);
                    // Each animator runs from the view's current translation to the point's
                    // absolute offset, so running again with the same point leaves the view where
                    // it is.
                    Animator animatorX = ObjectAnimator.ofFloat(this.view, "translationX", ((Point) target).x);
                    Animator animatorY = ObjectAnimator.ofFloat(this.view, "translationY", ((Point) target).y);

                    DecelerateInterpolator interpolator = (DecelerateInterpolator) this.interpolator;
                    if (interpolator != null) {
                        animatorX.setInterpolator(interpolator);
                        animatorY.setInterpolator(interpolator);
                    }

                    animatorX.setDuration(duration);
                    animatorY.setDuration(duration);

                    // One listener is added to both animators, so it gets start and end callbacks
                    // twice per run, once for each axis.
                    AnimatorStateListener l = new AnimatorStateListener(this, 3);
                    animatorX.addListener(l);
                    animatorY.addListener(l);

                    animatorX.start();
                    animatorY.start();
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                return;

            case 2:
                try {
                    view.setVisibility(View.VISIBLE);
                    Animator animatorX = ObjectAnimator.ofFloat(this.view, "translationX", ((Point) target).x);
                    Animator animatorY = ObjectAnimator.ofFloat(this.view, "translationY", ((Point) target).y);

                    DecelerateInterpolator interpolator = (DecelerateInterpolator) this.interpolator;
                    if (interpolator != null) {
                        animatorX.setInterpolator(interpolator);
                        animatorY.setInterpolator(interpolator);
                    }

                    animatorX.setDuration(duration);
                    animatorY.setDuration(duration);

                    AnimatorStateListener l = new AnimatorStateListener(this, 4);
                    animatorX.addListener(l);
                    animatorY.addListener(l);

                    animatorX.start();
                    animatorY.start();
                } catch (Exception e) {
                    // Only this branch also notifies the host, with null, when the animation could
                    // not be started.
                    CrashReporter.instance.logError(e, true);
                    ((EventCallback) host).onEvent(null);
                }
                break;

            case 0:
                // These casts sit outside the try, so in mode 0 host must be a
                // LiveOverlayController and interpolator a FrameLayout, or run() throws instead of
                // logging.
                LiveOverlayController ctrl = (LiveOverlayController) host;
                FrameLayout listview = (FrameLayout) interpolator;
                try {
                    // 20dp in pixels is both the row height and the cap on the icon slot width.
                    int defaultHeight = AppUtils.dpToPx(20);
                    // Slot width is measured width over duration, e.g. 300px / 10 = 30px; with
                    // 20dp at 40px the cap leaves 30, and each icon becomes round(30 * 0.9) = 27px
                    // square.
                    if (duration > 0) {
                        width = view.getMeasuredWidth() / duration;
                    } else {
                        width = 0;
                    }
                    if (width > defaultHeight) {
                        width = defaultHeight;
                    }

                    LinearLayout layoutPlayers = new LinearLayout(view.getContext());
                    layoutPlayers.setId(UiUtils.nextRequestCode());
                    layoutPlayers.setOrientation(LinearLayout.HORIZONTAL);
                    layoutPlayers.setGravity(Gravity.CENTER);
                    RelativeLayout.LayoutParams params_panel = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, defaultHeight);
                    params_panel.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    params_panel.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    // The view's child with this id must have RelativeLayout params; it loses its
                    // top alignment and is placed BELOW the new row, which takes the top slot.
                    RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) view.findViewById(2131362375).getLayoutParams();
                    params2.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
                    params2.addRule(RelativeLayout.BELOW, layoutPlayers.getId());
                    layoutPlayers.setLayoutParams(params_panel);

                    // Zero width, from a non-positive duration or a view narrower than duration
                    // pixels (including one not yet measured), leaves the row empty, but the row
                    // is still added and still takes 20dp.
                    if (width > 0) {
                        // The bitmap is loaded once and shared by every icon.
                        Bitmap bitmapSkul = ImageLoader.getInstance().loadAsset(view.getContext(), "game/survivor/img/skull.png");
                        int larguraIconoSkull = Math.round(width * 0.9f);
                        // One icon per recorded death; zero deaths leaves the row empty.
                        for (int index2 = 0; index2 < ((CellSelection) target).cell.deaths; ++index2) {
                            ImageView playerView = new ImageView(view.getContext());
                            playerView.setLayoutParams(new ViewGroup.LayoutParams(larguraIconoSkull, larguraIconoSkull));
                            playerView.setImageBitmap(bitmapSkul);
                            layoutPlayers.addView(playerView);
                            ViewHelper.addViewQuietly(layoutPlayers, playerView);
                        }

                    }

                    // view itself must be a ViewGroup to receive the row.
                    ViewHelper.addViewQuietly((ViewGroup) this.view, layoutPlayers);

                    // The height tag acts as a once-only guard: the original height and Y are
                    // saved and the frame grown only on the first run, so repeated runs don't add
                    // 20dp each time.
                    if (listview.getTag(ctrl.heightTagKey) == null) {
                        listview.setTag(ctrl.heightTagKey, listview.getLayoutParams().height);
                        listview.setTag(ctrl.pendingCount, listview.getY());

                        ViewGroup.LayoutParams params = listview.getLayoutParams();
                        // The existing params object is changed in place; the requestLayout call
                        // below is what applies the new height.
                        params.height += defaultHeight;

                        // Queued on the frame's UI thread to run after the current message,
                        // carrying the row height and code 3.
                        DeferredAction runnableSlide = new DeferredAction(this, defaultHeight, 0x3);
                        listview.post(runnableSlide);
                        listview.requestLayout();
                    }

                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                return;

            default:
                try {
                    view.setVisibility(View.VISIBLE);
                    Animator animatorX = ObjectAnimator.ofFloat(this.view, "translationX", ((Point) target).x);
                    Animator animatorY = ObjectAnimator.ofFloat(this.view, "translationY", ((Point) target).y);

                    DecelerateInterpolator interpolator = (DecelerateInterpolator) this.interpolator;
                    if (interpolator != null) {
                        animatorX.setInterpolator(interpolator);
                        animatorY.setInterpolator(interpolator);
                    }

                    animatorX.setDuration(duration);
                    animatorY.setDuration(duration);

                    AnimatorStateListener l = new AnimatorStateListener(this, 5);
                    animatorX.addListener(l);
                    animatorY.addListener(l);

                    animatorX.start();
                    animatorY.start();
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
        }

    }
}
