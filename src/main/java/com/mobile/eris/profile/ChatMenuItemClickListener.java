/*
 * Handles clicks on the chat screen's popup menu by switching on the clicked item's id. Block,
 * unblock, remove and open-chat requests go through ProfileActions with a MenuActionRunnable
 * callback that holds this listener. When a request completes, that callback changes flags on the
 * profile's privacy settings and refreshes the four menu items stored here. Other items open
 * activities, dialogs or the report flow, and the follow item works directly on the posts in the
 * activity's adapter. Every branch ends by returning false.
 */
package com.mobile.eris.profile;

import android.content.Intent;
import android.view.MenuItem;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;

import app.deviceinfo.AppUtils;
import app.dialog.DialogDismissListener;
import app.deviceinfo.CrashReporter;
import app.deviceinfo.SyncManager;
import app.ui2.TaskCallback;
import app.ui4.AdAwareAdapter;
import app.ui4.AppSession;

import com.mobile.eris.R;
import com.mobile.eris.activity.ChatActivity;
import com.mobile.eris.activity.GroupListActivity;
import com.mobile.eris.activity.TopListActivity;
import com.mobile.eris.activity.WallpaperActivity;
import com.mobile.eris.model.Order;
import com.mobile.eris.model.Post;

public final class ChatMenuItemClickListener implements PopupMenu.OnMenuItemClickListener {
    /**
     * The block/unblock and favourite/unfavourite item pairs are kept so MenuActionRunnable can
     * pass them to ProfileActions.updateBlockMenuItems and updateFollowMenuItems once a request
     * finishes.
     */
    public final MenuItem blockItem;
    public final MenuItem unblockItem;
    /**
     * Most branches read this profile's user id directly; the exclude-top branch is the only one
     * that checks it for null first.
     */
    public final Order profile;
    public final ProfileActions menuActions;
    public final MenuItem favouriteItem;
    public final MenuItem unfavouriteItem;
    public final ChatActivity activity;
    /**
     * Passed to the activity's favourite-item update and to the removal TaskCallback, so those can
     * act on the menu that holds the clicked item.
     */
    public final PopupMenu popupMenu;

