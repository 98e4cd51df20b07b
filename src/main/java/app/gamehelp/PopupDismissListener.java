/*
 * Reacts to a help dialog closing, choosing by kind. Kind 0, set for the floating popup, shows a
 * bottom-anchored hint next to a host view when a bonus is ready. Any other kind, which the legend
 * dialog uses, marks the preview board's model animating and paused and reapplies its phase from
 * scrollOffset. Failures in either branch are logged.
 */
package app.gamehelp;

import app.broadcast.ui.BroadcastController;

import app.bubble.BoardRenderer;

import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.deviceinfo.UiUtils;

import app.game.BoardController;

import app.layout.Position;

import android.content.DialogInterface;
import android.view.ViewGroup;

public final class PopupDismissListener implements DialogInterface.OnDismissListener {

	/**
	 * 0 selects the popup branch; any other value takes the default branch.
	 */
	public final int kind;
	public final HelpDialogController owner;

	public PopupDismissListener(final HelpDialogController controller, final int kind) {
		this.kind = kind;
		this.owner = controller;
	}

	@Override
	public final void onDismiss(final DialogInterface dialog) {
		
		switch (kind) {
			case 0: {
				final HelpDialogController owner = this.owner;
				try {
					if (owner.host.screen.isBonusReady()) {
						final BroadcastController host = owner.host;
						UiUtils.showDialogInView(host.screen.dialog,
								((ViewGroup) host.viewCoordinator.target).findViewById(2131362180),
								AppUtils.getString(2131951902), Position.BOTTOM);
					}
				} catch (final Exception throwable) {
					CrashReporter.instance.logError(throwable, true);
				}
				break;
			}
			default: {
				final HelpDialogController controller = this.owner;
				try {
					final BroadcastController owner = controller.host;
					// Acts only in preview mode with an engine present; otherwise dismissal
					// changes nothing.
					if (owner.isPreview) {
						final BoardRenderer previewController = owner.sessionHolder.engine;
						if (previewController != null) {
							final BoardController model = (BoardController) previewController.model;
							model.animating = true;
							model.paused = true;
							model.setPhase(model.scrollOffset);
						}
					}
				} catch (final Exception ex) {
					CrashReporter.instance.logError(ex, true);
				}
				break;
			}
		}
	}
}
