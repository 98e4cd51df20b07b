/*
 * Runnable holding one of two deferred jobs, chosen by the constructor used. One job shows a
 * message as a dialog, toast or snackbar after a short AppUtils delay. The other sizes and places
 * one view as a frame around another. Exceptions in either job are logged rather than thrown.
 */
package R;

import android.view.View;

import com.mobile.eris.activity.LiveVideoBroadcastActivity;

import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.dialogs.AppDialogs;

public final class DeferredTask implements Runnable {
    public final int arg;
    public final int kind;
    public final Object target1;
    public final Object target2;

    /**
     * Frame job: image is the frame, text is the view it surrounds, and i is the margin in pixels.
     */
    public DeferredTask(View text, View image, int i) {
        this.kind = 1;
        this.target2 = text;
        this.arg = i;
        this.target1 = image;
    }

    /**
     * Message job: i picks the display style and string is the message. The listener supplies the
     * activity used for a toast or snackbar.
     */
    public DeferredTask(PublisherLogListener listener, int i, String string) {
        this.kind = 0;
        this.target1 = listener;
        this.arg = i;
        this.target2 = string;
    }

    @Override
    public void run() {
        Object target1 = this.target1;
        Object target2 = this.target2;
        int size = this.arg;
        switch (this.kind) {
            case 0: {
                Exception ex;
                try {
                    // If the delay throws, the error is logged and the message is dropped.
                    AppUtils.delay(174);
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                    return;
                }
                String message = (String) target2;
                // 0: dialog, 1: toast, 2: snackbar
                if (size == 0) {
                    try {
                        AppDialogs.showError(message);
                        return;
                    } catch (Exception e) {
                        ex = e;
                    }
                } else {
                    // A dialog needs no activity, so the listener is only read for a toast or
                    // snackbar. Any other style value does nothing.
                    BroadcastController broadcastController = ((PublisherLogListener) target1).owner;
                    try {
                        LiveVideoBroadcastActivity liveVideoBroadcastActivity = broadcastController.liveActivity;
                        if (size == 1) {
                            liveVideoBroadcastActivity.showToast(message);
                            return;
                        }
                        if (size == 2) {
                            liveVideoBroadcastActivity.showSnackBar(message);
                        }
                        return;
                    } catch (Exception e2) {
                        ex = e2;
                    }
                }
                CrashReporter.instance.logError(ex, true);
                return;
            }
            default: {
                View topButtonBar = (View) target2;
                View frame = (View) target1;
                try {
                    // frame surrounds the view with a margin of size on each side
                    int width = size * 2 + topButtonBar.getMeasuredWidth();
                    int height = 2 * size + topButtonBar.getMeasuredHeight();
                    frame.getLayoutParams().width = width;
                    frame.getLayoutParams().height = height;
                    // Setting the params again is what makes the view apply the changed width and
                    // height.
                    frame.setLayoutParams(frame.getLayoutParams());
                    frame.setX(topButtonBar.getX() - ((float) size));
                    frame.setY(topButtonBar.getY() - ((float) size));
                    frame.setRotation(topButtonBar.getRotation());
                } catch (Exception e4) {
                    CrashReporter.instance.logError(e4, true);
                }
                return;
            }
        }
    }
}
