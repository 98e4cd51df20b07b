package app.effects;

/** The game board view that GameConstants marks dirty after a move, under its surface state's lock. */
public class CanvasTarget {
    public final Surface surface = new Surface();

    /** The view's drawing surface. */
    public static class Surface {
        public final State state = new State();
    }

    /** The surface's draw state: dirty asks for a redraw. */
    public static class State {
        public final Object lock = new Object();
        public boolean dirty;
    }
}
