/*
 * Gives a dialog window a fixed width and height when the dialog is shown, in one of two modes set
 * by the constructor. Mode 0 writes the size into the given layout params and applies them to the
 * given Window. Any other mode resizes the AlertDialog's own window. When the help dialog's host
 * controller is in preview, it also clears the board's animating and paused flags and resets its
 * phase to 0.
 */
package R;

import android.content.DialogInterface;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;

import app.gamehelp.HelpDialogController;
import app.broadcast.ui.BroadcastController;
import app.bubble.BoardRenderer;
import app.deviceinfo.CrashReporter;
import app.game.BoardController;

public final class DialogSizeListener
implements DialogInterface.OnShowListener {
	
	// 0: resize a window with the given layout params, 1: resize a help dialog
	public final int mode;
	
	/**
	 * Typed Object because the meaning depends on mode: mode 0 holds a Window here and
	 * LayoutParams in target, mode 1 a HelpDialogController and an AlertDialog; onShow casts them
	 * back.
	 */
	public final Object owner;
	public final Object target;
	public final int width;
	public final int height;

	public DialogSizeListener(WindowManager.LayoutParams lp, int width, int height, Window win) {
		this.mode = 0;
		this.target = lp;
		this.width = width;
		this.height = height;
		this.owner = win;
	}

	public DialogSizeListener(HelpDialogController helpDialogController, AlertDialog dlg, int width, int height) {
		this.mode = 1;
		this.owner = helpDialogController;
		this.target = dlg;
		this.width = width;
		this.height = height;
	}

	@Override  // android.content.DialogInterface$OnShowListener
	public final void onShow(DialogInterface dialogInterface) {
		switch(this.mode) {
		case 0: {
			try {
				WindowManager.LayoutParams params = (WindowManager.LayoutParams)this.target;
				params.width = this.width;
				params.height = this.height;
				((Window)this.owner).setAttributes(params);
			}
			catch(Exception e) {
				CrashReporter.instance.logError(e, true);
			}
			break;
		}
		default: {
			try {
				Window window = ((AlertDialog)this.target).getWindow();
				WindowManager.LayoutParams params = window.getAttributes();
				params.width = this.width;
				params.height = this.height;
				window.setAttributes(params);
				BroadcastController controller = ((HelpDialogController)this.owner).host;
				if(controller.isPreview) {
					BoardRenderer renderer = controller.sessionHolder.engine;
					// With no engine, only the resize happens.
					if(renderer != null) {
						BoardController board = (BoardController)renderer.model;
						board.animating = false;
						board.paused = false;
						// phase is read before setPhase(0) runs, so scrollOffset keeps the value
						// from before the reset.
						board.scrollOffset = board.phase;
						board.setPhase(0);
					}
				}
			}
			catch(Exception e) {
				CrashReporter.instance.logError(e, true);
			}
		}
		}
	}
}
