package app.customgame;

/**
 * Whether a board animation is under way on the candy board: the level's transition sets it as it
 * starts, a played swap and a new game clear it.
 */
public final class BoardAnimator {
    public boolean running;

    public final void setRunning(boolean running) {
        this.running = running;
    }

    public final void commonStartAnimation() {
        this.running = true;
    }

    public final void reset() {
        this.running = false;
    }
}
