package appcontext;

/** The configuration an alert registration is made with (AlertManager.register); written minimal. */
public final class AlertConfig {

    public static AlertConfig create() {
        return new AlertConfig();
    }
}
