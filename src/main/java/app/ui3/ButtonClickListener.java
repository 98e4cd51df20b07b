/*
 * Handles a click on a puzzle entry by opening the entry's model through the owner's host or by
 * showing its answer through the owner's game, depending on kind. Each branch reports exceptions
 * through CrashReporter rather than letting them escape the click.
 */
package app.ui3;

import android.view.View;

import app.deviceinfo.CrashReporter;

public final class ButtonClickListener implements View.OnClickListener
{
	public final int kind;
	public final WordGameBase owner;
	public final PuzzleEntry item;

	public ButtonClickListener(WordGameBase owner, PuzzleEntry item, int kind)
	{
		this.kind = kind;
		this.owner = owner;
		this.item = item;
	}

	@Override
	public final void onClick(View view)
	{
		switch (kind)
		{
			// Kinds 0, 1 and 2 all open item.model and differ only in the kind value.
			case 0:
			{
				try
				{
					owner.host.openItem(item.model);
				}
				catch (Exception e)
				{
					CrashReporter.instance.report(e, true);
				}
				return;
			}
			case 1:
			{
				try
				{
					owner.host.openItem(item.model);
				}
				catch (Exception e)
				{
					CrashReporter.instance.report(e, true);
				}
				return;
			}
			case 2:
			{
				try
				{
					owner.host.openItem(item.model);
				}
				catch (Exception e)
				{
					CrashReporter.instance.report(e, true);
				}
				return;
			}
			case 3:
			{
				try
				{
					// The answer is flagged when the entry is either selected or hidden; kind 3
					// and every higher kind do the same.
					owner.game.showAnswer(item.text, item.selected || item.hidden);
				}
				catch (Exception e)
				{
					CrashReporter.instance.report(e, true);
				}
				return;
			}
			default:
			{
				try
				{
					owner.game.showAnswer(item.text, item.selected || item.hidden);
				}
				catch (Exception e)
				{
					CrashReporter.instance.report(e, true);
				}
			}
		}
	}
}
