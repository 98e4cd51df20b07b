/*
 * A LoadCallback whose success and failure handlers both do nothing. Callers can pass it where a
 * callback is required but no follow-up is wanted.
 */
package payment.ui;

import app.ui4.LoadCallback;

public final class NoOpCallback implements LoadCallback {
    /**
     * Both handlers read this into a local and then return, so no value of it changes what
     * happens.
     */
    public final int code;

    public NoOpCallback(int code) {
        this.code = code;
    }

    // Empty handlers; every variant of this callback ignores its results.
    private final void ignoreResult(Object... objs) {
    }

    private final void ignoreFailure(Object... objs) {
    }

    private final void ignoreSuccess(Object... objs) {
    }

    private final void discardResult(Object... objs) {
    }

    private final void discardFailure(Object... objs) {
    }

    private final void discardSuccess(Object... objs) {
    }

    private final void skipResult(Object... objs) {
    }

    private final void skipFailure(Object... objs) {
    }

    private final void skipSuccess(Object... objs) {
    }

    private final void dropResult(Object... objs) {
    }

    private final void dropFailure(Object... objs) {
    }

    private final void dropSuccess(Object... objs) {
    }

    private final void swallowResult(Object... objs) {
    }

    private final void swallowFailure(Object... objs) {
    }

    private final void swallowSuccess(Object... objs) {
    }

    private final void passResult(Object... objs) {
    }

    private final void passFailure(Object... objs) {
    }

    private final void passSuccess(Object... objs) {
    }

    /**
     * Returns without acting on the failure arguments.
     */
    @Override
    public final void onFailed(Object... objs) {
        int code = this.code;
    }

    /**
     * Returns without acting on the success arguments; MenuItemClickListener passes one built with
     * code 0.
     */
    @Override
    public final void onSuccesfull(Object... objs) {
        int code = this.code;
    }
}
