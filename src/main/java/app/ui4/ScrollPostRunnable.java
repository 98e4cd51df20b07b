package app.ui4;

import android.content.Context;

import app.deviceinfo.CrashReporter;
import app.net2.ResultListener;
import app.storage.ImageLoader;

import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.model.ItemPayload;

/**
 * The push (FCM) token's registration. A token, fetched by the main screen or renewed by the
 * messaging service, is kept in the preferences and sent to the server as the user's device token
 * (request 12, the user update); registeredKey() holds "true" once the server took it, so the main
 * screen asks for a token only while none is registered, or on every 8th login.
 */
public final class ScrollPostRunnable implements ResultListener {
    public static final ScrollPostRunnable INSTANCE = new ScrollPostRunnable();

    public static String registeredKey() {
        return "PUSH_TOKEN_REGISTERED";
    }

    /** A token the main screen fetched. */
    public final void handleResult(MainActivity activity, String token, boolean force) {
        registerToken(activity, token, force);
    }

    /**
     * Sends token unless it is the one already registered; force (a token the messaging service
     * renewed) sends it anyway. Without a signed-in user it is only kept, and sent after the next
     * login.
     */
    public final void registerToken(Context context, String token, boolean force) {
        try {
            ImageLoader prefs = new ImageLoader(context);
            boolean known = token.equals(prefs.getValue("PUSH_TOKEN"));
            prefs.putValue("PUSH_TOKEN", token);
            if (!known) {
                prefs.putValue(registeredKey(), "false");
            }
            if ((force || !known || !"true".equals(prefs.getValue(registeredKey())))
                    && AppSession.instance.currentUser != null) {
                ImageLoader.getInstance().execute(this, 12, false, "person", "deviceToken", token);
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    @Override
    public void onPostExecute(MainActivity activity, int requestType, ItemPayload result) {
        if (requestType == 12 && result != null && result.isEnabled()) {
            new ImageLoader(activity).putValue(registeredKey(), "true");
        }
    }
}
