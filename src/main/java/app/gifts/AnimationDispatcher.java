/*
 * Reacts to the start and end of Android view animations. The integer kind picks one branch in
 * each callback, and the untyped payload is cast to whatever that branch expects. Some branches
 * chain more animation: the end of kind 7 loads a new animation watched by a kind 6 dispatcher
 * that wraps this one, and kind 13 hands off to kind 12 the same way. Kinds 10 and 11 schedule a
 * delayed start of a second animation. Start callbacks mostly reveal views that the end callbacks
 * later hide, remove or clear, and errors thrown inside a branch's try block go to the crash
 * reporter.
 */
package app.gifts;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.capture.ActionRunnable;
import app.capture.AnimationCallback;
import app.capture.FadeOutListener;
import app.capture.LiveGiftAnimator;
import app.capture.SparkleRunnable;
import app.capture.StartAnimationTask;
import app.capture.ViewTask;
import app.deviceinfo.CrashReporter;
import app.dialog.AppTask;
import app.dispatch.TaskDispatcher;
import app.ui.StoryPlayback;
import app.ui2.FadeContainer;
import app.ui2.ViewAnimationTask;
import app.ui3.GameOverlayController;
import app.ui4.LoadCallback;
import app.ui4.LottieLoader;
import app.ui4.ViewConfig;

import payment.ui.NoOpCallback;

import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.story.StoriesProgressView;

import R.CanvasTarget;
import app.live.SpinState;
import R.TrialDialog;

import app.popup.DialogView;
import app.popup.DismissListener;
import app.dialogs.DismissRunnable;

public final class AnimationDispatcher implements Animation.AnimationListener {
	
	/**
	 * Selects the branch in both callbacks. Any value without its own case falls to the default
	 * end branch, which treats the payload as a DialogView.
	 */
	public final int animationKind;
	/**
	 * Its runtime type must match the kind. Most branches cast it before their try block, so a
	 * mismatch throws ClassCastException out of the callback instead of being logged.
	 */
	public final Object payload;
	
	public AnimationDispatcher(Object payload, int animationKind) {
		
		this.animationKind = animationKind;
		this.payload = payload;
	}

