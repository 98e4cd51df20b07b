/*
 * Builds grid cells for two kinds of items: Order entries become profile cards, ItemRecord entries
 * become media tiles, and any other item gets a freshly inflated cell. Each kind stores its
 * looked-up child views in a holder set as the view's tag, so a recycled view skips the lookups.
 * Cells are sized from half the screen width after columnSpacing. A placeholder Order copies its
 * height from the last real profile card drawn, which lastMeasuredView carries between calls.
 * Errors while binding are logged, and the view is returned as it stands.
 */
package com.mobile.eris.profile;

import app.streaming.mux.TaskHandler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.callback.ImageLoader;
import app.ui4.AdAwareAdapter;
import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.deviceinfo.DateUtils;
import app.deviceinfo.UiUtils;
import app.deviceinfo.VersusRoundController;
import app.deviceinfo.ViewHelper;

import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.custom.ImageViewObserver;
import com.mobile.eris.model.ItemRecord;
import com.mobile.eris.model.Order;
import com.mobile.eris.model.OrderSummary;

public final class ProfileGridAdapter extends AdAwareAdapter {
    public static final int VIEW_TYPE_USER = 0;
    // Read by the person list while it places ad cells; nothing sets it yet.
    public static int hasTrackedAd;
    /**
     * The convertView most recently bound to a real profile. Placeholder cards copy its measured
     * height, so until one real card has been drawn it stays null and placeholders keep their
     * inflated height.
     */
    public View lastMeasuredView;
    /**
     * Horizontal space subtracted from the screen width before the rest is halved into two
     * columns; a 1080-pixel screen with spacing 80 gives cells 500 pixels wide.
     */
    public int columnSpacing;

