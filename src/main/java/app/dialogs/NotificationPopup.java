/*
 * A Runnable that shows a short top-of-screen notification popup from a one-entry map, then
 * schedules its own dismissal. The map's key is "senderId|type" and its value is an inner map with
 * fromName, count, groupId and msg. run fills a layout with the avatar, name, a "+count" badge
 * and, for messages, the text, then attaches one click listener chosen by type. The dialog is
 * stored in the holder's primaryDialog, and DismissRunnable asks the holder to dismiss it five
 * seconds later.
 */
package app.dialogs;

import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.deviceinfo.ViewHelper;
import app.gifts.PurchaseCallback;
import app.ui4.ActivityTracker;

import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.model.Order;
import com.mobile.eris.model.Post;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.util.Map;

public final class NotificationPopup implements Runnable {
    public final app.gifts.ActionDispatcher holder;
    public final Map payload;
    public final BaseActivity activity;
    public final app.ui4.ActionDispatcher callback;

    public NotificationPopup(app.gifts.ActionDispatcher holder, Map content, BaseActivity activity, app.ui4.ActionDispatcher callback) {
        this.holder = holder;
        this.payload = content;
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public void run() {
        try {
            final Map content = payload;
            final app.gifts.ActionDispatcher holder = this.holder;
            AppUtils.reportEvent(162);
            // Only the first key is used, so the map's iteration order decides which entry shows.
            // Example: "42|TYPE_GIFT" gives sender 42 and type TYPE_GIFT, while a key without "|"
            // throws at ids[1] and is logged.
            String key = String.valueOf(content.keySet().toArray()[0]);
            final String[] ids = key.split("\\|");
            final Map inner = (Map) content.get(key);

            // An empty sender id, or a missing or empty inner map, ends the method without showing
            // anything.
            if (AppUtils.isEmpty(ids[0]) || inner == null || inner.isEmpty()) {
                return;
            }

            Long fromId = Long.parseLong(ids[0]);
            String type = ids[1];
            String fromName = (String) inner.get("fromName");
            // count must be present as a numeric string; otherwise parseInt throws, the error is
            // logged and no popup appears.
            int count = Integer.parseInt((String) inner.get("count"));
            final String groupId = (String) inner.get("groupId");
            Long gid;
            // An empty or absent groupId leaves gid null, which selects the one-to-one message
            // badge and is passed to the message click handler.
            if (! AppUtils.isEmpty(groupId)) {
                gid = Long.parseLong(groupId);
            } else {
                gid = null;
            }

            final String message = (String) inner.get("msg");
            // The view is inflated from the current top activity, while the dialog's owner is set
            // to the activity given to the constructor.
            final Activity activity = ActivityTracker.getTopActivity();
            final View v = activity.getLayoutInflater().inflate(2131558713, null);
            if (v != null) {
                final ImageView image = v.findViewById(2131364160);
                final ImageView badge = v.findViewById(2131364149);
                final TextView from = v.findViewById(2131364161);
                final TextView msgEntry = v.findViewById(2131364159);
                ViewHelper.applyTextOptions(from);
                final TextView button = v.findViewById(2131364148);
                final Order user = new Order();
                user.setUserId(fromId);
                PurchaseCallback.loadImageFromPerson(image, user);
                if (fromName != null) {
                    from.setText(fromName);
                } else {
                    from.setText(null);
                }

                ViewHelper.enableMarquee(from);
                button.setText("+" + count);
                // The badge is measured unconstrained and then sized to a square on its larger
                // side; a measured 60 by 40 becomes 60 by 60.
                button.measure(0, 0);
                int h = Math.max(button.getMeasuredWidth(), button.getMeasuredHeight());
                button.getLayoutParams().width = h;
                button.getLayoutParams().height = h;
                button.setLayoutParams(button.getLayoutParams());
                // The badge icon follows the type, and unknown types keep the layout's default
                // image.
                if ("TYPE_MESSAGE".equals(type)) {
                    if (gid != null) {
                        badge.setImageResource(2131231251);
                    } else {
                        badge.setImageResource(2131231130);
                    }
                    final Post po = new Post();
                    po.setTitle(message);

                    // The message is wrapped in a Post so bindPosts can work on it before its
                    // title is displayed, limited to three lines with an end ellipsis.
                    AppUtils.bindPosts(new Post[] {po}, true);
                    AppUtils.setTextWithOptions(msgEntry, po.getTitle(),
                            true, null);
                    msgEntry.setVisibility(View.VISIBLE);
                    msgEntry.setEllipsize(TextUtils.TruncateAt.END);
                    msgEntry.setMaxLines(3);
                    msgEntry.setSelected(true);
                } else if ("TYPE_VISITOR".equals(type)) {
                    badge.setImageResource(2131231546);
                } else if ("TYPE_REACTION".equals(type)) {
                    badge.setImageResource(2131231193);
                } else if ("TYPE_GIFT".equals(type)) {
                    badge.setImageResource(2131231238);
                } else if ("TYPE_INTEREST".equals(type)) {
                    badge.setImageResource(2131231212);
                } else if ("TYPE_COMMENT".equals(type)) {
                    badge.setImageResource(2131231137);
                } else if ("TYPE_PHOTO_LIKE".equals(type)) {
                    badge.setImageResource(2131231510);
                }

                View.OnClickListener listener;
                // Message and reaction popups use app.dialog.ClickHandler with the group id and
                // sender, and every other type uses app.media2.ClickHandler with kind 18. The same
                // listener goes on the root and on each child, so a tap anywhere except the close
                // view does the same thing.
                if ("TYPE_MESSAGE".equals(type) || "TYPE_REACTION".equals(type)) {
                    listener = new app.dialog.ClickHandler(8, activity, gid, fromId);
                } else {
                    listener = new app.media2.ClickHandler(fromId, 18, activity, false);
                }

                v.setOnClickListener(listener);
                image.setOnClickListener(listener);
                badge.setOnClickListener(listener);
                from.setOnClickListener(listener);
                button.setOnClickListener(listener);
                // The close view asks the holder to dismiss the popup through ViewClickListener
                // kind 1.
                v.findViewById(2131364154).setOnClickListener(
                        new ViewClickListener(this, 1));
                final AlertDialog.Builder builder = new AlertDialog.Builder(
                        v.getContext(), 2132017579);
                builder.setView(v);
                final AlertDialog aer = builder.create();
                holder.primaryDialog = aer;
                aer.setOwnerActivity(this.activity);
                // The window sits at the top without dimming. It is not touch-modal, so touches
                // outside reach the activity underneath, and outside touches are watched.
                // Canceling on an outside touch is turned off, so such taps do not close it.
                final Window window = aer.getWindow();
                WindowManager.LayoutParams wl = window.getAttributes();
                wl.windowAnimations = 2132017579;
                wl.gravity = Gravity.TOP;
                window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                window.setAttributes(wl);
                window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                        WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
                window.setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                        WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
                window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                aer.setCanceledOnTouchOutside(false);
                aer.show();
                ((Handler) holder.handler).postDelayed(new DismissRunnable(this), 5000);
            }
        } catch (Throwable t) {
            CrashReporter.instance.logError(t, true);
        }
    }
}