    public ChatMenuItemClickListener(ProfileActions menuActions, ChatActivity activity, Order profile, MenuItem blockItem, MenuItem unblockItem, MenuItem favouriteItem, MenuItem unfavouriteItem, PopupMenu popupMenu) {
        this.menuActions = menuActions;
        this.activity = activity;
        this.profile = profile;
        this.blockItem = blockItem;
        this.unblockItem = unblockItem;
        this.favouriteItem = favouriteItem;
        this.unfavouriteItem = unfavouriteItem;
        this.popupMenu = popupMenu;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        int itemId = item.getItemId();
        Intent intent;
        // Only the follow branch's scan fills this; it stays null when no matching post is found.
        Post lastPost = null;
        ProfileActions menuActions = this.menuActions;
        ChatActivity activity = this.activity;
        Order profile = this.profile;
        switch (itemId) {
            case R.id.block_user_menu_item:
                // Action 0 selects MenuActionRunnable's after-block handling, which sets verified,
                // clears pinned and blocked, and refreshes both item pairs.
                menuActions.requestBlockSelf(this.profile.getUserId(), true, new MenuActionRunnable(this, 0));
                break;
            case R.id.clear_chat_menu_item:
                (new ReportProfileTask(this.activity, this.profile.getUserId(), null)).showAbuseTypePicker("CH", null);
                break;
            case R.id.create_group_menu_item:
                // Action 3 has no case of its own in MenuActionRunnable, so it takes the default
                // branch, which clears pinned and refreshes only the follow pair.
                this.menuActions.requestRemove(this.profile, new MenuActionRunnable(this, 3));
                break;
            case R.id.exclude_top_menu_item:
                if (profile != null) {
                    menuActions.requestLocation(profile);
                }
                break;
            case 2131361940: {
                // The positive button hands off to DialogActionListener with action 1, and the
                // negative button goes to DialogDismissListener.
                AlertDialog.Builder builder = new AlertDialog.Builder(activity, 2132017570);
                builder.setPositiveButton(AppUtils.getString(2131952484), new DialogActionListener(activity, 1))
                        .setNegativeButton(AppUtils.getString(2131952468), new DialogDismissListener(2));
                // Showing a dialog on a finishing activity can fail because its window is being
                // removed, so the dialog is only created while the activity is still alive.
                if (!activity.isFinishing()) {
                    builder.setTitle(AppUtils.getString(2131952283)).setMessage(AppUtils.getString(2131952282)).create().show();
                }
                break;
            }
            case R.id.follow_user_menu_item:
                try {
                    // A false result leads to the favouriting path below; a true result leads to
                    // removeMatch in the else branch.
                    if (!activity.updateFavoriteMenuItem(this.popupMenu, item)) {
                        int rankIndex;
                        AdAwareAdapter adapter = this.activity.controller.adapter;
                        // With a null or empty adapter the rank is 0 and lastPost stays null,
                        // which ends in the in_blocked_list toast.
                        if (adapter != null && adapter.getCount() > 0) {
                            int i = this.activity.controller.adapter.getCount() - 1;

                            // The scan runs from the last item to the first, so lastPost ends as
                            // the lowest-index Post whose parent id is set and differs from the
                            // current user. rankIndex counts every other Post. Example:
                            // [A(parent=me), B(parent=x), C(parent=null), D(parent=y)] gives
                            // lastPost=B and rankIndex=2.
                            for (rankIndex = 0; i >= 0; --i) {
                                Object contents = this.activity.controller.adapter.getItem(i);
                                if (contents instanceof Post) {
                                    Post post = (Post) contents;
                                    if (post.getParentId() != null && !post.getParentId().equals(AppSession.instance.currentUser.getUserId())) {
                                        lastPost = post;
                                    } else {
                                        ++rankIndex;
                                    }
                                }
                            }
                        } else {
                            rankIndex = 0;
                        }

                        // The chosen post takes the count as its rank and is queued for sync.
                        // updateFavoriteMenuItem is then called again so the menu shows the new
                        // state.
                        if (lastPost != null) {
                            lastPost.setRank((long) rankIndex);
                            SyncManager.getInstance().enqueue(lastPost, true);
                            this.activity.updateFavoriteMenuItem(this.popupMenu, item);
                            this.activity.showToast(AppUtils.getString(R.string.updated));
                        } else {
                            this.activity.showToast(AppUtils.getString(R.string.in_blocked_list));
                        }
                    } else if (SyncManager.getInstance().removeMatch(this.activity.contact.getUserId(), true, new TaskCallback(this.activity, 10, this.popupMenu, item))) {
                        this.activity.showToast(AppUtils.getString(R.string.updated));
                    }
                } catch (Exception e) {
                    // Failures in this branch are logged and not rethrown, so the method still
                    // reaches return false.
                    CrashReporter.instance.logError(e, true);
                }
                break;
            case R.id.help_menu_item:
                // Action 2 selects MenuActionRunnable's handling that sets pinned, clears verified
                // and refreshes both item pairs.
                menuActions.requestOpenChat(this.profile, new MenuActionRunnable(this, 2));
                break;
            case R.id.mute_notification_menu_item:
                // Request code 13 identifies this launch when the result returns to the activity's
                // onActivityResult.
                activity.startActivityForResult(new Intent(this.activity, WallpaperActivity.class), 13);
                break;
            case R.id.notification_menu_item:
                intent = new Intent(this.activity, GroupListActivity.class);
                intent.putExtra("PROFILE_ID", this.profile.getUserId());
                // MEMBER_GROUPS is sent as the string "true", not as a boolean extra.
                intent.putExtra("MEMBER_GROUPS", "true");
                this.activity.startActivity(intent);
                break;
            case R.id.profile_menu_item:
                (new ProfilePhotoDialog(this.activity, this.profile.getUserId())).showDialog();
                break;
            case R.id.report_profile_menu_item:
                // Report and undo-report share this confirmation; the flag is false here and true
                // in the undo case.
                ProfileActions.showConfirmDialog(this.menuActions, false);
                break;
            // Group info and view profile take the chat header's own click ("Tap for group info",
            // ClickDispatcher 2): a group's info screen, or the contact's profile.
            case R.id.menu_text_group_info:
            case R.id.view_profile:
                new com.mobile.eris.activity.ClickDispatcher(activity, activity, 2).onClick(null);
                break;
            case R.id.tim_menu_item:
                intent = new Intent(this.activity, TopListActivity.class);
                intent.putExtra("PROFILE_ID", this.profile.getUserId());
                // TOPLIST_TYPE is passed as the string code "TDI" together with the profile id.
                intent.putExtra("TOPLIST_TYPE", "TDI");
                this.activity.startActivity(intent);
                break;
            case R.id.unblock_user_menu_item:
                // Action 1 selects MenuActionRunnable's after-unblock handling, which clears
                // verified and refreshes only the block pair.
                menuActions.requestBlockSelf(this.profile.getUserId(), false, new MenuActionRunnable(this, 1));
                break;
            case R.id.undo_report_profile_menu_item:
                ProfileActions.showConfirmDialog(this.menuActions, true);
                break;
            default:
                break;
        }

        // Returns false for every item, handled or not, so the click is always reported as not
        // consumed.
        return false;
    }
}
