package app.text;

/**
 * Holder for an app-wide constant.
 */
public abstract class Constants {

    /**
     * Blank final, assigned exactly once in the static block below.
     */
    public static final int VALUE;

    // Touching AppUtils2.instance forces AppUtils2 to be initialized together with this class.
    static {
        VALUE = 0;
        AppUtils2.instance.getClass();
    }
}
