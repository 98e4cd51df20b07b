/*
 * Parses a level's number from its file name and builds the display label: the tutorial or level
 * string, formatted with " - ", followed by the number.
 */
package app.effects;

import com.mobile.eris.R;

public final class LevelLabel
{
	public final String fileName;
	public final boolean isTutorial;
	public final String label;
	public int number;
	
	public LevelLabel(final String levelFileName, final boolean tutorial)
	{
		fileName = levelFileName;
		isTutorial = tutorial;
		final String level = fileName.substring(fileName.lastIndexOf("_") + 1);
		// The number sits between the last underscore and the last dot, so "level_12.json" gives
		// 12.
		number = Integer.parseInt(level.substring(0, level.lastIndexOf(".")).trim());
		final StringBuilder builder = new StringBuilder();
		com.huawei.hms.activity.StringFormatter.appendFormatted(tutorial ? R.string.tutorial : R.string.level, new Object[0], builder, " - ");
		label = builder.append(number).toString();
	}
	
	@Override
	public final String toString()
	{
		return label;
	}
}
