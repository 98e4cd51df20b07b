package cookiebar;

/**
 * Stand-in for the dismiss listener of the CookieBar library (a message bar shown over an
 * activity), which Maven Central does not serve: told once when a bar is taken off the screen or
 * its action is pressed.
 */
public interface DismissListener {
    void onDismiss();
}
