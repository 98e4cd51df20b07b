/*
 * Binds list rows for a profile feed in two layouts chosen by viewType. Type 3 gives chat-gift
 * rows from SlotRecord entries; any other type gives photo cards from ItemRecord entries, sized
 * once in the constructor. getView picks the binder, and both binders reuse a view holder kept in
 * the row's tag and log errors instead of throwing. showItemMenu builds the popup for a slot row;
 * it and the row binder decide edit rights through parent.profileId and isOwnItem.
 */
package app.ui2;

import android.content.res.ColorStateList;
import android.graphics.Point;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;

import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.deviceinfo.DateUtils;
import app.deviceinfo.UiUtils;
import app.deviceinfo.ViewHelper;
import app.dialog.ClickHandler;
import app.callback.ImageLoader;
import app.ui4.AdAwareAdapter;
import app.ui4.AppSession;

import com.mobile.eris.R;
import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.model.ArticleRecord;
import com.mobile.eris.model.ItemRecord;
import com.mobile.eris.model.SlotRecord;

import java.sql.Timestamp;

public final class FeedAdapter extends AdAwareAdapter {
    public final BaseActivity context;

    public final int itemHeight;
    public final int itemWidth;
    public final StoryFeedLoader parent;
    public final int viewType;

    public FeedAdapter(BaseActivity context, StoryFeedLoader parent, int viewType)
    {
        super(null);
        this.context = context;
        this.parent = parent;
        Point screenSize = AppUtils.getScreenSize(context);

        this.viewType = viewType;
        // Cell size is fixed at construction. viewType 2 splits the screen width, less
        // getDimensionPx(context, 2), into five columns; other types split it into three after
        // subtracting getDimensionPx(context, 12). Height is 1.2 times width: with a 1080 px
        // screen and 24 returned, width is (1080 - 24) / 3 = 352 and height is round(422.4) = 422.
        if (viewType == 2) {
            this.itemWidth = (screenSize.x - AppUtils.getDimensionPx(context, 2)) / 5;
            this.itemHeight = Math.round((float) this.itemWidth * 1.2f);
        } else {
            this.itemWidth = (screenSize.x - AppUtils.getDimensionPx(context, 12)) / 3;
            this.itemHeight = Math.round((float) this.itemWidth * 1.2f);
        }
    }

    @Override
    public final View getView(int i, View view, ViewGroup viewGroup)
    {
        try
        {
            // Only viewType 3 gets chat rows; 2 and every other value get photo cards.
            if (viewType == 3)
                return this.bindChatItem(view, i);
            return this.bindPhotoItem(view, i);
        }
        catch (Throwable e) {
            CrashReporter.instance.logError(e, true);
        }

        // After an error, the incoming convertView is returned as is, and it may be null for a new
        // row.
        return view;
    }

