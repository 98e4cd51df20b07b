/*
 * Shows invite notices over the live broadcast screen: a modal reply dialog, and sliding cards fed
 * by two queues, one for invite counts and one for replies. An enqueue call appends to its queue.
 * If nothing of that kind is showing, or the last card appeared over 10 seconds ago, it polls the
 * oldest item and builds its card. The card is attached only when its avatar bitmap arrives, via
 * ImageLoadedCallback, animateIn and SlideInTask. The queue methods synchronize on this object,
 * which guards the queues, flags and timestamps; host, countQueue and replyQueue must be set
 * first.
 */
package app.invite;

import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.deviceinfo.UiUtils;
import app.deviceinfo.ViewHelper;
import app.effect.DialogController;
import R.LiveBroadcastScreen;
import app.live.ui.InviteHelper;
import app.ui.TextViewUpdater;
import app.ui.ViewDismissClickListener;
import app.ui4.ActivityTracker;
import app.ui4.AppSession;
import app.ui4.LoadCallback;

import android.app.Dialog;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.mobile.eris.R;
import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.activity.LiveVideoBroadcastActivity;
import com.mobile.eris.custom.ImageViewObserver;
import com.mobile.eris.custom.ViewAnimatorBuilder;
import com.mobile.eris.model.Member;
import com.mobile.eris.model.Order;

import java.util.LinkedList;

import org.json.JSONObject;

public final class InviteNotifier {

    public DialogController host;
    /**
     * True while a count card counts as on screen, so enqueueCount only queues; it is cleared when
     * processCountQueue finds the queue empty, or by the 10 second timeout.
     */
    public boolean countShowing;

    /**
     * Wall-clock milliseconds when the last count card was polled; it starts at 0, so the first
     * enqueue always passes the timeout test.
     */
    public long countShownAt;
    public LinkedList countQueue;
    public boolean replyShowing;
    public long replyShownAt;
    public LinkedList replyQueue;

    /**
     * Hides the view, parks it just off screen and adds it to topLayout, then posts SlideInTask so
     * the slide starts after layout. With animate true it starts past the right edge at one eighth
     * of the screen height, otherwise past the left edge at one twelfth. On a 1080x1920 screen
     * that is x 1080, y 240, versus x minus the view width, y 160.
     */
    public static void animateIn(InviteNotifier owner, LiveVideoBroadcastActivity activity, View view, boolean animate, LoadCallback callback) {
        ViewGroup topLayout = activity.findViewById(R.id.topLayout);
        view.setVisibility(View.INVISIBLE);
        Point screenSize = AppUtils.getScreenSize(view.getContext());
        if (animate) {
            view.setX(screenSize.x);
            view.setY(screenSize.y / 8);
        } else {
            view.setY(screenSize.y / 12);
            view.setX(-view.getMeasuredWidth());
        }
        ViewHelper.addViewQuietly(topLayout, view);
        view.post(new SlideInTask(view, screenSize, activity, animate, callback));
    }