	@Override
	public final void onAnimationEnd(Animation animation) {
		switch(animationKind) {
		case 0: {
			// Kinds 0 and 5 do the same work: once the animation finishes, they stop the layout's
			// animation and clear its tag.
			final SlideInTask task = (SlideInTask) payload;
			try {
				task.layout.clearAnimation();
				task.layout.setTag(null);
			} catch(Exception e) {
				CrashReporter.instance.logError(e, true);
			}
			return;
		}
		case 1: {
			// Playback resumes only once the animation ends; onAnimationStart does the setup for
			// this kind.
			final StoryPlayback playback = ((FadeContainer) payload).playback;
			if(playback != null) {
				playback.resume();
			}
			return;
		}
		case 2: {
			final CanvasTarget task = (CanvasTarget) payload;
			try {
				((RelativeLayout) task.payload).clearAnimation();
				((RelativeLayout) task.payload).setTag(null);
			} catch(Exception e) {
				CrashReporter.instance.logError(e, true);
			}
			return;
		}
		case 3: {
			final TrialDialog dialog = (TrialDialog) payload;
			// Restores the pointer that onAnimationStart made invisible for the spin.
			if(dialog.hidePointerWhileSpinning) {
				dialog.pointerView.setVisibility(View.VISIBLE);
			}
			// Turns the wheel's final rotation into an angle of 1..360 for a non-negative degree.
			// For example, degree 370 gives 370 % 360 = 10, so the angle is 350.
			int angle = 360 - dialog.state.degree.intValue() % 360;
			String number = null;
			int slot = 0;
			// Slot s covers half-slot marks 2s+1 up to 2s+3. Angle 350 is 71.94 half-slots, so it
			// lands in slot 35, which spans about 345.4 to 355.1 degrees.
			do {
				int doubled = slot * 2;
				float position = angle;
				// 37 slots of 360/37 degrees each; 4.864865 is half a slot
				if(position >= (doubled + 1) * 4.864865F && position < (doubled + 3) * 4.864865F) {
					number = TrialDialog.WHEEL_NUMBERS[slot];
				}
				slot++;
			} while(number == null && slot < 37);
			// Angles under one half-slot (about 4.86 degrees) match no slot and read as "0".
			if(number == null) {
				number = "0";
			}
			dialog.statusText.setText(number);
			try {
				int parsed = Integer.parseInt(number);
				Integer value = parsed;
				// Only the first matching expected value gains a success. The expected values are
				// tested before the zero check, so an expected value of 0 still counts as a
				// success.
				if(value.equals(dialog.state.expected1)) {
					SpinState state = dialog.state;
					state.success1 = state.success1.intValue() + 1;
					dialog.incrementSuccess();
				} else if(value.equals(dialog.state.expected2)) {
					SpinState state = dialog.state;
					state.success2 = state.success2.intValue() + 1;
					dialog.incrementSuccess();
				} else if(value.equals(dialog.state.expected3)) {
					SpinState state = dialog.state;
					state.success3 = state.success3.intValue() + 1;
					dialog.incrementSuccess();
				} else if(value.equals(dialog.state.expected4)) {
					SpinState state = dialog.state;
					state.success4 = state.success4.intValue() + 1;
					dialog.incrementSuccess();
				} else if(parsed == 0) {
					dialog.showNextTrialButton();
				} else if(dialog.state.currentTrial.intValue() >= dialog.state.trialCount.intValue()) {
					dialog.updateButton(false);
				}
				// Skipped if parsing or any call above throws; the error is logged instead.
				dialog.refreshCounters();
			} catch(Exception e) {
				CrashReporter.instance.logError(e, true);
			}
			return;
		}
		case 4: {
			// Unlike kinds 0 and 5, this hides the layout as GONE and leaves its tag alone.
			final View view = (RelativeLayout) payload;
			try {
				view.clearAnimation();
				view.setVisibility(View.GONE);
			} catch(Exception e) {
				CrashReporter.instance.logError(e, true);
			}
			return;
		}
		case 5: {
			final SlideInTask task = (SlideInTask) payload;
			try {
				task.layout.clearAnimation();
				task.layout.setTag(null);
			} catch(Exception e) {
				CrashReporter.instance.logError(e, true);
			}
			return;
		}
		case 6:
			try {
				// The payload here is the kind 7 dispatcher built at the end of that kind's
				// animation, so the AppTask sits one level deeper. Its second item is the view
				// removed from the container held in its third.
				final AppTask task = (AppTask) ((AnimationDispatcher) payload).payload;
				RelativeLayout container = (RelativeLayout) task.third;
				View view = (View) task.second;
				LiveGiftAnimator.removeViewSafely(container, view, null);
			} catch(Exception e) {
				CrashReporter.instance.logError(e, false);
			}
			return;
		case 7: {
			// Second stage of kind 7: a new animation, watched by a kind 6 dispatcher wrapping
			// this one, is passed with this dispatcher to a TaskDispatcher. That TaskDispatcher is
			// posted 3 seconds later on the animator's delay handler.
			final LiveGiftAnimator animator = (LiveGiftAnimator) ((AppTask) payload).first;
			try {
				Animation nextAnimation = AnimationUtils.loadAnimation(animator.activity, 2130772051);
				nextAnimation.setAnimationListener(new AnimationDispatcher(this, 6));
				animator.getDelayHandler().postDelayed(new TaskDispatcher(this, nextAnimation, 29), 3000L);
			} catch(Exception e) {
				CrashReporter.instance.logError(e, true);
			}
			return;
		}
		case 8:
			try {
				// Unwraps three levels, from ViewTask to AnimationDispatcher to ActionRunnable.
				// The runnable's owner supplies the container, and its target is the TextView
				// removed from that container.
				final ActionRunnable runnable = (ActionRunnable) ((AnimationDispatcher) ((ViewTask) payload).payload).payload;
				SparkleRunnable source = (SparkleRunnable) runnable.owner;
				RelativeLayout container = source.container;
				TextView target = (TextView) runnable.target;
				LiveGiftAnimator.removeViewSafely(container, target, null);
			} catch(Exception e) {
				CrashReporter.instance.logError(e, true);
			}
			return;
		case 9:
			// Waits 4 seconds on the main thread, then runs a kind 8 ViewTask built around this
			// dispatcher.
			new Handler(Looper.getMainLooper()).postDelayed(new ViewTask(this, 8), 4000L);
			return;
		case 10: {
			final ViewAnimationTask task = (ViewAnimationTask) payload;
			RelativeLayout container = (RelativeLayout) task.view;
			RelativeLayout giftView = (RelativeLayout) task.params;
			LinearLayout holder = (LinearLayout) task.container;
			LoadCallback callback = (LoadCallback) task.window;
			LiveGiftAnimator animator = (LiveGiftAnimator) task.target;
			BaseActivity activity = animator.activity;
			// With a holder, the start delay matches the 3000 ms ActionRunnable posted below.
			// Without one, it is 2000 ms and no sparkle animations are created.
			int delay = holder != null ? 3000 : 2000;
			try {
				Animation nextAnimation = AnimationUtils.loadAnimation(activity, 2130772051);
				// FadeOutListener gets the animator, the callback and both layouts, and handles
				// the end of the follow-up animation.
				nextAnimation.setAnimationListener(new FadeOutListener(animator, callback, container, giftView));
				if(holder != null) {
					// Two animations are loaded into the container from the two named archives,
					// each through its own fresh ViewConfig.
					ViewConfig config = ViewConfig.create();
					config.activity = activity;
					config.container = container;
					config.tag = "sparkle2.zip";
					config.rightMargin = 1;
					LottieLoader loader = LottieLoader.instance;
					loader.createAnimation(config);
					ViewConfig secondConfig = ViewConfig.create();
					secondConfig.activity = activity;
					secondConfig.container = container;
					secondConfig.tag = "sparkle.zip";
					secondConfig.rightMargin = 1;
					loader.createAnimation(secondConfig);
					animator.getDelayHandler().postDelayed(new ActionRunnable(animator, container, 2), 3000L);
				}
				// giftView and nextAnimation go to a StartAnimationTask that runs on the container
				// after the chosen delay.
				container.postDelayed(new StartAnimationTask(giftView, nextAnimation, 0), delay);
			} catch(Exception e) {
				CrashReporter.instance.logError(e, true);
			}
			return;
		}
		case 11: {
			final ViewAnimationTask task = (ViewAnimationTask) payload;
			RelativeLayout container = (RelativeLayout) task.view;
			RelativeLayout giftView = (RelativeLayout) task.params;
			LinearLayout holder = (LinearLayout) task.container;
			NoOpCallback callback = (NoOpCallback) task.window;
			GameOverlayController controller = (GameOverlayController) task.target;
			// Same timing rule as kind 10, but the controller handles the sparkle effect and
			// receives the holder even when it is null.
			int delay = holder != null ? 3000 : 2000;
			try {
				Animation nextAnimation = AnimationUtils.loadAnimation(controller.activity, 2130772051);
				nextAnimation.setAnimationListener(new AnimationCallback(controller, callback, container, giftView));
				controller.playSparkleEffect(container, holder);
				container.postDelayed(new StartAnimationTask(giftView, nextAnimation, 1), delay);
			} catch(Exception e) {
				CrashReporter.instance.logError(e, true);
			}
			return;
		}
		case 12:
			try {
				// As with kind 6, the payload is the kind 13 dispatcher. Its ViewAnimationTask
				// names the controller, the container and the view to remove.
				final ViewAnimationTask task = (ViewAnimationTask) ((AnimationDispatcher) payload).payload;
				((GameOverlayController) task.target).removeViewSafely((ViewGroup) task.container, (View) task.view, null);
			} catch(Exception e) {
				CrashReporter.instance.logError(e, false);
			}
			return;
		case 13: {
			final ViewAnimationTask task = (ViewAnimationTask) payload;
			try {
				Animation nextAnimation = AnimationUtils.loadAnimation(((GameOverlayController) task.target).activity, 2130772051);
				nextAnimation.setAnimationListener(new AnimationDispatcher(this, 12));
				// the longer the text, the longer it stays visible
				new Handler().postDelayed(new ActionRunnable(this, nextAnimation, 10), ((String) task.window).length() * 60 + 1000);
			} catch(Exception e) {
				CrashReporter.instance.logError(e, true);
			}
			return;
		}
		default: {
			final DialogView dialog = (DialogView) payload;
			// The view is hidden at once and the dismiss step runs 200 ms later on the dialog's
			// handler. The listener is notified right away, before that delayed step.
			dialog.setVisibility(View.GONE);
			dialog.handler.postDelayed(new DismissRunnable(dialog, 1), 200L);
			DismissListener listener = dialog.dismissListener;
			if(listener != null) {
				listener.onDismiss();
			}
			return;
		}
		}
	}
	
