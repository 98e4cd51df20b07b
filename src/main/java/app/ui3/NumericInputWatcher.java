/*
 * Watches a text field and copies a numeric value into the owner WordGameManager: kind 0 fills
 * savedBet, and any other kind fills customLevel. Only onTextChanged acts; the before and after
 * hooks return without effect. Each write is gated on a "clicked" tag on one of the owner's views,
 * so changes made before that tag is set are ignored.
 */
package app.ui3;

import android.text.Editable;
import android.text.TextWatcher;

import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;

public final class NumericInputWatcher implements TextWatcher
{
	public final int kind;
	public final WordGameManager owner;

	public NumericInputWatcher(WordGameManager owner, int kind)
	{
		this.kind = kind;
		this.owner = owner;
	}

	private final void onEditableChanged(Editable editable)
	{
	}

	private final void onEditableFinished(Editable editable)
	{
	}

	private final void onTextChangeStart(CharSequence charSequence, int start, int count, int after)
	{
	}

	private final void onTextChangeEnd(CharSequence charSequence, int start, int before, int count)
	{
	}

	@Override
	public final void afterTextChanged(Editable editable)
	{
		switch (kind)
		{
			case 0:
			{
				return;
			}
			default:
			{
				return;
			}
		}
	}

	@Override
	public final void beforeTextChanged(CharSequence charSequence, int start, int count, int after)
	{
		switch (kind)
		{
			case 0:
			case 1:
			{
				return;
			}
		}
	}

	@Override
	public final void onTextChanged(CharSequence charSequence, int start, int before, int count)
	{
		switch (kind)
		{
			case 0:
			{
				try
				{
					// All three checks must pass: non-null text, messageView tagged "clicked", and
					// numeric text; e.g. "25" sets savedBet to 25.
					if (charSequence != null && "clicked".equals(owner.messageView.getTag()) && AppUtils.isNumeric(charSequence.toString()))
					{
						// parseInt throws for values outside the int range, and the catch
						// below handles that.
						owner.savedBet = Integer.parseInt(charSequence.toString());
					}
				}
				catch (Exception e)
				{
					CrashReporter.instance.report(e, false);
				}
				return;
			}
			default:
			{
				try
				{
					// Same rule as kind 0, but gated on timerInput's tag and writing customLevel.
					if (charSequence != null && "clicked".equals(owner.timerInput.getTag()) && AppUtils.isNumeric(charSequence.toString()))
					{
						owner.customLevel = Integer.parseInt(charSequence.toString());
					}
				}
				catch (Exception e)
				{
					// Parse errors are reported with false, and customLevel keeps its previous
					// value.
					CrashReporter.instance.report(e, false);
				}
			}
		}
	}
}
