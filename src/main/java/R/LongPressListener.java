/*
 * Handles long presses for two kinds of target. Kind 0 shows a LiveBroadcastScreen's option popup:
 * it reuses the cached pendingDialog, or else builds one with five option views (40 dp size, 5 dp
 * margin) and places it next to the pressed view. Any other kind asks an EngineHolder for its
 * power-up popup.
 */
package R;

import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;

import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.deviceinfo.ViewHelper;
import app.live.ui.EngineHolder;

public final class LongPressListener implements View.OnLongClickListener {
	
	public final Object target;
	public final int kind;
	
	public LongPressListener(Object target, int kind) {
		this.kind = kind;
		this.target = target;
	}

	@Override
	public final boolean onLongClick(View view) {
		switch(this.kind) {
		case 0: {
			LiveBroadcastScreen screen = (LiveBroadcastScreen)this.target;
			try {
				Dialog pendingDialog = screen.pendingDialog;
				if(pendingDialog != null) {
					pendingDialog.show();
				}
				else {
					AlertDialog.Builder builder = new AlertDialog.Builder(screen.activity, 2132018021);
					LinearLayout layout = (LinearLayout)screen.activity.getViewFromLayout(Integer.valueOf(2131558520), null);
					int size = AppUtils.dpToPx(screen.activity, 40);
					int margin = AppUtils.dpToPx(screen.activity, 5);
					for(int index = 0; index < 5; ++index) {
						ViewHelper.addViewQuietly(layout, screen.createOptionView(size, margin, index, layout));
					}
					builder.setView(layout);
					// If the activity is finishing, nothing is cached, so the next press builds
					// the popup again.
					if(!screen.activity.isFinishing()) {
						screen.pendingDialog = builder.create();
						((View)layout).setTag(screen.pendingDialog);
						((View)layout).measure(0, 0);
						screen.pendingDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
						int[] location = new int[2];
						view.getLocationOnScreen(location);
						Window window = screen.pendingDialog.getWindow();
						WindowManager.LayoutParams params = window.getAttributes();
						window.setBackgroundDrawable(screen.activity.getDrawable(2131231671));
						// place the popup above and left of the pressed view
						params.gravity = 51;
						// The right edges line up: a view at x 600, width 100, and a popup 300
						// wide give x = 600 - 300 + 100 = 400, so the popup ends at 700.
						params.x = location[0] - ((View)layout).getMeasuredWidth() + view.getMeasuredWidth();
						// A popup 200 high over a view 80 high at y 1000 gives 720, so the popup's
						// bottom sits one view height above the view's top.
						params.y = location[1] - ((View)layout).getMeasuredHeight() - view.getMeasuredHeight();
						window.setAttributes(params);
						screen.pendingDialog.show();
					}
				}
			}
			catch(Throwable throwable) {
				CrashReporter.instance.logError(throwable, true);
			}
			// Both kinds return false, so the long press is not reported as handled.
			return false;
		}
		default: {
			((EngineHolder)this.target).showPowerUpPopup(false);
			return false;
		}
		}
	}
}
