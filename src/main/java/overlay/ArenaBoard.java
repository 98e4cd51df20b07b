package overlay;

import android.view.View;

/**
 * The game board of a broadcast's arena: the view its game is shown in, set when the game view is
 * handed over (GameCallbacks.showView).
 */
public final class ArenaBoard {
    public View view;
}
