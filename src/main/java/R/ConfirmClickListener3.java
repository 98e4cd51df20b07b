/*
 * Handles a dialog's confirm button. It dismisses the dialog, optionally resets the screen's
 * stream control helper, turns the filter toggle back on while the room is open, and reattaches
 * the paint view to the screen's activity. Any exception is sent to the crash reporter instead of
 * reaching the dialog.
 */
package R;

import android.content.DialogInterface;

import app.deviceinfo.CrashReporter;

import com.mobile.eris.drawing.PaintView;

public final class ConfirmClickListener3 implements DialogInterface.OnClickListener {
    public final LiveBroadcastScreen controller;
    public final PaintView paintView;
    /**
     * Fixed at construction; when true, the stream control helper is reset right after the
     * dismiss.
     */
    public final boolean resetOnConfirm;

    public ConfirmClickListener3(LiveBroadcastScreen liveVideoBroadcastScreen, boolean resetOnConfirm, PaintView paintView) {
        this.controller = liveVideoBroadcastScreen;
        this.resetOnConfirm = resetOnConfirm;
        this.paintView = paintView;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        try {

            dialogInterface.dismiss();

            if (resetOnConfirm) {
                controller.getStreamControlHelper().reset();
            }

            LiveBroadcastScreen controller = this.controller;
            if (controller.room.isOpen()) {
                controller.handleFilterToggle(true);
            }

            paintView.attach(controller.activity);
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }
}
