/*
 * LoadCallback whose success action depends on mode, with the generic Object fields cast
 * differently in each mode. Mode 0 saves the received JPEG bytes under a name built from tag, the
 * profile's joined-at value and suffix, then sends that file as a media message on the broadcast
 * screen. Mode 1 adds a received view, hidden, to the RelativeLayout held in tag and posts an
 * ActionRunnable on it. Other modes treat owner as a BoardController, replace the cell bitmap with
 * a cracked one and call playMultiFire. Each branch logs exceptions.
 */
package R;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.View;
import android.widget.RelativeLayout;

import app.game2.FireMode;
import app.game2.TileCell;
import app.game2.TileData;
import com.mobile.eris.model.Member;
import app.ui4.LoadCallback;
import app.bubble2.BoardController;
import app.live.ui.InviteHelper;
import app.media2.CameraRecorder;
import app.capture.ActionRunnable;
import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.deviceinfo.ViewHelper;

import java.io.File;

public final class MediaResultHandler implements LoadCallback {

    public final int mode;
    /**
     * Field types vary by mode: mode 0 reads LiveBroadcastScreen, String, Member, String and
     * String, and the default branch reads BoardController, TileData, TileData, TileCell and
     * FireMode.
     */
    public final Object owner;
    public final Object tag;
    public final Object profile;
    public final Object suffix;
    public final Object extra;

    public MediaResultHandler(Object owner, Object tag, Object suffix, Object extra, Object profile, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.tag = tag;
        this.suffix = suffix;
        this.extra = extra;
        this.profile = profile;
    }

    /**
     * Fixed to mode 0; its parameter order differs from the general constructor, with profile
     * before suffix.
     */
    public MediaResultHandler(LiveBroadcastScreen owner, String tag, Member profile, String suffix, String extra) {
        this.mode = 0;
        this.owner = owner;
        this.tag = tag;
        this.profile = profile;
        this.suffix = suffix;
        this.extra = extra;
    }

    @Override
    public void onFailed(Object... params) {
        // No case matches any mode, so failures cause no action.
        switch (mode) {
        }
    }

    @Override
    public void onSuccesfull(Object... params) {
        switch (mode) {
            case 0: {
                try {
                    byte[] bytes = (byte[]) params[0];
                    // For tag "live", joined-at 7 and suffix "a", the stem passed to getLiveFile
                    // is live_7_a, with ".jpeg".
                    File file = CameraRecorder.getLiveFile(((String) this.tag) + "_" + ((Member) this.profile).getJoinedAt() + "_"
                            + ((String) this.suffix), ".jpeg");
                    AppUtils.saveBytes(bytes, file);
                    LiveBroadcastScreen broadcastScreen = (LiveBroadcastScreen) this.owner;
                    // Passes the saved file with null in the third slot and false last.
                    broadcastScreen.sendMediaMessage((Member) this.profile, (String) this.tag, null, file,
                            (String) this.extra, (String) this.suffix, false);
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                break;
            }
            case 1: {
                try {
                    // Null params are skipped; an empty array throws on params[0] and is logged.
                    if (params != null) {
                        View view = (View) params[0];
                        // Added as INVISIBLE; view.post defers the ActionRunnable (mode 1) to a
                        // later turn of the UI message loop, after this add.
                        view.setVisibility(View.INVISIBLE);
                        ViewHelper.addViewQuietly((RelativeLayout) this.tag, view);
                        view.post(new ActionRunnable(this, view, 1));
                    }
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                break;
            }
            default: {
                BoardController boardController = (BoardController) this.owner;
                TileData tile = (TileData) this.tag;
                TileCell cell = (TileCell) this.suffix;
                try {
                    Bitmap bitmap = (Bitmap) params[0];
                    float radius = (tile.bounds.right - tile.bounds.left) / 2;
                    Point pivot = new Point();
                    pivot.x = Math.round(tile.bounds.left + radius);
                    pivot.y = Math.round(tile.bounds.top + radius);
                    // The cell's bitmap is replaced by the cracked version before playMultiFire
                    // receives the cell.
                    cell.bitmap = BoardController.applyCrackEffect(boardController, cell, bitmap);
                    BoardController.playMultiFire(boardController, cell, (FireMode) this.extra,
                            (TileData) this.profile, new InviteHelper(1));
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                break;
            }
        }
    }

    private void ignoreFirst(Object... params) {
        // no-op
    }

    private void ignoreSecond(Object... params) {
        // no-op
    }

    private void ignoreThird(Object... params) {
        // no-op
    }
}
