/*
 * Builds and shows one small floating hint dialog from icon, tint, message and background resource
 * ids and an anchor point. The target is either a HelpDialogController (kind 0) or a
 * GameDialogController (kind 1). Each branch inflates its layout, fills text and images, and makes
 * the window transparent, non-focusable and undimmed. It then positions the window from the
 * anchor, shows it, and posts a WindowPositionTask to the view. The help branch can also play an
 * animation in place of the icon, shows a close button only when a bonus is ready, and schedules
 * an ActionRunnable 4 s after showing.
 */
package app.gamehelp;

import app.capture.WindowPositionTask;

import app.customgame.GameDialogController;

import app.deviceinfo.AppUtils;
import app.deviceinfo.ViewHelper;

import app.media2.ClickHandler2;

import R.DismissListener2;

import app.ui.ShowListener;

import app.ui3.ActionRunnable;

import app.ui4.LottieLoader;
import app.ui4.ViewConfig;

import com.mobile.eris.activity.LiveVideoBroadcastActivity;
import com.mobile.eris.custom.ViewDialog;

import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

public final class PopupShowTask implements Runnable {

	/**
	 * Cast back to the matching controller type in run, according to kind.
	 */
	public final Object target;
	public final int iconResId;
	public final int tintColor;
	public final int messageResId;
	public final int backgroundResId;
	/**
	 * Screen point the popup is placed around; see the offsets applied in run.
	 */
	public final int anchorX;
	public final int anchorY;
	public final int kind;

	/**
	 * Always selects the help branch; the kind argument is not stored.
	 */
	public PopupShowTask(final HelpDialogController target, final int iconResId, final int tintColor, final int messageResId, final int backgroundResId,
			final int anchorX, final int anchorY, final int kind) {
		this.kind = 0;
		this.target = target;
		this.iconResId = iconResId;
		this.tintColor = tintColor;
		this.messageResId = messageResId;
		this.backgroundResId = backgroundResId;
		this.anchorX = anchorX;
		this.anchorY = anchorY;
	}

	/**
	 * Selects the game-dialog branch.
	 */
	public PopupShowTask(final GameDialogController target, final int iconResId, final int tintColor, final int messageResId, final int backgroundResId,
			final int anchorX, final int anchorY) {
		this.kind = 1;
		this.target = target;
		this.iconResId = iconResId;
		this.tintColor = tintColor;
		this.messageResId = messageResId;
		this.backgroundResId = backgroundResId;
		this.anchorX = anchorX;
		this.anchorY = anchorY;
	}

