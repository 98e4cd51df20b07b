/*
 * Finishes a show or hide animation by setting a list's bottom padding to
 * AppUtils.toPixels(context, 43) and then applying the stored visibility to a container. Mode 0
 * expects an AbsListView target with a LinearLayout container and logs any exception. Any other
 * mode expects a RecyclerView with a RelativeLayout and has no try block, so its exceptions reach
 * the animator.
 */
package app.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;

public final class PaddingAnimatorListener extends AnimatorListenerAdapter {
    /**
     * Passed directly to setVisibility, so it should be View.VISIBLE, INVISIBLE or GONE.
     */
    public final int visibility;
    public final int mode;
    public final ViewGroup target;
    public final ViewGroup container;

    public PaddingAnimatorListener(ViewGroup target, ViewGroup container, int visibility, int mode) {
        super();
        this.mode = mode;
        this.target = target;
        this.container = container;
        this.visibility = visibility;
    }

    public final void onAnimationEnd(Animator animation) {
        switch (mode) {
            case 0:
                try {
                    super.onAnimationEnd(animation);
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                    break;
                }
                AbsListView list = (AbsListView) target;
                try {
                    // A null list skips only the padding. The container's visibility is still
                    // applied afterwards.
                    if (list != null) {
                        int padding = AppUtils.toPixels(list.getContext(), 43);
                        list.setPadding(list.getPaddingLeft(), list.getPaddingTop(), list.getPaddingRight(), padding);
                    }
                    ((LinearLayout) container).setVisibility(visibility);
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                break;
            default:
                // Left, top and right padding are kept, and only the bottom padding is replaced.
                super.onAnimationEnd(animation);
                RecyclerView list2 = (RecyclerView) target;
                if (list2 != null) {
                    int padding = AppUtils.toPixels(list2.getContext(), 43);
                    list2.setPadding(list2.getPaddingLeft(), list2.getPaddingTop(), list2.getPaddingRight(), padding);
                }
                ((RelativeLayout) container).setVisibility(visibility);
                break;
        }

    }
}
