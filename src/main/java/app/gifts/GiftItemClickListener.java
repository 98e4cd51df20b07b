/*
 * Routes taps on several grids and lists to the screen they open; kind chooses which source screen
 * and context the listener casts to. Kinds 0, 4 and the default open ProfileActivity for the
 * tapped item's user, kind 1 opens ChatActivity, kind 2 sends a sticker, and kind 3 opens a
 * profile from a contact grid dialog and then closes the dialog. Most branches first let the
 * source's handleLongClick consume the tap and skip items that belong to the current user. Profile
 * launches from kinds 0 and 4 and the default also put a user object under "PERSON" in
 * TaskHandler's shared target map before starting the activity. Any Throwable is logged through
 * CrashReporter rather than propagated.
 */
package app.gifts;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatDialog;

import app.deviceinfo.CrashReporter;
import app.deviceinfo.UiUtils;
import app.streaming.mux.TaskHandler;
import app.ui.CallsScreen;
import app.ui.ContactGridDialog;
import app.ui.MessageListLoader;
import app.ui.NotificationListLoader;
import app.ui.StickerPanel;

import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.activity.ChatActivity;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.activity.ProfileActivity;
import com.mobile.eris.model.Member;
import com.mobile.eris.model.Post;
import com.mobile.eris.model.TimedRecord;
import com.mobile.eris.model.UserAccount;

import java.util.ArrayList;
import java.util.HashMap;

public final class GiftItemClickListener implements AdapterView.OnItemClickListener {
    /**
     * Selects the branch in onItemClick: 0 GiftListPage, 1 CallsScreen, 2 StickerPanel, 3
     * ContactGridDialog, 4 MessageListLoader, and any other value NotificationListLoader as
     * source.
     */
    public final int kind;
    public final Object source;
    /**
     * An activity for every kind except 2, where it is an ArrayList whose first element is an
     * ImageView.
     */
    public final Object context;

