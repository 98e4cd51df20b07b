package app.overlay;

import android.view.View;

/**
 * The host of a game overlay that AppTask kind 27 puts into a board's area (R.id.board_area): the
 * overlay's view, its visibility and whether it is expanded. AppTask reads the block game's host,
 * app.speech.GameHost, in its place, whose overlay is the block board (GameCallbacks.showView 21).
 */
public final class GameHost {
    public Overlay overlay;

    public Overlay getOverlay() {
        return overlay;
    }

    /** The overlay: its view, shown or hidden, and its state. */
    public static final class Overlay {
        public View view;
        public final State overlay = new State();

        public View getView() {
            return view;
        }

        public void setVisible(boolean visible) {
            if (view != null) {
                view.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        }
    }

    /** expanded: the overlay is open at its full size, so it is not made visible again. */
    public static final class State {
        public boolean expanded;
    }
}
