/*
 * A LoadCallback whose success handler runs one of three jobs chosen by kind. The four stored
 * fields hold different types for each kind. Kind 0, which the four-argument constructor builds,
 * sends a close request for a room host, updates the audio menu title, sets the session's mute and
 * refreshes stream controls. Kind 1 passes a loaded bitmap to PuzzleGame.setTileIcon. Any other
 * kind applies a crack effect to a tile's bitmap and then plays the tile. onFailed does nothing
 * for any kind.
 */
package R;

import android.graphics.Bitmap;
import android.view.MenuItem;
import android.widget.TextView;

import app.deviceinfo.CrashReporter;
import app.game2.TileCell;
import app.game2.TileData;
import app.bubble2.BoardController;
import app.live.ui.InviteHelper;
import app.ui3.PuzzleGame;
import app.ui4.LoadCallback;

import com.mobile.eris.model.LiveRoom;

public final class ResultCallback implements LoadCallback {
    public final int kind;
    public final Object host;
    public final Object model;
    public final Object menuItem;
    public final boolean audioOnly;

    public ResultCallback(int kind, Object host, Object model, Object menuItem, boolean audioOnly) {
        this.kind = kind;
        this.host = host;
        this.model = model;
        this.menuItem = menuItem;
        this.audioOnly = audioOnly;
    }

    public ResultCallback(LiveVideoLayoutManager hostRef, LiveRoom model, boolean audioOnly, MenuItem menuItem) {
        // Maps the arguments onto kind 0: host, room, menu item, then the audio-only flag.
        this(0, hostRef, model, menuItem, audioOnly);
    }

    private void notifyStart(Object... eventArgs) {
    }

    private void notifyStop(Object... eventArgs) {
    }

    private void notifyCancel(Object... eventArgs) {
    }

    @Override
    public void onFailed(Object... eventArgs) {
        switch (this.kind) {
        }
    }

    @Override
    public void onSuccesfull(Object... eventArgs) {
        switch (this.kind) {
            case 0:
                boolean isAudioOnly = this.audioOnly;
                LiveRoom model = (LiveRoom) this.model;
                LiveVideoLayoutManager liveVideoLayoutManager = (LiveVideoLayoutManager) this.host;
                try {
                    // The request body is two tagged fields. For example, host id 42 with
                    // audio-only true gives
                    // <jProfileId>42</jProfileId><jAudioOnly>true</jAudioOnly>.
                    liveVideoLayoutManager.controller.chatCommandHandler.sendCloseRequest("<jProfileId>" + model.getHostId() + "</jProfileId>" + ("<jAudioOnly>" + isAudioOnly + "</jAudioOnly>"));
                    LiveVideoLayoutManager.updateAudioTitle((MenuItem) this.menuItem, model);
                    liveVideoLayoutManager.controller.setSessionMuted(model.getHostId(), isAudioOnly, true);
                    liveVideoLayoutManager.controller.getStreamControlHelper().update();
                    return;
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                    return;
                }
            case 1:
                // Kind 1 ignores a null argument array. Otherwise eventArgs[0] must be a Bitmap,
                // and a bad cast is logged.
                if (eventArgs != null) {
                    try {
                        Bitmap bitmap = (Bitmap) eventArgs[0];
                        PuzzleGame.setTileIcon((PuzzleGame) this.host, (TextView) this.model, (String) this.menuItem, this.audioOnly, bitmap);
                        return;
                    } catch (Exception e) {
                        CrashReporter.instance.logError(e, true);
                        return;
                    }
                }
                return;
            default:
                TileCell cell = (TileCell) this.model;
                try {
                    // There is no null check on eventArgs here, so a null array or a non-Bitmap
                    // first element throws and is logged. The cell's bitmap is replaced before
                    // playMedicine reads the cell.
                    cell.bitmap = BoardController.applyCrackEffect((BoardController) this.host, cell, (Bitmap) eventArgs[0]);
                    TileData data = (TileData) this.menuItem;
                    BoardController.playMedicine((BoardController) this.host, cell, data, this.audioOnly, new InviteHelper(2));
                    return;
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                    return;
                }
        }
    }
}