	@Override
	public final void onAnimationRepeat(Animation animation) {}

	@Override
	public final void onAnimationStart(Animation animation) {
		switch(animationKind) {
		case 0:
			break;
		case 1: {
			// Shows the spinner and syncs the progress view's position before playback resumes in
			// onAnimationEnd. A pending finish is carried out right here, at animation start.
			final FadeContainer container = (FadeContainer) payload;
			try {
				container.spinner.setVisibility(View.VISIBLE);
				StoryPlayback playback = container.playback;
				if(playback != null) {
					StoriesProgressView progressView = (StoriesProgressView) playback.progressView;
					progressView.position = playback.position;
					progressView.started = true;
				}
				if(container.finishPending) {
					container.finish();
				}
			} catch(Exception e) {
				CrashReporter.instance.logError(e, true);
			}
			break;
		}
		case 3: {
			final TrialDialog dialog = (TrialDialog) payload;
			dialog.statusText.setText("");
			if(dialog.hidePointerWhileSpinning) {
				// INVISIBLE keeps the pointer's layout space while it is hidden during the spin.
				dialog.pointerView.setVisibility(View.INVISIBLE);
			}
			return;
		}
		// Kinds 7, 10, 11 and 13 reveal their view only as the animation starts.
		case 7:
			((View) ((AppTask) payload).second).setVisibility(View.VISIBLE);
			return;
		case 10:
			((RelativeLayout) ((ViewAnimationTask) payload).params).setVisibility(View.VISIBLE);
			return;
		case 11:
			((RelativeLayout) ((ViewAnimationTask) payload).params).setVisibility(View.VISIBLE);
			return;
		case 13:
			((View) ((ViewAnimationTask) payload).view).setVisibility(View.VISIBLE);
			return;
		default:
			return;
		}
	}

}
