/*
 * Builds and shows a small floating popup for the broadcast activity, using the icon, tint, title
 * and background resources captured at construction. Each run stores its new dialog in the
 * helper's dialog field, replacing the helper's reference to any earlier popup. For style 4 with a
 * player cell, an extra row shows either a fixed skull image and label when the member's join time
 * is -1, or the cell's bitmap with name and details as a clickable row. If there is no bitmap,
 * that row is hidden. After showing the popup, run schedules a task four seconds later and posts a
 * window positioning task on the content view.
 */
package overlay;

import app.bubble.ActionClickListener;
import app.capture.WindowPositionTask;
import app.deviceinfo.AppUtils;
import app.deviceinfo.ViewHelper;
import app.effects.DispatchTask;
import app.game2.TileCell;
import R.DismissListener2;
import app.live.ui.LiveBroadcastController;
import app.ui.ShowListener;
import com.mobile.eris.activity.LiveVideoBroadcastActivity;
import com.mobile.eris.custom.ViewDialog;

import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

/**
 * Show popup task.
 */
public final class PopupRunnable implements Runnable {

  /**
   * All fields are copied into locals at the start of run; a tintColor of 0 means no tint is
   * applied.
   */
  public final int tintColor;
  public final int titleRes;
  public final int backgroundRes;
  public final int style;
  public final TileCell player;
  public final PopupHelper popup;
  public final int iconRes;
  public final int offsetX;
  public final int offsetY;

  /**
   * Constructor.
   * @param popup helper object
   * @param iconRes icon resource id
   * @param tintColor color resource id
   * @param titleRes title string resource id
   * @param backgroundRes background resource id
   * @param offsetX window offset
   * @param offsetY window offset
   * @param style popup style
   * @param player player object
   */
  public PopupRunnable(PopupHelper popup, int iconRes, int tintColor, int titleRes,
                int backgroundRes, int offsetX, int offsetY, int style, TileCell player) {
    this.popup = popup;
    this.iconRes = iconRes;
    this.tintColor = tintColor;
    this.titleRes = titleRes;
    this.backgroundRes = backgroundRes;
    this.offsetX = offsetX;
    this.offsetY = offsetY;
    this.style = style;
    this.player = player;
  }

    @Override
    public final void run() {
    PopupHelper helper = popup;
    int icon = iconRes;
    int tint = tintColor;
    int title = titleRes;
    int background = backgroundRes;
    int x = offsetX;
    int y = offsetY;
    int popupStyle = style;
    TileCell cell = player;
    helper.getClass();

        LiveBroadcastController controller = helper.activity;
        // A fresh dialog is created on every run and overwrites helper.dialog, even before the
        // finishing check below.
        helper.dialog = new ViewDialog(controller.activity, 2132017566);
        LiveVideoBroadcastActivity ctx = controller.activity;
        View content = ctx.getLayoutInflater().inflate(2131558608, (ViewGroup) null);
        TextView titleView = (TextView) content.findViewById(2131362912);
        ImageView iconView = (ImageView) content.findViewById(2131362911);
        ViewGroup backgroundView = (ViewGroup) content.findViewById(2131362910);
        // The title string is formatted with an empty argument list.
        Object[] formatArgs = new Object[0];
        titleView.setText(AppUtils.getString(title, formatArgs));
        iconView.setImageDrawable(ctx.getDrawable(icon));
        backgroundView.setBackground(ctx.getDrawable(background));

        // The extra row is filled only for style 4 with a non-null cell; otherwise it keeps the
        // visibility set in the layout.
        if (popupStyle == 4 && cell != null) {
            View skullRow = content.findViewById(2131362906);
            // 0 is View.VISIBLE; the row is made visible before its content is chosen, and the
            // else branches below may hide parts of it or all of it.
            skullRow.setVisibility(0);
            ImageView skullImage = (ImageView) content.findViewById(2131362905);
            TextView skullLabel = (TextView) content.findViewById(2131362909);
            TextView nameView = (TextView) content.findViewById(2131362908);
            TextView detailView = (TextView) content.findViewById(2131362907);
            ViewHelper.applyTextOptions(nameView);

            // A join time of -1 selects the skull image from audioMixer and hides the name and
            // detail views (8 is View.GONE). getJoinedAt must not return null here: unboxing it
            // would throw, and run has no catch.
            if (-1L == cell.model.getJoinedAt().longValue()) {
                skullImage.setImageBitmap(controller.audioMixer.getImage("skull"));
                skullLabel.setText(AppUtils.getString(2131952142));
                nameView.setVisibility(8);
                detailView.setVisibility(8);
            } else {
                Bitmap bitmap = cell.bitmap;
                if (bitmap != null) {
                    skullImage.setImageBitmap(bitmap);
                    skullLabel.setText(AppUtils.getString(2131952143));
                    nameView.setText(cell.model.getName());
                    // The detail is bio and website joined by a comma, e.g. "Hi" and "site" give
                    // "Hi,site"; a null part appears as the text null.
                    detailView.setText(cell.model.getBio() + "," + cell.model.getWebsite());
                    skullRow.setOnClickListener(new ActionClickListener(helper, cell, 9));
                } else {
                    // With no bitmap, the whole row is hidden rather than showing partial data.
                    skullRow.setVisibility(8);
                }
            }
        }
        if (tint != 0) {
            // SRC_IN keeps the icon's alpha shape and fills it with the tint color.
            iconView.setColorFilter(ContextCompat.getColor(ctx, tint), PorterDuff.Mode.SRC_IN);
        }
        helper.dialog.setContentView(content);
        // A transparent background (color 0) leaves only the inflated layout visible.
        helper.dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        // If the activity is finishing, nothing is positioned or shown, and the unshown dialog
        // stays in helper.dialog.
        if (!ctx.isFinishing()) {
            android.view.WindowManager.LayoutParams attributes = helper.dialog.getWindow().getAttributes();
            // 51 is Gravity.TOP | Gravity.LEFT, so attributes.x and y are offsets from the
            // top-left corner.
            attributes.gravity = 51;
            helper.dialog.getWindow().setAttributes(attributes);
            helper.dialog.getWindow().getAttributes().windowAnimations = 2132017470;
            // 131080 is FLAG_NOT_FOCUSABLE (8) plus FLAG_ALT_FOCUSABLE_IM (131072); clearing 2
            // removes FLAG_DIM_BEHIND, so the stream behind the popup is not dimmed.
            helper.dialog.getWindow().addFlags(131080);
            helper.dialog.getWindow().clearFlags(2);
            // Both coordinates are shifted by a quarter of the screen width, e.g. a width of 1080
            // gives 270, so x=500, y=800 places the window at (230, 530).
            int offset = AppUtils.getScreenSize(ctx).x / 4;
            attributes.x = x - offset;
            attributes.y = y - offset;
            helper.dialog.getWindow().setAttributes(attributes);
            helper.dialog.setOnShowListener(new ShowListener(helper, 12));
            helper.dialog.setOnDismissListener(new DismissListener2(3));
            // The handler is created once, on the thread running this task, and reused by later
            // popups.
            if (helper.handler == null) {
                helper.handler = new Handler();
            }
            helper.dialog.show();
            // The follow-up task runs four seconds after show on the shared handler.
            helper.handler.postDelayed(new DispatchTask(helper, 22), 4000);
            // The positioning task is queued on the content view and receives the uncorrected x
            // and y together with the params.
            content.post(new WindowPositionTask(helper, attributes, x, content, y, 4));
        }
    }
}
