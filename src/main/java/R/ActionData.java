/*
 * Holds a fixed action type, extras string and enabled flag, plus text and time fields that stay
 * writable after construction.
 */
package R;

public final class ActionData {

    public final int actionType;

    public final String extras;

    public final boolean enabled;

    public String text;

    public long time;

    public ActionData(int actionType, String extras, boolean enabled) {
        this.actionType = actionType;
        this.extras = extras;
        this.enabled = enabled;
    }
}
