package app.text;

import app.json.AppUtils2;

/**
 * Holder for an app-wide constant.
 */
public abstract class Constants {

    /**
     * Blank final, assigned exactly once in the static block below.
     */
    public static final int VALUE;

    // Touching AppUtils2.Companion (its static field) forces AppUtils2 to be initialized together with this class.
    static {
        VALUE = 0;
        AppUtils2.Companion.getClass();
    }
}
