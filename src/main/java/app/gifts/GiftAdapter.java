/*
 * Backs several unrelated grid and list views with one adapter, where the mode set at construction
 * picks the item source, layout and click wiring for every override. Modes 0 and 2 render Post
 * rows: gift cards, and message rows that an ad view can take over. Mode 1 renders a gallery whose
 * first cell is an add control and whose other cells are UserProfile3 entries, mode 3 draws tiles
 * read straight from a LevelController palette, and any other mode renders plain text rows for a
 * location selector. The owner field carries the collaborator that each mode casts to. Errors
 * while binding a row are logged through CrashReporter, and the view is returned instead of
 * throwing.
 */
package app.gifts;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.bubble.DragTouchListener;
import app.bubble.ImageHolder;
import app.bubble.LevelController;
import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.deviceinfo.DateUtils;
import app.deviceinfo.UiUtils;
import app.deviceinfo.ViewHelper;
import app.game.Tile;
import app.group.FrameInfo;
import app.media2.ClickHandler;
import app.media2.ClickHandler2;
import app.media2.SortComparator;
import app.net2.ResultListener;
import app.storage.ImageLoader;
import app.ui.ItemViewHolder;
import app.ui.ItemViewHolder3;
import app.ui.WallpaperPicker;
import app.ui4.AdAwareAdapter;
import app.ui4.AppSession;

import com.mobile.eris.R;
import com.mobile.eris.activity.LocationSelectorActivity;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.custom.LabelWithCheckBox;
import com.mobile.eris.model.Contact;
import com.mobile.eris.model.EntryItem;
import com.mobile.eris.model.GeoPlace;
import com.mobile.eris.model.ItemPayload;
import com.mobile.eris.model.Order;
import com.mobile.eris.model.Post;
import com.mobile.eris.model.UserProfile3;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

import pl.droidsonroids.gif.GifImageView;

public final class GiftAdapter extends AdAwareAdapter implements ResultListener {
    /**
     * Fixed at construction: 0 gift cards, 1 gallery, 2 message rows, 3 palette tiles, any other
     * value location rows. The LocationSelectorActivity constructor forces 4 and the
     * LevelController constructor forces 3.
     */
    public final int mode;
    /**
     * Cast in getView to WallpaperPicker for mode 1, ClickHandler2 for mode 2, LevelController for
     * mode 3 and LocationSelectorActivity otherwise; mode 0 never reads it. It is public and
     * mutable so callers such as GiftListPage can assign it after the two-argument constructor.
     */
    public Object owner;

    /**
     * Leaves owner null; GiftListPage assigns it afterwards for mode 0, and the modes whose rows
     * cast owner need the same assignment before drawing.
     */
    public GiftAdapter(Object[] items, int mode) {
        super(items);
        this.mode = mode;
    }

    public GiftAdapter(Object[] items, LocationSelectorActivity owner) {
        super(items);
        this.mode = 4;
        this.owner = owner;
    }

    /**
     * Items come from the controller's palette rather than the base array, so nothing is passed to
     * super.
     */
    public GiftAdapter(LevelController owner) {
        super();
        this.mode = 3;
        this.owner = owner;
    }


    // Returns a copy without the first element, or the input itself when it has at most one element.
    public static Object[] withoutFirst(Object[] input) {
        // For {a, b, c} the loop copies indexes 1 and 2 into a new two-slot array, giving {b, c};
        // null and single-element arrays skip the copy.
        if (input != null && input.length > 1) {
            Object[] newArray = new Object[input.length - 1];
            for (int i = 1; i < input.length; i++) {
                newArray[i - 1] = input[i];
            }
            return newArray;
        } else {
            return input;
        }
    }

    @Override
    public void setItems(Object[] items) {
        // Only mode 1 rebuilds the array; every other mode hands items to the base class
        // unchanged.
        switch (this.mode) {
            case 1:
                // Slot 0 holds a -1 placeholder; the profiles after it are re-ordered by the comparator.
                int len = 1;
                if (items != null) {
                    len += items.length;
                }
                // Null input yields a one-slot array holding just the placeholder; three profiles
                // yield four slots.
                Object[] sourceItems = new Object[len];
                sourceItems[0] = Long.valueOf(-1L);
                for (int i = 1; i < len; i++) {
                    sourceItems[i] = items[i - 1];
                }
                this.items = sourceItems;

                if (this.items.length <= 0) {
                    return;
                }
                // Only UserProfile3 entries are collected, so the Long placeholder is left out,
                // and they are sorted with SortComparator mode 4 before being written back from
                // slot 1.
                ArrayList<UserProfile3> temp = new ArrayList();
                for (Object entry : this.items) {
                    if (entry instanceof UserProfile3) {
                        temp.add((UserProfile3) entry);
                    }
                }
                Collections.sort(temp, new SortComparator(4));
                len = 1;
                for (UserProfile3 tempObj : temp) {
                    // sourceItems is the same array already stored in this.items, so these writes
                    // reorder the adapter's contents in place.
                    sourceItems[len] = tempObj;
                    len++;
                }
                break;
            default:
                super.setItems(items);
                break;
        }
    }

