package notice;

import android.app.Activity;

import cookiebar.CookieBarConfig;
import messagebar.MessageBar;

/**
 * Stand-in for the builder of the CookieBar library, which Maven Central does not serve: it holds
 * the activity and the parameters, and build() shows the bar over that activity.
 */
public class CookieBarBuilder {
    public Activity activity;
    public Object params;

    public MessageBar build() {
        return new MessageBar(activity, (CookieBarConfig) params);
    }
}