    /**
     * Finds each profile-card child view once and stores it in a new holder; the caller sets the
     * holder as the view's tag so that later binds reuse it.
     */
    public static ProfileLayoutHolder createHolder(View view) {
        ProfileLayoutHolder holder = new ProfileLayoutHolder();
        holder.nameView = (TextView) view.findViewById(2131364838);
        ViewHelper.applyTextOptions(((TextView) holder.nameView));
        holder.avatarView = (ImageView) view.findViewById(2131363732);
        holder.container = (ViewGroup) view.findViewById(2131363725);
        holder.badgeView = (ImageView) view.findViewById(2131363733);
        holder.ageView = (TextView) view.findViewById(2131364828);
        holder.locationView = (TextView) view.findViewById(2131364839);
        ImageView updateIcon = (ImageView) view.findViewById(2131363731);
        holder.photoObserver = (ImageViewObserver) view.findViewById(2131363726);
        holder.headerLayout = (RelativeLayout) view.findViewById(2131364377);
        holder.infoLayout = (LinearLayout) view.findViewById(2131364378);
        holder.bioView = (TextView) view.findViewById(2131364380);
        holder.coverView = (ImageView) view.findViewById(2131364379);
        holder.actionsLayout = (LinearLayout) view.findViewById(2131364270);
        return holder;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        Object current = this.getItem(position);
        boolean isOrder = current instanceof Order;
        int spacing = this.columnSpacing;
        MainActivity activity = this.activity;
        LayoutInflater inflater = this.inflater;
        ItemRecord item01 = null;
        if (isOrder) {
            try {
                ProfileLayoutHolder holder;
                // A null convertView means there is no recycled view, so the layout is inflated
                // and a holder attached; otherwise the holder tagged earlier is reused.
                if (convertView == null) {
                    convertView = inflater.inflate(2131558825, (ViewGroup) null);
                    holder = createHolder(convertView);
                    convertView.setTag(holder);
                } else {
                    holder = (ProfileLayoutHolder) convertView.getTag();
                }

                Order order = (Order) this.getItem(position);

                if (order != null) {
                    // A user id of -1 marks a placeholder cell instead of a real profile
                    if (!Long.valueOf(-1L).equals(order.getUserId())) {
                        // A real profile shows the header part of the card and hides the
                        // placeholder info part.
                        holder.headerLayout.setVisibility(View.VISIBLE);
                        holder.infoLayout.setVisibility(View.GONE);
                        // A level of 0 or more is shown one-based, so level 0 reads "1"; a
                        // negative level hides the actions row and leaves the locationView text
                        // untouched.
                        if (order.getLevel().intValue() >= 0) {
                            holder.locationView.setText(String.valueOf(order.getLevel().intValue() + 1));
                            holder.actionsLayout.setVisibility(View.VISIBLE);
                        } else {
                            holder.actionsLayout.setVisibility(View.GONE);
                        }

                        // A null name becomes the text "null" through String.valueOf before it
                        // goes to AppUtils.truncate with the limit 16, and the result is then
                        // formatted with the age and the accessible flag.
                        String formattedName = AppUtils.formatName(AppUtils.truncate(16, String.valueOf(order.getName()), false),
                                order.getAge(), order.isAccessible());
                        holder.nameView.setText(formattedName);

                        TextView scoreText = holder.ageView;
                        // The score is shown with a " km" suffix, so a score of 12 reads "12 km".
                        StringBuilder distanceText = new StringBuilder();
                        distanceText.append(String.valueOf(order.getScore()));
                        distanceText.append(" km");
                        scoreText.setText(distanceText.toString());
                        // Grade 1 picks one drawable and any other grade picks the other; a null
                        // grade throws, and the catch below logs it.
                        if (order.getGrade().equals(1)) {
                            holder.avatarView.setImageResource(2131231404);
                        } else {
                            holder.avatarView.setImageResource(2131231401);
                        }

                        // The container shows only for active orders and the badge only for guest
                        // orders; both are set on every bind because views are recycled.
                        if (order.isActive()) {
                            holder.container.setVisibility(View.VISIBLE);
                        } else {
                            holder.container.setVisibility(View.GONE);
                        }

                        if (!order.isGuest()) {
                            holder.badgeView.setVisibility(View.GONE);
                        } else {
                            holder.badgeView.setVisibility(View.VISIBLE);
                        }

                        // Orders without a parent id get an inset photo: the padding is a tenth of
                        // the screen width when the running package name matches the string, and a
                        // ninth otherwise, so a 1080-pixel screen gives 108 or 120 pixels on each
                        // side. Orders with a parent id get no padding.
                        if (order.getParentId() == null) {
                            int padding;
                            int shrinkFactor;

                            // The package name is read from the shared TaskHandler context, which
                            // must be a MainActivity or the cast throws.
                            boolean isRepublic = "com.mobile.android.eris".equals(
                                    ((MainActivity) TaskHandler.getInstance().context).getPackageName());
                            if (isRepublic) {
                                shrinkFactor = 10;
                                padding = AppUtils.getScreenSize(activity).x / shrinkFactor;
                            } else {
                                shrinkFactor = 9;
                                padding = AppUtils.getScreenSize(activity).x / shrinkFactor;
                            }

                            holder.photoObserver.setPadding(padding, padding, padding, padding);
                        } else {
                            holder.photoObserver.setPadding(0, 0, 0, 0);
                        }

                        // The cell width is half the screen after spacing, and the photo height is
                        // that width times 1.05 for the matching package or 1.2 otherwise, so a
                        // width of 500 gives a height of 525 or 600.
                        int screenWidth = (AppUtils.getScreenSize(activity).x - spacing) / 2;

                        int photoHeight;
                        boolean isMirror = "com.mobile.android.eris".equals(
                                ((MainActivity) TaskHandler.getInstance().context).getPackageName());
                        if (isMirror) {
                            photoHeight = Math.round((float) screenWidth * 1.05F);
                        } else {
                            photoHeight = Math.round((float) screenWidth * 1.2F);
                        }

                        holder.photoObserver.getLayoutParams().width =
                                screenWidth;
                        holder.photoObserver.getLayoutParams().height = photoHeight;
                        ImageLoader imageLoader = ImageLoader.getInstance();

                        // The photo is loaded from the Order with the mobileApp=true option and a
                        // bitmap transition, and the view is remembered as lastMeasuredView before
                        // returning so that following placeholders can match its height.
                        imageLoader.loadImage(order, "mobileApp=true", holder.photoObserver, "bitmap_transition");
                        this.lastMeasuredView = convertView;
                        return convertView;
                    }

                    // Placeholder cell: the header is hidden and the info part shown, sized to the
                    // last real card's measured height when one exists.
                    holder.headerLayout.setVisibility(View.GONE);
                    holder.infoLayout.setVisibility(View.VISIBLE);
                    if (this.lastMeasuredView != null) {
                        holder.infoLayout.getLayoutParams().height = lastMeasuredView.getMeasuredHeight();
                        LinearLayout infoLayout = holder.infoLayout;
                        infoLayout.setLayoutParams(infoLayout.getLayoutParams());
                    }

                    // Grade 0 and grade 1 each set a text resource and an image; a null grade or
                    // any other value leaves both views as they were.
                    Integer grade = order.getGrade();
                    if (grade != null) {
                        if (grade.intValue() == 0) {
                            holder.bioView.setText(AppUtils.getText(2131951647));
                            holder.coverView.setImageResource(2131231543);
                        } else if (grade.intValue() == 1) {
                            holder.bioView.setText(AppUtils.getText(2131951652));
                            holder.coverView.setImageResource(2131231100);
                        }
                    }
                }

                return convertView;
            } catch (Throwable error) {
                CrashReporter.instance.logError(error, true);
                return convertView;
            }
        }

        if (current instanceof ItemRecord) {
            try {
                ProfileItemHolder itemHolder;
                if (convertView == null) {
                    // Media tiles use their own layout and a ProfileItemHolder, whose child views
                    // are found once when the layout is inflated.
                    convertView = inflater.inflate(2131558857, (ViewGroup) null);
                    itemHolder = new ProfileItemHolder();
                    itemHolder.photo = (ImageView) convertView.findViewById(2131364699);
                    itemHolder.nameView = (TextView) convertView.findViewById(2131364697);
                    itemHolder.overlay = convertView.findViewById(2131364698);
                    itemHolder.badge = (ImageView) convertView.findViewById(2131364696);
                    itemHolder.favoriteIcon = (ImageView) convertView.findViewById(2131364712);
                    itemHolder.detailsContainer = (ViewGroup) convertView.findViewById(2131364723);
                    itemHolder.statsContainer = (ViewGroup) convertView.findViewById(2131364668);
                    itemHolder.onlineIcon = (ImageView) convertView.findViewById(2131364743);
                    itemHolder.distanceView = (TextView) convertView.findViewById(2131364746);
                    itemHolder.ageView = (TextView) convertView.findViewById(2131364744);
                    convertView.setTag(itemHolder);
                } else {
                    itemHolder = (ProfileItemHolder) convertView.getTag();
                }

                String groupName;
                int statLabelValue;
                // The tile width is half the screen after spacing and its height is 1.5 times
                // that, so a width of 500 gives a height of 750; both the cell and its photo take
                // this size.
                statLabelValue = (AppUtils.getScreenSize(activity).x - spacing) / 2;
                int item = Math.round((float) statLabelValue * 1.5F);
                convertView.setLayoutParams(new ViewGroup.LayoutParams(statLabelValue, item));
                itemHolder.photo.setLayoutParams(new RelativeLayout.LayoutParams(statLabelValue, item));
                Object targetObj = this.getItem(position);
                if (targetObj instanceof ItemRecord) {
                    item01 = (ItemRecord) targetObj;
                }
                // The image URL is the session token followed by a fileId query taken from
                // getAmount, so an amount of 42 gives the token +
                // "/image?fileId=42&mobileApp=true".
                groupName = UiUtils.getSessionToken() + "/image?fileId=" + item01.getAmount() + "&mobileApp=true";
                VersusRoundController appState = activity.appState;

                ImageLoader imageLoader = ImageLoader.getInstance();
                imageLoader.loadWithOptions(groupName, itemHolder.photo, "radius", "30.0", "NO_TRANSITION");

                itemHolder.detailsContainer.setVisibility(View.VISIBLE);
                itemHolder.statsContainer.setVisibility(View.VISIBLE);

                View itemView;
                // The overlay is set visible only when a start time exists. Otherwise it is hidden.
                if (item01.getStartedAt() != null) {
                    TextView nameText = itemHolder.nameView;
                    nameText.setText(DateUtils.formatShortDate(item01.getStartedAt()));
                    itemView = itemHolder.overlay;
                    itemView.setVisibility(View.VISIBLE);
                } else {
                    itemHolder.overlay.setVisibility(View.GONE);
                }

                // Length and weight go into text views that are looked up inside their containers
                // on every bind, not cached in the holder.
                TextView labelL = (TextView) itemHolder.detailsContainer.findViewById(2131364721);
                labelL.setText(String.valueOf(item01.getLength()));

                TextView labelS = (TextView) itemHolder.statsContainer.findViewById(2131364666);
                labelS.setText(String.valueOf(item01.getWeight()));

                // The icon is hidden first, then shown only when the width is 1 and the loader has
                // no cached image for the item.
                itemHolder.favoriteIcon.setVisibility(View.GONE);
                if (item01.getWidth() == 1) {
                    ImageLoader loader = ImageLoader.getInstance();
                    boolean cached = loader.isCached(item01);

                    if (!cached) {
                        itemHolder.favoriteIcon.setVisibility(View.VISIBLE);
                    }
                }

                // The badge shows for any non-zero code; a null code throws and is logged.
                if (item01.getCode().intValue() == 0) {
                    itemHolder.badge.setVisibility(View.GONE);
                } else {
                    itemHolder.badge.setVisibility(View.VISIBLE);
                }

                // The owner's avatar loads as a small circular image from the owner converted to
                // an Order; a null owner throws here.
                OrderSummary owner = item01.getOwner();
                ImageView ownerIcon = itemHolder.onlineIcon;
                String[] options = {"circle"};
                Order ownerOrder = owner.toOrder();
                imageLoader.loadWithOptions(ImageLoader.buildUrl(ownerOrder, "smallImage=true&circle=true"), ownerIcon, options);

                ViewHelper.applyTextOptions(itemHolder.distanceView);
                // distanceView gets the owner's name formatted with the owner's age and accessible
                // flag.
                itemHolder.distanceView.setText(AppUtils.formatName(item01.getOwner().getName(),
                        Integer.valueOf(item01.getOwner().getAge()), item01.getOwner().isAccessible()));
                // With message "A" and city "B", ageView reads "A, B"; if either part is empty,
                // ageView is hidden.
                if (!AppUtils.isEmpty(item01.getOwner().getMessage()) && !AppUtils.isEmpty(item01.getOwner().getCity())) {
                    itemHolder.ageView.setVisibility(View.VISIBLE);
                    itemHolder.ageView.setText(item01.getOwner().getMessage() + ", " + item01.getOwner().getCity());
                    return convertView;
                }

                itemHolder.ageView.setVisibility(View.GONE);
                return convertView;
            } catch (Throwable error) {
                CrashReporter.instance.logError(error, true);
                return convertView;
            }
        }

        // Any other item type gets a newly inflated profile layout with no holder and no data, and
        // convertView is ignored.
        return inflater.inflate(2131558825, (ViewGroup) null);
    }


    /**
     * getItem, inflater and activity used in getView are inherited, and the items and activity are
     * passed up to AdAwareAdapter here.
     */
    public ProfileGridAdapter(Object[] items, BaseActivity activity) {
        super(items, activity);
    }
}
