/*
 * Shows two kinds of overlay UI for the live broadcast controller held in activity: a short
 * message placed over the game's root view, and a modal alert dialog built from an inflated
 * layout. Both methods read everything from that shared controller and send any exception to the
 * crash reporter instead of letting it propagate. The public dialog and handler fields are shared
 * state: PopupRunnable writes a new dialog into dialog on each run and creates handler on first
 * use.
 */
package overlay;

import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.gifts.GameHandler;
import app.live.ui.LiveBroadcastController;
import app.ui3.DialogSizer;
import app.ui3.GameOverlayController;
import com.mobile.eris.custom.ViewDialog;
import com.mobile.eris.profile.DismissDialogListener;

import android.app.Dialog;
import android.graphics.Point;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;

/**
 * Pop up class.
 */
public final class PopupHelper {
    /**
     * Broadcast controller.
     */
    public LiveBroadcastController activity;

    /**
     * Dialog object.
     */
    public ViewDialog dialog;

    /**
     * Handler object.
     */
    public Handler handler;

    /**
     * Display tooltip/message over the stream.
     * @param messageRes message resource id
     * @param hasMember whether the formatted label is appended to the message
     * @param atTop whether the message should be displayed near the top instead of the center
     */
    public final void showTooltip(int messageRes, boolean hasMember, boolean atTop) {
        LiveBroadcastController controller = activity;
        try {
            // Nothing is shown unless the game dialog shows and has a root view; the point is
            // derived from the container's size.
            if (controller.controls.isDialogShowing() && controller.controls.getRootView() != null) {
                Point point = new Point();
                // Mode 16 goes with the centered placement and 12 with the top placement; the
                // value is passed unchanged to the overlay controller.
                int mode = 16;
                if (atTop) {
                    // Top placement is centered horizontally and 36 dp below the top, e.g. a 1080
                    // px wide root gives x = 540.
                    point.x = controller.controls.getRootView().getWidth() / 2;
                    point.y = AppUtils.dpToPx(36);
                    mode = 12;
                } else {
                    // Center placement, e.g. a 1080x1920 root gives the point (540, 960).
                    point.x = controller.controls.getRootView().getWidth() / 2;
                    point.y = controller.controls.getRootView().getHeight() / 2;
                }
                String message = AppUtils.getString(messageRes);
                if (hasMember) {
                    GameHandler handler = controller.navigator;
                    String name = controller.boardState.label;
                    handler.getClass();
                    // The label goes on its own line after the message, joined by an HTML line
                    // break.
                    message += "<br/>" + GameHandler.formatLabelAlt(name);
                }
                ((GameOverlayController) controller.holder.options.panel.
                        layoutHost.extra).showMessageOnUiThread(controller.controls.getRootView(),
                        message, point, 1002, mode);
            }
        } catch (Exception e) {
            // Any failure, including a null controller or a missing nested holder field, is logged
            // and the message is simply not shown.
            CrashReporter.instance.logError(e, true);
        }
    }

    /**
     * Display popup dialog window.
     */
    public final void showDialog() {
        LiveBroadcastController controller = this.activity;
        try {
            // The builder takes a theme resource id; the positive button label comes from a string
            // resource and its click is handled by DismissDialogListener.
            AlertDialog.Builder builder = new AlertDialog.Builder(controller.activity,
                    2132017570);
            builder.setPositiveButton(AppUtils.getString(2131952469),
                    new DismissDialogListener(15));
            View viewFromLayout = controller.activity.getViewFromLayout(Integer.valueOf(2131558600),
                    null);

            Point screenSize = AppUtils.getScreenSize(controller.activity);
            // The target size is the full screen width and 90% of its height, e.g. 1080x1920 gives
            // 1080x1728. These values go to DialogSizer as the show listener rather than being
            // applied to the window here.
            int width = Math.round(screenSize.x * 1.0f);
            int height = Math.round(screenSize.y * 0.9f);
            builder.setView(viewFromLayout);
            Dialog alert = builder.create();
            Window window = alert.getWindow();
            WindowManager.LayoutParams attributes = window.getAttributes();

            // The animation style is written back with setAttributes before the dialog is shown.
            attributes.windowAnimations = 2132017470;
            window.setAttributes(attributes);

            alert.setOnShowListener(new DialogSizer(alert,
                    width, height, 2));
            // A dialog is never shown for an activity that is finishing; in that case the built
            // dialog is simply dropped.
            if (!controller.activity.isFinishing()) {
                alert.show();
                return;
            }
        } catch (Exception e) {
            // Errors while building or showing the dialog are logged, not rethrown.
            CrashReporter.instance.logError(e, true);
        }
    }
}
