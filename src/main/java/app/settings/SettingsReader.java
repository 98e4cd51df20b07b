package app.settings;

import android.content.ContentResolver;

import app.json.AppUtils;

import app.lazy.UnsetMarker;

import app.live2.SettingsQuery;

/**
 * Reads setting values through the device's content resolver.
 * Each query runs with a one-second timeout and yields an empty string
 * when no value could be obtained.
 */
public final class SettingsReader {

    public final ContentResolver resolver;

    public SettingsReader(ContentResolver resolver) {
        this.resolver = resolver;
    }

    public String getSystemSetting(String key) {
        // The third argument selects the query: 0 here, 1 for secure and 2 for global, as the
        // three getters use them.
        Object result = AppUtils.runWithTimeout(1000L, new SettingsQuery(this, key, 0));
        // An UnsetMarker becomes an empty string, so callers cannot tell it from a stored empty
        // value.
        if (result instanceof UnsetMarker) {
            return "";
        }
        // Any other result is cast to String; a null result comes back as null.
        return (String) result;
    }

    public String getGlobalSetting(String key) {
        Object result = AppUtils.runWithTimeout(1000L, new SettingsQuery(this, key, 2));
        if (result instanceof UnsetMarker) {
            return "";
        }
        return (String) result;
    }

    public String getSecureSetting(String key) {
        Object result = AppUtils.runWithTimeout(1000L, new SettingsQuery(this, key, 1));
        if (result instanceof UnsetMarker) {
            return "";
        }
        return (String) result;
    }
}
