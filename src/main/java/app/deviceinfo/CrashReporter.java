/*
 * Turns caught errors into text reports and sends them to a server through the ImageLoader task
 * runner under request code 52. logError and its aliases lead to handleError, which throttles
 * reports, builds one with buildReport and appendDeviceInfo, and calls submitReport.
 * DialogClickListener calls submitReport directly with force set. As a ResultListener,
 * onPreExecute builds the request URL from the summary and detail, and onPostExecute may restart
 * the process. All state lives in the singleton instance.
 */
package app.deviceinfo;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import app.net2.ResultListener;
import app.storage.ImageLoader;
import app.streaming.mux.TaskHandler;
import app.ui4.ActivityTracker;
import app.ui4.AppSession;

import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.activity.InfoActivity;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.model.AppSettings;
import com.mobile.eris.model.ItemPayload;
import com.mobile.eris.model.Order;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;
import java.util.Locale;
import java.util.Stack;

public final class CrashReporter implements ResultListener {
    public static final CrashReporter instance;

    public static CrashReporter getInstance() {
        return instance;
    }
    /**
     * Null until the first report passes the throttle, so the first error is never held back.
     */
    public Long lastReportTime;
    /**
     * Errors are pushed here only in developer mode.
     */
    public Stack pendingErrors;
    /**
     * Crash dialog choice: 0 while shown, 1 after the negative button, 2 after the positive one.
     */
    public int state;

    static {
        final CrashReporter crashReporter = new CrashReporter();
        crashReporter.lastReportTime = null;
        crashReporter.pendingErrors = new Stack();
        crashReporter.state = 0;
        instance = crashReporter;
    }

    public static void appendDeviceInfo(Thread t, StringBuilder res) {
        // If this context is null or not a MainActivity, the exception escapes to buildReport,
        // which then returns null.
        MainActivity context = (MainActivity) TaskHandler.getInstance().context;

        res.append("Locale: ");
        res.append(Locale.getDefault());
        res.append('\n');
        PackageInfo pi;
        try {
            // When this lookup throws, the Thread line is skipped, and the fallback text has no
            // trailing newline, so "Phone Model" continues on that same line.
            pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);

            if (t != null) {
                res.append("Thread: ");
                res.append(t.getName());
                res.append('\n');
            }

            res.append("Version: ");
            res.append(pi.versionName);
            res.append('\n');
            res.append("Package: ");
            res.append(pi.packageName);
            res.append('\n');
        } catch (Throwable e) {
            res.append("Could not get Version information for ");
            res.append(context.getPackageName());
        }
        res.append("Phone Model ");
        res.append(Build.MODEL);
        res.append('\n');
        res.append("Device Id : ");
        res.append(DeviceInfo2.instance.androidId);
        res.append('\n');
        res.append("Android Version : ");
        res.append(Build.VERSION.RELEASE);
        res.append('\n');
        res.append("Board: ");
        res.append(Build.BOARD);
        res.append('\n');
        res.append("Brand: ");
        res.append(Build.BRAND);
        res.append('\n');
        res.append("Device: ");
        res.append(Build.DEVICE);
        res.append('\n');
        res.append("Host: ");
        res.append(Build.HOST);
        res.append('\n');
        res.append("ID: ");
        res.append(Build.ID);
        res.append('\n');
        res.append("Model: ");
        res.append(Build.MODEL);
        res.append('\n');
        res.append("Product: ");
        res.append(Build.PRODUCT);
        res.append('\n');
        res.append("Type: ");
        res.append(Build.TYPE);
        res.append('\n');
        final StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        res.append("Total Internal memory: ");
        // Casting to long before multiplying avoids int overflow: 1,000,000 blocks of 4096 bytes
        // is 4,096,000,000, above Integer.MAX_VALUE.
        res.append(((long) stat.getBlockCount()) * stat.getBlockSize());