    public final View bindPhotoItem(View view, int position) {
        int itemHeight = this.itemHeight;
        int itemWidth = this.itemWidth;
        ItemRecord photo = null;
        try {
            ItemViewHolder holder;
            if (view == null) {
                // A new row looks up its child views once and keeps them in an ItemViewHolder tag;
                // recycled rows reuse that holder.
                view = this.inflater.inflate(R.layout.card_item_photo, null);

                holder = new ItemViewHolder();
                holder.icon = view.findViewById(R.id.icon);
                holder.title = view.findViewById(R.id.title);
                holder.root = view.findViewById(R.id.root);
                holder.badge = view.findViewById(R.id.badge);
                holder.flag = view.findViewById(R.id.flag);
                holder.subtitle = view.findViewById(R.id.subtitle);
                // The subtitle's original colors are stored in its own tag. This lets a recycled
                // row that was painted red for pending review be reset below.
                holder.subtitle.setTag(R.id.subtitle, holder.subtitle.getTextColors());
                holder.container = view.findViewById(R.id.sideBar);
                holder.extraContainer = view.findViewById(R.id.extraBar);
                view.setTag(holder);
            } else
                holder = (ItemViewHolder) view.getTag();

            // Both the row and the icon are sized on every bind, so recycled views always match
            // the computed cell.
            view.setLayoutParams(new ViewGroup.LayoutParams(itemWidth, itemHeight));
            holder.icon.setLayoutParams(new RelativeLayout.LayoutParams(itemWidth, itemHeight));

            Object entry = this.getItem(position);
            // Only ItemRecord entries are bound. Any other type ends in the catch before anything
            // else is set.
            if (entry instanceof ItemRecord)
                photo = (ItemRecord) entry;

            // The thumbnail URL is the session token base plus the record's amount as fileId. It
            // is loaded with rounded corners and no transition.
            String imageUrl = UiUtils.getSessionToken() + "/image?fileId=" + photo.getAmount() + "&smallImage=true";
            ((ImageLoader) MainActivity.appState.imageLoader).loadWithOptions(imageUrl, holder.icon, "radius", "30.0", "NO_TRANSITION");

            // The five-column grid shows only the image and badge. The other layout also shows the
            // date, the two counters and a status line.
            if (viewType == 2) {
                holder.root.setVisibility(View.GONE);
                holder.container.setVisibility(View.GONE);
                holder.extraContainer.setVisibility(View.GONE);
            } else {
                holder.container.setVisibility(View.VISIBLE);
                holder.extraContainer.setVisibility(View.VISIBLE);
                if (photo.getStartedAt() != null) {
                    holder.title.setText(DateUtils.formatShortDate(photo.getStartedAt()));
                    holder.root.setVisibility(View.VISIBLE);
                } else
                    holder.root.setVisibility(View.GONE);

                ((TextView) holder.container.findViewById(R.id.edit)).setText(String.valueOf(photo.getLength()));
                ((TextView) holder.extraContainer.findViewById(R.id.gift)).setText(String.valueOf(photo.getWeight()));
                holder.subtitle.setVisibility(View.GONE);
                // The status starts hidden with its stored color, then width picks one case: 0
                // shows pending review in pale red, -2 rejected, -1 non-public, and 1 shows the
                // flag only when the item is not purchased. Any other value shows nothing.
                holder.subtitle.setTextColor((ColorStateList) holder.subtitle.getTag(R.id.subtitle));
                holder.flag.setVisibility(View.GONE);
                if (photo.getWidth() == 0) {
                    holder.subtitle.setText(AppUtils.getString(R.string.pending_for_review));
                    holder.subtitle.setVisibility(View.VISIBLE);
                    holder.subtitle.setTextColor(this.context.getResources().getColor(R.color.pale_red));
                } else if (photo.getWidth() == -2) {
                    holder.subtitle.setText(AppUtils.getString(R.string.rejected));
                    holder.subtitle.setVisibility(View.VISIBLE);
                } else if (photo.getWidth() == -1) {
                    holder.subtitle.setText(AppUtils.getString(R.string.non_public_item));
                    holder.subtitle.setVisibility(View.VISIBLE);
                } else if (photo.getWidth() == 1 && !ImageLoader.getInstance().isPurchased(photo)) {
                    holder.flag.setVisibility(View.VISIBLE);
                }
            }

            // The badge shows for any non-zero code.
            if (photo.getCode() == 0)
                holder.badge.setVisibility(View.GONE);
            else
                holder.badge.setVisibility(View.VISIBLE);
        }
        catch (Throwable e)
        {
            CrashReporter.instance.logError(e, true);
        }

        return view;
    }

