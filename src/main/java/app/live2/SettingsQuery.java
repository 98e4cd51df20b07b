package app.live2;

import android.provider.Settings;

import app.settings.SettingsReader;
import kotlin.jvm.functions.Function0;

/**
 * One settings lookup that app.settings.SettingsReader runs under a timeout: kind 0 reads the
 * system table, 1 the secure table and 2 the global table. Yields null when the key is unset.
 */
public final class SettingsQuery implements Function0<Object> {
    public final SettingsReader reader;
    public final String key;
    public final int kind;

    public SettingsQuery(SettingsReader reader, String key, int kind) {
        this.reader = reader;
        this.key = key;
        this.kind = kind;
    }

    @Override
    public Object invoke() {
        switch (kind) {
            case 0:
                return Settings.System.getString(reader.resolver, key);
            case 1:
                return Settings.Secure.getString(reader.resolver, key);
            default:
                return Settings.Global.getString(reader.resolver, key);
        }
    }
}
