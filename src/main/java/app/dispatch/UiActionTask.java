/*
 * Runs one UI action per task object, picked by the integer type, with four untyped arguments
 * whose meaning differs by case and which are cast inside each body. Failures inside each try
 * block go to CrashReporter instead of propagating, except in case 0, which reports through the
 * callback in arg3. Several bodies pass this task, with a small type number, to a follow-up object
 * such as TaskRunnable, AnimatorStateListener, UiTask, CallbackRouter or DispatchTask. Any type
 * outside 0 to 12 runs the default body, and arguments of the wrong type for a case cause a
 * ClassCastException.
 */
package app.dispatch;

import app.callback.CallbackRouter;
import app.bubble.BubbleAnimator;
import app.bubble2.SpriteBuilder;
import app.candy.CandyCellAnimator;
import app.capture.LiveGiftAnimator;
import app.broadcast.ui.BroadcastController;
import R.AnimatorStateListener;
import R.AppCallbacks;
import R.MultiModeCallback;
import R.NextMatchController;
import R.UiTask;
import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.dialog.TaskRunnable;
import app.effects.DispatchTask;
import app.game.BubbleType;
import app.game.Tile;
import app.gifts.GameHandler;
import app.streaming.mux.BitmapSource;
import app.streaming.mux.TaskHandler;
import app.ui.PhotoTask;
import app.ui2.GalbeRioRenderer;
import app.ui2.TaskCallback;
import app.ui3.BoardEffects;
import app.ui3.ActionRunnable3;
import app.ui3.JBlockView;
import app.ui3.BoardManager;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.flexbox.FlexboxLayout;
import com.mobile.eris.activity.ActivityCallbackDispatcher;
import com.mobile.eris.activity.GifSearchCallback;
import com.mobile.eris.activity.LiveVideoBroadcastActivity;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.activity.MediaCallActivity;
import com.mobile.eris.custom.ImageViewObserver;
import com.mobile.eris.img.crop.CropImageView;
import com.mobile.eris.model.LiveRoom;
import app.storage.ImageLoader;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Runnable whose {@link #run()} body is selected by {@link #taskType}; the argument fields
 * hold the values captured when the task was created.
 */
public final class UiActionTask implements Runnable {

    /** Which body {@link #run()} executes. */
    public final int taskType;
    /**
     * Arguments are interpreted per case; for example, case 0 reads arg4 as the CropImageView,
     * arg1 as the Bitmap, arg2 as the Uri and arg3 as the error callback.
     */
    public final Object arg1;
    public final Object arg2;
    public final Object arg3;
    public final Object arg4;

    /**
     * Stores the view as arg1; both constructors fill the same fields but take their parameters in
     * a different order.
     */
    public UiActionTask(View view, Object arg2, Object arg3, Object arg4, int taskType) {
        this.taskType = taskType;
        this.arg1 = view;
        this.arg2 = arg2;
        this.arg3 = arg3;
        this.arg4 = arg4;
    }

    /**
     * Takes arg4 first; because the other overload declares a View first, a call whose first
     * argument is a View resolves to that constructor instead of this one.
     */
    public UiActionTask(Object arg4, Object arg1, Object arg2, Object arg3, int taskType) {
        this.taskType = taskType;
        this.arg4 = arg4;
        this.arg1 = arg1;
        this.arg2 = arg2;
        this.arg3 = arg3;
    }

    @Override
    public final void run() {
        switch (taskType) {
        	case 0: {
        		CropImageView cropImageView = (CropImageView) arg4;
        		try {
        			// The loading flag is raised before the bitmap is applied and cleared in
        			// finally, so it is false again after success, a caught failure or any other
        			// throw.
        			cropImageView.loading.set(true);
        			CropImageView.applyBitmap(cropImageView, (Bitmap) arg1, (Uri) arg2);
        			cropImageView.handler.post(new TaskRunnable(this, 1));
        		} catch (Exception e) {
        			GifSearchCallback callback = (GifSearchCallback) arg3;
        			// Report on the main thread, posting there if needed
        			if (Looper.myLooper() == Looper.getMainLooper()) {
        				callback.onError(e);
        			} else {
        				cropImageView.handler.post(new CallbackTask(callback, e, 2));
        			}
        		} finally {
        			cropImageView.loading.set(false);
        		}
        		return;
        	}
        	case 1: {
        		TextView view = (TextView) arg1;
        		try {
        			AppUtils.logStep(187);
        			int width = ((RelativeLayout) view.getParent()).getMeasuredWidth();
        			view.setX((float) (-view.getMeasuredWidth()));
        			// The view starts just off the parent's left edge and slides to the centre
        			// over 500 ms. A 1000 px parent and a 200 px view start it at x = -200 and end
        			// at 1000/2 - 200/2 = 400, with integer division in both halves.
        			ObjectAnimator _ObjectAnimator = ObjectAnimator.ofFloat(view, "x", new float[]{(float) ((width / 2) - (view.getMeasuredWidth() / 2))});
        			_ObjectAnimator.setDuration(500);
        			// The listener receives the parent width along with this task.
        			_ObjectAnimator.addListener(new AnimatorStateListener(this, width, 0));
        			_ObjectAnimator.start();
        		} catch (Exception e) {
        			CrashReporter.instance.logError(e, true);
        		}
        		return;
        	}
        	case 2:
        		// Schedules a follow-up on the UI thread of the activity held by the controller in
        		// arg4.
        		try {
        			AppUtils.logStep(205);
        			((NextMatchController) arg4).activity.runOnUiThread(new UiTask(this, 21));
        		} catch (Exception e) {
        			CrashReporter.instance.logError(e, true);
        		}
        		return;
        	case 3:
        		// arg1 is the broadcast activity, and arg2 and arg3 are the two strings passed to
        		// sendRequest; the response goes to a CallbackRouter that holds this task.
        		try {
        			((LiveVideoBroadcastActivity) arg1).sessionManager.getApi().sendRequest((String) arg2, (String) arg3, new CallbackRouter(this, 21));
        		} catch (Exception e) {
        			CrashReporter.instance.logError(e, true);
        		}
        		return;
        	case 4: {
        		LiveRoom liveRoom = (LiveRoom) arg1;
        		LiveRoom liveRoom2 = (LiveRoom) arg2;
        		LiveGiftAnimator liveGiftAnimator = (LiveGiftAnimator) arg4;
        		liveGiftAnimator.getClass();
        		try {
        			Point screenSize = AppUtils.getScreenSize(liveGiftAnimator.activity);
        			View[] viewArr = new View[2];
        			TaskCallback taskCallback = new TaskCallback(liveGiftAnimator, 4, viewArr, screenSize);
        			// Each bubble gets half the screen width, rounded: a 1081 px screen gives
        			// Math.round(540.5) = 541.
        			int halfWidth = Math.round(0.5f * ((float) screenSize.x));
        			// Both bubbles share one TaskCallback and its two-slot view array; only the
        			// boolean differs between the first and second room.
        			liveGiftAnimator.showProfileBubble(liveRoom, true, halfWidth, taskCallback);
        			liveGiftAnimator.showProfileBubble(liveRoom2, false, halfWidth, taskCallback);
        		} catch (Exception e) {
        			CrashReporter.instance.logError(e, true);
        			// Returning early here means arg3's onSuccesfull runs only when both bubbles
        			// were requested without an exception.
        			return;
        		}
        		MultiModeCallback multiModeCallback = (MultiModeCallback) arg3;
        		try {
        			multiModeCallback.onSuccesfull();
        		} catch (Exception e) {
        			CrashReporter.instance.logError(e, true);
        		}
        		return;
        	}
        	case 5: {
        		Point destination = (Point) arg2;
        		View movingView = (View) arg1;
        		Animator translateX;
        		Animator translateY;
        		try {
        			// The view is shown before it starts moving.
        			movingView.setVisibility(View.VISIBLE);
        			translateX = ObjectAnimator.ofFloat(movingView, "translationX", new float[]{(float) destination.x});
        			translateY = ObjectAnimator.ofFloat(movingView, "translationY", new float[]{(float) destination.y});
        		} catch (Exception e) {
        			CrashReporter.instance.logError(e, true);
        			// If either animator can't be built, the method returns before arg3 is cast or
        			// used.
        			return;
        		}
        		DecelerateInterpolator decelerateInterpolator = (DecelerateInterpolator) arg3;
        		try {
        			translateX.setInterpolator(decelerateInterpolator);
        			translateY.setInterpolator(decelerateInterpolator);
        			long duration = 600;
        			translateX.setDuration(duration);
        			translateY.setDuration(duration);
        			// One listener is added to both animators, so it receives the events of each.
        			AnimatorStateListener animatorStateListener = new AnimatorStateListener(this, 1);
        			translateX.addListener(animatorStateListener);
        			translateY.addListener(animatorStateListener);
        			translateX.start();
        			translateY.start();
        		} catch (Exception e) {
        			CrashReporter.instance.logError(e, true);
        		}
        		return;
        	}
        	case 6: {
        		LinearLayout linearLayout = (LinearLayout) arg3;
        		View view3 = (View) arg2;
        		BoardEffects boardEffects = (BoardEffects) arg4;
        		View container = (View) arg1;
        		try {
        			Point locationOnScreen = AppUtils.getLocationOnScreen(container);
        			Point viewLocation = AppUtils.getLocationOnScreen(view3);
        			Point start = new Point();
        			// start.x centres the layout over view3 in container coordinates. View3 at
        			// screen x 300 with width 100, a 60 px layout and the container at x 20 give
        			// 300 + 50 - 30 - 20 = 300.
        			start.x = (viewLocation.x + (view3.getMeasuredWidth() / 2)) - (linearLayout.getMeasuredWidth() / 2) - locationOnScreen.x;
        			// start.y sits 10 dp above view3's top, measured from the container's top.
        			start.y = (viewLocation.y - locationOnScreen.y) - AppUtils.dpToPx((LiveVideoBroadcastActivity) boardEffects.activity, 10);
        			Point end = new Point();
        			end.x = start.x;
        			// The label travels straight down, keeping start.x, to 16 dp above the
        			// container's bottom.
        			end.y = container.getHeight() - AppUtils.dpToPx((LiveVideoBroadcastActivity) boardEffects.activity, 16);
        			BoardEffects.animateComboLabel(boardEffects, (ViewGroup) container, linearLayout, start, end);
        		} catch (Exception e) {
        			CrashReporter.instance.logError(e, true);
        		}
        		return;
        	}
        	case 7: {
        		View flyingView = (View) arg3;
        		PhotoTask photoTask = (PhotoTask) arg2;
        		BoardEffects boardEffects = (BoardEffects) arg4;
        		try {
        			Point startPoint = boardEffects.randomEdgePoint();
        			Point endPoint = new Point();
        			Point pad = AppUtils.getViewLocation(((JBlockView) boardEffects.host).parentView);
        			Point blockWorld = AppUtils.getViewLocation((FlexboxLayout) arg1);
        			Bitmap _Bitmap = boardEffects.renderBitmap(photoTask.height);
        			int padX = pad.x;
        			int targetX = ((Point) photoTask.target).x + padX;
        			// padX is added into targetX and subtracted again, so endPoint.x reduces to
        			// the block's x plus the target's x, minus half the flying view's width, plus
        			// 5 dp.
        			endPoint.x = blockWorld.x - padX + targetX - flyingView.getWidth() / 2
        					+ AppUtils.dpToPx((LiveVideoBroadcastActivity) boardEffects.activity, 5);
        			int padY = pad.y;
        			int targetY = ((Point) photoTask.target).y + padY;
        			// endPoint.y likewise reduces to the block's y plus the target's y, minus half
        			// the rendered bitmap's height, the flying view's full height and half a cell.
        			endPoint.y = blockWorld.y - padY + targetY - _Bitmap.getHeight() / 2 - flyingView.getHeight()
        					- ((BoardManager) boardEffects.game).getCellSize() / 2;
        			((BoardEffects) arg4).animateFlyTo((View) arg3, startPoint, endPoint, 500, null, null);
        			// The no-argument Handler binds to the calling thread's Looper, so this case
        			// must run on a thread that has one. The follow-up receives the same start and
        			// end points 2 s later, after the 500 ms flight.
        			new Handler().postDelayed(new ActionRunnable3(this, 0, startPoint, endPoint), 2000L);
        		} catch (Exception e) {
        			CrashReporter.instance.logError(e, true);
        		}
        		return;
        	}
        	case 8: {
        		ArrayList tiles = (ArrayList) arg1;
        		try {
        			Iterator iterator = tiles.iterator();
        			int i = 0;
        			while (iterator.hasNext()) {
        				GalbeRioRenderer renderer = (GalbeRioRenderer) arg4;
        				BubbleType bubbleType = ((Tile) iterator.next()).type;
        				// Breakable blocks and empty bubbles play their own sound with a first
        				// argument of 0 and do not advance the pop counter. When arg2 is a
        				// FIREBALL or BOMB tile, all other tiles play nothing.
        				if (bubbleType == BubbleType.BLOCK_BREAKABLE) {
        					((BroadcastController) renderer.primary).audioController.playSound(0, "wooden_block_destroyed");
        				} else if (bubbleType == BubbleType.EMPTY_BUBBLE) {
        					((BroadcastController) renderer.primary).audioController.playSound(0, "empty_bubble_burst");
        				} else if (arg2 == null || !(((Tile) arg2).type == BubbleType.FIREBALL || ((Tile) arg2).type == BubbleType.BOMB)) {
        					// Stagger up to ten pop sounds
        					if (i < 10) {
        						((BroadcastController) renderer.primary).audioController.playSound(((arg2 == null ? 50 : 80) * i) + 1, "marble_pop");
        					}
        					// The counter advances for every other tile, even past ten, but only
        					// the first ten play. Their first arguments are 1, 51, 101 and so on
        					// without arg2, or 1, 81, 161 and so on with a non-fireball, non-bomb
        					// arg2; for example, i = 3 without arg2 gives 151.
        					i++;
        				}
        			}
        			GalbeRioRenderer renderer = (GalbeRioRenderer) arg4;
        			// Sprites are built from the whole tile list after all sounds are queued, and
        			// arg3 is passed on as the BitmapSource.
        			renderer.buildFaceGroups(new SpriteBuilder((GameHandler) renderer.workMat, tiles).buildSprites(), (BitmapSource) arg3);
        		} catch (Exception e) {
        			CrashReporter.instance.logError(e, true);
        		}
        		return;
        	}
        	case 9: {
        		GalbeRioRenderer renderer = (GalbeRioRenderer) arg4;
        		try {
        			// Single-tile form: sprites come from one Tile and the RectF in arg2, and arg3
        			// is passed as AppCallbacks instead of a BitmapSource.
        			renderer.buildFaceGroups(new SpriteBuilder((GameHandler) renderer.workMat, (Tile) arg1, (RectF) arg2).buildSprites(), (AppCallbacks) arg3);
        		} catch (Exception e) {
        			CrashReporter.instance.logError(e, true);
        		}
        		return;
        	}
        	// Cases 10 and 11 differ only in the animator type held in arg4; both pass the view in
        	// arg1, the points in arg2 and arg3, and 500.
        	case 10:
        		try {
        			((BubbleAnimator) arg4).animateViewTo((View) arg1, (Point) arg2, (Point) arg3, 500, null, null);
        		} catch (Exception e) {
        			CrashReporter.instance.logError(e, true);
        		}
        		return;
        	case 11:
        		try {
        			((CandyCellAnimator) arg4).animateViewTo((View) arg1, (Point) arg2, (Point) arg3, 500, null, null);
        		} catch (Exception e) {
        			CrashReporter.instance.logError(e, true);
        		}
        		return;
        	case 12: {
        		RelativeLayout relativeLayout = (RelativeLayout) arg2;
        		ImageViewObserver imageViewObserver = (ImageViewObserver) arg1;
        		try {
        			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imageViewObserver.getLayoutParams();
        			// The image view takes the container's measured size, so the container must
        			// already have been measured, or both sizes are 0.
        			layoutParams.width = relativeLayout.getMeasuredWidth();
        			layoutParams.height = relativeLayout.getMeasuredHeight();
        			imageViewObserver.setLayoutParams(layoutParams);
        			// The change listener is set before loading starts, so it is already in place
        			// for the first image delivered.
        			imageViewObserver.setImageChangeListener(new ActivityCallbackDispatcher(this, 5));
        			((MainActivity) TaskHandler.getInstance().context).getClass();
        			ImageLoader imageLoader = (ImageLoader) MainActivity.appState.imageLoader;
        			// Loads the contact from the MediaCallActivity in arg4 into the view through
        			// the shared image loader.
        			imageLoader.load(((MediaCallActivity) arg4).contact, "mobileApp=true", imageViewObserver, "loadAsBitmap");
        		} catch (Exception e) {
        			CrashReporter.instance.logError(e, true);
        		}
        		return;
        	}
        	default: {
        		View view5 = (View) arg2;
        		try {
        			// height is the group's measured height plus 20 dp; at density 1, a 300 px
        			// group gives 320.
        			int height = ((ViewGroup) arg1).getMeasuredHeight() + AppUtils.dp(20);
        			// The view's top goes height above the frame's y, plus 1 dp: a frame at y 500
        			// gives 500 - 320 + 1 = 181.
        			view5.setY((((FrameLayout) arg3).getY() - ((float) height)) + ((float) AppUtils.dp(1)));
        			// Clamps the top so it is never placed above 30 dp.
        			if (view5.getY() < ((float) AppUtils.dp(30))) {
        				view5.setY((float) AppUtils.dp(30));
        			}
        			RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) view5.getLayoutParams();
        			layoutParams2.leftMargin = AppUtils.dp(4);
        			layoutParams2.height = height;
        			view5.setLayoutParams(layoutParams2);
        			// The follow-up is posted to the view only after the new margin and height are
        			// set.
        			view5.post(new DispatchTask(this, 3));
        		} catch (Exception e) {
        			CrashReporter.instance.logError(e, true);
        		}
        		return;
        	}
        }
    }
}
