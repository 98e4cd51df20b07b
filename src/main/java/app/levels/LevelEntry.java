/*
 * Holds one level file's path and a flag, and derives its number and spinner label from the text
 * between the path's last underscore and last dot; for example, "level_12.json" gives 12, and text
 * that is not an integer makes the constructor throw.
 */
package app.levels;

import com.huawei.hms.activity.StringFormatter;
import com.mobile.eris.R;

/**
 * Represents a level file either located in the SD Card or in Assets.
 */

public final class LevelEntry {
    public final String path;
    public final boolean builtIn;
    public int number;
    public final String label;

    public LevelEntry(String path, boolean builtIn) {
        this.path = path;
        this.builtIn = builtIn;
        String name = path.substring(path.lastIndexOf("_") + 1);
        name = name.substring(0, name.lastIndexOf(".")).trim();
        this.number = Integer.parseInt(name);
        StringBuilder label = new StringBuilder();
        StringFormatter.appendFormatted(builtIn ? R.string.build_in : R.string.local, new Object[0], label, " - ");
        // The label is built once here, so it keeps the parsed number even if number is reassigned
        // later.
        label.append(this.number);
        this.label = label.toString();
    }

    @Override
    public final String toString() {
        return label;
    }
}
