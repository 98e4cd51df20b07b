/*
 * Handles two unrelated kinds of tap in one class. The constructor used fixes action 0, which
 * opens a group chat from the group list, or 1, which offers a coin purchase from an EngineHolder.
 * The shared Object fields hold different types for each. The group path closes any open
 * ChatActivity, starts a new one for the group and clears its unread state; the coin path computes
 * a price and shows the offer dialog.
 */
package R;

import android.content.Intent;
import android.view.View;

import com.mobile.eris.activity.ChatActivity;
import com.mobile.eris.model.UserProfile;

import app.ui4.ActivityTracker;
import app.ui4.CoinDialogs;
import app.dialogs.NotificationBadge;
import app.bubble.EventRelay;
import app.live.ui.EngineHolder;
import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;

import java.io.Serializable;

// Клики: открытие чата группы или предложение за монеты.
public final class ChatOrDialogClickListener implements View.OnClickListener {
    public final int action;
    /**
     * These fields are loosely typed because their contents depend on the action: adapter, group
     * and view holder for action 0; engine holder, tag and title for action 1.
     */
    public final Object owner;
    public final Serializable item;
    public final int amount;
    public final Object extra;

    public ChatOrDialogClickListener(GroupListAdapter owner, UserProfile group, int amount, ViewHolder holder) {
        this.action = 0;
        this.owner = owner;
        this.item = group;
        this.amount = amount;
        this.extra = holder;
    }

    public ChatOrDialogClickListener(EngineHolder owner, int amount, String tag, String title) {
        this.action = 1;
        this.owner = owner;
        this.amount = amount;
        this.item = tag;
        this.extra = title;
    }

    @Override
    public final void onClick(View ignore) {
        switch (this.action) {
            case 0:
                GroupListAdapter groupListAdapter = (GroupListAdapter) owner;
                UserProfile group = (UserProfile) item;
                try {
                    // An existing ChatActivity is finished before the new one is started for this
                    // group.
                    ChatActivity chatActivity = (ChatActivity) ActivityTracker.findActivity(ChatActivity.class);
                    if (chatActivity != null) {
                        chatActivity.finish();
                    }
                    Intent intent = new Intent(groupListAdapter.activity, ChatActivity.class);
                    intent.putExtra("GROUP", group);
                    groupListAdapter.activity.startActivity(intent);
                    int i = amount;
                    // When amount is positive, the group-message badge drops by that much, the
                    // row's title text is hidden and the group's like and view counts are reset to
                    // 0. A value of 0 or less opens the chat without touching them.
                    if (i > 0) {
                        NotificationBadge.decrementBadge("TYPE_GROUP_MESSAGE", (long) i);
                        ((ViewHolder) extra).titleText.setVisibility(View.GONE);
                        group.setLikeCount(0);
                        group.setViewCount(0);
                        return;
                    }
                    return;
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                    return;
                }
            default:
                try {
                    // The price is the engine holder's level times amount; level 3 and amount 50
                    // give 150, which is passed as the offer amount and also formatted into the
                    // message text.
                    int coinAmount = ((EngineHolder) owner).level * amount;
                    // The dialog's result is routed to an EventRelay built from this listener with
                    // code 20.
                    CoinDialogs.INSTANCE.showCoinOffer(coinAmount,
                            AppUtils.getString(2131952461),
                            AppUtils.getString(2131952147, new Object[]{String.valueOf(coinAmount)}),
                            AppUtils.getString(2131952469),
                            "survivor",
                            new EventRelay(this, 20));
                    return;
                } catch (Exception e2) {
                    CrashReporter.instance.logError(e2, true);
                    return;
                }
        }
    }
}
