/*
 * A seek bar drawn and touched vertically. onMeasure and onSizeChanged swap width and height for
 * the base class, onDraw rotates the canvas to match, and onTouchEvent maps the touch's y position
 * to progress itself. The change listener is kept in seekListener instead of being handed to the
 * base class, so every callback comes from this class.
 */
package com.mobile.eris.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatSeekBar;

import app.deviceinfo.CrashReporter;

public final class VerticalSeekBar extends AppCompatSeekBar {

	public VerticalSeekBar(final Context context) {
		super(context);
	}

	@Override
	public final void onDraw(final Canvas canvas) {
		try {
			// Rotating by -90 degrees and shifting by -height puts the base class's horizontal
			// drawing into the view's vertical bounds.
			canvas.rotate(-90);
			canvas.translate(-getHeight(), 0);
			super.onDraw(canvas);
		} catch (final Exception e) {
			CrashReporter.instance.logError(e, true);
		}
	}

	@Override
	public final void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
		try {
			super.onMeasure(heightMeasureSpec, widthMeasureSpec);
			setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
		} catch (final Exception e) {
			CrashReporter.instance.logError(e, true);
		}
	}

	@Override
	public final synchronized void onSizeChanged(final int w, final int h, final int oldw,
			final int oldh) {
		try {
			// The base class gets height as width, matching the swapped measure; the unswapped
			// values are kept for setProgress to replay.
			super.onSizeChanged(h, w, oldh, oldw);
			sizeW = w;
			sizeH = h;
			oldSizeW = oldw;
			oldSizeH = oldh;
		} catch (final Exception e) {
			CrashReporter.instance.logError(e, true);
		}
	}

	@Override
	public final boolean onTouchEvent(final MotionEvent event) {
		try {
			if (!isEnabled()) {
				return false;
			}
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				setSelected(true);
				setPressed(true);
				if (seekListener != null) {
					seekListener.onStartTrackingTouch(this);
				}
				break;
			case MotionEvent.ACTION_MOVE:
				// Progress runs from max at the top to 0 at the bottom: with max 100 and height
				// 200, y 50 gives 100 - 25 = 75. A y below the view gives a negative value, which
				// setProgress stores as 0.
				final int progress = getMax() - (int) (getMax() * event.getY() / getHeight());
				setProgress(progress);
				// setProgress has already notified the listener with fromUser false, so each move
				// produces a second callback, this one with fromUser true.
				onSizeChanged(getWidth(), getHeight(), 0, 0);
				if (seekListener != null) {
					seekListener.onProgressChanged(this, progress, true);
				}
				break;
			case MotionEvent.ACTION_UP:
				setSelected(false);
				setPressed(false);
				if (seekListener != null) {
					seekListener.onStopTrackingTouch(this);
				}
				break;
			}
		} catch (final Exception e) {
			CrashReporter.instance.logError(e, true);
		}
		// Touches on an enabled bar are always consumed, including actions not handled above.
		return true;
	}

	@Override
	public synchronized void setOnSeekBarChangeListener(
			final SeekBar.OnSeekBarChangeListener onSeekBarChangeListener) {
		seekListener = onSeekBarChangeListener;
	}

	@Override
	public synchronized void setProgress(final int progress) {
		try {
			// Negative values are stored as 0, but the listener below still receives the original
			// value.
			if (progress >= 0) {
				super.setProgress(progress);
			} else {
				super.setProgress(0);
			}
			onSizeChanged(sizeW, sizeH, oldSizeW, oldSizeH);
			if (seekListener != null) {
				seekListener.onProgressChanged(this, progress, false);
			}
		} catch (final Exception e) {
			CrashReporter.instance.logError(e, true);
		}
	}

	/* Fields */

	public SeekBar.OnSeekBarChangeListener seekListener;
	public int sizeW;
	public int sizeH;
	public int oldSizeW;
	public int oldSizeH;
}
