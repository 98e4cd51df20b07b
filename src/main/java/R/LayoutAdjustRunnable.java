/*
 * Runs one of three trial-dialog tasks chosen by mode, and each logs an event number first. Mode 0
 * and any unlisted mode dismiss the dialog. Mode 1 shrinks the wheel image when the action
 * button's bottom plus 40 dp of padding extends past the main layout's measured height.
 */
package R;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;

import com.mobile.eris.R;

public final class LayoutAdjustRunnable implements Runnable {
    public final TrialDialog host;
    public final int mode;

    public LayoutAdjustRunnable(TrialDialog owner, int mode) {
        this.mode = mode;
        this.host = owner;
    }

    /**
     * When an object implementing interface <code>Runnable</code> is used to create a thread, starting the thread causes the object's <code>run</code> method
     * to be called in that separately executing thread.
     * <p>The general contract of the method <code>run</code> is that it may take any action whatsoever.
     *
     * @see Thread#run()
     */
    @Override
    public final void run() {
        switch (mode) {
            case 0:
                try {
                    AppUtils.logEvent(189);
                    host.dialog.dismiss();
                } catch (Exception ex) {
                    CrashReporter.instance.logError(ex, true);
                }
                break;
            case 1:
                try {
                AppUtils.logEvent(185);
                Activity activity = host.activity;
                View mainLayout = activity.findViewById(R.id.layoutMain);
                // Measured sizes are zero until layout has run, so this relies on running after
                // the views are laid out.
                int maxHeight = mainLayout.getMeasuredHeight();

                int[] actionLocation = new int[2];
                host.actionButton.getLocationOnScreen(actionLocation);
                int minHeight = actionLocation[1];
                minHeight += host.actionButton.getMeasuredHeight();
                minHeight += AppUtils.dpToPx(activity, 40);//padding

                // Example: a button top of 1500 px, a height of 120 px and 40 dp = 100 px give
                // 1720. Against a layout height of 1600 the difference is 120, so the wheel loses
                // 120 px in both width and height.
                int heightDiff = minHeight - maxHeight;
                if (heightDiff > 0) {
                    ViewGroup.LayoutParams params = host.wheelImage.getLayoutParams();
                    // The cast requires the wheel image's parent to be a RelativeLayout; otherwise
                    // it throws and the error is logged.
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) params;
                    layoutParams.width = host.wheelImage.getMeasuredWidth() - heightDiff;
                    layoutParams.height = host.wheelImage.getMeasuredHeight() - heightDiff;
                    host.wheelImage.setLayoutParams(layoutParams);
                }
            } catch (Exception ex) {
                CrashReporter.instance.logError(ex, true);
            }
                break;
            default:
                try {
                    AppUtils.logEvent(186);
                    host.dialog.dismiss();
                } catch (Exception ex) {
                    CrashReporter.instance.logError(ex, true);
                }
                break;
        }
    }
}
