/*
 * Drags a window with the finger for one of three targets, picked by mode. Mode 0 moves a
 * BuyCoinsScreen through its dialogX and dialogY fields and positionDialog, mode 1 moves a
 * StreamListAdapter's previewDialog using its rowPadding and rowMargin fields as the position, and
 * any other value moves a SharingController's previewDialog by its own layout params. ACTION_DOWN
 * stores the offset from the window position to the raw touch point in offsetX and offsetY, and
 * each ACTION_MOVE adds it back, so a move relies on the down that came before it. Every path
 * returns true, consuming the event.
 */
package app.dialog;

import app.deviceinfo.CrashReporter;

import R.StreamListAdapter;
import R.SharingController;

import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

public final class DragTouchListener implements View.OnTouchListener {
    public final Object target;
    public float offsetX;
    public float offsetY;
    /**
     * A target that does not match the class its mode casts to throws on the cast, which is caught
     * and logged.
     */
    public final int mode;

    public DragTouchListener(Object target, int mode) {
        this.mode = mode;
        this.target = target;
        // Until the first ACTION_DOWN a move uses offsetX 0 and offsetY -1; the one-argument
        // constructor leaves both at 0.
        this.offsetY = -1f;
    }

    public DragTouchListener(BuyCoinsScreen dialog) {
        this.mode = 0;
        this.target = dialog;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        switch (mode) {
            case 0:
                try {
                    int action = event.getAction();
                    BuyCoinsScreen screen = (BuyCoinsScreen) target;

                    switch (action) {
                        case MotionEvent.ACTION_DOWN:
                            // The offset between the window corner and the finger keeps the window
                            // from jumping under the touch point. With dialogX=100 and rawX=150
                            // the offset is -50, so a move to rawX=200 puts the window at 150.
                            offsetX = screen.dialogX - event.getRawX();
                            offsetY = screen.dialogY - event.getRawY();
                            return true;

                        case MotionEvent.ACTION_MOVE:
                            screen.dialogX = (int) (event.getRawX() + offsetX);
                            screen.dialogY = (int) (event.getRawY() + offsetY);
                            // ACTION_MOVE falls through to the default break and so also ends at
                            // the return below.
                            screen.positionDialog();

                        default:
                            break;
                    }
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                return true;
            case 1:
                try {
                    StreamListAdapter dialog = (StreamListAdapter) target;
                    int action = event.getAction();
                    // The params are read on each event, so every move starts from the window's
                    // current attributes.
                    WindowManager.LayoutParams layoutParams = dialog.previewDialog.getWindow().getAttributes();
                    if (action == MotionEvent.ACTION_DOWN) {
                        offsetX = dialog.rowPadding - event.getRawX();
                        offsetY = dialog.rowMargin - event.getRawY();
                    } else if (action == MotionEvent.ACTION_MOVE) {
                        dialog.rowPadding = (int) (event.getRawX() + offsetX);
                        dialog.rowMargin = (int) (event.getRawY() + offsetY);
                        // With TOP|LEFT gravity, x and y are measured from the screen's top-left
                        // corner, matching the raw touch coordinates the offsets were taken from.
                        layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
                        layoutParams.x = dialog.rowPadding;
                        layoutParams.y = dialog.rowMargin;
                        dialog.previewDialog.getWindow().setAttributes(layoutParams);
                    }
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }

                return true;

            default:
                try {
                    SharingController instance = (SharingController) target;
                    int action = event.getAction();
                    // The preview window keeps its own position (showPreviewDialog placed it).
                    WindowManager.LayoutParams layoutParams = instance.previewDialog.getWindow().getAttributes();
                    if (action == MotionEvent.ACTION_DOWN) {
                        // The offset comes from the window's current x and y, so no position
                        // fields are kept for this mode.
                        offsetX = layoutParams.x - event.getRawX();
                        offsetY = layoutParams.y - event.getRawY();
                    } else if (action == MotionEvent.ACTION_MOVE) {
                        layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
                        layoutParams.x = (int) (event.getRawX() + offsetX);
                        layoutParams.y = (int) (event.getRawY() + offsetY);
                        instance.previewDialog.getWindow().setAttributes(layoutParams);
                    }
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                return true;
        }
    }
}
