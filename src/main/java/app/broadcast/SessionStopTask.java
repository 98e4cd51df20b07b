/*
 * Runnable that calls RtcManager.disposeOlder with the stored session id, logging any exception to
 * the crash reporter instead of throwing it.
 */
package app.broadcast;

import app.call.RtcManager;

import app.deviceinfo.CrashReporter;

public final class SessionStopTask implements Runnable {

	public final int sessionId;

	public SessionStopTask(final int sessionId) {
		this.sessionId = sessionId;
	}

	@Override
	public final void run() {
		
		try {
			RtcManager.getInstance().disposeOlder(sessionId);
		} catch (Exception e) {
			CrashReporter.instance.logError(e, true);
		}
	}
}
