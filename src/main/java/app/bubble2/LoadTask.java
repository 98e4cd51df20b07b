/*
 * Builds one bubble animation for a tile and hands the resulting list to the renderer's
 * buildFaceGroups. Mode 0 uses a non-compact BubbleTrail2 with AppCallbacks(11), and any other
 * mode uses BubbleTrail.createBubbles with AppCallbacks(12). Both take the renderer's workMat as
 * the GameHandler. Any exception is logged and not rethrown, so the run ends quietly.
 */
package app.bubble2;

import R.AppCallbacks;
import app.deviceinfo.CrashReporter;
import app.game.Tile;
import app.gifts.GameHandler;
import app.ui2.GalbeRioRenderer;

public final class LoadTask implements Runnable {

    public final Tile input;
    public final GalbeRioRenderer owner;
    public final int mode;

    public LoadTask(GalbeRioRenderer activity, Tile tile, int type) {
        this.mode = type;
        this.owner = activity;
        this.input = tile;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0 : {
                GalbeRioRenderer owner = this.owner;
                try {
                    owner.buildFaceGroups(new BubbleTrail2((GameHandler) owner.workMat, this.input, false).createAnimations(),
                            new AppCallbacks(11));
                }
                catch(Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                return;
            }
            default: {
                GalbeRioRenderer owner1 = this.owner;
                try {
                    owner1.buildFaceGroups(new BubbleTrail((GameHandler) owner1.workMat, this.input).createBubbles(),
                            new AppCallbacks(12));
                }
                catch(Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
            }
        }
    }
}
