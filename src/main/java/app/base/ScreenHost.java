/*
 * Contract through which a screen host supplies its context, strings and toolbar.
 */
package app.base;

import android.content.Context;
import app.gifts.LevelLoader;

public interface ScreenHost {
    Context getContext();
    String getPaintingName();
    String resolveString(String key);
    LevelLoader getToolbar();
}
