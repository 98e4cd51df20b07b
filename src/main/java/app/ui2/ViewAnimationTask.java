/*
 * Runs one of several UI or download steps, chosen by mode, on loosely typed fields that each mode
 * casts to its own types. Modes 0 and 1 widen a dialog window to at least 70% of the screen width.
 * Modes 2 to 6 run view animations and hand their completion back to this task through ViewTask or
 * AnimationDispatcher, each with a further code. Any other mode builds a download URL and caches a
 * story to a file. Every step catches and logs its own exceptions through CrashReporter, and
 * callers must pass objects of the types the chosen branch casts to.
 */
package app.ui2;

import R.FilterMenu;

import android.graphics.Point;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.audiomix.StoryPlayer;
import app.capture.LiveGiftAnimator;
import app.capture.ViewTask;
import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.gifts.AnimationDispatcher;
import app.ui3.GameOverlayController;
import app.ui4.LoadCallback;

import java.io.File;

public final class ViewAnimationTask implements Runnable {

    // Selects the task to run; modes without a case download to a file.
    public final int mode;
    /**
     * Per-mode payload: a PostSettingsDialog, FilterMenu, LiveGiftAnimator, GameOverlayController
     * or StoryPlayer, depending on mode.
     */
    public final Object target;
    public final Object params;
    public final Object view;
    public final Object container;
    public final Object window;

    public ViewAnimationTask(Object target, Object params, Object view, Object container, Object window, int mode) {
        this.mode = mode;
        this.target = target;
        this.params = params;
        this.view = view;
        this.container = container;
        this.window = window;
    }

    /**
     * Always builds a mode 4 task, storing arguments under differently named fields. The View
     * parameter named target goes into view, the RelativeLayout named view goes into container,
     * and the TaskCallback named container goes into window.
     */
    public ViewAnimationTask(LiveGiftAnimator animator, View target, ImageView params, RelativeLayout view,
            TaskCallback container) {
        this.mode = 4;
        this.target = animator;
        this.params = params;
        this.view = target;
        this.container = view;
        this.window = container;
    }

