package overlay;

import android.view.View;
import app.ui.PopupHolder;

/** A live game's overlay: its popup, and the view it redraws on refresh. */
public class GameOverlay {
    public PopupHolder popup;
    public View view;

    // Redraws the overlay's view.
    public void refresh() {
        if (view != null) {
            view.postInvalidate();
        }
    }
}
