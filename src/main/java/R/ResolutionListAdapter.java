/*
 * Feeds the resolution picker's single-choice list from a list of width/height pairs, showing them
 * last-first. Rows are recycled through a view-holder tag. On every bind the row's checked state
 * is set on the dialog's list by comparing the pair with the dialog's selected width and height.
 */
package R;

import com.mobile.eris.R;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public final class ResolutionListAdapter extends BaseAdapter {
    /**
     * Assigned from outside; getCount and getItem read it directly, so it must be set before the
     * list binds.
     */
    public ArrayList items;
    public final ResolutionPickerDialog owner;

    public ResolutionListAdapter(ResolutionPickerDialog dialog) {
        this.owner = dialog;
    }

    // Items are shown in reverse order of the list.
    @Override
    public final IntPair getItem(int position) {
        // With three items, position 0 reads index 2 and position 2 reads index 0.
        return (IntPair) items.get(items.size() - 1 - position);
    }

    @Override
    public final int getCount() {
        return items.size();
    }

    @Override
    public final long getItemId(int position) {
        // The id is the display position, not the index in items.
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        ResolutionPickerDialog dialog = owner;
        View view;
        ItemViewHolder3 viewHolder;
        if (convertView == null) {
            // Inflated with no parent, and the holder is stored in the tag so later binds can
            // reuse it.
            view = LayoutInflater.from(dialog.getActivity()).inflate(android.R.layout.simple_list_item_single_choice, null);
            viewHolder = new ItemViewHolder3();
            viewHolder.text = (TextView) view.findViewById(android.R.id.text1);
            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (ItemViewHolder3) convertView.getTag();
        }

        IntPair item = this.getItem(position);
        int width = item.first;
        int selectedWidth = owner.selectedWidth;
        int height = item.second;
        // Both branches run on every bind, so a recycled row never keeps a stale check mark.
        if (width == selectedWidth && height == owner.selectedHeight) {
            owner.resolutionList.setItemChecked(position, true);
        } else {
            owner.resolutionList.setItemChecked(position, false);
        }

        StringBuilder builder = new StringBuilder();
        // A pair of 1280 and 720 is shown as "1280 x 720".
        builder.append(width).append(" x ").append(height);
        viewHolder.text.setText(builder.toString());
        return view;
    }
}
