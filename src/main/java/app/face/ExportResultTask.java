/*
 * Runnable that reports the end of an export on the session's activity. Kind 0 saves the file in
 * request.target and shows a completion message; any other kind shows a failure toast. Both
 * branches close out the ProgressDialogHelper in request.source, and request.context must be a
 * CurrentSession for the casts to pass. A save that throws is logged and then handled as kind 1 in
 * the same call.
 */
package app.face;

import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.streaming.mux.TaskHandler;
import app.ui4.ProgressDialogHelper;

import java.io.File;

public final class ExportResultTask implements Runnable
{
    public final int kind; // 0=save, other=failure notice
    public final TaskHandler request;

    public ExportResultTask(TaskHandler request, int kind)
    {
        this.kind = kind;
        this.request = request;
    }

    @Override
    public void run()
    {
        switch (kind) {
            case 0:
            {
                final TaskHandler req = request;
                try
                {
                    // The casts of target to File and of context to CurrentSession throw here if
                    // the request was built for another use, and the catch then turns that into
                    // the failure path.
                    AppUtils.saveFile(((CurrentSession) req.context).activity, (File) req.target, "V");
                    ((CurrentSession) req.context).activity.showMsg(AppUtils.getString(2131953413));
                    ((ProgressDialogHelper)req.source).showCompleted();
                }
                catch(Exception ex)
                {
                    CrashReporter.instance.logError(ex, true);
                    // A failed save is told as a failed export is: the toast, then the progress finished.
                    new ExportResultTask(req, 1).run();
                }
                break;
            }

            default:
            {
                final TaskHandler req = request;
                try
                {
                    ((CurrentSession) req.context).activity.showToast(AppUtils.getString(2131952659));
                    ((ProgressDialogHelper)req.source).finishAndNotify();
                }
                catch(Exception ex)
                {
                    // Errors while showing the failure are only logged; there is no further
                    // fallback.
                    CrashReporter.instance.logError(ex, true);
                }
                break;
            }
        }
    }
}
