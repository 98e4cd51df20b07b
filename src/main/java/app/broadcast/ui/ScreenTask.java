/*
 * The three redraw branches follow one pattern, each over its own bitmap cache in BoardController:
 * load a new bitmap from a turnState value, show it, then free the previous one.
 */
package app.broadcast.ui;

import app.deviceinfo.CrashReporter;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * Runnable posted to the activity handler. Mode 0 shows a hint message; 1 and 2 redraw the points
 * (image A) or bonus (image B) counter, and any other value the streak counter (image C).
 */
public final class ScreenTask implements Runnable {

	public final BoardController screen;
	public final int mode;

	public ScreenTask(BoardController boardcontroller, int i) {
		super();
		mode = i;
		screen = boardcontroller;
	}

	public final void run() {
		switch (mode) {
		case 0:
			try {
				// forceRefresh picks which of two string resources is shown.
				screen.hintPopup.showMessage(
						screen.forceRefresh ? 0x7f130122 : 0x7f13011f, true,
						true);
			} catch (Exception exception) {
				CrashReporter.instance.logError(exception, true);
			}
			return;

		case 1:
			try {
				// The previous bitmap is kept so that it is recycled only after the view shows the
				// new one; loadBitmap receives turnState.points.
				Bitmap bitmap = screen.bitmapCacheA;
				screen.bitmapCacheA = BoardController.loadBitmap(screen,
						screen.turnState.points);
				ImageView imageview = (ImageView) screen.getBoardView()
						.findViewById(0x7f0a0187);
				imageview.setImageBitmap(screen.bitmapCacheA);
				// The identity check stops a bitmap that loadBitmap returned again, and that the
				// view now displays, from being recycled.
				if (bitmap != null && !bitmap.isRecycled()
						&& bitmap != screen.bitmapCacheA)
					bitmap.recycle();
			} catch (Exception exception1) {
				CrashReporter.instance.logError(exception1, true);
			}
			return;

		case 2:
			try {
				Bitmap bitmap1 = screen.bitmapCacheB;
				// Same swap as above, drawn from turnState.columns into cache B.
				screen.bitmapCacheB = BoardController.loadBitmap(screen,
						screen.turnState.columns);
				ImageView imageview1 = (ImageView) screen.getBoardView()
						.findViewById(0x7f0a018a);
				imageview1.setImageBitmap(screen.bitmapCacheB);
				if (bitmap1 != null && !bitmap1.isRecycled()
						&& bitmap1 != screen.bitmapCacheB)
					bitmap1.recycle();
			} catch (Exception exception2) {
				CrashReporter.instance.logError(exception2, true);
			}
			return;

		default:
			try {
				Bitmap bitmap2 = screen.bitmapCacheC;
				// Mode 3 and every other value redraw cache C from turnState.rows.
				screen.bitmapCacheC = BoardController.loadBitmap(screen,
						screen.turnState.rows);
				ImageView imageview2 = (ImageView) screen.getBoardView()
						.findViewById(0x7f0a0188);
				imageview2.setImageBitmap(screen.bitmapCacheC);
				if (bitmap2 != null && !bitmap2.isRecycled()
						&& bitmap2 != screen.bitmapCacheC)
					bitmap2.recycle();
			} catch (Exception exception3) {
				CrashReporter.instance.logError(exception3, true);
			}
			return;
		}
	}
}
