package banner;

import android.app.Activity;

import cookiebar.CookieBarConfig;

/**
 * Stand-in for the CookieBar library's bar handle (not served by Maven Central): it makes the bar
 * view for an activity from the parameters.
 */
public class BannerHandle {
    public final BannerView view;

    public BannerHandle(Activity activity, CookieBarConfig config) {
        this.view = activity == null ? null : new BannerView(activity, config);
    }
}
