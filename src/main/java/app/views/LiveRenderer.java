package app.views;

import android.view.View;

/**
 * The survivor game's board as shown beside a broadcast: the view its game is shown in, set when
 * the game view is handed over (EventRelay.showView).
 */
public final class LiveRenderer {
    public View view;
}
