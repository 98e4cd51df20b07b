/*
 * Adapter for top-list rows backed by ToggleItem entries. getView inflates a row only when none is
 * recycled, initHolder caches the row's child views in a RowHolder tag, and bindRow fills the
 * texts, badges, avatar and menu handler. The row background marks the current user's entry first
 * and then the entry whose id equals selectedId. activity4 must be set before rows are drawn and
 * controller before selectItem runs; errors in either are logged per row or call.
 */
package R;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.activity.TopListActivity;
import com.mobile.eris.model.ToggleItem;

import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.deviceinfo.ViewHelper;
import app.dialog.ClickHandler;
import app.storage.ImageLoader;
import app.ui4.AdAwareAdapter;
import app.ui4.AppSession;

public final class TopListAdapter extends AdAwareAdapter {
    /**
     * Id of the entry to highlight. When it is null, only the current user's row is highlighted.
     */
    public Long selectedId;
    public TopListPanel controller;
    /**
     * Used in getView only to read highlight colors; if it is null, the exception is logged and
     * the row is returned without a background set.
     */
    public TopListActivity activity4;

    public TopListAdapter(Object[] items) {
        super(items);
    }

    /**
     * thumbnailView, statusIcon and item of the holder are left unset here.
     */
    public static void initHolder(View view) {
        RowHolder holder = new RowHolder();

        holder.indexText = (TextView) view.findViewById(2131364875);
        holder.avatarView = (ImageView) view.findViewById(2131364870);
        holder.titleView = (TextView) view.findViewById(2131364874);
        ViewHelper.applyTextOptions(holder.titleView);
        holder.subtitleView = (TextView) view.findViewById(2131364873);
        holder.timeView = (TextView) view.findViewById(2131364868);
        holder.verifiedBadge = (ImageView) view.findViewById(2131364877);
        holder.locationBadge = (ImageView) view.findViewById(2131364869);
        holder.menuButton = (ImageView) view.findViewById(2131364865);
        holder.detailsRow = (LinearLayout) view.findViewById(2131364872);
        view.setTag(holder);
    }

    @Override
    public void addItems(Object[] values, boolean clear) {
        super.mergeItems(values, clear, true);
    }

    /**
     * Builds the row view for the given position.
     *
     * @param pos         The position of the item in list.
     * @param convertView The old view to overwrite, if one is passed.
     * @param parent      The parent of this view.
     * @return A View corresponding to the data at the specified position.
     */
    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {

        try {
            // A recycled view already carries its holder as a tag, so only new views need
            // initHolder.
            if (convertView == null) {
                convertView = inflater.inflate(2131558613, null);
                initHolder(convertView);

            }
            ToggleItem item = (ToggleItem) getItem(pos);
            // Ready items are hidden and sized 0x0 but are still bound below, so the holder stays
            // in a consistent state.
            if (item.isReady()) {
                convertView.setVisibility(View.GONE);
                convertView.setLayoutParams(new ViewGroup.LayoutParams(0, 0));
            } else {
                convertView.setVisibility(View.VISIBLE);
                convertView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            RowHolder h = (RowHolder) convertView.getTag();

            bindRow(h, item, item.getRank());

            convertView.setOnClickListener(new ItemClickListener2(this, item, 0));

            // The current-user check comes first, so the user's own row keeps its color even when
            // it is also selected.
            if (item.getId().equals(AppSession.instance.currentUser.getUserId())) {
                convertView.setBackgroundColor(activity4.getResources().getColor(2131100599));
            } else if (selectedId != null && item.getId().equals(selectedId)) {
                convertView.setBackgroundColor(activity4.getResources().getColor(2131100500));
            } else {
                // A color of 0 is transparent and clears any highlight left on a recycled view.
                convertView.setBackgroundColor(0);
            }

        } catch (Throwable ex) {
            CrashReporter.instance.logError(ex, true);
        }
        return convertView;

    }

    public void selectItem(ToggleItem item) {
        try {
            this.controller.bindSelectedItem(item);
        } catch (Exception ex) {
            CrashReporter.instance.logError(ex, true);
        }
    }
    public void bindRow(RowHolder holder, ToggleItem item, int ranking) {
        try {
            // Holders are reused, so the badges and details row are hidden first; otherwise a
            // badge shown for an earlier item would stay visible.
            holder.verifiedBadge.setVisibility(View.GONE);
            holder.locationBadge.setVisibility(View.GONE);
            holder.detailsRow.setVisibility(View.GONE);
            if (holder.indexText != null)
                holder.indexText.setText(String.valueOf(ranking));
            String name;
            String badge;
            name = AppUtils.formatName(item.getCategory().getName(), item.getCategory().getAge(),item.getCategory().isAccessible());
            String status = AppUtils.isEmpty(item.getCategory().getMessage()) ? null : item.getCategory().getMessage();
            // The top three ranks get a text limit of 15 and the rest get 30; for example rank 4
            // uses 30.
            if (ranking <= 3) {
                ViewHelper.setMaxLength(holder.titleView, 15);
                ViewHelper.setMaxLength(holder.subtitleView, 15);
            } else {
                ViewHelper.setMaxLength(holder.titleView, 30);
                ViewHelper.setMaxLength(holder.subtitleView, 30);
            }
            holder.titleView.setText(name);
            // With a city the subtitle is "status, city" or just the city, e.g. "Hi" and "Rome"
            // give "Hi, Rome"; without a city it is the status alone or null.
            if (!AppUtils.isEmpty(item.getCategory().getCity())) {
                badge = AppUtils.isEmpty(status) ? "" : status + ", ";
                badge = badge + item.getCategory().getCity();
                AppUtils.showLocationIcon(holder.locationBadge, item.getCategory().getCity(), false);
                holder.locationBadge.setVisibility(View.VISIBLE);
            } else badge = status;
            // The details row is shown only for enabled items, since it was hidden above.
            if (item.isEnabled()) holder.detailsRow.setVisibility(View.VISIBLE);
            if (item.getCategory().isGuest()) {
                holder.verifiedBadge.setVisibility(View.VISIBLE);
            }
            holder.subtitleView.setText(badge);
            // The time view shows the item's count, formatted by AppUtils.format.
            holder.timeView.setText(AppUtils.format(item.getCount()));
            ((ImageLoader) MainActivity.appState.imageLoader).loadImage(item.getCategory(), "smallImage=true", holder.avatarView, "circle");
            // A new ClickHandler with code 13, the item and the holder replaces the menu button's
            // previous listener on each bind.
            holder.menuButton.setOnClickListener(new ClickHandler(this, 13, item, holder));

        } catch (Exception ex) {
            CrashReporter.instance.logError(ex, true);
        }
    }

}
