/*
 * A PopupWindow placed above or below an anchor, opened with a circular reveal and closed with a
 * shrinking one. Callers set the public fields and call wrapContent before show; wrapContent puts
 * the content in a full-size wrapper whose layout changes trigger animateReveal through
 * LayoutChangeHandler. show picks a side by comparing touchY with the anchor parent's screen top,
 * and dismiss uses the dismissing flag to start the closing animation once.
 */
package app.ui;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Point;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import app.deviceinfo.ActionListener;
import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import util.DeviceHelper;
import app.deviceinfo.ViewHelper;

import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.misc.ApplicationExt;

public final class RevealPopup extends PopupWindow {
    public ViewGroup anchorParent;
    public View anchorView;
    public BaseActivity activity;
    public ViewGroup container;
    public ViewGroup parentView;
    public Point screenSize;
    public int verticalOffset;
    public boolean dismissing;
    public int minHeight;
    public int touchY;

    public RevealPopup(Context context) {
        super(context);
    }

    public final void wrapContent() {
        // Detaches the content from any earlier parent, since a view can have only one parent when
        // added to the wrapper.
        if (container.getParent() != null) {
            ((ViewGroup)container.getParent()).removeView(container);
        }
        RelativeLayout wrapper = new RelativeLayout(activity);

        // -1 by -1 is MATCH_PARENT both ways, so the content fills the wrapper.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1, -1);
        container.setLayoutParams(params);
        ViewHelper.addViewQuietly(wrapper, container);
        // From here on container is the wrapper, which the reveal animations clip.
        this.container = wrapper;

        wrapper.addOnLayoutChangeListener(new LayoutChangeHandler(this, 0));

        setContentView(container);
    }

    public final void show() {
        // Calling show on an open popup closes it, so show works as a toggle.
        if (isShowing()) {
            dismiss();
        } else {
            try {
                dismissing = false;

                WindowManager.LayoutParams params = new WindowManager.LayoutParams();
                Point screenLocation = AppUtils.getScreenLocation(anchorParent);
                // A touch lower on screen than the anchor parent's top opens the popup below the
                // anchor; otherwise it opens above.
                boolean isBelow = touchY > screenLocation.y;

                Point screenSize = this.screenSize;
                int verticalOffset = this.verticalOffset;
                int minHeight = this.minHeight;
                View anchorParent = this.anchorParent;
                int yPosition = 0;
                if (isBelow) {
                    // Below: y starts under the anchor parent plus the offset, and the height
                    // takes the rest of parentView; top 200, height 100 and offset 10 give y 310.
                    yPosition = AppUtils.getScreenLocation(anchorParent).y + anchorParent.getHeight() + verticalOffset;

                    if (DeviceHelper.isTablet()) {
                        yPosition += AppUtils.getStatusBarHeight(ApplicationExt.getInstance().getApplicationContext());
                    }
                    params.width = screenSize.x;
                    params.height = (parentView.getMeasuredHeight() - yPosition);
                } else {
                    params.width = (screenSize.x - AppUtils.dpToPx(activity, 16));

                    params.height = (minHeight);
                    // Above: the height is minHeight and the bottom edge sits verticalOffset above
                    // the anchor; top 800, minHeight 300 and offset 20 give y 480.
                    yPosition = ((AppUtils.getScreenLocation(anchorParent)).y - params.height - verticalOffset);

                    if (params.height < minHeight) {
                        params.height = (minHeight);
                    }
                }
                // A negative y falls back to the anchor's top minus minHeight, without the offset.
                if (yPosition < 0) {
                    yPosition = ((AppUtils.getScreenLocation(anchorParent)).y - minHeight);
                }
                container.setLayoutParams(params);
                setWidth(params.width);
                setHeight(params.height);

                // 48 is Gravity.TOP, so yPosition counts from the top of the window.
                showAtLocation(anchorParent, 48, 0, yPosition);
            } catch (Exception Ex) {
                CrashReporter.instance.logError(Ex, true);
            }
        }
    }

    @Override
    public final synchronized void dismiss() {
        // Repeated calls while the closing animation runs, or calls on a closed popup, return at
        // once.
        if (dismissing || !isShowing()) {
            return;
        }
        dismissing = true;
        View anchor = anchorView;
        int centerX = anchor.getWidth() / 2 + (AppUtils.getScreenLocation(anchor)).x;
        // The centre is the anchor's horizontal middle on the container edge nearest the anchor:
        // the top when the popup is below, the bottom when above.
        int centerY = (AppUtils.getScreenLocation(anchorParent)).y < touchY ? 0 : container.getHeight();
        float endRadius = (float)Math.hypot(centerX, container.getHeight());

        Animator reveal = ViewAnimationUtils.createCircularReveal(container, centerX, centerY, endRadius, 0.0F);
        reveal.setDuration(240L);
        reveal.addListener(new ActionListener(this, 2));

        reveal.start();
    }

    // Closes the window right away, skipping the reveal animation.
    public static void dismissImmediately(RevealPopup popup) {
        popup.superDismiss();
    }

    /**
     * Lets the static helper reach PopupWindow.dismiss, bypassing the animated override.
     */
    private void superDismiss() {
        super.dismiss();
    }

    public static void animateReveal(RevealPopup popup) {
        try {
            View anchor = popup.anchorView;
            int centerX = anchor.getWidth() / 2 + (AppUtils.getScreenLocation(anchor)).x;
            int centerY = (AppUtils.getScreenLocation(popup.anchorParent)).y < popup.touchY ? 0 : popup.container.getHeight();

            // Both branches come to hypot(centerX, container height), since centerY equals the
            // container height in the second one.
            float radius = AppUtils.getScreenLocation(popup.anchorParent).y < popup.touchY ? (float)Math.hypot(centerX, popup.container.getHeight()) : (float)Math.hypot(centerX, centerY);

            Animator circularReveal = ViewAnimationUtils.createCircularReveal(popup.container, centerX, centerY, 0.0F, radius);
            circularReveal.setDuration(240L);
            circularReveal.addListener(new RevealAnimatorListener());
            circularReveal.start();
        } catch (Exception Ex) {
            CrashReporter.instance.logError(Ex, false);
        }
    }
}
