/*
 * Keeps the editor's selection and the dialog's range label in step with the slider. It updates
 * them when a drag starts and when it ends, not while the thumb moves.
 */
package app.audiomix;

import android.widget.TextView;

import com.google.android.material.slider.RangeSlider;

public final class RangeTouchListener implements RangeSlider.OnSliderTouchListener {
	public final TextView textView;
	public final AudioMixEditor editor;

	public RangeTouchListener(AudioMixEditor editor, TextView textView) {
		this.editor = editor;
		this.textView = textView;
	}

	@Override
	public final void onStartTrackingTouch(RangeSlider slider) {
		AudioMixEditor.updateRangeLabel(this.editor, slider, this.textView);
	}

	@Override
	public final void onStopTrackingTouch(RangeSlider slider) {
		AudioMixEditor.updateRangeLabel(this.editor, slider, this.textView);
	}
}
