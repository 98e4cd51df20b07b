package app.net2;

import android.content.Intent;

import app.deviceinfo.CrashReporter;
import app.ui4.AppSession;
import app.ui4.LoginManager;

import com.mobile.eris.activity.InfoActivity;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.model.ItemPayload;
import com.mobile.eris.model.Order;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns the server's answer into an ItemPayload and handles what every request shares: the
 * session parameters sent with each call of a signed-in user, a session the server no longer
 * knows, and a server's notice.
 */
public final class ServerResponseHandler {
    public static final ServerResponseHandler instance = new ServerResponseHandler();

    /** The answer code of a request whose session the server does not know. */
    public static final int SESSION_EXPIRED = 401;

    /**
     * "userId=..&token=.." of the signed-in user; the socket sends the same with forSocket. An
     * empty string without a signed-in user.
     */
    public static String buildParams(boolean forSocket) {
        Order user = AppSession.instance.currentUser;
        if (user == null || user.getUserId() == null) {
            return "";
        }
        String token = user.getBadge() != null ? user.getBadge() : "";
        return "userId=" + user.getUserId() + "&token=" + token;
    }

    /**
     * A null answer gives a failed ItemPayload. Another host's answer (an outside service's, such as
     * the call captions' translation) and a non-object answer are data, taken as they come;
     * otherwise "successful" and "msg" are read, "code" when present. The whole answer is kept as
     * the extras.
     */
    public static ItemPayload parseResponse(JSONObject response, boolean ownBackend) throws JSONException {
        ItemPayload payload = new ItemPayload(0);
        if (response == null) {
            payload.setEnabled(false);
            return payload;
        }
        if (response.has("externalData") || !ownBackend) {
            payload.setEnabled(true);
        } else {
            payload.setEnabled(response.optBoolean("successful"));
            payload.setLabel(response.optString("msg", null));
            if (!response.isNull("code") && response.has("code")) {
                payload.setCount(response.getInt("code"));
            }
        }
        payload.setExtras(response);
        return payload;
    }

    /**
     * Runs after the listener: a request refused for an unknown session signs in again; one
     * refused with a server's notice (a mode of InfoActivity: 1007, 1008, 1010, 1011) opens the
     * notice screen with its message.
     */
    public final void handleError(MainActivity activity, int requestType, ItemPayload result) {
        try {
            if (result != null && !result.isEnabled() && result.getCount() != null
                    && result.getCount() == SESSION_EXPIRED && requestType != 1) {
                ((LoginManager) MainActivity.appState.loginManager).autoLogin(true);
            } else if (result != null && !result.isEnabled() && result.getCount() != null
                    && (result.getCount() == 1007 || result.getCount() == 1008
                    || result.getCount() == 1010 || result.getCount() == 1011)) {
                Intent notice = new Intent(activity, InfoActivity.class);
                notice.putExtra("INFO_ID", result.getCount().intValue());
                notice.putExtra("SERVER_MSG", result.getLabel());
                activity.startActivity(notice);
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }
}
