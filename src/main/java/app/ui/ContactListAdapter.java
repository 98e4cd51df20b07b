/*
 * List adapter that draws either conversation rows for Post items or user rows for TimedRecord
 * items, choosing the layout from viewType on each getView call. Both binders reuse the convert
 * view through a holder kept in its tag and let the ad-aware base class fill the row with an ad
 * first. They then bind item fields, start a circular avatar load through the shared image loader
 * and register the item with the row. Conversation rows also show a square count badge and are
 * colored by score and owner highlight. Each one also records its post's parent id per holder in
 * holderIds.
 */
package app.ui;

import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mobile.eris.R;
import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.model.Post;
import com.mobile.eris.model.TimedRecord;

import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.deviceinfo.DateUtils;
import app.deviceinfo.ViewHelper;
import app.storage.ImageLoader;
import app.ui4.AdAwareAdapter;

import java.util.HashMap;

public final class ContactListAdapter extends AdAwareAdapter {

    /**
     * Maps each conversation row holder to the parent id of the post it was last bound to; written
     * only at the end of bindConversationRow.
     */
    public HashMap holderIds = new HashMap();
    /**
     * Chooses the row layout in getView; in bindConversationRow, value 2 also changes the badge
     * source, the preview text and the span used.
     */
    public int viewType;
    /**
     * Spans placed on the first character by applyHighlight: plainSpan when highlight is false,
     * highlightSpan when true.
     */
    public ImageSpan plainSpan;
    public ImageSpan highlightSpan;

    @Override
    public final void addItems(Object[] readonlyList, boolean releaseEvents) {
        mergeItems(readonlyList, releaseEvents, true);
    }

