package app.permission;

import app.deviceinfo.CrashReporter;
import app.deviceinfo.LocationCache;
import app.ui4.LoadCallback;

import com.mobile.eris.activity.ActivityCallbacks;

/**
 * The answer to the location permissions that the person search asks for: once granted, the
 * location cache asks for location updates and the callback is told; when refused, the callback
 * is told it failed.
 */
public final class PermissionResultListener implements ActivityCallbacks {
    public final LocationCache cache;
    public final LoadCallback callback;

    public PermissionResultListener(LocationCache cache, LoadCallback callback) {
        this.cache = cache;
        this.callback = callback;
    }

    @Override
    public void onAction() {
        try {
            if (cache != null) {
                cache.requestLocation(false);
            }
            if (callback != null) {
                callback.onSuccesfull();
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    @Override
    public void onReset() {
        try {
            if (callback != null) {
                callback.onFailed();
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    @Override
    public void onRefresh() {
    }
}
