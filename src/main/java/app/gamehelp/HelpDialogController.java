/*
 * Builds the bubble game's help UI for a BroadcastController host. One part is a legend dialog
 * that lists each bubble type with its icons; the other is short in-game messages drawn over the
 * board through the game overlay. The dialog and handler fields hold floating-popup state that
 * PopupShowTask fills in and reuses. Dismissing the legend runs PopupDismissListener with kind 1.
 * showMessage and showHelpDialog send exceptions to the crash reporter instead of the caller.
 */
package app.gamehelp;

import app.broadcast.ui.BroadcastController;

import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.deviceinfo.ViewHelper;

import app.gifts.GameHandler;

import app.game.BubbleType;

import R.DialogDismissListener;
import R.DialogSizeListener;

import app.ui3.GameOverlayController;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;

import com.mobile.eris.custom.ViewDialog;

public final class HelpDialogController {

	public final BroadcastController host;
	/**
	 * Floating popup built by PopupShowTask; it is replaced each time the popup is shown.
	 */
	public ViewDialog dialog;
	/**
	 * Created lazily by PopupShowTask and cleared of pending callbacks before each popup.
	 */
	public Handler handler;

	public HelpDialogController(final BroadcastController host) {
		this.host = host;
	}

	/**
	 * Adds a 34dp square image with a 5dp right margin, so the icons form a spaced row in the
	 * given layout.
	 */
	public final void addIcon(final LinearLayout layout, final Bitmap icon) {
		
		final ImageView imageView = new ImageView(host.activity);
		final int widthPx = AppUtils.dpToPx(34);
		final int rightMarginPx = AppUtils.dpToPx(5);
		final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(widthPx, widthPx);
		params.rightMargin = rightMarginPx;
		imageView.setLayoutParams(params);
		imageView.setImageBitmap(icon);
		ViewHelper.addViewQuietly(layout, imageView);
	}

	/**
	 * A type without levels adds one icon from level 0. A type with levels adds one icon per
	 * level, in array order. Each icon is the first frame loaded for that level, turned into a
	 * bitmap.
	 */
	public final void addTypeIcons(final LinearLayout layout, final BubbleType... types) {
		
		for (BubbleType type : types) {
			if (type.levels == null || type.levels.length == 0) {
				addIcon(layout, host.eventHandler.loadIconFrames(type, 0)[0].toBitmap());
			} else {
				for (int level : type.levels) {
					addIcon(layout, host.eventHandler.loadIconFrames(type, level)[0].toBitmap());
				}
			}
		}
	}

	/**
	 * Draws a message over the board, but only while a dialog is showing and the board view
	 * exists. High priority puts it horizontally centred, 36dp from the top, with clip size 12.
	 * Otherwise it goes at the board centre with clip size 16, for example (540, 800) on a
	 * 1080x1600 board. Popup messages get a line break and the formatted host label appended.
	 */
	public final void showMessage(final int messageResId, final boolean isPopup, final boolean highPriority) {
		
		try {
			if (!host.screen.isDialogShowing() || host.screen.getBoardView() == null) {
				return;
			}

			final Point location = new Point();
			int clipSize = 16;
			if (highPriority) {
				location.x = host.screen.getBoardView().getWidth() / 2;
				location.y = AppUtils.dpToPx(36);
				clipSize = 12;
			} else {
				location.x = host.screen.getBoardView().getWidth() / 2;
				location.y = host.screen.getBoardView().getHeight() / 2;
			}

			String message = AppUtils.getString(messageResId);
			if (isPopup) {
				message += "<br/>" + GameHandler.formatLabel(host.stateHolder.label);
			}

			GameOverlayController overlay = (GameOverlayController) host.owner.options.panel.layoutHost.extra;
			overlay.showMessageOnUiThread(host.screen.getBoardView(), message, location, 1002, clipSize);
		} catch (Exception e) {
			CrashReporter.instance.logError(e, true);
		}
	}

	/**
	 * Inflates the legend layout and fills each row with the icons of its bubble types.
	 * DialogSizeListener receives the screen size to apply when the dialog shows. Nothing is shown
	 * while the activity is finishing, and any failure is logged.
	 */
	public final void showHelpDialog() {
		
		try {
			final AlertDialog.Builder builder = new AlertDialog.Builder(host.activity, 2132018019);
			builder.setPositiveButton(AppUtils.getString(2131952469), new DialogDismissListener(26));
			final View root = host.activity.getViewFromLayout(Integer.valueOf(2131558500), null);

			addTypeIcons(root.findViewById(2131362164), new BubbleType[]{BubbleType.STANDARD});
			addTypeIcons(root.findViewById(2131362165), new BubbleType[]{BubbleType.EXPANDER});
			addTypeIcons(root.findViewById(2131362166), new BubbleType[]{BubbleType.COLOR_BUBBLE});
			addTypeIcons(root.findViewById(2131362167), new BubbleType[]{BubbleType.RAINBOW});
			addTypeIcons(root.findViewById(2131362168), new BubbleType[]{BubbleType.SPECIAL_BUBBLE});
			addTypeIcons(root.findViewById(2131362169), new BubbleType[]{
					BubbleType.BOMB, BubbleType.FIREBALL, BubbleType.STEEL});
			addTypeIcons(root.findViewById(2131362170), new BubbleType[]{
					BubbleType.BLOCK_BREAKABLE, BubbleType.BLOCK_UNBREAKABLE});
			addTypeIcons(root.findViewById(2131362171), new BubbleType[]{
					BubbleType.ORB, BubbleType.LIGHTNING_ORB});
			addTypeIcons(root.findViewById(2131362162), new BubbleType[]{
					BubbleType.MINE, BubbleType.METEORITE, BubbleType.SKULL});
			addTypeIcons(root.findViewById(2131362163), new BubbleType[]{
					BubbleType.EMPTY_BUBBLE, BubbleType.TOKEN_BUBBLE, BubbleType.STAR_BUBBLE, BubbleType.KEY_BUBBLE});

			final Point size = AppUtils.getScreenSize(host.activity);
			final int width = Math.round(size.x);
			final int height = Math.round(size.y);

			builder.setView(root);
			final AlertDialog dialog = builder.create();
			final Window window = dialog.getWindow();
			final WindowManager.LayoutParams params = window.getAttributes();
			params.windowAnimations = 2132017470;
			window.setAttributes(params);
			dialog.setOnShowListener(new DialogSizeListener(this, dialog, width, height));
			// Kind 1 takes the listener's default branch, which acts on the preview board.
			dialog.setOnDismissListener(new PopupDismissListener(this,1));

			if (!host.activity.isFinishing()) {
				dialog.show();
			}
		} catch (Exception e) {
			CrashReporter.instance.logError(e, true);
		}
	}
}
