/*
 * Three display modes, each tied to a fixed integer code from 1 to 3.
 */
package app.dispatch;

public enum VisibilityMode {
    SHOW_ALWAYS(1),
    SHOW_ON_TOUCH(2),
    NOT_SHOW(3);

    public final int code;

    private VisibilityMode(int code) {
        this.code = code;
    }
}