    public final void applyHighlight(TextView textView, boolean highlight) {
        try {
            // Two spaces are prepended and the span covers only index 0 to 1, so the image
            // replaces the first space and the second keeps it apart from the text; e.g. "Hi"
            // becomes "  Hi" with the image over the first space.
            SpannableStringBuilder builder = new SpannableStringBuilder("  " + textView.getText());
            if (highlight)
                builder.setSpan(highlightSpan, 0, 1, 0);
            else
                builder.setSpan(plainSpan, 0, 1, 0);
            textView.setText(builder);
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    @Override
    public final View getView(int pos, View convertView, ViewGroup parent) {
        try {
            // Values 0, 1, 2, 5 and whatever MessageListLoader.TAB_PEOPLE holds get conversation
            // rows; every other value gets user rows. TAB_PEOPLE is a static that TabPagerAdapter
            // sets to 4 in one branch, so it is read on every call.
            int i = viewType;
            return (
                    i == 0 || i == 1 || i == 2 || i == MessageListLoader.TAB_PEOPLE || i == 5 ?
                            bindConversationRow(convertView, pos)
                            : bindUserRow(convertView, pos)
            );
        } catch (Throwable e) {
            CrashReporter.instance.logError(e, true);
            // On any throwable, the recycled view, or a blank View when there is none, is returned
            // so the list still gets a non-null row.
            return (convertView != null ? convertView : new View(activity));
        }
    }

    public final View bindUserRow(View rowView, int index) {
        PreviewHolder holder = null;
        int resId = 0;

        try {
            TimedRecord record;
            ImageLoader loader;

            // First use inflates the layout and caches its child views in a PreviewHolder stored
            // as the row's tag; recycled rows reuse that holder.
            if (rowView == null) {
                rowView = (View) inflater.inflate(R.layout.pref_entry_list_item, null);
                holder = new PreviewHolder();
                holder.titleView = (TextView) rowView.findViewById(R.id.titleTVIEW);
                ViewHelper.applyTextOptions(holder.titleView);
                holder.subtitleView = (TextView) rowView.findViewById(R.id.addressTVIEW);
                holder.iconView = (ImageView) rowView.findViewById(R.id.iconIMG);
                holder.labelView = (TextView) rowView.findViewById(R.id.dateTextView);
                holder.badgeView = (ImageView) rowView.findViewById(R.id.userProfileIMG);
                rowView.setTag(holder);
            } else
                holder = (PreviewHolder) rowView.getTag();

            // When the base class fills this position with an ad, the row is returned without item
            // binding.
            if (updateAdView(R.id.pref_entry_ad_container, rowView, index)) return rowView;

            record = (TimedRecord) getItem(index);

            holder.getClass();
            // An icon type equal to 1 selects the blue mic drawable; any other value selects the
            // default account drawable.
            if (record.getCategory().getIconType().equals(1))
                resId = R.drawable.grid_mic_blue; else
                resId = R.drawable.account_default;

            holder.iconView.setImageResource(resId);
            ((TextView) holder.titleView).setText(AppUtils.formatUserName(record.getCategory().getName(),
                    record.getCategory().getNameStyle(), record.getCategory().getNameSuffix()));
            if (record.getCategory().isGroup())
                holder.subtitleView.setText(AppUtils.getString(R.string.group));
            else {
                holder.subtitleView.setText(record.getCategory().getDescription());
                // Non-empty details are appended after a comma, e.g. description "Berlin" with
                // details "25" gives "Berlin, 25".
                if (!AppUtils.isEmpty(record.getCategory().getDetails()))
                {
                    holder.subtitleView.setText(holder.subtitleView.getText() + ", " + record.getCategory().getDetails());
                }
            }

            holder.labelView.setText(DateUtils.formatShortDate(record.getStartTime()));

            // Reset on every bind because recycled rows may carry a color from an earlier item.
            rowView.setBackgroundColor(Color.TRANSPARENT);

            activity.getClass();
            loader = (ImageLoader) MainActivity.appState.imageLoader;
            // The loader receives the record's category and options for a small circular image,
            // drawn into badgeView.
            loader.loadImage(record.getCategory(), "smallImage=true&circle=true", holder.badgeView, "circle");

            registerView(record, rowView);
        } catch (Exception e) {
            // Bind errors are logged with false as the second flag, unlike getView's true, and the
            // partly bound row is still returned.
            CrashReporter.instance.logError(e, false);
        }
        return rowView;
    }

    /**
     * Binds a post row. When the post or its owner is null, only the holder setup and ad check
     * run, and the row keeps its recycled content.
     */
    public final View bindConversationRow(View view, int i) {
        DetailHolder localViewHolder;

        try {
            if (view != null) {
                localViewHolder = (DetailHolder) view.getTag();
            } else {
                view = inflater.inflate(R.layout.post_entry_list_item, null);
                localViewHolder = new DetailHolder();
                localViewHolder.nameView = view.findViewById(R.id.post_owner_name_text_view);
                localViewHolder.priceView = view.findViewById(R.id.post_fixed_price_text_view);
                ViewHelper.applyTextOptions(localViewHolder.priceView);
                localViewHolder.countView = view.findViewById(R.id.post_selected_date_text_view);
                localViewHolder.thumbView  = view.findViewById(R.id.post_owner_image_view);
                localViewHolder.dateView = view.findViewById(R.id.post_title_text_view);

                localViewHolder.descView = view.findViewById(R.id.post_preview_text_view);

                localViewHolder.badgeView = view.findViewById(R.id.post_attachment_image_view);
                localViewHolder.statusView = view.findViewById(R.id.post_count_text_view);

                view.setTag(localViewHolder);
            }

            if (updateAdView(R.id.native_ad_container, view, i)) return view;

            Post post = (Post)getItem(i);
            // The holder records the current post, null included, before any field is bound.
            localViewHolder.model = post;
            if (post != null && post.getOwner() != null) {
                if (post.getOwner().getIconType() != null && post.getOwner().getIconType() == 1)
                    localViewHolder.thumbView.setImageResource(R.drawable.grid_mic_blue); else
                    localViewHolder.thumbView.setImageResource(R.drawable.account_default);

                Long l = post.getScore();
                // Outside viewType 2, a positive score shows a badge capped at 99, e.g. score 150
                // shows "+99". Otherwise the badge is hidden, and in viewType 2 it reappears only
                // when the controller's unread count for the post's user id is positive.
                if ((l != null && post.getScore() > 0L) && viewType != 2) {
                    long n = post.getScore().longValue();
                    if (n > 99L) n = 99L;
                    showCountBadge(localViewHolder.statusView, (int) n);
                } else {
                    localViewHolder.statusView.setVisibility(View.GONE);
                    if (viewType == 2) {
                        MessageListController controller = MessageListController.getInstance();
                        Long userId = post.getUserId();
                        controller.getClass();
                        int n = MessageListController.unreadBadge(userId);
                        if (n > 0) showCountBadge(localViewHolder.statusView, n);
                    }
                }
                // The count view shows score plus extra score, e.g. 3 and 2 give "5".
                l = Long.valueOf(post.getScore().longValue() + post.getExtraScore().longValue());

                localViewHolder.countView.setText(String.valueOf(l));
                // The owner's formatted name goes into priceView; the preview text goes into
                // nameView below.
                localViewHolder.priceView.setText(AppUtils.formatUserName(post
                        .getOwner().getName(), post.getOwner().getNameStyle(), post.getOwner().getNameSuffix()));
                localViewHolder.dateView.setText(DateUtils.formatShortDate(post.getCreatedAt()));

                String previewText = AppUtils.getPreviewText(post);
                if (viewType != 2) {
                    // Outside viewType 2, owner status replaces the preview: "R" gives the group
                    // string and "D" the ignore string. Otherwise a relation type of "FV" or "FP"
                    // gives the follow string, and any other post keeps its own preview.
                    if ("R".equals(post.getOwner().getStatus()))
                        previewText = AppUtils.getString(R.string.group); else
                    if ("D".equals(post.getOwner().getStatus()))
                        previewText = AppUtils.getString(R.string.post_ignore); else
                    {
                        String relationType = post.getOwner().getRelationType();
                        if ("FV".equals(relationType) || "FP".equals(relationType)) previewText = AppUtils.getString(R.string.follow);
                    }
                }
                AppUtils.setStyledText(localViewHolder.nameView, previewText, true, null);

                // A positive score gives a tinted background and, in viewType 2, the plain span;
                // otherwise the row is transparent with the highlight span.
                if (post.getScore() > 0L) {
                    view.setBackgroundColor(activity.getResources().getColor(R.color.theme_light_10));
                    if (viewType == 2) applyHighlight(localViewHolder.nameView, false);
                } else {
                    view.setBackgroundColor(Color.TRANSPARENT);
                    if (viewType == 2) applyHighlight(localViewHolder.nameView, true);
                }
                // A highlighted owner overrides the background set just above, with the color
                // picked by score, and turns the name white. The else branch restores the normal
                // name color so a recycled row does not keep white text.
                if (post.getOwner().isHighlighted()) {
                    view.setBackgroundColor(activity.getColor(post.getScore() > 0L? R.color.theme_light_4 : R.color.yellow));
                    localViewHolder.priceView.setTextColor(activity.getColor(R.color.white));
                } else {
                    localViewHolder.priceView.setTextColor(activity.getColor(R.color.theme_primary_14));
                }
                // The description view is shown only for a disabled post tagged "C".
                localViewHolder.descView.setVisibility(!(post.isEnabled()) && "C".equals(post.getTag()) ? View.VISIBLE : View.GONE);

                activity.getClass();
                ImageLoader loader = (ImageLoader) MainActivity.appState.imageLoader;
                loader.loadImage(post.getOwner(), "smallImage=true&circle=true", localViewHolder.badgeView, "circle");

                super.registerView(post, view);

                // The holder's parent-id entry is written last, so it exists only when every bind
                // step above succeeded.
                l = post.getParentId();
                HashMap<DetailHolder, Long> map = holderIds;
                DetailHolder h2 = localViewHolder;
                map.put(h2, l);
            }

        } catch (Exception e1) {
            CrashReporter.instance.logError(e1, false);
        }
        return view;
    }

    /**
     * Shows "+count" and makes the view square. measure(0, 0) passes unspecified specs so the text
     * takes its natural size, and the larger side becomes both width and height, e.g. 30 by 20
     * pixels becomes 30 by 30.
     */
    public static void showCountBadge(TextView tv, int count) {
        tv.setText("+" + count);
        tv.setVisibility(View.VISIBLE);
        tv.measure(0, 0);
        int i = Math.max(tv.getMeasuredWidth(), tv.getMeasuredHeight());
        tv.getLayoutParams().width = i;
        tv.getLayoutParams().height = i;
        // Setting the same params object back makes the view request a layout with the new size.
        tv.setLayoutParams(tv.getLayoutParams());
    }

    public ContactListAdapter(Object[] objects, BaseActivity baseActivity) {
        super(objects, baseActivity);
    }
}
