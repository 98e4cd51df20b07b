/*
 * Implements LoadCallback for many unrelated screens. The kind code picks a branch in
 * onSuccesfull, and owner, target and payload are untyped slots that each branch casts back to the
 * classes it expects. Kinds 0 to 12 act directly on their objects: touch setup, list scrolling,
 * gift and slide-in animations, word-game updates, a chat menu item and tile bitmaps. Any other
 * kind posts the result to the top activity's UI thread. onFailed does nothing for kinds 0 to 12
 * and, for other kinds, passes the failure to the LoadCallback held in payload.
 */
package app.ui2;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.PopupMenu;

import app.bubble2.BoardController;
import app.callback.ActionCallback;
import app.callback.CallbackRouter;
import app.capture.LiveGiftAnimator;
import app.capture.ShowViewTask;
import app.capture.SparkleRunnable;
import app.capture.ViewTask;
import app.deviceinfo.CrashReporter;
import app.deviceinfo.SceneController;
import app.deviceinfo.ViewHelper;
import app.dialog.TaskRunnable;
import app.dialog.TouchDispatcher;
import app.gifts.GameHandler;
import app.game2.TileCell;
import app.invite.SlideInTask;
import app.live.overlay.ReactionOverlay;
import R.LiveBroadcastScreen;
import R.UiTask;
import app.tiles.UiTaskRunnable;
import app.ui.ContactStripPresenter;
import app.ui3.CallbackHandler;
import app.ui3.GameOverlayController;
import app.ui3.PuzzleEntry;
import app.ui3.WordGameBase;
import app.ui4.ActivityTracker;
import app.ui4.LoadCallback;
import com.mobile.eris.R;
import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.activity.ChatActivity;
import com.mobile.eris.activity.StoryActivityCallback;

import java.util.ArrayList;

public final class TaskCallback implements LoadCallback {
    /**
     * The objects in the slots must match the casts of this kind's branch. Branches 1, 6, 7, 9, 10
     * and the default have no try, so a mismatch there throws ClassCastException to the caller.
     */
    public final int kind;
    public final Object target;
    public final Object payload;
    public final Object owner;

    /**
     * General constructor; the caller places each object in the slot the chosen kind reads.
     */
    public TaskCallback(Object owner, int kind, Object target, Object payload) {
        this.kind = kind;
        this.owner = owner;
        this.target = target;
        this.payload = payload;
    }

    /**
     * Kind 0: target is the SceneController, payload the view group that gets touch handling,
     * owner the story callback.
     */
    public TaskCallback(SceneController sceneController, ViewGroup viewGroup, StoryActivityCallback storyActivityCallback) {
        this.kind = 0;
        this.target = sceneController;
        this.payload = viewGroup;
        this.owner = storyActivityCallback;
    }

    /**
     * Kind 6: on success, the view group in payload is removed from the relative layout in target.
     */
    public TaskCallback(LiveGiftAnimator liveGiftAnimator, ViewGroup viewGroup, RelativeLayout relativeLayout) {
        this.kind = 6;
        this.owner = liveGiftAnimator;
        this.payload = viewGroup;
        this.target = relativeLayout;
    }

