/*
 * Drives drag-and-drop of weapons and items onto the game board from one overlay touch listener.
 * Each event is first forwarded to the horizontal scroll view when the point lies inside it, and
 * always to the surface view. A per-action state machine then updates the shared DragController:
 * ACTION_DOWN picks what is grabbed, ACTION_MOVE moves a DragInfo and previews the cell under the
 * finger, ACTION_UP commits the drop, and ACTION_CANCEL tears down without dropping. When nothing
 * draggable is hit, the DropHighlighter takes over, and ACTION_UP drops through it instead.
 */
package app.levels;

import app.deviceinfo.CrashReporter;

import app.bubble2.BoardController;

import app.game2.TileData;
import app.game2.WeaponType;

import app.live.ui.LiveBroadcastController;

import app.ui4.AppSession;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.VibrationEffect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;

import com.mobile.eris.R;
import com.mobile.eris.broadcast.game.survivor.view.SVDropView;
import com.mobile.eris.broadcast.game.survivor.view.SVSurfaceView;

public final class DragTouchListener implements View.OnTouchListener {
    public final SVDropView dropView;
    public final View dragView;
    public final ViewGroup leftGroup;
    public final ViewGroup rightGroup;
    public final ViewGroup overlay;
    public final DragController controller;
    public final HorizontalScrollView scrollView;
    public final SVSurfaceView surfaceView;

