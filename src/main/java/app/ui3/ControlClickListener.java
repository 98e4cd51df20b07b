/*
 * Sends a click on an overlay image to the controller by mode. Mode 0 toggles the speaker through
 * updateSpeakerIcon with userClicked set to true, and every other mode opens the popup menu
 * anchored at the stored view instead of the clicked one.
 */
package app.ui3;

import android.view.View;
import android.widget.ImageView;

import app.deviceinfo.CrashReporter;

public final class ControlClickListener implements View.OnClickListener {

    /**
     * updateControls passes 0 for the speaker and 1 for the cc icon.
     */
    public final int mode;

    public final ImageView view;

    public final BroadcastOverlayController controller;

    public ControlClickListener(BroadcastOverlayController controller, ImageView view, int mode) {
        this.mode = mode;
        this.controller = controller;
        this.view = view;
    }

    @Override
    public final void onClick(View v) {
        switch (mode) {
            case 0: {
                try {
                    controller.updateSpeakerIcon(view, true);
                } catch (Exception e) {
                    CrashReporter.instance.log(e, true);
                }
                break;
            }
            default: {
                try {
                    BroadcastOverlayController.showPopupMenu(controller, view);
                } catch (Exception e) {
                    CrashReporter.instance.log(e, true);
                }
                break;
            }
        }
    }
}
