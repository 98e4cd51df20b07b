/*
 * Runs one of two follow-up actions when a load reports success, chosen by the constructor that
 * built the object. The chat path sends a text command over a WebSocket when it is connected and
 * then hides the snackbar. The board path applies a crack effect to the loaded bitmap and works
 * out a start point and an end point. It then moves the cell into its destination tile under the
 * controller's lock and plays the switch animation, with a TaskHandler to run on completion. The
 * shared Object fields hold different types on each path.
 */
package R;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.RectF;

import app.bubble2.BoardController;
import app.bubble.KindPredicate;
import app.game2.TileCell;
import app.game2.TileData;
import app.live.ui.LiveBroadcastController;
import app.ui4.LoadCallback;
import app.streaming.mux.TaskHandler;
import app.deviceinfo.CrashReporter;
import app.deviceinfo.UiUtils;

import com.mobile.eris.model.Member;
import com.mobile.eris.socket.WebSocket;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

public final class ShareTaskCallback implements LoadCallback {

    /**
     * 0 comes from the chat constructor and 1 from the board constructor; onSuccesfull treats any
     * value other than 0 as the board path.
     */
    public final int branch;
    public final Object source;
    /**
     * A WebSocket on the chat path and the moving TileCell on the board path.
     */
    public final Object socket;
    /**
     * A session Long on the chat path and the destination TileData on the board path.
     */
    public final Object sessionId;
    public final Serializable item;
    public final int itemId;
    /**
     * A Long on the chat path. On the board path it is the previous TileData, which may be null; a
     * null value selects a random start point.
     */
    public final Object parentId;

    public ShareTaskCallback(ChatCommandHandler handler, WebSocket ws, Long sessionId, String content, int commandType, Long sessionId2) {
        this.branch = 0;
        source = handler;
        this.socket = ws;
        this.sessionId = sessionId;
        item = content;
        itemId = commandType;
        parentId = sessionId2;

    }

    public ShareTaskCallback(BoardController controller, TileCell cell, TileData fromData, TileData prevData, Member level, int levelIndex) {
        this.branch = 1;
        source = controller;
        this.socket = cell;
        sessionId = fromData;
        parentId = prevData;
        item = level;
        itemId = levelIndex;

    }

    private void notifyHidden(Object... args) {
    }

    private void notifyShown(Object... args) {
    }

    @Override
    public final void onFailed(Object... args) {
        int branch2;
        branch2 = this.branch;

    }

    @Override
    public final void onSuccesfull(Object... args) {
        switch (branch) {
            case 0:
                WebSocket ws;
                ChatCommandHandler handler;
                Long sessionId;
                String content;
                ws = (WebSocket) this.socket;
                try {
                    // When the socket is disconnected nothing is sent, but the snackbar is still
                    // hidden.
                    if (ws.isConnected()) {
                        sessionId = (Long) this.sessionId;

                        content = (String) this.item;

                        // The command type travels as decimal text, so 451 becomes "451".
                        ws.send(sessionId, content, String.valueOf(itemId), "", (Long) this.parentId, null, 400);
                    }
                    handler = (ChatCommandHandler) this.source;
                    handler.activity.hideSnackBar();

                } catch (Exception exc) {
                    CrashReporter.instance.logError(exc, false);

                }
                break;
            default:
                BoardController controller;
                Bitmap croppedBitmap;
                TileData toData;
                Point fromPoint;
                Point toPoint;
                ArrayList cells;
                try {
                    controller = (BoardController) this.source;
                    // args[0] must be the loaded Bitmap; any other type fails the cast, and the
                    // failure is only logged.
                    croppedBitmap = BoardController.applyCrackEffect(controller, (TileCell) this.socket, (Bitmap) args[0]);
                    RectF bounds = ((TileData) this.sessionId).bounds;

                    // Half the destination tile's width, added to both left and top to reach the
                    // center. Bounds with left 100, right 180 and top 40 give offset 40 and the
                    // point (140, 80). The same offset is also applied to the previous tile's
                    // bounds.
                    float centerOffset = (bounds.right - bounds.left) / 2.0f;
                    fromPoint = new Point();
                    toPoint = new Point();
                    toData = (TileData) this.parentId;
                    if (toData != null) {
                        fromPoint.x = Math.round(toData.bounds.left + centerOffset);
                        fromPoint.y = Math.round(((TileData) this.parentId).bounds.top + centerOffset);
                    } else {
                        // With no previous tile, the start is a random point within the recorder
                        // frame. A 0 from randomInRange(0, 1) then moves it onto the left edge,
                        // and any other result moves it onto the top edge.
                        fromPoint.x = UiUtils.randomInRange(0, ((LiveBroadcastController) controller.context).recorder.width - 1);
                        fromPoint.y = UiUtils.randomInRange(0, ((LiveBroadcastController) controller.context).recorder.height - 1);
                        if (UiUtils.randomInRange(0, 1) == 0) {
                            fromPoint.x = 0;
                        } else {
                            fromPoint.y = 0;
                        }
                    }

                    toPoint.x = Math.round(((TileData) this.sessionId).bounds.left + centerOffset);
                    toPoint.y = Math.round(((TileData) this.sessionId).bounds.top + centerOffset);

                    // startCopy and toPoint go to the completion task, and a further copy goes to
                    // the animation, so the animation never holds toPoint itself.
                    Point startCopy = app.json.AppUtils2.copyPoint(toPoint);
                    // The removal from every tile and the insertion into the destination happen
                    // under one lock, so code that synchronizes on controller.lock never sees the
                    // move half done.
                    synchronized (controller.lock) {
                        Iterator iterator = ((LiveBroadcastController) controller.context).boardState.cells.iterator();
                        while (iterator.hasNext()) {
                            cells = ((TileData) iterator.next()).cells;
                            if (cells != null) {
                                Member removeTarget = (Member) this.item;
                                KindPredicate predicate = new KindPredicate(removeTarget, 2);
                                cells.removeIf(predicate);
                            }
                        }
                        TileCell targetCell = (TileCell) this.socket;
                        // The cell takes the level index as its type and the cracked bitmap as its
                        // image before it is added and shown.
                        targetCell.type = this.itemId;
                        targetCell.bitmap = croppedBitmap;

                        ((TileData) this.sessionId).cells.add(targetCell);

                        ((TileCell) this.socket).setShown(true);

                    }
                    TaskHandler completionTask = new TaskHandler(this, 29, toPoint, startCopy);
                    BoardController.playSwitchFeedback(controller, (TileCell) this.socket, croppedBitmap, fromPoint, app.json.AppUtils2.copyPoint(toPoint), completionTask);
                } catch (Exception exc) {
                    CrashReporter.instance.logError(exc, true);
                }
                break;

        }
    }
}
