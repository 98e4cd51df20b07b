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
}
