/*
 * Runs a background loop that posts an ActionRunnable to the UI thread about every 20 ms while the
 * controller's running flag is set. It sets running on entry and clears it on exit, so startTicker
 * can start a new ticker afterwards. This loop never changes elapsedMs itself, so it ends when
 * running is cleared or when elapsedMs is raised past durationMs from elsewhere.
 */
package app.audiomix;

import app.deviceinfo.CrashReporter;
import app.ui3.ActionRunnable;

public final class ProgressTicker implements Runnable {
	public final int durationMs;
	public final PlayerController owner;
	public long elapsedMs;

	public ProgressTicker(PlayerController controller, int durationMs) {
		this.owner = controller;
		this.durationMs = durationMs;
		this.elapsedMs = 0;
	}

	@Override
	public final void run() {
		PlayerController controller = this.owner;
		try {
			controller.running = true;
			while (this.elapsedMs <= (long) this.durationMs) {
				if (!controller.running) {
					break;
				}
				controller.activity.runOnUiThread(new ActionRunnable(this, 18));
				try {
					// An interrupted sleep is only logged and the loop goes on.
					Thread.sleep(20);
				} catch (Exception e) {
					CrashReporter.instance.logError(e, false);
				}
			}
			controller.running = false;
		} catch (Exception e2) {
			CrashReporter.instance.logError(e2, false);
		}
	}
}