    public GiftItemClickListener(Object source, Object context, int kind) {
        this.kind = kind;
        this.source = source;
        this.context = context;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (this.kind) {
            case 0:
                MainActivity mainActivity = (MainActivity) this.context;
                GiftListPage activity = (GiftListPage) this.source;
                try {
                    // A tap consumed by handleLongClick, or one on the viewer's own gift, does
                    // nothing further; otherwise the gift owner's profile opens and the grid is
                    // refreshed.
                    if (!activity.handleLongClick(view, position)) {
                        Long userId = ((Post) activity.adapter.getItem(position)).getOwner().getUserId();
                        if (!UiUtils.isCurrentUser(userId)) {
                            Intent i = new Intent(mainActivity, ProfileActivity.class);
                            i.putExtra("PROFILE_ID", userId);
                            ((HashMap) TaskHandler.getInstance().target).put("PERSON", ((Post) activity.adapter.getItem(position)).getOwner());
                            mainActivity.startActivity(i);
                            activity.adapter.notifyDataSetChanged();
                            return;
                        }
                        return;
                    }
                    return;
                } catch (Throwable th2) {
                    CrashReporter.instance.logError(th2, true);
                    return;
                }
            case 1:
                MainActivity mainActivity2 = (MainActivity) this.context;
                CallsScreen callsScreen = (CallsScreen) this.source;
                try {
                    // Only UserAccount rows react: the chat opens for the row's owner id with
                    // SOURCE set to NOTIFIER, unless that id is the current user's.
                    if (!callsScreen.handleLongClick(view, position) && (callsScreen.adapter.getItem(position) instanceof UserAccount)) {
                        UserAccount u = (UserAccount) callsScreen.adapter.getItem(position);
                        if (!UiUtils.isCurrentUser(u.getOwnerId())) {
                            Intent intent = new Intent(mainActivity2, ChatActivity.class);
                            intent.putExtra("PROFILE_ID", u.getOwnerId());
                            intent.putExtra("SOURCE", "NOTIFIER");
                            mainActivity2.startActivity(intent);
                            return;
                        }
                        return;
                    }
                    return;
                } catch (Throwable th3) {
                    CrashReporter.instance.logError(th3, true);
                    return;
                }
            case 2:
                StickerPanel stickerPanel = (StickerPanel) this.source;
                try {
                    // The adapter item itself is the sticker string, and after sending, the first
                    // ImageView in the context list is made visible.
                    StickerPanel.sendSticker(stickerPanel, (String) stickerPanel.adapter.getItem(position));
                    ((ImageView) ((ArrayList) this.context).get(0)).setVisibility(View.VISIBLE);
                    return;
                } catch (Throwable th4) {
                    CrashReporter.instance.logError(th4, true);
                    return;
                }
            case 3:
                BaseActivity baseActivity = (BaseActivity) this.context;
                ContactGridDialog contactGridDialog = (ContactGridDialog) this.source;
                // Negative positions, positions past the grid adapter's count, and items that are
                // not Member are ignored.
                if (position >= 0) {
                    try {
                        if (position < contactGridDialog.gridAdapter.getCount() && (contactGridDialog.gridAdapter.getItem(position) instanceof Member)) {
                            Member member = (Member) contactGridDialog.gridAdapter.getItem(position);
                            Intent mIntent = new Intent(baseActivity, ProfileActivity.class);
                            mIntent.putExtra("PROFILE_ID", member.getJoinedAt());
                            baseActivity.startActivity(mIntent);
                            // The dialog is dismissed after the profile starts, when the dialog is
                            // set.
                            AppCompatDialog dialog = contactGridDialog.dialog;
                            if (dialog != null) {
                                dialog.dismiss();
                                return;
                            }
                            return;
                        }
                        return;
                    } catch (Throwable th5) {
                        CrashReporter.instance.logError(th5, true);
                        return;
                    }
                } else {
                    return;
                }
            case 4:
                BaseActivity baseActivity2 = (MainActivity) this.context;
                MessageListLoader messageListLoader = (MessageListLoader) this.source;
                try {
                    if (!messageListLoader.handleLongClick(view, position)) {
                        int tabType = messageListLoader.tabType;
                        // Tab types 0, 1, 2, 5 and TAB_PEOPLE delegate to handleItemClick; the
                        // groups tab opens the profile of a TimedRecord's third id, storing its
                        // category as PERSON; other tabs ignore the tap.
                        if (tabType == 0 || tabType == 1 || tabType == 2 || tabType == MessageListLoader.TAB_PEOPLE || tabType == 5) {
                            messageListLoader.handleItemClick(messageListLoader.adapter.getItem(position), view, true);
                            return;
                        } else if (tabType == MessageListLoader.TAB_GROUPS && (messageListLoader.adapter.getItem(position) instanceof TimedRecord)) {
                            TimedRecord item = (TimedRecord) messageListLoader.adapter.getItem(position);
                            if (!UiUtils.isCurrentUser(item.getThirdId())) {
                                Intent intent2 = new Intent(baseActivity2, ProfileActivity.class);
                                intent2.putExtra("PROFILE_ID", item.getThirdId());
                                ((HashMap) TaskHandler.getInstance().target).put("PERSON", item.getCategory());
                                baseActivity2.startActivity(intent2);
                                return;
                            }
                            return;
                        } else {
                            return;
                        }
                    } else {
                        return;
                    }
                } catch (Throwable th6) {
                    CrashReporter.instance.logError(th6, true);
                    return;
                }
            default:
                MainActivity mainActivity3 = (MainActivity) this.context;
                NotificationListLoader activity2 = (NotificationListLoader) this.source;
                try {
                    if (!activity2.handleLongClick(view, position) && (activity2.adapter.getItem(position) instanceof Post)) {
                        Post item2 = (Post) activity2.adapter.getItem(position);
                        // The profile opens only when the owner is not the current user by id and
                        // is flagged neither as current user nor as cancelled, yet the list is
                        // refreshed for every unconsumed Post tap.
                        if (!UiUtils.isCurrentUser(item2.getOwner().getUserId()) && !item2.getOwner().isCurrentUser() && !item2.getOwner().isCancelled()) {
                            Intent mIntent2 = new Intent(mainActivity3, ProfileActivity.class);
                            mIntent2.putExtra("PROFILE_ID", item2.getOwner().getUserId());
                            ((HashMap) TaskHandler.getInstance().target).put("PERSON", item2.getOwner());
                            mainActivity3.startActivity(mIntent2);
                        }
                        activity2.adapter.notifyDataSetChanged();
                        return;
                    }
                    return;
                } catch (Throwable th7) {
                    CrashReporter.instance.logError(th7, true);
                    return;
                }
        }
    }
}
