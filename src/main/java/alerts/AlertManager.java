package alerts;

import appcontext.AlertConfig;

/**
 * The app's alert (notification) registration, reached as MainActivity.holder.notifier. Written
 * minimal: registering keeps the configuration the alerts were enabled with.
 */
public final class AlertManager {
    public AlertConfig config;

    public final void register(AlertConfig config) {
        this.config = config;
    }
}
