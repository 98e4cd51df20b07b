package app.ui3;

import java.util.TimerTask;

/**
 * TimerTask runs off the main thread, so work is moved to the UI thread. Mode 0 posts ActionRunnable
 * kind 3; any other mode posts kind 4.
 */
public final class RefreshTask extends TimerTask {

    public final JBlockView board;
    public final int mode;


    public RefreshTask(JBlockView board, int tag) {
        this.mode = tag;
        this.board = board;
    }


    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                this.board.activity.runOnUiThread(new ActionRunnable(this, 3));
            }
            return;
            default: {
                this.board.activity.runOnUiThread(new ActionRunnable(this, 4));
            }
            return;
        }
    }

}
