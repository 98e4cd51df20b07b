package app.media;

import app.bubble.BubbleBoardController;
import app.customgame.GameDialogController;
import app.deviceinfo.CrashReporter;

/**
 * One posted step of a board game, picked by kind (its callers also knew it as RenderTask and
 * StateRunnable). Kind 3 redraws the bubble board once outside its render loop; kind 5 sends the
 * candy player's board (moves left, scores) to the room, even while paused when flag is set.
 */
public final class UiRunnable implements Runnable {
    public final int kind;
    public final Object target;
    public final boolean flag;

    public UiRunnable(int kind, Object target, boolean flag) {
        this.kind = kind;
        this.target = target;
        this.flag = flag;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 3:
                try {
                    ((BubbleBoardController) this.target).engine.drawOnSurface();
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                return;
            case 5:
                try {
                    GameDialogController dialog = (GameDialogController) this.target;
                    dialog.host.matchState.sendUpdate(dialog.gameState, this.flag, 0);
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                return;
            default:
                return;
        }
    }
}
