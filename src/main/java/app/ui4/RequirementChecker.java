package app.ui4;

import app.deviceinfo.CrashReporter;
import app.net2.ResultListener;
import app.storage.ImageLoader;

import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.model.ItemPayload;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The check a broadcast's menu runs for the current stats row before it starts the next round
 * (MenuItemHandler): the signed-in user's account is asked for again (request 106, as
 * UpdateUserFragment reloads it), so the callback, which compares the coin balance with the round's
 * cost (ActionAdapter 0: showRequirementMessage), reads the server's balance.
 */
public final class RequirementChecker implements ResultListener {

    // Created once and reused afterwards, like RectOp.instance.
    public static RequirementChecker instance = new RequirementChecker();

    public ToggleListener callback;

    public void check(Long id, ToggleListener callback) {
        this.callback = callback;
        try {
            ((ImageLoader) MainActivity.appState.loader).execute(this, 106, true);
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    @Override
    public void onPostExecute(MainActivity activity, int requestType, ItemPayload payload) throws JSONException {
        // A failed request leaves the balance as it was; the callback hears either way.
        if (payload != null && payload.isEnabled()) {
            app.json.AppUtils.applyAccountInfo(AppSession.instance.currentUser, (JSONObject) payload.getExtras().get("data"));
        }
        callback.onStateChanged(payload != null && payload.isEnabled());
    }
}
