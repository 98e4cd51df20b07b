/*
 * Sends event 157 and then ends the app's own process; System.exit runs only if killProcess
 * returns.
 */
package com.mobile.eris.activity;

import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;

public final class ProcessKiller implements Runnable {

    @Override
    public final void run() {
        try {
            AppUtils.sendEvent(157);

            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(1);
        } catch (Exception ex) {
            CrashReporter.instance.logError(ex, true);
        }
    }
}
