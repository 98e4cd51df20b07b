package cookiebar;

/**
 * Stand-in for the parameters of the CookieBar library, which Maven Central does not serve: what
 * one bar shows (title, message, icon, colors as resource ids, action text), where (gravity) and
 * for how long (timeout in ms), and who is told of its dismissal and of its action.
 */
public class CookieBarConfig {
    public String text;
    public String subText;
    public int textColor;
    public int icon;
    public int backgroundColor;
    public String actionText;
    public DismissListener actionListener;
    public DismissListener dismissListener;
    public long timeout;
    public int gravity;
}
