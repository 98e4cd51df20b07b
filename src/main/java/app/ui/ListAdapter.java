/*
 * Binds rows of three layouts in one adapter, with the mode fixed at construction choosing both
 * the layout and the item type. Mode 0 shows Member rows with a name, a following badge and a
 * circular avatar. Mode 1 shows Member rows with name, signature and a bio line. Any other mode
 * shows Booking rows mixed with ads through AdAwareAdapter. Each branch follows the view-holder
 * pattern: on first use it inflates the row and stores a holder of its child views as the row's
 * tag, then reuses that holder when a recycled row comes back. Any Throwable during binding is
 * logged, and the row is still returned.
 */
package app.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.deviceinfo.DateUtils;
import app.deviceinfo.UiUtils;
import app.deviceinfo.ViewHelper;
import app.gifts.PurchaseCallback;
import app.callback.ImageLoader;
import app.ui4.AdAwareAdapter;
import R.ItemViewHolder2;

import com.mobile.eris.R;
import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.model.Booking;
import com.mobile.eris.model.Member;
import com.mobile.eris.profile.ProfileItemViewHolder4;

public final class ListAdapter extends AdAwareAdapter {
    /**
     * Chooses both the layout inflated in getView and the cast applied to the holder stored in a
     * recycled row's tag. Rows must therefore never be shared between adapters of different modes.
     */
    public final int mode;

    /**
     * Plain adapter for a caller-chosen mode.
     */
    public ListAdapter(Object[] items, int mode) {
        super(items);
        this.mode = mode;
    }

    /**
     * Passes the activity to AdAwareAdapter and fixes mode 2, the Booking-with-ads layout.
     */
    public ListAdapter(Object[] items, BaseActivity activity) {
        super(items, activity);
        this.mode = 2;
    }

