package app.net2;

import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.model.ItemPayload;

/**
 * Listener of request 109, the report that every certificate of the trust store has expired;
 * nothing waits on its answer.
 */
public final class CertUploadListener implements ResultListener {
    public static final CertUploadListener INSTANCE = new CertUploadListener();

    @Override
    public final void onPostExecute(MainActivity activity, int requestType, ItemPayload result) {
    }
}
