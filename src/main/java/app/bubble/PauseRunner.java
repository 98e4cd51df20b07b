package app.bubble;

import app.bubble2.ItemSource;
import app.deviceinfo.CrashReporter;

/**
 * Shows screen 3 in preview unless paused or stopped. Owner must be a BubbleBoard.
 */
public final class PauseRunner implements ItemSource {

    public boolean paused;
    public boolean stopped;

    public Object owner;

    @Override
    public void execute() {
        try {
            if (((BubbleBoard) owner).game.isPreview && !paused && !stopped) {
                ((BubbleBoard) owner).game.screen.onTurnFinished(3);
            }
        } catch (Exception ex) {
            CrashReporter.instance.logError(ex, true);
        }
    }
}
