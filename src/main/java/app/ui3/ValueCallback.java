package app.ui3;

/** Callback interface for setting a single int value */
public interface ValueCallback {
    /**
     * SettingsCallback stores the value in a field chosen by its kind.
     */
    void setValue(int value);
}
