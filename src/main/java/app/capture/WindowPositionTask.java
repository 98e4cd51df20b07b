/*
 * Runnable whose work is chosen by kind. Kind 0 positions flying objects through a
 * FlyingObjectController taken from an ActionDispatcher, under that controller's lock. Kind 1
 * posts an ActionRunnable on an ImageView after a delay derived from y. Kinds 2, 3 and any other
 * value move a dialog window, offsetting it from (x, y) by half the view's measured width and its
 * full measured height. Those three differ only in which owner's dialog they update.
 */
package app.capture;

import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import java.util.ArrayList;

import app.customgame.GameDialogController;
import app.deviceinfo.CrashReporter;
import app.gifts.ActionDispatcher;
import app.gamehelp.HelpDialogController;
import R.ListItemHolder;
import app.ui3.ActionRunnable;
import overlay.PopupHelper;

public final class WindowPositionTask implements Runnable {
    public final int x;
    public final int y;
    // Holds the item list for kind 0 and the positioned view otherwise.
    public final Object view;
    public final int kind;
    public final Object owner;
    public final Object params;

    /**
     * Kind 0 constructor. The ActionDispatcher supplies the controller as secondary and the
     * PendingState as primary. The holder goes to params and the item list to view.
     */
    public WindowPositionTask(ActionDispatcher dispatcher, ListItemHolder holder, ArrayList items, int x, int y) {
        this.kind = 0;
        this.owner = dispatcher;
        this.params = holder;
        this.view = items;
        this.x = x;
        this.y = y;
    }

    /**
     * General constructor. owner, params and view must match the casts made by the branch that
     * kind selects.
     */
    public WindowPositionTask(Object owner, Object params, int x, View view, int y, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.params = params;
        this.x = x;
        this.view = view;
        this.y = y;
    }

    public final void run() {
        int kind = this.kind;
        switch(kind) {
            case 0: {
                FlyingObjectController flyingController = (FlyingObjectController)((ActionDispatcher)this.owner).secondary;
                // positionFlyingObjects runs while holding the controller's lock, so it never overlaps
                // other code synchronized on that lock. The controller is read again inside the
                // lock.
                synchronized(flyingController.lock) {
                    FlyingObjectController controller = (FlyingObjectController)((ActionDispatcher)this.owner).secondary;
                    // Unlike the other branches, this one has no try/catch, so an exception here
                    // propagates to whatever runs this task.
                    FlyingObjectController.positionFlyingObjects(controller, (PendingState)((ActionDispatcher)this.owner).primary, (ListItemHolder)this.params, (ArrayList)this.view, this.x, this.y);
                    return;
                }
            }

            case 1: {
                // The delay is y * 20 + 100 ms, e.g. y = 5 gives 200 ms.
                try {
                    ((ImageView)this.params).postDelayed(new ActionRunnable(this, 1), this.y * 20 + 100);

                } catch(Exception exception) {
                    CrashReporter.instance.logError(exception, true);
                }
                return;
            }

            case 2: {
                View anchorView = (View)this.view;
                WindowManager.LayoutParams params = (WindowManager.LayoutParams)this.params;
                try {
                    // Example: x = 400, y = 600 and a view 200 wide and 80 tall give params.x =
                    // 300 and params.y = 520, so the view's horizontal centre lines up with x. Odd
                    // widths round down, e.g. 201 gives an offset of 100. Before measurement both
                    // sizes are 0, which leaves the window at exactly (x, y).
                    params.x = x - anchorView.getMeasuredWidth() / 2;
                    params.y = y - anchorView.getMeasuredHeight();
                    ((HelpDialogController)this.owner).dialog.getWindow().setAttributes(params);

                } catch(Exception exception) {
                    CrashReporter.instance.logError(exception, true);
                }

                return;
            }

            case 3: {
                View anchorView3 = (View)this.view;
                WindowManager.LayoutParams params3 = (WindowManager.LayoutParams)this.params;
                try {
                    // Same placement as kind 2, applied to the hint dialog's window.
                    params3.x = x - anchorView3.getMeasuredWidth() / 2;
                    params3.y = y - anchorView3.getMeasuredHeight();
                    ((GameDialogController)this.owner).hintDialog.getWindow().setAttributes(params3);

                } catch(Exception exception3) {
                    CrashReporter.instance.logError(exception3, true);
                }

                return;
            }

            default: {
                View anchorView4 = (View)this.view;
                WindowManager.LayoutParams params4 = (WindowManager.LayoutParams)this.params;
                try {
                    // Same placement for any other kind, applied to the PopupHelper's dialog. The
                    // owner cast is inside the try, but view and params are cast before it, so a
                    // wrong type there is not caught.
                    params4.x = x - anchorView4.getMeasuredWidth() / 2;

                    params4.y = y - anchorView4.getMeasuredHeight();
                    ((PopupHelper)this.owner).dialog.getWindow().setAttributes(params4);

                } catch(Exception exception4) {
                    CrashReporter.instance.logError(exception4, true);
                }

                return;
            }
        }
    }
}
