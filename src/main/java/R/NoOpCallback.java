/*
 * LoadCallback that ignores both success and failure; it can be passed wherever a LoadCallback is
 * required and no reaction is wanted.
 */
package R;

import app.ui4.LoadCallback;

public final class NoOpCallback implements LoadCallback {

    @Override
    public void onFailed(Object... params) {
        // no-op
    }

    @Override
    public void onSuccesfull(Object... params) {
        // no-op
    }
}
