/*
 * List adapter with two layouts chosen by constructor. With items (mode 0) it binds post rows
 * through the AdAwareAdapter base, using items2 as the activity for colors and onSpan and offSpan
 * as leading icons. Without items (mode 1) it shows selectable rows from the TileCell list in
 * items2, with onSpan holding the controller whose activity inflates rows and offSpan reused as
 * the current row's holder. Callers must set these fields before the first getCount or getView;
 * binding errors are logged.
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

import app.bubble.ActionClickListener;
import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.deviceinfo.DateUtils;
import app.deviceinfo.ViewHelper;
import app.game2.TileCell;
import app.gifts.PurchaseCallback;
import app.live.ui.LiveBroadcastController;
import app.storage.ImageLoader;
import app.ui4.AdAwareAdapter;
import overlay.PlayerStatsViews;

import java.util.ArrayList;

public final class ResultAdapter extends AdAwareAdapter {
    public final int mode;

    public Object items2;
    public Object onSpan;
    public Object offSpan;

    public ResultAdapter() {
        mode = 1;
    }

    public ResultAdapter(Object[] items) {
        super(items);
        mode = 0;
    }

    /**
     * Reuses the holder stored in the view's tag when a row is recycled, otherwise inflates the
     * row and caches its views in a new holder.
     */
    public View bindItemView(View v, int position) {
        DetailHolder holder;
        View container_o;
        if (v == null) {
            container_o = inflater.inflate(R.layout.layout_post_row, null);
            holder = new DetailHolder();
            holder.nameView = (TextView) container_o.findViewById(R.id.name_row_o);
            holder.priceView = (TextView) container_o.findViewById(R.id.sub_row_o);
            holder.countView = (TextView) container_o.findViewById(R.id.sub_val_row_o);
            holder.thumbView = (ImageView) container_o.findViewById(R.id.thumbnail_row_o);
            holder.dateView = (TextView) container_o.findViewById(R.id.date_row_o);
            holder.badgeView = (ImageView) container_o.findViewById(R.id.badge_row_o);
            holder.statusView = (TextView) container_o.findViewById(R.id.item_status_o);

            // Text options are applied once, at inflation.
            ViewHelper.applyTextOptions(holder.priceView);

            container_o.setTag(holder);
        } else {
            holder = (DetailHolder) v.getTag();

            container_o = v;
        }

        Post item = (Post) getItem(position);
        holder.model = item;

        // For a null post or owner the row is returned without rebinding, so a recycled row keeps
        // its previous content.
        if (item != null && item.getOwner() != null) {
            // Grade 1 picks the woman placeholder and any other or null grade the man placeholder;
            // the owner's image is loaded into badgeView, not thumbView.
            if (item.getOwner().getGrade() != null && item.getOwner().getGrade() == 1) {
                holder.thumbView.setImageResource(R.drawable.woman_place_holder);
            } else
                holder.thumbView.setImageResource(R.drawable.man_place_holder);

            // The unread count shows only when positive; otherwise the view is hidden, which also
            // clears a count left by a recycled row.
            int sender_A = MessageListController.getInstance().unreadBadge(item.getUserId());
            if (sender_A > 0) {
                holder.statusView.setText(String.valueOf(sender_A));
                holder.statusView.setVisibility(View.VISIBLE);
            } else holder.statusView.setVisibility(View.GONE);

            // Shows the sum of score and rank, for example 3 and 2 give 5.
            holder.countView.setText(String.valueOf(item.getScore() + item.getRank()));

            holder.priceView.setText(AppUtils.formatName(item.getOwner().getName(),item.getOwner().getAge(),item.getOwner().isAccessible()));

            if (item.getCreatedAt() != null)
                holder.dateView.setText(DateUtils.formatShortDate(item.getCreatedAt()));
            else holder.dateView.setText("");

            final String title = AppUtils.buildItemTitle(item);

            AppUtils.setTextWithOptions(holder.nameView, title, true, null);

            // Both branches set background and icon because recycled rows keep those from their
            // last item; a score above 0 gets the bright color and the off icon.
            if (item.getScore() > 0) {

                container_o.setBackgroundColor(((BaseActivity) items2).getResources().getColor(R.color.primary_bright));

                setLeadingIcon(holder.nameView, false);

            } else {
                container_o.setBackgroundColor(Color.TRANSPARENT);

                setLeadingIcon(holder.nameView, true);
            }

            ImageLoader imageLoader = (ImageLoader) MainActivity.appState.imageLoader;
            imageLoader.loadImage(item.getOwner(), "smallImage=true&circle=true", holder.badgeView, "circle");

            registerView(item, container_o);
        }


        return container_o;
    }

    /**
     * Prefixes two spaces to the current text and puts the chosen image span over the first,
     * leaving a space between icon and text; every row shares the same span object.
     */
    public void setLeadingIcon(TextView textView_i, boolean isOn) {
        try {
            SpannableStringBuilder builder_A = new SpannableStringBuilder("  " + textView_i.getText());
            if (isOn)
                builder_A.setSpan((ImageSpan) onSpan, 0, 1, 0);
            else builder_A.setSpan((ImageSpan) offSpan, 0, 1, 0);
            textView_i.setText(builder_A);
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    @Override
    public int getCount() {
        // Mode 1 counts the TileCell list; mode 0 defers to the base adapter.
        switch (this.mode) {
            case 1:
                return ((ArrayList<?>) items2).size();
            default:
                return super.getCount();
        }
    }

    @Override
    public final View getView(final int position, View view, ViewGroup parent) {
        switch (this.mode) {
            // Errors while binding are logged and the incoming view, possibly null, is returned.
            case 0:
                View convertView_i = view;
                try {
                    convertView_i = this.bindItemView(view, position);
                } catch (Throwable e) {
                    CrashReporter.instance.logError(e, true);
                }

                return convertView_i;
            default:
                final app.live2.LiveBroadcastController self_i = (app.live2.LiveBroadcastController) onSpan;
                try {
                    // offSpan is overwritten with the holder of whichever row is being bound, so
                    // it only refers to the latest row.
                    if (view == null) {
                        view = ((LiveBroadcastController) self_i.delegate).activity.getViewFromLayout(R.layout.layout_select_item, null);
                        offSpan = new PlayerStatsViews();
                        ((PlayerStatsViews) offSpan).nameView = (TextView) view.findViewById(R.id.select_name_row_o);
                        ViewHelper.applyTextOptions(((PlayerStatsViews) offSpan).nameView);

                        ((PlayerStatsViews) offSpan).iconView = (ImageView) view.findViewById(R.id.select_thumbnail_row_o);

                        ((PlayerStatsViews) offSpan).detailView = (TextView) view.findViewById(R.id.info_row_o);

                        view.setTag(offSpan);
                    } else
                        offSpan = (PlayerStatsViews) view.getTag();

                    final TileCell data_i = ((ArrayList<TileCell>) items2).get(position);
                    ((PlayerStatsViews) offSpan).nameView.setText(data_i.model.getName());
                    // The detail line below shows the cell's column after a plus sign, for example
                    // +3.
                    PurchaseCallback.getInstance().loadImage(((PlayerStatsViews) offSpan).iconView, data_i.model);
                    ((PlayerStatsViews) offSpan).detailView.setText("+" + data_i.column);
                    // The listener gets this adapter, the cell and code 10.
                    view.setOnClickListener(new ActionClickListener(this, data_i, 10));
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                    view = new View(((LiveBroadcastController) self_i.delegate).activity);
                }
                return view;
        }
    }
}
