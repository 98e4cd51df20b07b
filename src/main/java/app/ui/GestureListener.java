package app.ui;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import com.mobile.eris.model.LiveRoom;

import R.LiveBroadcastPresenter;
import app.broadcast.seats.ParticipantGrid;
import app.deviceinfo.CrashReporter;
import app.draw.toolbar.OverlayController;

/**
 * Gestures of four touch surfaces; mode says which owner it serves.
 * 0: the attachments of a chat message row (MessageAdapter). Their touch listener would keep
 * taps and long presses from the list, so they are passed on to the row under the finger.
 * 1: the live stream grid (LiveBroadcastPresenter): a tap plays the tapped stream.
 * 2: the dragged participant popup (ParticipantGrid): a fling closes it.
 * 3: a text or sticker overlay on the drawing (OverlayController): a tap opens it for editing.
 */
public final class GestureListener extends GestureDetector.SimpleOnGestureListener {
    public final Object owner;
    public final int mode;

    public GestureListener(Object owner, int mode) {
        this.owner = owner;
        this.mode = mode;
    }

    /**
     * The list position under a screen point of the chat list, or -1 when there is none.
     */
    public static int positionAt(GridView list, MotionEvent event) {
        int[] location = new int[2];
        list.getLocationOnScreen(location);
        return list.pointToPosition(Math.round(event.getRawX()) - location[0], Math.round(event.getRawY()) - location[1]);
    }

    @Override
    public boolean onDown(MotionEvent event) {
        // Modes 1 to 3 take the whole gesture; the chat rows leave it to the touched view.
        return this.mode != 0;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent event) {
        try {
            switch (this.mode) {
                case 0: {
                    GridView list = ((MessageAdapter) this.owner).chatState.listView;
                    int position = positionAt(list, event);
                    if (position != GridView.INVALID_POSITION) {
                        View row = list.getChildAt(position - list.getFirstVisiblePosition());
                        return list.performItemClick(row, position, list.getItemIdAtPosition(position));
                    }
                    return false;
                }
                case 1: {
                    LiveBroadcastPresenter presenter = (LiveBroadcastPresenter) this.owner;
                    View child = LiveBroadcastPresenter.findChildAt(presenter, event.getRawX(), event.getRawY());
                    if (child != null && child.getTag(2131558543) instanceof LiveRoom) {
                        presenter.startPlayback((LiveRoom) child.getTag(2131558543), true);
                        return true;
                    }
                    return false;
                }
                case 3: {
                    OverlayController controller = (OverlayController) this.owner;
                    controller.activateInput();
                    OverlayController.dispatchVisibility(controller, event, true);
                    return true;
                }
                default:
                    return false;
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
        return false;
    }

    @Override
    public void onLongPress(MotionEvent event) {
        if (this.mode != 0) {
            return;
        }
        try {
            GridView list = ((MessageAdapter) this.owner).chatState.listView;
            int position = positionAt(list, event);
            if (position != GridView.INVALID_POSITION) {
                View row = list.getChildAt(position - list.getFirstVisiblePosition());
                list.getOnItemLongClickListener().onItemLongClick(list, row, position, list.getItemIdAtPosition(position));
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    @Override
    public boolean onFling(MotionEvent first, MotionEvent second, float velocityX, float velocityY) {
        if (this.mode != 2) {
            return false;
        }
        try {
            ParticipantGrid grid = (ParticipantGrid) this.owner;
            if (grid.participantDialog != null && grid.participantDialog.isShowing()) {
                grid.participantDialog.dismiss();
                return true;
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
        return false;
    }
}
