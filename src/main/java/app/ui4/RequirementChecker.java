package app.ui4;

/**
 * The check a broadcast's menu runs for the current stats row before it shows the mode's
 * requirement message (MenuItemHandler). No rule is held on this side, so the callback hears at
 * once that the requirement is not met.
 */
public final class RequirementChecker {

    // Created once and reused afterwards, like RectOp.instance.
    public static RequirementChecker instance = new RequirementChecker();

    public void check(Long id, ToggleListener callback) {
        callback.onStateChanged(false);
    }
}
