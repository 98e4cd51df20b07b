/*
 * Callback for an asynchronous load, with two unrelated modes fixed by which constructor is used.
 * Mode 0, built for a live broadcast screen, saves the loaded bytes as a live media file and sends
 * it to a member as an image or other media message. Mode 1, built for a board controller, puts a
 * crack effect on a tile cell from the loaded bitmap and plays a destroy effect toward a combo
 * target or the tile centre. onFailed takes no action in either mode.
 */
package R;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.RectF;

import app.bubble2.BoardController;
import com.mobile.eris.model.Member;
import app.json.AppUtils2;
import app.ui3.BoardEffects;
import app.game2.MineSpawn;
import app.game2.TileCell;
import app.game2.TileData;
import app.game2.WeaponType;
import app.media2.AudioPlayer;
import app.media2.CameraRecorder;
import app.live.overlay.ReactionOverlay;
import app.ui4.LoadCallback;
import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;

import java.io.File;

public final class ImageUploadCallback implements LoadCallback {
    public final int mode;
    /**
     * In mode 0, source, suffix, key and value are Strings and subject is the Member. In mode 1,
     * source is the TileData, suffix the TileCell, key a Long id, value the WeaponType and subject
     * the MineSpawn.
     */
    public final Object host;
    public final boolean isImage;
    public final Object source;
    public final Object subject;
    public final Object suffix;
    public final Object key;
    public final Object value;

    public ImageUploadCallback(BoardController boardController, TileData tileData, TileCell tileCell, Long l, WeaponType weaponType, boolean z, MineSpawn mineSpawn) {
        this.mode = 1;
        this.host = boardController;
        this.source = tileData;
        this.suffix = tileCell;
        this.key = l;
        this.value = weaponType;
        this.isImage = z;
        this.subject = mineSpawn;
    }

    public ImageUploadCallback(LiveBroadcastScreen liveBroadcastScreen, boolean isImage, String source, Member member, String suffix, String key, String value) {
        this.mode = 0;
        this.host = liveBroadcastScreen;
        this.isImage = isImage;
        this.source = source;
        this.subject = member;
        this.suffix = suffix;
        this.key = key;
        this.value = value;
    }

    @Override
    public final void onFailed(Object... objArr) {
        int i = this.mode;
    }

    @Override
    public final void onSuccesfull(Object... args) {
        byte[] mediaBytes;
        int i = this.mode;
        switch (i) {
            case 0:
                LiveBroadcastScreen liveBroadcastScreen = (LiveBroadcastScreen) this.host;
                Member member = (Member) this.subject;
                try {
                    // A missing or non-byte[] first argument is logged and ends the callback
                    // before any file is written.
                    mediaBytes = (byte[]) args[0];
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                    return;
                }
                boolean isImageFile = this.isImage;
                try {
                    // The file name joins source, the member's join time and suffix with
                    // underscores; for example, a, 12 and b give a_12_b. Images pass .jpeg to
                    // getLiveFile, and other media pass null.
                    File liveFile = CameraRecorder.getLiveFile(((String) this.source) + "_" + member.getJoinedAt() + "_" + ((String) this.suffix), isImageFile ? ".jpeg" : null);
                    AppUtils.saveBytes(mediaBytes, liveFile);
                    if (liveBroadcastScreen.toastHelper == null) {
                        liveBroadcastScreen.toastHelper = new AudioPlayer();
                    }
                    String str = (String) this.value;
                    try {
                        // Images go in as the fourth sendMediaMessage argument, other media as the
                        // third. After an image the member's role is set to value; otherwise value
                        // is sent through sendOrQueue with code 437.
                        if (isImageFile) {
                            ((LiveBroadcastScreen) this.host).sendMediaMessage(member, (String) this.source, null, liveFile, (String) this.key, (String) this.suffix, true);
                            member.getRole().setRole(str);
                            return;
                        } else {
                            ((LiveBroadcastScreen) this.host).sendMediaMessage(member, (String) this.source, liveFile, null, (String) this.key, (String) this.suffix, true);
                            liveBroadcastScreen.chatCommandHandler.sendOrQueue(member.getMemberId(), member.getJoinedAt(), str, 437);
                            return;
                        }
                    } catch (Exception e2) {
                        CrashReporter.instance.logError(e2, true);
                        return;
                    }
                } catch (Exception e3) {
                    CrashReporter.instance.logError(e3, true);
                    return;
                }
            default:
                TileCell tileCell = (TileCell) this.suffix;
                BoardController boardController = (BoardController) this.host;
                TileData tileData = (TileData) this.source;
                try {
                    RectF rectF = tileData.bounds;
                    // Half the width serves for both axes of the centre point; for example, bounds
                    // left 10, top 20, right 50 give point (30, 40).
                    float halfWidth = (rectF.right - rectF.left) / 2.0f;
                    Point point = new Point();
                    point.x = Math.round(tileData.bounds.left + halfWidth);
                    point.y = Math.round(tileData.bounds.top + halfWidth);
                    tileCell.bitmap = BoardController.applyCrackEffect(boardController, tileCell, (Bitmap) args[0]);
                    BoardEffects combo = BoardController.createSwapCombo(boardController, (Long) this.key, AppUtils2.copyPoint(point));
                    Point target;
                    // With a combo, the target is the centre of its cell: origin plus half the
                    // cell size. For example, origin (100, 200) and size 40 give (120, 220).
                    // Without a combo, the target is the tile centre.
                    if (combo != null) {
                        Point origin = (Point) combo.activity;
                        int cellSize = combo.cellSize;
                        target = AppUtils2.copyPoint(new Point(cellSize / 2 + origin.x, cellSize / 2 + origin.y));
                    } else {
                        target = AppUtils2.copyPoint(point);
                    }
                    BoardController boardController3 = (BoardController) this.host;
                    AppUtils2.copyPoint(point);
                    // playDestroyEffect gets a copy of the target, while ReactionOverlay receives
                    // this callback, the combo and the original point and target objects.
                    BoardController.playDestroyEffect(boardController3, (TileCell) this.suffix, tileData, (WeaponType) this.value, AppUtils2.copyPoint(target), new ReactionOverlay(this, combo, point, target, 16));
                    return;
                } catch (Exception e4) {
                    CrashReporter.instance.logError(e4, true);
                    return;
                }
        }
    }

    private final void emptyHandlerA(Object... objArr) {
    }

    private final void emptyHandlerB(Object... objArr) {
    }
}