    @Override
    public void addItems(Object[] items, boolean append) {
        switch (this.mode) {
            // Mode 2 merges through mergeItems with its third argument set to true; other modes
            // use the base append-or-replace.
            case 2:
                mergeItems(items, append, true);
                return;
            default:
                super.addItems(items, append);
                return;
        }
    }

    @Override
    public int getCount() {
        switch (this.mode) {
            // Mode 3 counts the controller's live palette, so the count follows palette changes
            // without setItems being called.
            case 3:
                return ((LevelController) this.owner).palette.size();
            default:
                return super.getCount();
        }
    }

    @Override
    public Object getItem(int position) {
        switch (this.mode) {
            case 3:
                return ((LevelController) this.owner).palette.get(position);
            default:
                return super.getItem(position);
        }
    }

    @Override
    public long getItemId(int position) {
        switch (this.mode) {
            case 3:
                // Palette tiles have no ids of their own, so the position serves as the id.
                return position;
            default:
                return super.getItemId(position);
        }
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        MainActivity mainActivity = this.activity;
        LayoutInflater inflater = this.inflater;
        // Each case inflates or reuses a row, caches child views in a holder on the row's tag,
        // then binds the item at position.
        switch (this.mode) {
            case 0:
                try {
                    Post item = (Post) getItem(position);
                    final LevelLoader holder;
                    // A null convertView means a fresh row; otherwise the tagged holder is reused,
                    // so every field below is rebound to clear values left by the previous item.
                    if (v == null) {
                        v = inflater.inflate(R.layout.gift_item, null);
                        holder = new LevelLoader();
                        holder.iconView = (ImageView) v.findViewById(R.id.giftOwnerImage);
                        holder.gifView = (GifImageView) v.findViewById(R.id.giftImage);
                        holder.nameView = (TextView) v.findViewById(R.id.userAge);
                        ViewHelper.applyTextOptions(holder.nameView);
                        holder.detailView = (TextView) v.findViewById(R.id.userVisible);
                        holder.dateView = (TextView) v.findViewById(R.id.sentTime);
                        holder.detailButton = (TextView) v.findViewById(R.id.userName);
                        holder.messageView = (TextView) v.findViewById(R.id.giftMessage);
                        holder.acceptButton = (TextView) v.findViewById(R.id.acceptAction);
                        holder.declineButton = (TextView) v.findViewById(R.id.declineAction);
                        v.setTag(holder);
                    } else {
                        holder = (LevelLoader) v.getTag();
                    }

                    v.setBackgroundColor(0);
                    TextView textView2 = holder.dateView;
                    Timestamp timestamp = item.getCreatedAt();
                    String dateText;
                    // A missing creation time leaves the date blank; otherwise the time is
                    // timezone-adjusted, then formatted as day/month/year with 24-hour time.
                    if (timestamp == null) {
                        Locale locale = DateUtils.appLocale;
                        dateText = "";
                    } else {
                        dateText = DateUtils.format(DateUtils.adjustForTimezone(timestamp), "dd/MM/yyyy HH:mm", null);
                    }
                    textView2.setText(dateText);

                    holder.nameView.setText(AppUtils.formatDisplayName(item.getOwner().getName(), item.getOwner().getAge(), item.getOwner().isAccessible()));
                    AppUtils.applyText(holder.messageView, item.getSummary(), true, null);

                    // detailView ends up as the region alone, the message alone, "region, message"
                    // when both are non-blank, or empty when neither is set.
                    if (!AppUtils.isBlank(item.getOwner().getRegion())) {
                        holder.detailView.setText(item.getOwner().getRegion());
                    } else {
                        holder.detailView.setText("");
                    }

                    if (!AppUtils.isBlank(item.getOwner().getMessage())) {
                        if (AppUtils.isBlank(item.getOwner().getRegion())) {
                            holder.detailView.setText(item.getOwner().getMessage());
                        } else {
                            holder.detailView.setText(holder.detailView.getText() + ", " + item.getOwner().getMessage());
                        }
                    }
                    // Image names containing .gif go through loadImage so the GifImageView
                    // receives the animation; null and other names are loaded with the
                    // loadAsBitmap option.
                    String url = UiUtils.getSessionToken() + "/img/gifts/" + item.getImageName();
                    if (item.getImageName() == null || !item.getImageName().contains(".gif")) {
                        ((ImageLoader) mainActivity.appState.imageLoader).load(url, holder.gifView, "loadAsBitmap");
                    } else {
                        ((ImageLoader) mainActivity.appState.imageLoader).loadImage(url, holder.gifView);
                    }

                    ((ImageLoader) mainActivity.appState.imageLoader).loadImage(item.getOwner(), "smallImage=true&circle=true", holder.iconView, "circle");

                    // The avatar and name get ActionClickListener codes 0 and 1; the accept and
                    // decline buttons get codes 2 and 3.
                    holder.iconView.setOnClickListener(new ActionClickListener(this, item, 0));
                    holder.detailButton.setOnClickListener(new ActionClickListener(this, item, 1));
                    // Accept and decline are shown only while the gift has no response; once it is
                    // answered, both are removed from the layout.
                    if (item.getResponse() == null) {
                        holder.acceptButton.setVisibility(View.VISIBLE);
                        holder.declineButton.setVisibility(View.VISIBLE);
                        holder.acceptButton.setOnClickListener(new ActionClickListener(this, item, 2));
                        holder.declineButton.setOnClickListener(new ActionClickListener(this, item, 3));
                    } else {
                        holder.acceptButton.setVisibility(View.GONE);
                        holder.declineButton.setVisibility(View.GONE);
                    }
                    registerView(item, v);
                } catch (Throwable th2) {
                    CrashReporter.instance.logError(th2, true);
                }
                return v;
            case 1: {
                int width = position;
                ItemViewHolder holder2;
                try {
                    if (v == null) {
                        v = inflater.inflate(R.layout.gallery_item, null);
                        holder2 = new ItemViewHolder();
                        holder2.thumbnail = (ImageView) v.findViewById(R.id.picView);
                        holder2.overlay = (ImageView) v.findViewById(R.id.added_overlay);
                        holder2.badge = (ImageView) v.findViewById(R.id.add_button);
                        holder2.selectBox = (LabelWithCheckBox) v.findViewById(R.id.selectBox);
                        // The holder is keyed by picView instead of the plain tag, so the same row
                        // can also carry its position under the added_overlay key.
                        v.setTag(R.id.picView, holder2);
                    } else {
                        holder2 = (ItemViewHolder) v.getTag(R.id.picView);
                    }
                } catch (Throwable th3) {
                    CrashReporter.instance.logError(th3, true);
                    return v;
                }
                WallpaperPicker wallpaperPicker = (WallpaperPicker) this.owner;
                try {
                    if (!(wallpaperPicker == null || wallpaperPicker.grid == null)) {
                        // Cell width is the screen width split across the grid's columns, and the
                        // height is 1.2 times that, rounded; a 1080-pixel screen with 3 columns
                        // gives 360 by 432. Layout params are rewritten only when neither side
                        // already equals the cell width.
                        int mCellWidth = AppUtils.getScreenSize(v.getContext()).x / wallpaperPicker.grid.getNumColumns();
                        FrameLayout.LayoutParams frameLayoutParams = (FrameLayout.LayoutParams) holder2.thumbnail.getLayoutParams();
                        if (!(mCellWidth == frameLayoutParams.width || mCellWidth == frameLayoutParams.height)) {
                            frameLayoutParams.width = mCellWidth;
                            frameLayoutParams.height = Math.round(((float) mCellWidth) * 1.2f);
                            holder2.thumbnail.setLayoutParams(frameLayoutParams);
                        }
                    }
                    // Overlay, badge and checkbox are hidden first because recycled rows keep
                    // their previous item's state; the branches below show only what applies.
                    holder2.overlay.setVisibility(View.GONE);
                    holder2.badge.setVisibility(View.GONE);
                    holder2.selectBox.setVisibility(View.GONE);
                    v.setTag(R.id.added_overlay, Integer.valueOf(width));
                    // Position 0 holds the placeholder from setItems, so the picker draws its add
                    // control there instead of a profile.
                    if (width == 0) {
                        if (wallpaperPicker != null) {
                            wallpaperPicker.updateAddButton(holder2.thumbnail, holder2.selectBox, v);
                        }
                    } else {
                        v.setOnClickListener(wallpaperPicker.cameraLauncher);
                        holder2.thumbnail.setSelected(true);
                        holder2.thumbnail.setPadding(0, 0, 0, 0);
                        // The thumbnail request is an Order carrying the current user's id as user
                        // and the tapped profile's id as parent.
                        Order p = new Order();
                        UserProfile3 userProfile = (UserProfile3) getItem(width);
                        p.setUserId(AppSession.instance.currentUser.getUserId());
                        p.setParentId(userProfile.getUserId());
                        ((ImageLoader) mainActivity.appState.imageLoader).loadImage(p, "mobileApp=true", holder2.thumbnail);
                        // Cleared first so a recycled badge drops the previous profile's handler;
                        // only the add or cancel badge below gets a ClickHandler, in mode 8.
                        holder2.badge.setOnClickListener(null);
                        // Motto "A" shows the playing badge, and such profiles never get the add
                        // or cancel badge.
                        if ("A".equals(userProfile.getMotto())) {
                            holder2.badge.setImageResource(R.drawable.ic_status_playing);
                            holder2.badge.setVisibility(View.VISIBLE);
                        }
                        // Selected profiles show only the overlay; unselected ones whose motto is
                        // not A show the add badge when status is A and the cancel badge
                        // otherwise.
                        if (wallpaperPicker.selectedIds.contains(userProfile.getUserId())) {
                            holder2.overlay.setVisibility(View.VISIBLE);
                        } else {
                            if (!"A".equals(userProfile.getMotto())) {
                                if (!"A".equals(userProfile.getStatus())) {
                                    holder2.badge.setImageResource(R.drawable.ic_status_cancel);
                                } else {
                                    holder2.badge.setImageResource(R.drawable.ic_status_add);
                                }
                                holder2.badge.setVisibility(View.VISIBLE);
                                holder2.badge.setOnClickListener(new ClickHandler(this, userProfile, 8));
                            }
                        }
                    }
                    return v;
                } catch (Throwable th4) {
                    CrashReporter.instance.logError(th4, true);
                    return v;
                }
            }
            case 2:
                try {
                    ItemViewHolder3 viewHolder3;
                    if (v == null) {
                        v = inflater.inflate(R.layout.direct_list_item, null);
                        viewHolder3 = new ItemViewHolder3();
                        viewHolder3.nameView = (TextView) v.findViewById(R.id.senderName);
                        viewHolder3.timeView = (TextView) v.findViewById(R.id.messageStatus);
                        ViewHelper.applyTextOptions(viewHolder3.timeView);
                        TextView sendTimeView = (TextView) v.findViewById(R.id.sendTime);
                        viewHolder3.avatarView = (ImageView) v.findViewById(R.id.senderImage);
                        viewHolder3.messageView = (TextView) v.findViewById(R.id.lastMessage);
                        viewHolder3.badgeIcon = (ImageView) v.findViewById(R.id.recipientImage);
                        viewHolder3.countView = (TextView) v.findViewById(R.id.messageNumber);
                        viewHolder3.container = (LinearLayout) v.findViewById(R.id.messageCount);
                        viewHolder3.nameView.setMaxLines(6);
                        v.setTag(viewHolder3);
                    } else {
                        viewHolder3 = (ItemViewHolder3) v.getTag();
                    }

                    // Reset on every bind because the count container is shown only for messages
                    // carrying a viewSettings link.
                    viewHolder3.nameView.setMaxLines(5);
                    viewHolder3.container.setVisibility(View.GONE);
                    // When updateAdView returns true, the row keeps what it set; otherwise the
                    // item is bound as a Post.
                    if (!updateAdView(R.id.fp_frame, v, position)) {
                        Post item2 = (Post) getItem(position);
                        // Grade 1 selects the online5 drawable; any other grade gets online2_all.
                        if (item2.getOwner().getGrade().equals(1)) {
                            viewHolder3.avatarView.setImageResource(R.drawable.online5);
                        } else {
                            viewHolder3.avatarView.setImageResource(R.drawable.online2_all);
                        }

                        viewHolder3.timeView.setText(AppUtils.formatDisplayName(item2.getOwner().getName(), item2.getOwner().getAge(), item2.getOwner().isAccessible()));
                        viewHolder3.messageView.setText(DateUtils.formatShortDate(item2.getCreatedAt()));
                        // Rejected owners show a fixed declined text in place of the message.
                        if (item2.getOwner().isRejected()) {
                            viewHolder3.nameView.setText(AppUtils.getString(R.string.msg_call_declined));
                        } else {
                            String message = item2.getText();
                            // The text is cut at the first <a, so "Hi <a href=..>" shows "Hi ". A
                            // link with class='viewSettings' also reveals the count container,
                            // whose tap goes to the owner as a ClickHandler2.
                            if (message != null && message.indexOf("<a") != -1) {
                                if (message.indexOf("class='viewSettings'") != -1) {
                                    viewHolder3.container.setVisibility(View.VISIBLE);
                                    viewHolder3.countView.setText(AppUtils.getString(R.string.label_tap_to_see_them));
                                    viewHolder3.countView.setOnClickListener((ClickHandler2) this.owner);
                                }
                                message = message.substring(0, message.indexOf("<a"));
                            }

                            AppUtils.applyText(viewHolder3.nameView, message, false, null);
                        }
                        v.setBackgroundColor(0);

                        ((ImageLoader) mainActivity.appState.imageLoader).loadImage(item2.getOwner(), "smallImage=true&circle=true", viewHolder3.badgeIcon, "circle");
                        registerView(item2, v);
                    }
                } catch (Throwable th32) {
                    CrashReporter.instance.logError(th32, true);
                }
                return v;
            case 3: {
                LevelController controller = (LevelController) this.owner;
                try {
                    ImageHolder imageHolder;
                    // New cells are built in code with no layout file, and the holder is tagged on
                    // the ImageView itself so a recycled cell can retrieve it.
                    if (v != null) {
                        imageHolder = (ImageHolder) v.getTag();
                    } else {
                        ImageView imageView = new ImageView(controller.game.activity);
                        // Cells are square, with both sides equal to the controller's itemSize.
                        imageView.setLayoutParams(new AbsListView.LayoutParams(controller.itemSize, controller.itemSize));

                        imageHolder = new ImageHolder();
                        imageHolder.imageView = imageView;
                        imageHolder.imageView.setTag(imageHolder);
                        v = imageView;
                    }

                    Tile tile = (Tile) controller.palette.get(position);
                    // Each bind asks the tile for its next frame and shows it, or clears the image
                    // when there is none.
                    FrameInfo frame = tile.nextFrame();
                    imageHolder.imageView.setImageBitmap(frame != null ? frame.toBitmap() : null);

                    final int currentPos = position;
                    // The touch listener carries this adapter and the cell's position, so a drag
                    // refers to the palette index bound here.
                    imageHolder.imageView.setOnTouchListener(new DragTouchListener(this, currentPos));

                    return v;
                } catch (Exception ex) {
                    CrashReporter.instance.logError(ex, true);
                    return v;
                }
            }
            default: {
                // Rows are built fresh each time and convertView is not reused. Text and tag come
                // from an EntryItem description, a Contact name or a GeoPlace address, and any
                // other item type gives an empty padded row.
                LocationSelectorActivity locationSelectorActivity = (LocationSelectorActivity) this.owner;
                try {
                    TextView textView = new TextView(locationSelectorActivity);
                    int padding = AppUtils.dpToPx(7);
                    textView.setPadding(padding, padding, padding, padding);
                    textView.setTextColor(locationSelectorActivity.getResources().getColor(R.color.com_black));
                    textView.setTextSize(15.0f);
                    Object rowItem = getItem(position);
                    if (rowItem instanceof EntryItem) {
                        EntryItem entryItem = (EntryItem) rowItem;
                        textView.setText(entryItem.getDescription());
                        textView.setTag(entryItem);
                    } else if (rowItem instanceof Contact) {
                        Contact contact = (Contact) rowItem;
                        textView.setText(contact.getName());
                        textView.setTag(contact);
                    } else if (rowItem instanceof GeoPlace) {
                        GeoPlace gPlace = (GeoPlace) rowItem;
                        textView.setText(gPlace.getAddress());
                        textView.setTag(gPlace);
                    }
                    v = textView;
                } catch (Throwable t) {
                    CrashReporter.instance.logError(t, true);
                }
                return v;
            }
        }
    }

    @Override
    public void onPostExecute(MainActivity invoker, int actionId, ItemPayload result) {
        // Action 61 with an enabled result empties the current user's children list when one
        // exists; other actions are ignored.
        if (actionId == 61 && result.isEnabled()) {
            AppSession appSession = AppSession.instance;
            if (appSession.currentUser.getChildren() != null) {
                appSession.currentUser.getChildren().clear();
            }
        }
    }

    @Override
    public String onPreExecute(MainActivity invoker, int actionId, Object... payload) {
        // Only action 61 shows a loading message; every other action gets null.
        return actionId == 61 ? AppUtils.getString(R.string.msg_loading_data) : null;
    }
}
