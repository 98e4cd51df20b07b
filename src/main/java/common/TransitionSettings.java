package common;

/**
 * The one settings object of the screens' enter and exit animations. The screens fetch it right
 * before they override a pending transition, which fails early if it was never created.
 */
public final class TransitionSettings {
    private static final TransitionSettings INSTANCE = new TransitionSettings();

    private TransitionSettings() {
    }

    public static TransitionSettings getInstance() {
        return INSTANCE;
    }
}
