/*
 * Turns Order items into list rows. getView reuses a recycled row through the
 * ProfileItemViewHolder2 stored in its tag, or inflates one. It then fills the name, date, gender
 * icon, name-with-age text, region and message, and a circular avatar. The order's limit picks the
 * row highlight: 2 shows the status icon and selection color, 1 gives green, and any other value
 * or null gives none. Errors for a row are logged, and the row is returned as far as it was
 * filled.
 */
package com.mobile.eris.profile;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mobile.eris.R;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.model.Order;

import app.ui4.AdAwareAdapter;
import app.storage.ImageLoader;
import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.deviceinfo.DateUtils;
import app.deviceinfo.ViewHelper;

import java.sql.Timestamp;

public final class OrderListAdapter extends AdAwareAdapter {
    /**
     * Shared label outside the rows that getView updates for any order with limit 2, so it must be
     * assigned before such an order is drawn.
     */
    public TextView statusLabel;

    @Override
    public void addItems(Object[] newItems, boolean clearExisting) {
        this.mergeItems(newItems, clearExisting, true);
    }


    @Override
    public View getView(int position, View currentView, ViewGroup parent) {
        ProfileItemViewHolder2 holder;
        View result = currentView;
        try {
            // A new row gets a holder cached in its tag, so recycled rows skip the findViewById
            // lookups.
            if (result == null) {
                result = inflater.inflate(R.layout.list_item_trash, null);
                holder = new ProfileItemViewHolder2();
                holder.nameView = result.findViewById(R.id.name_view);
                holder.timeView = result.findViewById(R.id.time_view);
                holder.statusView = result.findViewById(R.id.status_text);
                holder.statusIcon = result.findViewById(R.id.status_icon);
                holder.detailView = result.findViewById(R.id.detail_view);
                ViewHelper.applyTextOptions(holder.detailView);
                holder.subtitleView = result.findViewById(R.id.subtitle_view);
                holder.genderIcon = result.findViewById(R.id.gender_icon);
                holder.avatarView = result.findViewById(R.id.avatar);
                result.setTag(holder);
            } else {
                holder = (ProfileItemViewHolder2) result.getTag();
            }
            Order order = (Order) this.getItem(position);

            // Visibility and background are reset on every bind because a recycled row may still
            // carry the state of a limit-2 order.
            holder.statusIcon.setVisibility(View.GONE);
            holder.statusView.setVisibility(View.VISIBLE);


            if (order.getLimit() != null) {
                if (order.getLimit().intValue() == 2) {
                    holder.statusIcon.setVisibility(View.VISIBLE);
                    holder.statusView.setVisibility(View.GONE);
                    result.setBackgroundColor(result.getContext().getResources().getColor(R.color.one_select));
                    statusLabel.setText(AppUtils.getString(R.string.items_16));
                } else if (order.getLimit().intValue() == 1) {
                    result.setBackgroundColor(result.getContext().getResources().getColor(R.color.green));
                } else {
                    result.setBackgroundColor(0);
                }
            } else {
                result.setBackgroundColor(0);
            }

            holder.nameView.setText(order.getKind());

            Timestamp deletedAt = order.getDeletedAt();
            // A null deletion time shows blank; otherwise the time is passed through
            // DateUtils.adjustForTimezone and formatted as dd/MM/yyyy HH:mm:ss.
            holder.timeView.setText(deletedAt == null ? "" : DateUtils.format(DateUtils.adjustForTimezone(deletedAt), "dd/MM/yyyy HH:mm:ss", null));

            // Only a grade equal to Integer 1 gets the female icon; every other grade gets the
            // male one.
            if (order.getGrade().equals(1)) {
                holder.genderIcon.setImageResource(R.drawable.one_fem);
            } else {
                holder.genderIcon.setImageResource(R.drawable.one_male);
            }

            holder.detailView.setText(AppUtils.formatName(order.getName(), order.getAge(), false));

            // String concatenation prints a null region or message as the word null.
            holder.subtitleView.setText(order.getRegion() + ", " + order.getMessage());


            ((ImageLoader) MainActivity.appState.imageLoader).loadImage(order, "smallImage=true&circle=true", holder.avatarView, "circle");
        } catch (Throwable error) {
            CrashReporter.instance.logError(error, true);
        }
        return result;
    }

    public OrderListAdapter(Object[] newItems) {
        super(newItems);
    }
}