    /**
     * imageView is the main drag source, whose DragInfo uses scale 1. The children of leftGroup
     * and rightGroup are the other sources, and overlay is passed to every DragInfo as its parent
     * view.
     */
    public DragTouchListener(DragController controller, HorizontalScrollView scrollView, SVSurfaceView surfaceView, SVDropView dropView, View imageView, ViewGroup leftGroup, ViewGroup rightGroup, ViewGroup overlay) {
        this.controller = controller;
        this.scrollView = scrollView;
        this.surfaceView = surfaceView;
        this.dropView = dropView;
        this.dragView = imageView;
        this.leftGroup = leftGroup;
        this.rightGroup = rightGroup;
        this.overlay = overlay;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        try {
            // Forwarding lets the scroll view scroll and the surface view see touches while this
            // listener runs its own drag logic; the dispatch results are ignored.
            if (DragController.isPointInView(event, scrollView)) {
                scrollView.dispatchTouchEvent(event);
            }
            surfaceView.dispatchTouchEvent(event);
            final int eventAction = event.getAction();
            final SVDropView dropView;
            final View dragView;
            dropView = this.dropView;
            dragView = this.dragView;
            switch (eventAction) {
                case MotionEvent.ACTION_DOWN:
                    // Each gesture starts clean. lastDropTime records the moment of the press, and
                    // the later 200 ms hold checks measure from it.
                    controller.dragging = false;
                    controller.lastDropTime = System.currentTimeMillis();
                    controller.dragX = event.getX();
                    controller.dragY = event.getY();
                    controller.dragState = null;
                    // ACTION_UP leaves layout set, so it is cleared here.
                    controller.layout = null;
                    // In target mode no drag starts, and a tooltip explains why when the player is
                    // targeting or this user is already targeted. Returning false from ACTION_DOWN
                    // hands the press to the view's own onTouchEvent. If that does not consume it,
                    // the rest of the gesture is not delivered here.
                    if (controller.gameContext.boardState.targetMode) {
                        if (controller.gameContext.holder.getPlayer().status.targeting) {
                            controller.gameContext.controls.endGamePresenter.showTooltip(R.string.msgTargetingToast3, false, true);
                            return false;
                        }
                        final BoardController bc = controller.gameContext.streamer;
                        if (bc.isTargeted(AppSession.instance.currentUser.getUserId())) {
                            controller.gameContext.controls.endGamePresenter.showTooltip(R.string.msgsTargetedToast7, false, true);
                            return false;
                        }
                    } else if (!DragController.handleLocalPlayer(controller)) {
                        if (controller.indicator == null) {
                            controller.indicator = new DropIndicator(controller);
                            dropView.setTileInfo(controller.indicator);
                        }
                        // onTouchDown is tried on the main drag view first, then on each left
                        // child and each right child. It stops at the first one that leaves
                        // dragState set.
                        DragController.onTouchDown(controller, dragView, event);
                        if (controller.dragState == null) {
                            for (int i = 0; i < leftGroup.getChildCount(); i++) {
                                DragController.onTouchDown(controller, leftGroup.getChildAt(i), event);
                                if (controller.dragState != null) {
                                    break;
                                }
                            }
                            if (controller.dragState == null) {
                                for (int i = 0; i < rightGroup.getChildCount(); i++) {
                                    DragController.onTouchDown(controller, rightGroup.getChildAt(i), event);
                                    if (controller.dragState != null) {
                                        break;
                                    }
                                }
                            }
                        } else {
                            // A press on the main drag view builds its DragInfo at once with mode
                            // 1, so that view moves by translating the real view. Sources from the
                            // side groups get their DragInfo only in ACTION_MOVE.
                            controller.layout = new DragInfo(controller, dragView, overlay, (int) event.getX(), (int) event.getY());
                            controller.layout.mode = 1;
                            DragController.setVisibilityFlag(controller, dragView, false);
                            dropView.setDragInfo(controller.layout);
                            DragController.updatePortal(controller, dropView, true);
                        }
                        // When nothing is grabbed, the press is kept only if the highlighter is
                        // active with a usable weapon. In that case highlightAt records the event
                        // and a short haptic pulse plays; otherwise false is returned.
                        if (controller.dragState == null) {
                            DragController.setVisibilityFlag(controller, dragView, true);
                            if (!controller.dragging && controller.scrollHandler.active && controller.scrollHandler.weapon != null && controller.scrollHandler.weapon.isUsable()) {
                                controller.scrollHandler.highlightAt(event);
                                // API 29 and above reuse a waveform effect built once per
                                // controller; older devices use the plain vibrate(100) call.
                                if (Build.VERSION.SDK_INT >= 29) {
                                    if (controller.vibration == null) {
                                        // twelve 16 ms steps, every second of the first six at amplitude 108
                                        final long[] timings = new long[12];
                                        for (int i = 0; i < timings.length; i++) {
                                            timings[i] = 16;
                                        }
                                        final int[] amplitudes = new int[12];
                                        for (int k = 0; k < 3; k++) {
                                            // With k from 0 to 2 this sets indices 1, 3 and 5. The
                                            // other amplitudes stay 0, which means off, and the
                                            // repeat index -1 makes the waveform play once.
                                            amplitudes[(k * 2) + 1] = 108;
                                        }
                                        controller.vibration = VibrationEffect.createWaveform(timings, amplitudes, -1);
                                    }
                                    controller.gameContext.activity.vibrate(controller.vibration);
                                } else {
                                    controller.gameContext.activity.vibrate(100);
                                }
                            } else {
                                return false;
                            }
                        }
                        return true;
                    }
                    return false;
                case MotionEvent.ACTION_MOVE:
                    // While the highlighter holds an event, moves only redraw the drop view and
                    // the dragging path below is skipped.
                    if (controller.scrollHandler.lastEvent != null) {
                        dropView.invalidate();
                    } else {
                        // When the grabbed item carries a weapon, dragging waits for a 200 ms
                        // hold; items without one start at once. For example, a move 150 ms after
                        // the press with a weapon falls through, shows the drag view and returns
                        // true.
                        if (controller.dragState != null && (((WeaponType) controller.dragState.extra) == null || System.currentTimeMillis() - controller.lastDropTime >= 200)) {
                            // Side-group sources get their DragInfo on the first move that
                            // qualifies. The drop view's image is set to the source drawable, and
                            // the drag_group view is snapshotted at the default scale 2.
                            if (controller.layout == null) {
                                ((ImageView) dropView.findViewById(R.id.image_view)).setImageDrawable((Drawable) controller.dragState.source);
                                controller.layout = new DragInfo(
                                        controller,
                                        dropView.findViewById(R.id.drag_group),
                                        overlay,
                                        (int) event.getX(),
                                        (int) event.getY()
                                );
                                dropView.setDragInfo(controller.layout);
                            }
                            if (controller.layout != null) {
                                // Moves smaller than a tenth of a spacing are ignored, using
                                // integer division; at spacing 60 that is 6 pixels. Below that
                                // threshold the drag view is shown again.
                                if (controller.isMovedBeyond(event, controller.gameContext.recorder.spacing / 10)) {
                                    controller.layout.x = (int) event.getX();
                                    controller.layout.updatePosition();
                                    controller.layout.y = (int) event.getY();
                                    controller.layout.updatePosition();
                                    controller.layout.updatePosition();
                                    // Mode 1 moves the real view by translation to left and top;
                                    // any other mode hides the real view.
                                    if (controller.layout.mode == 1) {
                                        dragView.setTranslationX((float) controller.layout.left);
                                        dragView.setTranslationY((float) controller.layout.top);
                                    } else {
                                        DragController.setVisibilityFlag(controller, dragView, false);
                                    }
                                    TileData node = DragController.findNodeAt(controller);
                                    // Off the board, the indicator is unhighlighted. Over a cell
                                    // it becomes a square one spacing wide at the cell's screen
                                    // position, and snapped records whether selectIcon accepted
                                    // the weapon for that cell.
                                    if (node == null || node.bounds == null) {
                                        controller.indicator.highlighted = false;
                                        DragController.updateBackground(controller);
                                    } else {
                                        final float bl = controller.toScreenX(node.bounds.left, true);
                                        final float bt = controller.toScreenX(node.bounds.top, false);
                                        controller.indicator.setBounds(bl, bt, bl + controller.gameContext.recorder.spacing, bt + controller.gameContext.recorder.spacing);
                                        if (controller.indicator.selectIcon(node, (WeaponType) controller.dragState.extra)) {
                                            controller.layout.snapped = true;
                                        } else {
                                            controller.layout.snapped = false;
                                        }
                                        controller.indicator.highlighted = true;
                                        DragController.updateBackground(controller);
                                        // The preview drop runs only when the cell under the
                                        // finger changes. Clearing done on every cell and then
                                        // setting it on the new one leaves at most one cell
                                        // marked, and ACTION_UP reads that mark as proof that a
                                        // cell was reached.
                                        if (controller.pendingNode == null || !controller.pendingNode.equals(node)) {
                                            for (TileData n : controller.gameContext.boardState.cells) {
                                                n.done = false;
                                            }
                                            node.done = true;
                                            controller.pendingNode = node;
                                            DragController.onDrop(controller, node, false);
                                        }
                                    }
                                    dropView.invalidate();
                                } else {
                                    DragController.setVisibilityFlag(controller, dragView, true);
                                }
                            }
                            return true;
                        }
                        DragController.setVisibilityFlag(controller, dragView, true);
                    }
                    return true;
                case MotionEvent.ACTION_UP:
                    final DropHighlighter highlighter = controller.scrollHandler;
                    // A highlighter gesture ends here: its event is cleared and the indicator
                    // hidden. onDropTo runs only when highlightAt found a cell.
                    if (highlighter.lastEvent != null) {
                        highlighter.lastEvent = null;
                        final DragController owner = highlighter.controller;
                        owner.indicator.highlighted = false;
                        highlighter.dropView.invalidate();
                        if (highlighter.hoveredTile != null) {
                            owner.onDropTo(highlighter.hoveredTile, highlighter.weapon, highlighter.hoverView);
                        }
                        highlighter.hoveredTile = null;
                        return true;
                    }
                    if (controller.layout != null) {
                        // A drop is allowed if any cell was marked done during the moves. Failing
                        // that, it is allowed if the finger moved beyond half a spacing, for
                        // example 30 pixels at spacing 60.
                        boolean allowed = false;
                        final LiveBroadcastController rc = controller.gameContext;
                        for (TileData n : rc.boardState.cells) {
                            if (n.done) {
                                allowed = true;
                                break;
                            }
                        }
                        if (!allowed) {
                            allowed = controller.isMovedBeyond(event, controller.gameContext.recorder.spacing / 2);
                        }
                        // Side-group drags also need the 200 ms hold measured from the press; mode
                        // 1 drops skip that check.
                        if (allowed && (controller.layout.mode == 1 || System.currentTimeMillis() - controller.lastDropTime >= 200)) {
                            // the tag holds the view's home position as "x:y"
                            if (controller.layout.mode == 1 && !DragController.isInsideBoard(controller, dragView, controller.layout.left, controller.layout.top) && dragView.getTag(R.id.drag_group) != null) {
                                // A mode 1 view released outside the board goes back home, centred
                                // on the tag point. For example, tag "120:300" with a 40 by 60
                                // view gives translations of 100 and 270.
                                String[] ab = String.valueOf(dragView.getTag(R.id.drag_group)).split(":");
                                dragView.setTranslationX(Integer.parseInt(ab[0]) - (((float) dragView.getWidth()) / 2.0f));
                                dragView.setTranslationY(Integer.parseInt(ab[1]) - (((float) dragView.getHeight()) / 2.0f));
                            }
                            // The drop is committed with true, unlike the preview calls during
                            // moves. node is whatever findNodeAt returns and can be null.
                            final TileData node = DragController.findNodeAt(controller);
                            DragController.onDrop(
                                    controller,
                                    node,
                                    true
                            );
                        }
                        // Teardown clears dragState and the drop view's DragInfo, but
                        // controller.layout stays set until the next ACTION_DOWN.
                        DragController.updatePortal(controller, dropView, false);
                        controller.dragState = null;
                        dropView.setDragInfo(null);
                        dropView.invalidate();
                    }
                    controller.indicator.highlighted = false;
                    DragController.setVisibilityFlag(controller, dragView, true);
                    return true;
                case MotionEvent.ACTION_CANCEL:
                    // A cancelled gesture tears down drag state without dropping.
                    if (controller.layout != null) {
                        DragController.updatePortal(controller, dropView, false);
                        controller.dragState = null;
                        dropView.setDragInfo(null);
                        dropView.invalidate();
                    }
                    controller.indicator.highlighted = false;
                    DragController.setVisibilityFlag(controller, dragView, true);
                    return true;
                default:
                    return true;
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
            return true;
        }
    }
}
