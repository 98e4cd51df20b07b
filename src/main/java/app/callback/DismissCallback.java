/*
 * Handles a dialog's dismissal in one of two ways chosen by the constructor. Type 0 reports a
 * failure to an ActionCallback when the host view carries no tag. Type 1 restarts the process from
 * the reporter activity unless the crash reporter's state is 2.
 */
package app.callback;

import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;

import app.deviceinfo.CrashDialogThread;
import app.deviceinfo.CrashReporter;
import app.streaming.mux.TaskHandler;
import com.mobile.eris.activity.BaseActivity;

public final class DismissCallback implements DialogInterface.OnDismissListener {
    public final int type;
    public final Object target;
    public final KeyEvent.Callback host;

    /**
     * The host view's tag alone decides whether dismissal counts as a failure.
     */
    public DismissCallback(View view, ActionCallback actionCallback) {
        this.type = 0;
        this.host = view;
        this.target = actionCallback;
    }

    public DismissCallback(CrashDialogThread crashDialogThread, BaseActivity reporterActivity) {
        this.type = 1;
        this.target = crashDialogThread;
        this.host = reporterActivity;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        switch (this.type) {
            case 0:
                try {
                    // an untagged view means nothing was chosen before the dialog closed
                    if (((View) this.host).getTag() == null) {
                        ((ActionCallback) this.target).onFailed();
                    }
                } catch (Exception e) {
                    CrashReporter.instance.log(e, true);
                }
                return;
            default:
                if (((CrashDialogThread) this.target).reporter.state != 2) {
                    // Every reporter state except 2 leads here, including any state the dialog
                    // thread never set.
                    TaskHandler.restartProcess((BaseActivity) this.host);
                }
                return;
        }
    }
}
