/*
 * Routes results from four callback interfaces to a single LoadCallback. Byte arrays, boolean
 * changes and int values are each forwarded to onSuccesfull, exceptions are logged to
 * CrashReporter, and the stats map is ignored.
 */
package app.ui2;

import app.deviceinfo.CrashReporter;
import app.events.EventListener;
import app.net2.BytesCallback;
import app.ui4.LoadCallback;
import app.widget.IntValueListener;

import com.mobile.eris.custom.CheckValidator;

import java.util.HashMap;

public final class ResultCallback implements CheckValidator, IntValueListener, BytesCallback, EventListener {
    public final LoadCallback callback;
    /**
     * Only picks a branch in onValue, and both branches forward the value the same way.
     */
    public final int mode;

    public ResultCallback(int i, LoadCallback loadCallback) {
        this.mode = i;
        this.callback = loadCallback;
    }

    @Override
    public void accept(byte[] data) {
        try {
            LoadCallback loadCallback = this.callback;
            if (loadCallback != null) {
                loadCallback.onSuccesfull(data);
            }
        } catch (Throwable th) {
            CrashReporter.instance.logError(th, true);
        }
    }

    @Override
    public boolean onValueChanged(String key, boolean value) {
        try {
            LoadCallback loadCallback = this.callback;
            if (loadCallback != null) {
                loadCallback.onSuccesfull(Boolean.valueOf(value));
            }
            return false;
        } catch (Throwable th) {
            CrashReporter.instance.logError(th, true);
            return false;
        }
    }

    @Override
    public void onValue(int i) {
        // Unlike accept and onValueChanged, this method has no null check, so a null callback
        // throws NullPointerException, which the catch logs.
        switch (this.mode) {
            case 1:
                try {
                    this.callback.onSuccesfull(Integer.valueOf(i));
                    return;
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                    return;
                }
            default:
                try {
                    this.callback.onSuccesfull(Integer.valueOf(i));
                    return;
                } catch (Exception e2) {
                    CrashReporter.instance.logError(e2, true);
                    return;
                }
        }
    }

    /** The colour picker (BackgroundTask) answers here with the picked colour. */
    @Override
    public void onSuccess(int value) {
        onValue(value);
    }

    @Override
    public void fillStats(HashMap stats) {
    }
}