    public final View bindChatItem(View view, int position) {
        ResultViewHolder holder;

        SlotRecord match;

        try {
            if (view == null) {
                view = this.inflater.inflate(R.layout.item_chat_gift, null);
                holder = new ResultViewHolder();
                holder.logo = view.findViewById(R.id.teamLogo);
                holder.name = view.findViewById(R.id.teamName);
                holder.score = view.findViewById(R.id.score);
                holder.statusText = view.findViewById(R.id.matchTitle);
                holder.lottieView = view.findViewById(R.id.giftAnimation);
                holder.arrow = view.findViewById(R.id.gotoLive);
                view.setTag(holder);
            } else
                holder = (ResultViewHolder) view.getTag();

            match = (SlotRecord) this.getItem(position);
            // Optional parts are hidden first, so a recycled row keeps nothing from its previous
            // item.
            holder.lottieView.setVisibility(View.GONE);
            holder.score.setVisibility(View.GONE);
            holder.arrow.setVisibility(View.GONE);
            holder.name.setText(AppUtils.formatUserInfo(match.getOwner().getName(), match.getOwner().getAge(), match.getOwner().isAccessible()));


            // A rejected owner gets a fixed status string and skips the date, tag, animation and
            // menu arrow. The logo is still loaded below.
            if (match.getOwner().isRejected()) {
                holder.statusText.setText(AppUtils.getString(2131952967));
            } else {
                final Timestamp date;
                // The end time is shown when set, otherwise the start time, adjusted for timezone
                // and formatted as dd LLL HH:mm. With neither time, the status is blank.
                if (match.getEndTime() != null) {
                    date = match.getEndTime();
                } else {
                    date = match.getStartTime();
                }

                holder.statusText.setText(date == null ? "" : DateUtils.format(DateUtils.adjustForTimezone(date), "dd LLL HH:mm", null));

                if (!AppUtils.isEmpty(match.getTag())) {
                    AppUtils.setTagText(holder.score, match.getTag(), true, 128);
                    holder.score.setVisibility(View.VISIBLE);
                }

                if (!AppUtils.isEmpty(match.getLabel())) {
                    // The gift animation URL joins the session token base, "/img" and the label.
                    String gift = UiUtils.getSessionToken() + "/img" + match.getLabel();
                    ((ImageLoader) MainActivity.appState.imageLoader)
                            .loadAnimation(gift, holder.lottieView, -1);

                    holder.lottieView.setVisibility(View.VISIBLE);
                }

                // the menu arrow is shown when there is something to open and the viewer may act on it
                if ((holder.score.getVisibility() == View.VISIBLE || holder.lottieView.getVisibility() == View.VISIBLE)
                        && ((AppSession.instance.currentUser.getUserId().equals(this.parent.profileId) || isOwnItem(match)) || holder.score.getVisibility() == View.VISIBLE)) {
                    holder.arrow.setVisibility(View.VISIBLE);
                    holder.arrow.setOnClickListener(new ClickHandler(this, 7, match, holder));
                }
            }

            ((ImageLoader) MainActivity.appState.imageLoader).loadWithOptions(ImageLoader.buildImageUrl(match.getOwner(), "smallImage=true&circle=true"), holder.logo, "circle");
        }
        catch (Throwable e) {
            CrashReporter.instance.logError(e, true);
        }

        return view;
    }

    /**
     * Uses ownerId when set, otherwise the owner's userId; with neither, returns false. The found
     * id is compared with equals against the current user's id.
     */
    public static boolean isOwnItem(SlotRecord slot) {
        Long ownerId = null;
        if (slot.getOwnerId() != null) {
            ownerId = slot.getOwnerId();
        } else {
            if (slot.getOwner() != null && slot.getOwner().getUserId() != null)
                ownerId = slot.getOwner().getUserId();
            else
                return false;
        }

        return AppSession.instance.currentUser.getUserId().equals(ownerId);
    }

    /**
     * The open-app item needs a tag. Edit is shown to the profile owner or the item's owner, and
     * the item's owner also loses open-app. A viewer on their own profile with someone else's
     * tagged slot sees both items; on another profile, their own tagged slot gives edit only.
     */
    public static void showItemMenu(FeedAdapter controller, ImageView anchorView, ArticleRecord article, SlotRecord slotRecord) {
        try
        {
            PopupMenu popupMenu = ViewHelper.createPopupMenu(controller.context, anchorView);
            popupMenu.inflate(R.menu.item_edit_menu);
            MenuItem editItem = popupMenu.getMenu().findItem(R.id.editMenuItem);
            MenuItem openAppItem = popupMenu.getMenu().findItem(R.id.openAppItem);
            if (AppUtils.isEmpty(slotRecord.getTag()))
                openAppItem.setVisible(false);

            boolean canEdit = false;
            if (AppSession.instance.currentUser.getUserId().equals(controller.parent.profileId) || isOwnItem(slotRecord))
                canEdit = true;

            if (canEdit) {
                editItem.setVisible(true);
                if (isOwnItem(slotRecord))
                    openAppItem.setVisible(false);
            } else
                editItem.setVisible(false);

            ViewHelper.setMenuItemIcon(popupMenu.getMenu(), R.id.openAppItem, R.drawable.icon_app, 8, -1);
            ViewHelper.setMenuItemIcon(popupMenu.getMenu(), R.id.editMenuItem, R.drawable.icon_edit, 7, R.color.salmon);
            // Item clicks go to MenuItemHandler along with the article and slot.
            popupMenu.setOnMenuItemClickListener(new MenuItemHandler(controller, article, slotRecord));
            popupMenu.show();
        }
        catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }

    }
}
