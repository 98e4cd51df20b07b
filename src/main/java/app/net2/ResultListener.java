package app.net2;

import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.model.ItemPayload;

import org.json.JSONException;

/**
 * Receives the parsed answer of a server request on the main thread: ServerCall.deliverResult
 * calls it with the request type that the caller passed to the request dispatch.
 */
public interface ResultListener {
    void onPostExecute(MainActivity activity, int requestType, ItemPayload result) throws JSONException;

    /**
     * Called on the caller's thread before the request is sent: the address to request (a path
     * on the server, or a whole address), or null to use the request type's route.
     */
    default String onPreExecute(MainActivity activity, int requestType, Object... args) {
        return null;
    }
}
