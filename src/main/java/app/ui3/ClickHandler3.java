/*
 * Turns clicks on a JBlockView's controls into one of three actions chosen by mode at
 * construction, all acting on the same owner board. Mode 1 builds its dialog here but leaves the
 * sizing to a DialogSizer of mode 0, which applies the size once the dialog is shown.
 */
package app.ui3;

import android.app.Dialog;
import android.graphics.Point;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;

import R.DialogDismissListener;
import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;

import com.mobile.eris.activity.LiveVideoBroadcastActivity;

/**
 * Click handler for a JBlockView. Mode 0 refreshes the game, mode 1 opens a sized dialog, and any
 * other mode closes the tagged dialog, if any, and ends the game.
 */
public final class ClickHandler3 implements View.OnClickListener {

    public final JBlockView owner;
    public final int mode;


    public ClickHandler3(JBlockView owner, int tag) {
        this.mode = tag;
        this.owner = owner;
    }


    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0: {
                this.owner.refreshGame(view);
                return;
            }
            case 1: {
                JBlockView board = this.owner;
                LiveVideoBroadcastActivity activity = board.activity;
                try {
                    AlertDialog.Builder alertBuilder = new AlertDialog.Builder(activity, 2132017570);
                    alertBuilder.setPositiveButton(AppUtils.getString(2131952469), new DialogDismissListener(16));
                    View viewVideoCall = activity.getViewFromLayout(Integer.valueOf(2131558557), null);
                    Point screenSize = AppUtils.getScreenSize(activity);
                    // The dialog takes 90% of the screen width and 70% of its height, rounded: a
                    // 1080 by 1920 screen gives 972 by 1344.
                    int dialogWidth = Math.round(((float) screenSize.x) * 0.9f);
                    int dialogHeight = Math.round(((float) screenSize.y) * 0.7f);
                    alertBuilder.setView(viewVideoCall);
                    Dialog dialog = alertBuilder.create();
                    Window win = dialog.getWindow();
                    WindowManager.LayoutParams params = win.getAttributes();
                    // The window animation is written into the attributes before showing. The size
                    // is applied later by the show listener.
                    params.windowAnimations = 2132017470;
                    win.setAttributes(params);
                    dialog.setOnShowListener(new DialogSizer(dialog, dialogWidth, dialogHeight, 0));
                    // While the activity is finishing, the built dialog is never shown.
                    if (!activity.isFinishing()) {
                        dialog.show();
                    }
                } catch (Exception ex) {
                    CrashReporter.instance.logError(ex, true);
                }
                return;
            }
            default: {
                JBlockView board = this.owner;
                // The root view's tag may hold an open AlertDialog, which is dismissed before the
                // game ends. This step sits outside the try, so only errors from finishGame are
                // logged here.
                if (board.rootView.getTag() != null) {
                    ((AlertDialog) board.rootView.getTag()).dismiss();
                }
                try {
                    // Passes false, while RowRevealTask ends the game with true.
                    board.finishGame(false);
                } catch (Exception ex) {
                    CrashReporter.instance.logError(ex, true);
                }
            }
            return;
        }
    }

}
