/*
 * Restarts play on a board. While holding the board-wide lock, startGame clears the old views and
 * timer, applies the sound setting, optionally plays the start sound, spawns a block, lays out the
 * controls and sets the board phase. Unless mode is 1, it then schedules the hint message.
 */
package app.broadcast.ui;

import app.deviceinfo.CrashReporter;

import android.app.Dialog;

public final class GameStartTask
{
    public final boolean autoStart;
    public final BoardController screen;
    public final int mode;

    public GameStartTask(BoardController boardcontroller, boolean flag, int i)
    {
        super();
        screen = boardcontroller;
        autoStart = flag;

        mode = i;
    }

    public final void startGame()
    {
        BoardController boardController;
        try
        {
            synchronized (BoardController.lock)
            {
                screen.session.removeViews();
                screen.stopTimer();
                // getClass() throws if the sound engine is null, which stops the restart and sends
                // control to the catch.
                screen.session.audioController.soundEngine.getClass();
                BoardController.startTimer(screen);
                Dialog dialog = screen.hintPopup.dialog;
                if (dialog != null && dialog.isShowing())
                {
                    screen.hintPopup.dialog.hide();
                }
                // Copies the static flag that the options menu toggles, so each restart picks up
                // the latest sound choice.
                screen.session.audioController.enabled = BoardController.soundOn;
                
                boolean autoStart = this.autoStart;
                if (autoStart)
                {
                    screen.session.audioController.playSound(0, "game_start");
                }

                screen.session.pendingActions.spawnRandomBlock();
                BoardController.positionControls(screen);
                screen.session.sessionHolder.getBoard().setPhase(5);
                if (mode != 1)
                {
                    boardController = screen;
                    // Posting ScreenTask mode 0 with a 5 ms delay shows the hint message from the
                    // handler's thread instead of inside this locked block.
                    boardController.session.activity.getHandler().postDelayed(new ScreenTask(boardController, 0), 5L);
                }

            }
            return;
        }
        catch (Exception exception)
        {
            CrashReporter.instance.logError(exception, true);
        }
        return;
    }
}