        res.append('\n');
        res.append("Available Internal memory: ");
        res.append(((long) stat.getAvailableBlocks()) * stat.getBlockSize());
        res.append('\n');
    }

    /**
     * Lays out a header with the current date, the device block, four blank lines and the full
     * stack trace; any failure, a null error included, yields null.
     */
    public static String buildReport(Thread thread, Throwable error) {
        try {
            StringBuilder report = new StringBuilder();
            Date curDate = new Date();
            report.append("Error Report collected on : ");
            report.append(curDate.toString());
            report.append("\n\nInformations :\n");
            appendDeviceInfo(thread, report);
            report.append('\n');
            report.append('\n');
            report.append('\n');
            report.append('\n');
            report.append("Stack:\n");
            final StringWriter result = new StringWriter();
            final PrintWriter printWriter = new PrintWriter(result);
            error.printStackTrace(printWriter);
            report.append(result.toString());
            printWriter.close();
            report.append('\n');

            String smsg = report.toString();
            // Only the first 5000 characters are kept, so a long stack trace loses its tail.
            if (smsg.length() > 5000) {
                smsg = smsg.substring(0, 5000);
            }
            return smsg;
        } catch (Throwable e) {
            return null;
        }

    }

    /**
     * Example: a report at 10,000 ms sets lastReportTime; an error at 13,000 ms (gap 3000) is
     * dropped, not queued, and one at 15,000 ms passes.
     */
    public final void handleError(Throwable error, boolean logException) {
        try {
            // Reports are throttled to one every five seconds
            if (this.lastReportTime == null || DateUtils.currentTimeMillis() - this.lastReportTime >= 5000) {
                boolean developer = false;
                AppSession webSession = AppSession.instance;
                // Developer mode only for this package name combined with user id 2. It keeps
                // errors on pendingErrors, shows a toast and, when logException is set, opens the report in
                // InfoActivity.
                if (!(webSession.currentUser == null || !"com.erra.social.web".equals(((MainActivity) TaskHandler.getInstance().context).getPackageName()) || webSession.currentUser.getUserId() == null || !webSession.currentUser.getUserId().equals(2L))) {
                    developer = true;
                }
                if (developer) {
                    this.pendingErrors.push(error);
                    if (ActivityTracker.getTopActivity() != null) {
                        ActivityTracker.getTopActivity().showToast(error.getMessage());
                    }
                }
                String msg = error.getMessage();
                // The report names the calling thread, which need not be the thread where the
                // error arose.
                String report = buildReport(Thread.currentThread(), error);
                if (developer && logException) {
                    BaseActivity context = ActivityTracker.getTopActivity();
                    if (context != null) {
                        Intent logActi = new Intent(context, InfoActivity.class);
                        logActi.putExtra("INFO_ID", 1002);
                        logActi.putExtra("SERVER_MSG", report);
                        context.startActivity(logActi);
                    }
                }

                // The time is stamped even when the filter below skips submission, so a filtered
                // error still starts a new five-second window.
                this.lastReportTime = DateUtils.currentTimeMillis();

                // Submits only when logException is set, both strings are non-null, the message lacks "gprc"
                // and the report does not mention "Geo.java".
                if (!(msg == null || report == null || !logException || msg.contains("gprc") || report.contains("Geo.java"))) {
                    submitReport(msg, report, false);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shorthand for logError with logException set to true.
     */
    public final void logException(Throwable e) {
        logError(e, true);
    }

    // The forms many callers use; each is logError under another name.
    public final void report(Throwable e, boolean logException) {
        logError(e, logException);
    }

    public final void log(Throwable e, boolean logException) {
        logError(e, logException);
    }

    public final void logToFirebase(Throwable e, boolean logException) {
        logError(e, logException);
    }

    /**
     * Never throws. logException is passed on as handleError's own logException flag.
     */
    public final void logError(Throwable e, boolean logException) {
        try {
            handleError(e, logException);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Sends only when there is a context and sharing is on, or force is set and the profile is
     * visible. Also required: no profile, or a profile whose score is at most the installed
     * versionCode. A summary containing "grpc failed" is never sent. Example: score 118 with
     * versionCode 118 sends, score 120 does not.
     */
    public final void submitReport(String summary, String detailMsg, boolean force) {
        try {
            MainActivity context = (MainActivity) TaskHandler.getInstance().context;
            if (context != null) {
                AppSession webSession = AppSession.instance;
                AppSettings appSettings = webSession.userProfile;
                // Without a profile, a default AppSettings supplies the sharing and visibility
                // flags, while the score check passes.
                if (appSettings == null) {
                    appSettings = new AppSettings();
                }

                ImageLoader asyncTaskHandler = (ImageLoader) MainActivity.appState.imageLoader;
                if (asyncTaskHandler == null) {
                    // A fresh runner is made when the shared one is missing, so submission does
                    // not depend on it.
                    asyncTaskHandler = new ImageLoader(20);
                }
                if ((appSettings.isSharing() || (force && appSettings.isVisible())) && ((webSession.userProfile == null || (webSession.userProfile.getScore() != null && webSession.userProfile.getScore().intValue() <= context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode)) && !summary.contains("grpc failed"))) {
                    // Code 52 is the request code that onPreExecute and onPostExecute respond to;
                    // other codes are ignored there.
                    asyncTaskHandler.execute(this, 52, true, summary, detailMsg, force);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onPostExecute(MainActivity activity, int i, ItemPayload itemPayload) {
        if (i == 52 && activity != null) {
            if (itemPayload.getItems().length >= 3) {
                boolean fatal = ((Boolean) itemPayload.getItems()[2]).booleanValue();
                if (fatal) {
                    TaskHandler.restartProcess(activity);
                }
            }
        }
    }

    @Override
    public final String onPreExecute(MainActivity activity, int i, Object... objArr) {
        if (i == 52 && activity != null) {
            AppSession webSession = AppSession.instance;
            Long web_userId = 0L;
            Order currentUser = webSession.currentUser;
            if (currentUser != null) {
                web_userId = currentUser.getUserId();
            }

            return AppUtils.getString(2131953139) + "?personId=" + web_userId + "&source=android.eris&summary=" + Uri.encode(String.valueOf(objArr[0])) + "&detail=" + Uri.encode(String.valueOf(objArr[1]));
        }
        return null;
    }
}