    @Override
    public void run() {
        switch (mode) {
            case 0: {
                PostSettingsDialog dialog = (PostSettingsDialog) this.target;
                WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) params;
                try {
                    int width = layoutParams.width;
                    // Example: a screen 1080 px wide gives round(756.0) = 756, so a width of 600
                    // is raised to 756, the dialog is repositioned and the attributes are applied.
                    // MATCH_PARENT (-1) and WRAP_CONTENT (-2) are also below the minimum and get
                    // replaced.
                    int minWidth = Math.round(AppUtils.getScreenSize(dialog.activity).x * 0.7F);
                    if (width < minWidth) {
                        layoutParams.width = minWidth;
                        // Repositioning uses the new width, so it must come after the assignment
                        // and before setAttributes pushes the params to the window.
                        dialog.positionDialog((View) view, (View) container, layoutParams, true);
                        ((Window) window)
                                .setAttributes(layoutParams);
                    }
                } catch (Exception exception) {
                    CrashReporter.instance.logError(exception, true);
                }

                return;
            }
            case 1: {
                FilterMenu filterMenu = (FilterMenu) this.target;
                WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) params;
                try {
                    int width = layoutParams.width;
                    // Same widening as mode 0, applied to a FilterMenu.
                    int minWidth = Math.round(AppUtils.getScreenSize(filterMenu.activity).x * 0.7F);
                    if (width < minWidth) {
                        layoutParams.width = minWidth;
                        filterMenu.positionDialog((View) view, (View) container,
                                layoutParams, true);
                        ((Window) window)
                                .setAttributes(layoutParams);
                    }
                } catch (Exception exception) {
                    CrashReporter.instance.logError(exception, true);
                }

                return;
            }
            case 2: {
                Point point = (Point) params;
                TextView textView = (TextView) view;
                try {
                    AppUtils.trackStep(129);
                    // Moves the text toward point while shrinking it to 0.32 over 500 ms. Example:
                    // point.x 500, getX 100 and a measured width of 200 give 500 - 100 -
                    // 200*2*0.32 = 272. The end action passes this task to ViewTask with code 12.
                    textView.animate()
                            .translationX(point.x - textView.getX() - textView.getMeasuredWidth() * 2 * 0.32F)
                            .translationY(point.y - textView.getY() - textView.getMeasuredHeight() * 0.32F)
                            .scaleY(0.32F).scaleX(0.32F).setDuration(500L)
                            .withEndAction(new ViewTask(this,
                                    12));
                } catch (Exception exception) {
                    CrashReporter.instance.logError(exception, true);
                }

                return;
            }
            case 3: {
                try {
                    AppUtils.trackStep(132);
                    Animation animation = AnimationUtils
                            .loadAnimation(((LiveGiftAnimator) this.target)
                                    .activity, 2130772052);
                    // AnimationDispatcher with code 10 carries this task so the animation's
                    // callbacks can continue the sequence; the animation runs on the
                    // RelativeLayout held in params.
                    animation
                            .setAnimationListener(new AnimationDispatcher(this,
                                    10));
                    ((RelativeLayout) params).startAnimation(animation);
                } catch (Exception exception) {
                    CrashReporter.instance.logError(exception, true);
                }

                return;
            }
            case 4: {
                try {
                    AppUtils.trackStep(136);
                } catch (Exception exception) {
                    CrashReporter.instance.logError(exception, true);
                    // If step tracking fails, nothing is animated or removed.
                    return;
                }
                ImageView imageView = (ImageView) params;
                LiveGiftAnimator liveGiftAnimator = (LiveGiftAnimator) this.target;
                View anchor = (View) view;
                try {
                    // With no anchor, the image is removed from the container instead of being
                    // animated.
                    if (anchor != null) {
                        int[] location = new int[2];
                        anchor.getLocationOnScreen(location);
                        Point point = AppUtils.getScreenSize(liveGiftAnimator
                                .activity);
                        int offset = AppUtils.dpToPx(liveGiftAnimator
                                .activity, 20);
                        // Offsets run from the screen centre to a point offset into the anchor,
                        // and point.x / 2 is integer division. Example: an anchor at x 300, an
                        // offset of 60 px and a screen 1080 wide give 300 + 60 - 540 = -180.
                        float deltaX = (float) (location[0] + offset - point.x / 2);
                        float deltaY = (float) (offset + location[1] -
                                point.y / 2);
                        // Scale factors make the image match the anchor's measured size; an anchor
                        // 100 px wide over an image 400 px wide gives 0.25.
                        float measuredWidth = (float) anchor
                                .getMeasuredWidth() / imageView
                                .getMeasuredWidth();
                        float measuredHeight = (float) anchor
                                .getMeasuredHeight() / imageView
                                .getMeasuredHeight();
                        // After 300 ms, ViewTask with code 13 receives this task to continue.
                        imageView.animate().translationX(deltaX).translationY(deltaY).scaleY(measuredHeight)
                                .scaleX(measuredWidth).setDuration(300L).withEndAction(new ViewTask
                                        (this,
                                                13));
                    } else {
                        RelativeLayout owner = (RelativeLayout) container;
                        liveGiftAnimator.getClass();
                        LiveGiftAnimator.removeViewSafely
                                (owner, imageView, null);
                    }
                } catch (Exception exception) {
                    CrashReporter.instance.logError(exception, true);
                }

                return;
            }
            case 5: {
                try {
                    Animation animation = AnimationUtils
                            .loadAnimation(((GameOverlayController) this.target)
                                    .activity, 2130772052);
                    // Same as mode 3 but for a GameOverlayController, with dispatcher code 11.
                    animation
                            .setAnimationListener(new AnimationDispatcher(this, 11));
                    ((RelativeLayout) params).startAnimation(animation);
                } catch (Exception exception) {
                    CrashReporter.instance.logError(exception, true);
                }

                return;
            }
            case 6: {
                Point position = (Point) params;
                // This local shadows the field of the same name, which holds the view to place.
                View view = (View) this.view;
                try {
                    // Centres the view on position, then clamps only the top and left edges at 0.
                    // Example: position (30, 200) with a 100 x 80 view gives x = -20, clamped to
                    // 0, and y = 160. The right and bottom edges are not limited.
                    int x = position.x - view.getWidth() / 2;
                    int y = position.y - view.getHeight() / 2;
                    if (y < 0) {
                        y = 0;
                    }

                    if (x < 0) {
                        x = 0;
                    }

                    view.setX(x);
                    view.setY(y);
                    Animation animation = AnimationUtils
                            .loadAnimation(((GameOverlayController) this.target)
                                    .activity, 2130772052);
                    animation
                            .setAnimationListener(new AnimationDispatcher(this, 13));
                    view.startAnimation(animation);
                } catch (Exception exception) {
                    CrashReporter.instance.logError(exception, true);
                }

                return;
            }
        }
        // Every case above returns, so only modes outside 0 to 6 reach here. params must be a
        // Long, view a String, container a File and window a LoadCallback; all go to
        // StoryPlayer.cacheToFile along with a URL built with downloading=true.
        try {
            String publishUrl = StoryMenu.buildPublishUrl((Long) this
                    .params, null, true, "downloading=true");
            StoryPlayer.cacheToFile((StoryPlayer) this.target,
                    (String) this.view, publishUrl,
                    (File) this.container, false, (LoadCallback) this
                            .window);
        } catch (Exception exception) {
            CrashReporter.instance.logError(exception, true);
        }
    }
}
