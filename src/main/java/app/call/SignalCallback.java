/*
 * Result contract for signaling requests: either a JSON response or a failure.
 */
package app.call;

import org.json.JSONObject;

public interface SignalCallback {
    void onFailed();

    void onResponse(JSONObject jSONObject);
}
