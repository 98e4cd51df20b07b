/*
 * Handles pinch gestures for one of two targets, chosen by gestureType. With 0, it multiplies a
 * PipGestureController's running scale by each event's factor and applies the result. With any
 * other value, it asks TextStyleToolbar to adjust the text size of an OverlayController's current
 * view. Both branches return true, even after a logged exception, so the detector treats the
 * gesture as consumed.
 */
package R;

import android.view.ScaleGestureDetector;

import app.draw.toolbar.OverlayController;
import app.deviceinfo.CrashReporter;
import media.edit.TextStyleToolbar;

public final class PinchZoomListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

	public final int gestureType;
	public final Object target;

	public PinchZoomListener(Object target, int type) {
		gestureType = type;
		this.target = target;
	}

	@Override
	public final boolean onScale(ScaleGestureDetector detector) {
		switch (this.gestureType) {
		case 0:
			PipGestureController controller = (PipGestureController) this.target;
			try {
				// The scale accumulates by multiplication across events: starting at 1.0, factors
				// of 1.1 and then 1.1 give 1.21.
				controller.scale *= detector.getScaleFactor();
				controller.applyScale(controller.scale);
			} catch (Exception e) {
				CrashReporter.instance.logError(e, true);
			}
			return true;
		default:
			try {
				OverlayController overlayController = (OverlayController) this.target;
				float scaleFactor = detector.getScaleFactor();
				// Only whether the factor exceeds 1 is passed on, so the size of the pinch is
				// dropped, and a factor of exactly 1.0 counts as false.
				TextStyleToolbar.adjustTextSize(overlayController.currentView, scaleFactor > 1.0F);
			} catch (Exception ex) {
				CrashReporter.instance.logError(ex, true);
			}

			return true;
		}
	}
}
