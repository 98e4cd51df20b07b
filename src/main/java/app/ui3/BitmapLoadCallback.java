/*
 * Receives a loaded Bitmap as the first callback argument and hands it to PuzzleGame. Code 0 shows
 * it in a dialog, and any other code builds the board from it. Null args skip the work. An empty
 * array or a non-Bitmap first element throws inside the try block and is logged. Failed loads are
 * ignored.
 */
package app.ui3;

import android.graphics.Bitmap;

import app.deviceinfo.CrashReporter;
import app.ui4.LoadCallback;

public final class BitmapLoadCallback implements LoadCallback {
    public final int type;
    public final PuzzleGame owner;

    public BitmapLoadCallback(PuzzleGame puzzleGame, int type) {
        this.type = type;
        this.owner = puzzleGame;
    }

    private final void failedForDialog(Object... args) {
    }

    private final void failedForBoard(Object... args) {
    }

    @Override
    public final void onFailed(Object... args) {
        int type = this.type;
    }

    @Override
    public final void onSuccesfull(Object... args) {
        PuzzleGame puzzleGame = this.owner;
        switch (this.type) {
            case 0:
                if (args != null) {
                    try {
                        PuzzleGame.showDialog(puzzleGame, (Bitmap) args[0]);
                    } catch (Exception e) {
                        CrashReporter.instance.logError(e, true);
                    }
                }
                break;
            default:
                if (args != null) {
                    try {
                        PuzzleGame.buildBoard(puzzleGame, (Bitmap) args[0]);
                    } catch (Exception e) {
                        CrashReporter.instance.logError(e, true);
                    }
                }
                break;
        }
    }
}
