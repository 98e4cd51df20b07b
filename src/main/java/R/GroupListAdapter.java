/*
 * Binds UserProfile items as group rows for a GroupListActivity and offers confirm dialogs for
 * removing or blocking a profile. getView inflates a row layout once per recycled view, caches its
 * children in a ViewHolder kept in the view tag, and fills every field on each bind. One test,
 * whether the current user's id equals the item's owner id, decides the action button, the counter
 * badge, the enabled handling and, through bindRowState, the row color and label. Errors are
 * logged to the crash reporter, and the view is returned as it stands.
 */
package R;

import android.util.TypedValue;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.mobile.eris.R;
import com.mobile.eris.activity.GroupListActivity;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.model.UserProfile;
import app.ui4.AdAwareAdapter;
import app.ui4.AppSession;
import app.dialog.ClickHandler;
import app.media2.ClickHandler2;
import app.storage.ImageLoader;
import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.deviceinfo.DateUtils;
import app.deviceinfo.UiUtils;
import app.deviceinfo.ViewHelper;

import java.sql.Timestamp;
import java.util.Date;

public final class GroupListAdapter extends AdAwareAdapter {
    /**
     * Both getView and the dialog helpers read resources and isFinishing from this activity; if it
     * is unset, they fail inside their try blocks and the error is only logged.
     */
    public GroupListActivity groupListActivity;
    public ProfileListLoader itemHelper;

    public GroupListAdapter(Object[] items) {
        super(items);
    }

    @Override
    public final void addItems(Object[] items, boolean clearExisting) {
        // Every add goes through mergeItems with its last flag fixed to true; clearExisting alone
        // decides whether existing rows are dropped.
        mergeItems(items, clearExisting, true);
    }

