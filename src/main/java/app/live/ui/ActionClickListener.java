/*
 * One listener class serves several buttons of the game controls, and the action code fixed at
 * construction picks what a click does. Every branch acts on the shared EngineHolder, and failures
 * in the menu and dialog branches are logged rather than thrown.
 */
package app.live.ui;

import app.deviceinfo.CrashReporter;

import android.view.View;
import android.widget.ImageView;

public final class ActionClickListener implements View.OnClickListener {
    public final EngineHolder controller;
    public final int action;

    public ActionClickListener(EngineHolder controller, int action) {
        this.action = action;
        this.controller = controller;
    }

    @Override
    public final void onClick(View view) {
        // Action 0 needs an ImageView, otherwise the cast fails and is logged; any action other
        // than 0 or 1 (the quantity dialog's Cancel) cancels the quantity dialog.
        switch (action) {
            case 0:
                try {
                    ImageView iconView = (ImageView) view;
                    EngineHolder.showOptionsMenu(controller, iconView);
                    return;
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                    return;
                }

            case 1:
                // This branch has no try/catch, unlike the other two, so an exception from
                // showPowerUpPopup reaches the caller.
                controller.showPowerUpPopup(true);
                return;

            default:
                try {
                    controller.quantityDialog.cancel();
                    return;
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                    return;
                }
        }
    }
}