    // Moves the view to a random spot in the container, up to 120 steps or until the container is detached.
    public static void animateStep(InviteNotifier owner, ViewGroup container, View view, int currentHeight) {
        try {
            // The view's tag must already hold an Integer step count; anything else throws, is
            // only logged and ends the loop.
            int steps = (int) view.getTag();
            int steps2 = steps + 1;
            view.setTag(steps2);
            // 120 steps of one second each bound the wander to about two minutes; leaving the
            // window ends it sooner.
            if (steps2 >= 120 || !container.isAttachedToWindow()) {
                container.removeView(view);
                container.setVisibility(View.GONE);
                return;
            }
            // The container is sized to 1.2 times the view height, so a 100 px view gives 120 px;
            // its layout is only reset when that differs from the height passed in.
            int newHeight = Math.round((float) (view.getMeasuredHeight() * 1.2f));
            if (currentHeight != newHeight) {
                container.getLayoutParams().height = newHeight;
                container.setLayoutParams(container.getLayoutParams());
                currentHeight = newHeight;
            }

            int parentWidth = container.getMeasuredWidth();
            int parentHeight = container.getMeasuredHeight();
            int pad = AppUtils.dpToPx(container.getContext(), 2);
            // Targets keep a 2 dp margin inside the container: with a 1080 px wide container, a
            // 200 px view and 2 dp equal to 4 px, x is drawn from 4 to 876.
            int x = UiUtils.randomInRange(pad, parentWidth - view.getMeasuredWidth() - pad);
            int y = UiUtils.randomInRange(pad, parentHeight - view.getMeasuredHeight() - pad);

            ViewAnimatorBuilder builder = new ViewAnimatorBuilder(view);
            builder.putPropertyValue(View.TRANSLATION_X, x);
            builder.putPropertyValue(View.TRANSLATION_Y, y);
            builder.setDuration(1000L);
            // When the one-second move ends, this listener calls animateStep again with the
            // current height, which drives the next step.
            RemoveViewListener listener = new RemoveViewListener(owner, container, view, currentHeight);
            builder.addListener(listener);
            builder.start();
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    public static void limitWidth(TextView view, int extraMax) {
        view.setMaxWidth(AppUtils.getMaxWidth(extraMax));
        view.post(new TextViewUpdater(view, 2));
    }

    public final void showReplyDialog(Member member, String reply) {
        // Only replies whose inv_pid equals the signed-in user's id are shown; a blank id returns
        // quietly, while a non-numeric one makes Long.parseLong throw out of this method.
        String receiverId = AppUtils.parseField(0, reply, "inv_pid");
        if (AppUtils.isBlank(receiverId) || !AppSession.instance.currentUser.getUserId().equals(Long.parseLong(receiverId))) return;
        BaseActivity activity = ActivityTracker.getTopActivity();
        String replyText = AppUtils.parseField(0, reply, "inv_reply");
        // Free text in inv_reply wins. Without it, an inv_reply_id of 0, 1 or 2 picks one of three
        // preset strings, so 1 gives invite_reply_second. Any other id leaves the message null.
        if (replyText == null) {
            String replyId = AppUtils.parseField(0, reply, "inv_reply_id");
            int resId;
            if ("0".equals(replyId)) resId = R.string.invite_reply_first;
            else if ("1".equals(replyId)) resId = R.string.invite_reply_second;
            else if ("2".equals(replyId)) resId = R.string.invite_reply_third;
            else resId = -1;
            if (resId != -1) replyText = AppUtils.getString(resId);
        }
        View rootView = activity.getViewFromLayout(R.layout.reply_dialog, null);
        ImageViewObserver avatar = rootView.findViewById(R.id.imageView);
        TextView name = rootView.findViewById(R.id.name);
        TextView age = rootView.findViewById(R.id.age);
        TextView message = rootView.findViewById(R.id.message);
        View actionButton = rootView.findViewById(R.id.button);
        message.setText(replyText);
        actionButton.setOnClickListener(new ViewDismissClickListener(rootView, 4));
        Order model = LiveBroadcastScreen.toProfileModel(member);
        host.getListState().getClass();
        InviteUi.bindUserInfo(model, avatar, name, age);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.AlertDialogTransparentTheme);
        builder.setView(rootView);
        Dialog dialog = builder.create();
        dialog.getWindow().setBackgroundDrawable(activity.getDrawable(R.drawable.transparent));
        // The button's listener is given rootView, so the dialog is stored as its tag before it is
        // shown.
        rootView.setTag(dialog);
        dialog.show();
    }

    public final synchronized void processReplyQueue() {
        try {
            if (replyQueue.isEmpty()) {
                replyShowing = false;
                return;
            }
            InviteItem item = (InviteItem) replyQueue.poll();
            if (item == null) return;
            replyShownAt = System.currentTimeMillis();
            Member member = item.invite;
            String reply = item.payload;
            host.getCache().getClass();
            // The payload must be JSON text, or the exception is logged. It yields the model for
            // the reply views, while the queued member fills the plain imageView, name and age
            // views.
            Order model = InviteHelper.parseProfile(new JSONObject(reply));
            Order inviteModel = LiveBroadcastScreen.toProfileModel(member);
            LiveVideoBroadcastActivity activity = (LiveVideoBroadcastActivity) host.host;
            View layout = activity.getViewFromLayout(R.layout.reply_answer_layout, null);
            ImageViewObserver avatar = layout.findViewById(R.id.replyImageView);
            TextView name = layout.findViewById(R.id.replyName);
            TextView age = layout.findViewById(R.id.replyAge);
            ImageViewObserver inviteAvatar = layout.findViewById(R.id.imageView);
            TextView inviteName = layout.findViewById(R.id.name);
            TextView inviteAge = layout.findViewById(R.id.age);
            // Only the inviter avatar carries the listener, so the card slides in from the right
            // once that image loads; the layout is not attached here.
            inviteAvatar.setImageChangeListener(new ImageLoadedCallback(this, activity, layout, 1));
            host.getListState().getClass();
            InviteUi.bindUserInfo(model, avatar, name, age);
            host.getListState().getClass();
            InviteUi.bindUserInfo(inviteModel, inviteAvatar, inviteName, inviteAge);
            limitWidth(name, 100);
            limitWidth(inviteName, 100);
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    public final synchronized void enqueueReply(Member member, String reply) {
        InviteItem item = new InviteItem();
        item.invite = member;
        item.payload = reply;
        replyQueue.offer(item);
        // a notification older than 10 seconds no longer blocks the queue
        if (System.currentTimeMillis() - replyShownAt > 10000) replyShowing = false;
        // For example, a card shown at 0 ms and a new reply at 4000 ms leave the flag set, so the
        // reply waits. At 10001 ms the flag is cleared and the oldest queued item is shown.
        if (!replyShowing) {
            replyShowing = true;
            processReplyQueue();
        }
    }

    public final synchronized void processCountQueue() {
        // Unlike processReplyQueue, nothing here is caught, so an exception propagates to the
        // enqueueCount caller.
        if (countQueue.isEmpty()) {
            countShowing = false;
            return;
        }
        InviteItem item = (InviteItem) countQueue.poll();
        if (item == null) return;
        countShownAt = System.currentTimeMillis();
        Member member = item.invite;
        String count = item.payload;
        LiveVideoBroadcastActivity activity = (LiveVideoBroadcastActivity) host.host;
        View layout = activity.getViewFromLayout(R.layout.invites_count_answer_layout, null);
        int bgResId = UiUtils.randomInRange(0, 1) == 0 ? R.drawable.dialog_bg : R.drawable.reply_bg;
        layout.setBackgroundResource(bgResId);
        ImageViewObserver avatar = layout.findViewById(R.id.imageView);
        TextView name = layout.findViewById(R.id.name);
        Object[] args = new Object[1];
        // The count comes from the inv_count field of the payload and is formatted into
        // invites_count_msg.
        String countStr = AppUtils.parseField(0, count, "inv_count");
        args[0] = countStr;
        ((TextView) layout.findViewById(R.id.count)).setText(AppUtils.getString(R.string.invites_count_msg, args));
        Order model = LiveBroadcastScreen.toProfileModel(member);
        ViewHelper.applyAvatarGradientToImage(avatar, model.getUserId());
        // Mode 0 makes the card enter from the left once the avatar image changes.
        avatar.setImageChangeListener(new ImageLoadedCallback(this, activity, layout, 0));
        host.getListState().getClass();
        InviteUi.bindUserInfo(model, avatar, name, null);
        limitWidth(name, 200);
    }

    public final synchronized void enqueueCount(Member member, String count) {
        InviteItem item = new InviteItem();
        item.invite = member;
        item.payload = count;
        countQueue.offer(item);
        // a notification older than 10 seconds no longer blocks the queue
        if (System.currentTimeMillis() - countShownAt > 10000) countShowing = false;
        if (!countShowing) {
            countShowing = true;
            processCountQueue();
        }
    }
}