	@Override
	public final void run() {
		switch (kind) {
			case 0: {
				final HelpDialogController controller = (HelpDialogController) target;
				controller.dialog = new ViewDialog(controller.host.activity
						, 2132017566);

				final LiveVideoBroadcastActivity activity = controller.host.activity;
				final View view = activity.getLayoutInflater().inflate(2131558608, (ViewGroup) ((ViewGroup) null));
				final TextView messageTextView = (TextView) view.findViewById(2131362912);
				final ImageView iconImageView = (ImageView) view.findViewById(2131362911);
				View container = (ViewGroup) view.findViewById(2131362910);
				String text;

				// One message id takes a format argument of 2; every other id is read without
				// arguments.
				if (messageResId == 2131952453) {
					final Object[] args = {2};
					text = AppUtils.getString(messageResId, args);
				} else {
					text = AppUtils.getString(messageResId);
				}
				messageTextView.setText(text);
				container.setBackground(activity.getDrawable(backgroundResId));


				final Point screenSize = AppUtils.getScreenSize(activity);


				// For one icon id, a Lottie animation is added at the front of the animation
				// container and the static icon is hidden. The animation is square, a fifth of the
				// screen width on each side, with a 7000 ms duration. Any other id is drawn as a
				// plain drawable.
				if (iconResId == 2131231556) {
					// lottie
					final ViewGroup lottieContainerView = (ViewGroup) view.findViewById(2131362913);
					final RelativeLayout relativeLayout = new RelativeLayout(activity);
					ViewHelper.addViewAt(0, relativeLayout, lottieContainerView);

					final ViewConfig config = ViewConfig.create();
					config.activity = activity;
					config.container = relativeLayout;
					config.tag = "clapping_hands.zip";
					config.width=screenSize.x / 5;
					config.height=screenSize.x / 5;
					config.duration = 7000L;
					config.scale = 2f;
					config.rightMargin = 200;
					final LottieLoader lottieLoader = LottieLoader.instance;
					lottieLoader.createAnimation(config);
					iconImageView.setVisibility(View.GONE);
				} else {
					// icon
					iconImageView.setImageDrawable(activity.getDrawable(iconResId));
				}

				// The tint applies whenever it is non-zero, even when the icon was hidden for the
				// animation.
				if (tintColor != 0) {
					iconImageView.setColorFilter(ContextCompat.getColor(activity, tintColor),
							PorterDuff.Mode.SRC_IN);
				}

				final View closeButton = view.findViewById(2131363630);
				// The close button appears, and gets its click handler, only while a bonus is
				// ready.
				if (controller.host.screen.isBonusReady()) {
					closeButton.setOnClickListener(new ClickHandler2(controller, 17));
					closeButton.setVisibility(View.VISIBLE);
				} else {
					closeButton.setVisibility(View.GONE);
				}

				controller.dialog.setContentView(view);
				// Also exposes the inflated view through the host's help panel.
				controller.host.helpPanel.view = view;
				// Transparent background, so only the layout's own background drawable shows.
				controller.dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));

				if (!activity.isFinishing()) {
					WindowManager.LayoutParams attributes = controller.dialog.getWindow().getAttributes();
					// Top-left gravity makes x and y absolute offsets from the screen's top-left
					// corner.
					attributes.gravity = Gravity.TOP | Gravity.LEFT;
					controller.dialog.getWindow().setAttributes(attributes);


					// This edits the same attributes object fetched above, so the setAttributes
					// call below applies the animation as well.
					controller.dialog.getWindow().getAttributes().windowAnimations = 2132017470;
					// Not focusable, so key input and outside touches stay with the activity;
					// dimming behind is turned off.
					controller.dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
					controller.dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
					// Both axes are shifted by a quarter of the screen width: anchor (600, 900) on
					// a 1080-wide screen gives x 330 and y 630.
					attributes.x = anchorX - (screenSize.x / 4);
					attributes.y = anchorY - (screenSize.x / 4);
					controller.dialog.getWindow().setAttributes(attributes);

					controller.dialog.setOnShowListener(new ShowListener(controller, 6));
					controller.dialog.setOnDismissListener(new PopupDismissListener(controller, 0));

					// Created on first use, bound to the current thread's looper.
					if (controller.handler == null) {
						controller.handler = new Handler();
					}
					// Drops callbacks still pending on this handler, such as the delayed action of
					// an earlier popup, before scheduling a new one.
					controller.handler.removeCallbacksAndMessages(null);
					controller.dialog.show();

					controller.handler.postDelayed(new ActionRunnable(controller, 21), 4000);

					// Queued on the view, so it runs after show returns, with the same attributes
					// and anchor.
					view.post(new WindowPositionTask(controller, attributes, anchorX, view, anchorY, 2));
				}
				break;
			}
			default: {
				// Game-dialog branch: same window setup as the help branch, but with no animation,
				// close button, timer or help-panel view. The message is formatted with an empty
				// argument array, and dismissal goes to DismissListener2.
				final GameDialogController controller = (GameDialogController) target;
				controller.hintDialog = new ViewDialog(controller.host.activity, 2132017566);

				final LiveVideoBroadcastActivity activity = controller.host.activity;
				final View view = activity.getLayoutInflater().inflate(2131558512, (ViewGroup) ((ViewGroup) null));
				final TextView messageTextView = (TextView) view.findViewById(2131362250);
				final ImageView iconImageView = (ImageView) view.findViewById(2131362249);
				final ImageView image = (ImageView) view.findViewById(2131362248);

				final Object[] array = new Object[0];
				messageTextView.setText(AppUtils.getString(messageResId, array));
				iconImageView.setImageDrawable(activity.getDrawable(iconResId));
				image.setImageDrawable(activity.getDrawable(backgroundResId));

				if (tintColor != 0) {
					iconImageView.setColorFilter(ContextCompat.getColor(activity, tintColor),
							PorterDuff.Mode.SRC_IN);
				}

				controller.hintDialog.setContentView(view);
				controller.hintDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));

				if (!activity.isFinishing()) {
					final WindowManager.LayoutParams attributes = controller.hintDialog.getWindow().getAttributes();
					attributes.gravity = Gravity.TOP | Gravity.LEFT;
					controller.hintDialog.getWindow().setAttributes(attributes);
					controller.hintDialog.getWindow().getAttributes().windowAnimations = 2132017470;
					controller.hintDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
					controller.hintDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

					final Point screenSize2 = AppUtils.getScreenSize(activity);
					// Same quarter-screen-width offset on both axes as the help branch.
					attributes.x = anchorX - (screenSize2.x / 4);
					attributes.y = anchorY - (screenSize2.x / 4);
					controller.hintDialog.getWindow().setAttributes(attributes);
					controller.hintDialog.setOnShowListener(new ShowListener(controller, 7));
					controller.hintDialog.setOnDismissListener(new DismissListener2(2));
					controller.hintDialog.show();

					view.post(new WindowPositionTask(controller, attributes, anchorX, view, anchorY, 3));
				}
				break;
			}
		}
	}
}