    @Override
    public final void addItems(Object[] items, boolean removeDuplicates) {
        switch (mode) {
            case 0:
                mergeItems(items, removeDuplicates, true);
                break;
            case 1:
                mergeItems(items, removeDuplicates, true);
                break;
            default:
                mergeItems(items, removeDuplicates, true);
                break;
        }
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        switch (mode) {
            case 0:
                try {
                    // A recycled row already carries a RowHolder as its tag, so the findViewById
                    // lookups run only once per inflated row.
                    RowHolder holder;
                    if (convertView == null) {
                        convertView = inflater.inflate(R.layout.list_profile_item, null);
                        holder = new RowHolder();
                        holder.nameText = (TextView)convertView.findViewById(R.id.profile_name_text);
                        ViewHelper.applyTextOptions(holder.nameText);
                        holder.avatarImage = (ImageView)convertView.findViewById(R.id.profile_avatar_image);
                        holder.badgeImage = (ImageView)convertView.findViewById(R.id.profile_star_image);
                        convertView.setTag(holder);
                    } else {
                        holder = (RowHolder)convertView.getTag();
                    }

                    // Items that are not Member, for example in a mixed array, leave a recycled
                    // row showing its previous content.
                    if (getItem(position) instanceof Member) {
                        Member member = (Member)getItem(position);
                        holder.nameText.setText(AppUtils.ellipsize(30, member.getName(), true));
                        // Visibility is set in both branches so that a recycled row never keeps
                        // the badge of the member it showed before.
                        if (member.isFollowing()) {
                            holder.badgeImage.setVisibility(View.VISIBLE);
                        } else {
                            holder.badgeImage.setVisibility(View.GONE);
                        }

                        // The avatar URL starts with the value from UiUtils.getSessionToken and
                        // appends four member values as query parameters. Only the city is
                        // URI-encoded, and the fixed smallImage and circle flags are always added.
                        String avatarUrl = UiUtils.getSessionToken() + "/image?fileId="
                            + member.getUpdatedAt()
                            + "&avatarId=" + member.getPoints()
                            + "&personId=" + member.getJoinedAt()
                            + "&sex=" + android.net.Uri.encode(member.getCity())
                            + "&smallImage=true&circle=true";

                        ImageLoader.getInstance()
                            .loadWithOptions(avatarUrl, holder.avatarImage, "circle");
                    }
                } catch (Throwable e) {
                    CrashReporter.instance.logError(e, true);
                }
                break;
            case 1:
                try {
                    // The cmdDelete and cmdEdit buttons are looked up here but are neither stored
                    // in the holder nor wired.
                    ItemViewHolder2 holder;
                    if (convertView == null) {
                        convertView = inflater.inflate(R.layout.list_item, null);
                        holder = new ItemViewHolder2();
                        holder.nameView = (TextView)convertView.findViewById(R.id.list_item_title);
                        ViewHelper.applyTextOptions(holder.nameView);
                        holder.detailView = (TextView)convertView.findViewById(R.id.list_item_info);
                        holder.icon = (ImageView)convertView.findViewById(R.id.list_item_icon);
                        Button dBtn = (Button)convertView.findViewById(R.id.cmdDelete);
                        Button edBtn = (Button)convertView.findViewById(R.id.cmdEdit);
                        convertView.setTag(holder);
                    } else {
                        holder = (ItemViewHolder2)convertView.getTag();
                    }

                    if (getItem(position) instanceof Member) {
                        Member member = (Member)getItem(position);
                        holder.nameView.setText(AppUtils.ellipsize(30, member.getName(), true));
                        // A non-null signature is appended after a comma, so name "Ann" with
                        // signature "x" reads "Ann, x".
                        if (member.getSignature() != null) {
                            holder.nameView.setText(holder.nameView.getText() + ", " + member.getSignature());
                        }

                        // The detail line appears only when both bio and website are non-empty,
                        // for example "bio text, site". If either is empty, the line is hidden.
                        if (!AppUtils.isEmpty(member.getBio()) && !AppUtils.isEmpty(member.getWebsite())) {
                            holder.detailView.setVisibility(View.VISIBLE);
                            holder.detailView.setText(AppUtils.ellipsize(30, member.getBio(), true) + ", " + member.getWebsite());
                        } else {
                            holder.detailView.setVisibility(View.GONE);
                        }

                        PurchaseCallback.getInstance().loadImage(holder.icon, member);
                    }
                } catch (Throwable e) {
                    CrashReporter.instance.logError(e, true);
                }
                break;
            default:
                try {
                    ProfileItemViewHolder4 holder;
                    if (convertView == null) {
                        convertView = inflater.inflate(R.layout.list_profile_item2, null);
                        holder = new ProfileItemViewHolder4();
                        holder.titleView = (TextView)convertView.findViewById(R.id.list_profile_item_title);
                        ViewHelper.applyTextOptions(holder.titleView);
                        holder.subtitleView = (TextView)convertView.findViewById(R.id.list_profile_item_info);
                        holder.iconView = (ImageView)convertView.findViewById(R.id.list_profile_item_icon);
                        holder.timeView = (TextView)convertView.findViewById(R.id.list_profile_item_time);
                        holder.thumbnailView = (ImageView)convertView.findViewById(R.id.list_profile_item_thumbnail);
                        convertView.setTag(holder);
                    } else {
                        holder = (ProfileItemViewHolder4) convertView.getTag();
                    }

                    // When updateAdView returns true, the row is left as the ad view has made it.
                    // Only otherwise is the item read as a Booking and bound.
                    boolean adUpdated = updateAdView(R.id.adBannerLayout, convertView, position);
                    if (!adUpdated) {
                        Booking details = (Booking)getItem(position);
                        holder.details = details;

                        // A grade equal to 1 shows the reported icon, and any other grade shows
                        // the applied icon.
                        if (details.getStatus().getGrade().equals(1)) {
                            holder.iconView.setImageResource(R.drawable.ic_reported);
                        } else {
                            holder.iconView.setImageResource(R.drawable.ic_applied);
                        }

                        holder.titleView.setText(AppUtils.formatTitle(
                            details.getStatus().getName(),
                            details.getStatus().getAge(),
                            details.getStatus().isAccessible()));

                        // A rejected status replaces the subtitle with the fixed rejected text.
                        // Otherwise the subtitle is region and message joined by ", ".
                        if (holder.details.getStatus().isRejected()) {
                            holder.subtitleView.setText(AppUtils.getString(R.string.feed_entry_rejected));
                        } else {
                            holder.subtitleView.setText(details.getStatus().getRegion()
                                + ", " + details.getStatus().getMessage());
                        }

                        holder.timeView.setText(DateUtils.formatShortDate(details.getCreatedAt()));

                        // Sets a transparent background, which clears any colour a recycled row
                        // may carry.
                        convertView.setBackgroundColor(0);

                        ((app.storage.ImageLoader)MainActivity.appState.imageLoader)
                            .loadImage(details.getStatus(), "smallImage=true&circle=true", holder.thumbnailView, "circle");
                        // The row is registered with its Booking only after all of its fields are
                        // bound.
                        registerView(details, convertView);
                    }
                } catch (Throwable ex) {
                    CrashReporter.instance.logError(ex, true);
                }
                break;
        }

        // Returns whatever convertView holds after the branch, including rows where binding
        // stopped at a logged error.
        return convertView;
    }
}