    /**
     * The positive button hands the adapter and profile to ConfirmClickListener in mode 0, and the
     * negative button uses DialogDismissListener 10.
     */
    public static void showRemoveDialog(GroupListAdapter adapter, UserProfile profile) {
        AppCompatActivity activity = adapter.groupListActivity;
        try {
            Dialog deleteAlert = new AlertDialog.Builder(activity, R.style.AlertDialogTheme)
                    .setPositiveButton(AppUtils.getString(R.string.btnok_text), new ConfirmClickListener(adapter, profile, 0))
                    .setNegativeButton(AppUtils.getString(R.string.btn_cancel), new DialogDismissListener(10)).setTitle(AppUtils.getString(R.string.lbl_title)).setMessage(AppUtils.getString(R.string.msg_dlgmessage)).create();
            // The dialog is built in every case but shown only while the activity is not
            // finishing, which keeps a window from opening on an activity that is going away.
            if (!activity.isFinishing()) {
                deleteAlert.show();
            }
        } catch (Throwable e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    /**
     * Mirrors showRemoveDialog, but with the block message, ConfirmClickListener mode 1 and
     * dismiss listener 11.
     */
    public static void showBlockDialog(GroupListAdapter adapter, UserProfile profile) {
        AppCompatActivity activity = adapter.groupListActivity;
        try {
            Dialog blockAlert = new AlertDialog.Builder(activity, R.style.AlertDialogTheme).setPositiveButton(AppUtils.getString(R.string.btnok_text), new ConfirmClickListener(adapter, profile, 1)).setNegativeButton(AppUtils.getString(R.string.btn_cancel), new DialogDismissListener(11)).setTitle(AppUtils.getString(R.string.lbl_title)).setMessage(AppUtils.getString(R.string.msg_dlgMessageBlock)).create();
            if (!activity.isFinishing()) {
                blockAlert.show();
            }
        } catch (Throwable e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    @Override
    public final View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        UserProfile item;
        Long parentId;
        AppCompatActivity listActivity = groupListActivity;
        try {
            // A row is inflated and its children looked up only on first use; later binds reuse
            // the ViewHolder from the tag. Because of this, every text, visibility, color and
            // listener below is set on each bind, so a recycled row keeps nothing from the item it
            // showed before.
            if (view == null) {
                view = inflater.inflate(R.layout.viewer_layout8, null);
                holder = new ViewHolder();
                holder.iconImage = view.findViewById(R.id.iconMsg);
                holder.nameText = view.findViewById(R.id.contactName);
                ViewHelper.applyTextOptions(holder.nameText);
                holder.statusImage = view.findViewById(R.id.onlineOfflineIcon);
                holder.lockImage = view.findViewById(R.id.chatIcon);
                holder.timeText = view.findViewById(R.id.contactTime);
                ViewHelper.applyTextOptions(holder.timeText);
                holder.dateText = view.findViewById(R.id.contactDate);
                holder.countText = view.findViewById(R.id.noOfMsg);
                holder.middleLayout = view.findViewById(R.id.countLY);
                holder.subtitleText = view.findViewById(R.id.contactSub);
                holder.bottomLayout = view.findViewById(R.id.subsLY);
                holder.detailText = view.findViewById(R.id.contactSubDetail);
                holder.footerText = view.findViewById(R.id.contactDetails);
                holder.muteImage = view.findViewById(R.id.muteIcon);
                holder.flagImage = view.findViewById(R.id.blockIcon);
                holder.actionButton = view.findViewById(R.id.btnChat);
                holder.arrowImage = view.findViewById(R.id.arrow_img);
                holder.topLayout = view.findViewById(R.id.expandLayout);
                holder.optionOne = view.findViewById(R.id.chk1);
                holder.optionTwo = view.findViewById(R.id.chk2);
                holder.optionThree = view.findViewById(R.id.chk3);
                holder.descriptionText = view.findViewById(R.id.tv1);
                holder.extraText = view.findViewById(R.id.tv2);
                holder.buttonLayout = view.findViewById(R.id.BtnsLL);
                holder.badgeText = view.findViewById(R.id.tvName);
                holder.leftLayout = view.findViewById(R.id.leftBarLL);
                holder.rightLayout = view.findViewById(R.id.mainLL);
                holder.contentLayout = view.findViewById(R.id.orderLayout_c);
                holder.titleText = view.findViewById(R.id.orderNo_c);
                holder.avatarImage = view.findViewById(R.id.img);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            item = (UserProfile) getItem(i);
            // holder.item holds the nested profile from getType(), not the row item itself; the
            // name, age, city, country and user image below are read from it.
            holder.item = item.getType();
            parentId = item.getParentId();
            // When getParentId is null, the icon id falls back to getLastSeen; if both are null,
            // the default drawable is used instead.
            if (parentId == null) {
                parentId = item.getLastSeen();
            }
        } catch (Throwable e) {
            CrashReporter.instance.logError(e, true);
            // If preparing the view or item fails, the view is returned unbound after logging; it
            // can still be null if inflation was what failed.
            return view;
        }
        try {
            if (parentId != null) {
                // For example, a parentId of 7 yields the session token followed by
                // "/image?fileId=7&smallImage=true", which is loaded with the arguments radius and
                // 16.
                String imageUrl = UiUtils.getSessionToken() + "/image?fileId=" + parentId + "&smallImage=true";
                ((ImageLoader) MainActivity.appComponents.imageLoader).loadImage(imageUrl, holder.iconImage, "radius", "16");
            } else {
                holder.iconImage.setImageResource(R.drawable.comments_ic);
            }
            String name = item.getName();
            // An empty name falls back to the item description.
            String title = AppUtils.isEmpty(name) ? item.getDescription() : name;
            holder.nameText.setText(title);
            holder.timeText.setText(AppUtils.formatName(holder.item.getName(), holder.item.getId(), holder.item.getUsername()));
            holder.dateText.setText(holder.item.getAge() + ", " + holder.item.getCity());
            holder.countText.setText(String.valueOf(item.getLevel()));
            holder.subtitleText.setText(String.valueOf(item.getRank()));
            AppUtils.loadAvatar(holder.lockImage, holder.item.getCountry(), false);
            ((ImageLoader) MainActivity.appComponents.imageLoader).loadUserImage(holder.item, "smallImage=true&circle=true", holder.statusImage, "circle");
            // topLayout is hidden on every bind, so a recycled row does not stay expanded.
            holder.topLayout.setVisibility(View.GONE);
            // Each option is bound to its label and matching item flag, and only then given its
            // fixed color and a size of 13, so binding cannot override them.
            holder.optionOne.bindLabel(null, AppUtils.getString(R.string.txt_amb_visibility), item.getVisible(), false);
            holder.optionOne.setTextColor(listActivity.getResources().getColor(R.color.color_black_24));
            holder.optionOne.setTextSize(13.0f);
            holder.optionTwo.bindLabel(null, AppUtils.getString(R.string.txt_amb_pinned), item.getPinned(), false);
            holder.optionTwo.setTextColor(listActivity.getResources().getColor(R.color.color_black_24));
            holder.optionTwo.setTextSize(13.0f);
            holder.optionThree.bindLabel(null, AppUtils.getString(R.string.txt_amb_locked), item.getLocked(), false);
            holder.optionThree.setTextColor(listActivity.getResources().getColor(R.color.color_black_24));
            holder.optionThree.setTextSize(13.0f);
            TextView textView = holder.descriptionText;
            Date updatedDate = item.getUpdatedDate();
            // A null date yields an empty string, which also clears text left over from a recycled
            // row.
            String createdText = "";
            String updatedText;
            if (updatedDate != null) {
                updatedText = DateUtils.formatShortDate(new Timestamp(updatedDate.getTime()));
            } else {
                updatedText = "";
            }
            textView.setText(updatedText);
            textView = holder.extraText;
            Date createdDate = item.getCreatedDate();
            if (createdDate != null) {
                createdText = DateUtils.formatShortDate(new Timestamp(createdDate.getTime()));
            }
            textView.setText(createdText);
            holder.arrowImage.setOnClickListener(new ClickHandler2(holder, 13));
            holder.rightLayout.setOnClickListener(new GroupActionClickListener(this, item, 4));
            holder.avatarImage.setOnClickListener(new ClickHandler(this, 12, holder, item));
            // contentLayout starts hidden and is shown again only for owners or archived items.
            // These are also the only cases where likeCount gets a value: the like count for
            // owners, the view count for archived items, and 0 otherwise.
            holder.contentLayout.setVisibility(View.GONE);
            int likeCount = 0;
            // Example: an owner gets the edit button with listener mode 5, a non-owner viewing an
            // archived item gets chat with mode 0, and anyone else gets join with mode 1.
            if (AppSession.instance.currentUser.getUserId().equals(item.getOwnerId())) {
                holder.actionButton.setText(AppUtils.getString(R.string.btn_text_edit));
                holder.actionButton.setOnClickListener(new GroupActionClickListener(this, item, 5));
                holder.contentLayout.setVisibility(View.VISIBLE);
                likeCount = item.getLikeCount();
            } else if (item.getArchived()) {
                holder.actionButton.setText(AppUtils.getString(R.string.btn_text_chat));
                holder.actionButton.setOnClickListener(new GroupActionClickListener(this, item, 0));
                holder.contentLayout.setVisibility(View.VISIBLE);
                likeCount = item.getViewCount();
            } else {
                holder.actionButton.setText(AppUtils.getString(R.string.txt_amb_join));
                holder.actionButton.setOnClickListener(new GroupActionClickListener(this, item, 1));
            }
            if (likeCount > 0) {
                holder.titleText.setVisibility(View.VISIBLE);
                // For example, 42 shows "+42" at 11sp and 150 shows "+99" at 10sp.
                holder.titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11.0f);
                // Counts above 99 are shown as "+99"
                int shownCount = 99;
                if (likeCount > 99) {
                    holder.titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10.0f);
                } else {
                    shownCount = likeCount;
                }
                holder.titleText.setText("+" + String.valueOf(shownCount));
            } else {
                holder.titleText.setVisibility(View.GONE);
            }
            // Click listeners and text colors are reset to their defaults before the branches
            // below, so a recycled row does not keep highlighting or clicks from a previous item.
            holder.middleLayout.setOnClickListener(null);
            holder.bottomLayout.setOnClickListener(null);
            holder.countText.setTextColor(listActivity.getResources().getColor(R.color.color_black_3));
            holder.subtitleText.setTextColor(listActivity.getResources().getColor(R.color.color_black_3));
            holder.detailText.setTextColor(listActivity.getResources().getColor(R.color.color_black_3));
            holder.footerText.setTextColor(listActivity.getResources().getColor(R.color.color_black_3));
            holder.detailText.setText(AppUtils.getString(R.string.txt_chat_moderators));
            holder.footerText.setText(AppUtils.getString(R.string.txt_chat_suspended));
            // For a disabled item seen by a non-owner, level and rank only toggle the two icons;
            // for example, level 3 and rank 0 shows muteImage and hides flagImage. Otherwise, a
            // positive level or rank highlights its texts and makes its layout clickable with mode
            // 2 or 3, and both icons are hidden.
            if (!item.getEnabled() && !AppSession.instance.currentUser.getUserId().equals(item.getOwnerId())) {
                if (item.getLevel() > 0) {
                    holder.muteImage.setVisibility(View.VISIBLE);
                } else {
                    holder.muteImage.setVisibility(View.GONE);
                }
                if (item.getRank() > 0) {
                    holder.flagImage.setVisibility(View.VISIBLE);
                } else {
                    holder.flagImage.setVisibility(View.GONE);
                }
            } else {
                if (item.getLevel() > 0) {
                    holder.countText.setTextColor(listActivity.getResources().getColor(R.color.color_chat_text));
                    holder.detailText.setTextColor(listActivity.getResources().getColor(R.color.color_chat_text));
                    holder.middleLayout.setOnClickListener(new GroupActionClickListener(this, item, 2));
                }
                if (item.getRank() > 0) {
                    holder.subtitleText.setTextColor(listActivity.getResources().getColor(R.color.color_chat_text));
                    holder.footerText.setTextColor(listActivity.getResources().getColor(R.color.color_chat_text));
                    holder.bottomLayout.setOnClickListener(new GroupActionClickListener(this, item, 3));
                }
                holder.muteImage.setVisibility(View.GONE);
                holder.flagImage.setVisibility(View.GONE);
            }
            if (holder.contentLayout.getVisibility() == View.GONE) {
                holder.contentLayout.setOnClickListener(null);
            } else {
                // The listener receives likeCount unclamped, so a count above 99 reaches it as it
                // is, even though the badge shows +99.
                holder.contentLayout.setOnClickListener(new ChatOrDialogClickListener(this, item, likeCount, holder));
            }
            // Runs last and applies the same owner, archived and other split to the side bar color
            // and the label.
            bindRowState(holder, item);
            return view;
        } catch (Throwable e) {
            CrashReporter.instance.logError(e, true);
            return view;
        }
    }

    /**
     * The three cases are checked in order: owner, archived, then everyone else. Only the first
     * two show the button bar and set badgeText; the last one sets the yellow bar and hides the
     * button bar.
     */
    public final void bindRowState(ViewHolder holder, UserProfile item) {
        boolean isOwner = AppSession.instance.currentUser.getUserId().equals(item.getOwnerId());
        AppCompatActivity activity = groupListActivity;

        if (isOwner) {
            holder.leftLayout.setBackgroundColor(activity.getResources().getColor(R.color.color_grey_02));
            holder.buttonLayout.setVisibility(View.VISIBLE);
            // For example, an owner whose item has getVerified true gets the group owner label,
            // then " - ", then the posted text; when it is false, the draft text is used instead.
            String status = item.getVerified() ? AppUtils.getString(R.string.txt_posted) : AppUtils.getString(R.string.txt_draft);
            holder.badgeText.setText(AppUtils.getString(R.string.lbl_group_owner) + " - " + status);
            return;
        }

        if (item.getArchived()) {
            holder.leftLayout.setBackgroundColor(activity.getResources().getColor(R.color.color_skyblue_25));
            holder.buttonLayout.setVisibility(View.VISIBLE);
            holder.badgeText.setText(AppUtils.getString(R.string.lbl_group));
            return;
        }

        holder.leftLayout.setBackgroundColor(activity.getResources().getColor(R.color.color_yellow_1));
        holder.buttonLayout.setVisibility(View.GONE);
    }
}
