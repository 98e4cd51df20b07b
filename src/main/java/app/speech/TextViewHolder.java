/*
 * Mutable holder that keeps one TextView reference.
 */
package app.speech;

import android.widget.TextView;

public final class TextViewHolder {
	public TextView textView;
}