    @Override
    public final void onSuccesfull(Object... objArr) {
        switch (this.kind) {
            case 0:
                try {
                    ArrayList arrayList = (ArrayList) ((SceneController) this.target).owner;
                    // Touch handling is installed only once the scene controller's owner list has
                    // at least one entry; a null or empty list leaves the view untouched.
                    if (arrayList != null && arrayList.size() > 0) {
                        ((ViewGroup) this.payload).setOnTouchListener(new TouchDispatcher(this, 4));
                        return;
                    }
                    return;
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                    return;
                }
            case 1:
                ((BaseActivity) this.target).runOnUiThread(new TaskRunnable(this, 18));
                return;
            case 2:
                try {
                    ((View) this.target).setVisibility(View.VISIBLE);
                    // The list is scrolled only when payload is non-null and the last visible row
                    // is one of the final two adapter rows. With 10 messages, a last visible
                    // position of 8 or 9 posts the scroll.
                    if (((View) this.payload) != null && ((LiveBroadcastScreen) ((ReactionOverlay) this.owner).target).messageList.getLastVisiblePosition() >= ((LiveBroadcastScreen) ((ReactionOverlay) this.owner).target).messageAdapter.getCount() - 2) {
                        ((View) this.target).post(new UiTask(this, 7));
                    }
                    ContactStripPresenter store = (ContactStripPresenter) ((ReactionOverlay) this.owner).store;
                    // Resetting maxItems and draining the queue both happen under the store's
                    // monitor, so other code synchronized on the same store cannot run between
                    // them.
                    synchronized (store) {
                        ReactionOverlay reactionOverlay = (ReactionOverlay) this.owner;
                        ((ContactStripPresenter) reactionOverlay.store).maxItems = 0;
                        reactionOverlay.drainQueue();
                    }
                    return;
                } catch (Exception e2) {
                    CrashReporter.instance.logError(e2, true);
                    return;
                }
            case 3:
                GameHandler gameHandler = (GameHandler) ((ViewTask) this.owner).payload;
                Point point = (Point) this.target;
                Point point2 = (Point) this.payload;
                try {
                    // Both points are changed in place. The start takes the old end x, and the new
                    // end is minus the view's measured width, so its right edge stops at x = 0.
                    point.x = point2.x;
                    point2.x = -((View) gameHandler.secondary).getMeasuredWidth();
                    ((LiveGiftAnimator) gameHandler.primary).moveTo((View) gameHandler.secondary, point, point2, new CallbackRouter(this, 20), 0L, true);
                    return;
                } catch (Exception e3) {
                    CrashReporter.instance.logError(e3, true);
                    return;
                }
            case 4:
                if (objArr == null) {
                    return;
                }
                // A null objArr returns quietly; an empty one throws
                // ArrayIndexOutOfBoundsException, which is logged.
                try {
                    View view = (View) objArr[0];
                    // Views tagged "streamer" fill slot 0 and views tagged "joiner" fill slot 1 of
                    // the View array in target; other tags are ignored.
                    boolean equals = "streamer".equals(view.getTag());
                    View[] viewArr = (View[]) this.target;
                    if (equals) {
                        viewArr[0] = view;
                    } else if ("joiner".equals(view.getTag())) {
                        viewArr[1] = view;
                    }
                    // The slots keep their values between calls, so the setup runs once both are
                    // filled and again on any later call. Both views are added hidden before the
                    // SparkleRunnable is posted to the container.
                    if (viewArr[0] != null && viewArr[1] != null) {
                        RelativeLayout relativeLayout = (RelativeLayout) ((LiveGiftAnimator) this.owner).activity.findViewById(R.id.rltly_video_container);
                        viewArr[0].setVisibility(View.INVISIBLE);
                        viewArr[1].setVisibility(View.INVISIBLE);
                        ViewHelper.addViewQuietly(relativeLayout, viewArr[0]);
                        ViewHelper.addViewQuietly(relativeLayout, viewArr[1]);
                        relativeLayout.post(new SparkleRunnable(this, relativeLayout));
                        return;
                    }
                    return;
                } catch (Exception e4) {
                    CrashReporter.instance.logError(e4, true);
                    return;
                }
            case 5:
                try {
                    ShowViewTask showViewTask = (ShowViewTask) this.owner;
                    // Passes every field of the ShowViewTask, with the start and end points from
                    // target and payload, on to the gift animator.
                    LiveGiftAnimator.tryFinishCounter(showViewTask.host, showViewTask.container, showViewTask.image, showViewTask.gif, showViewTask.icon, showViewTask.item, (Point) this.target, (Point) this.payload, showViewTask.duration);
                    return;
                } catch (Exception e6) {
                    CrashReporter.instance.logError(e6, true);
                    return;
                }
            case 6:
                LiveGiftAnimator liveGiftAnimator = (LiveGiftAnimator) this.owner;
                RelativeLayout relativeLayout2 = (RelativeLayout) this.target;
                ViewGroup viewGroup = (ViewGroup) this.payload;
                liveGiftAnimator.getClass();
                LiveGiftAnimator.removeViewSafely(viewGroup, relativeLayout2, null);
                return;
            case 7:
                GameOverlayController gameOverlayController = (GameOverlayController) this.owner;
                RelativeLayout relativeLayout3 = (RelativeLayout) this.payload;
                gameOverlayController.removeViewSafely((RelativeLayout) this.target, relativeLayout3, null);
                return;
            case 8:
                try {
                    WordGameBase.updateTopScore((WordGameBase) this.owner, (PuzzleEntry) this.target, (ActionCallback) this.payload);
                    return;
                } catch (Exception e7) {
                    CrashReporter.instance.logError(e7, true);
                    return;
                }
            case 9:
                ((View) this.target).findViewById(R.id.imgly_level_next).setVisibility(View.VISIBLE);
                WordGameBase wordGameBase = (WordGameBase) this.owner;
                LinearLayout linearLayout = (LinearLayout) wordGameBase.rootLayout.findViewById(R.id.txtvw_next_level);
                wordGameBase.host.giftAnimator.showWordGameImage(linearLayout, 2131231192, null, new CallbackHandler(this, 6));
                return;
            case 10:
                PopupMenu popupMenu = (PopupMenu) this.target;
                MenuItem menuItem = (MenuItem) this.payload;
                ((ChatActivity) this.owner).updateFavoriteMenuItem(popupMenu, menuItem);
                return;
            case 11:
                TileCell tileCell = (TileCell) this.target;
                BoardController boardController = (BoardController) this.owner;
                try {
                    // Each returned bitmap gets the crack effect and raises touchY, which counts
                    // results against the total held in touchX. If touchX is 4 and touchY was 0,
                    // the fourth result fires the payload callback. A failing applyCrackEffect
                    // skips the increment, so the payload callback is not fired for that bitmap.
                    tileCell.bitmap = BoardController.applyCrackEffect(boardController, tileCell, (Bitmap) objArr[0]);
                    int i = boardController.touchY + 1;
                    boardController.touchY = i;
                    if (boardController.touchX == i) {
                        ((LoadCallback) this.payload).onSuccesfull();
                        return;
                    }
                    return;
                } catch (Exception e8) {
                    CrashReporter.instance.logError(e8, true);
                    return;
                }
            case 12:
                SlideInTask slideInTask = (SlideInTask) this.owner;
                Point point3 = (Point) this.target;
                Point point4 = (Point) this.payload;
                try {
                    point3.x = point4.x;
                    // When animate is set the view moves fully off to the left; otherwise it ends
                    // at the task's stored point.
                    if (slideInTask.animate) {
                        point4.x = -slideInTask.view.getMeasuredWidth();
                    } else {
                        point4.x = slideInTask.point.x;
                    }
                    slideInTask.activity.screen.giftAnimator.moveTo(slideInTask.view, point3, point4, new CallbackHandler(this, 25), 0L, true);
                    return;
                } catch (Exception e9) {
                    CrashReporter.instance.logError(e9, true);
                    return;
                }
            default:
                // Kinds above 12, or negative, forward objArr to the top activity's UI thread
                // through UiTaskRunnable code 24. With no top activity this line throws
                // NullPointerException to the caller.
                ActivityTracker.getTopActivity().runOnUiThread(new UiTaskRunnable(this, objArr, 24));
                return;
        }
    }

    @Override
    public final void onFailed(Object... objArr) {
        switch (this.kind) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
                break;
            default:
                // For these kinds, payload holds the callback that receives the failure, and a
                // null payload is skipped.
                LoadCallback loadcallback = (LoadCallback) this.payload;
                if (loadcallback != null) {
                    loadcallback.onFailed();
                }
                break;
        }
    }
}
