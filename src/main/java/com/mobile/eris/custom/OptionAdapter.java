package com.mobile.eris.custom;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import com.mobile.eris.model.EntryItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The choices of an InputDialog, one row each with its description. A "combo_" dialog takes one
 * choice, which a tap makes and sends; a "list_" dialog any number, a tap on a row picks or drops
 * it. selectedPositions holds the picked rows in the order they were picked, starting with the
 * items already selected.
 */
public final class OptionAdapter extends ArrayAdapter<String> {

    public final InputDialog dialog;
    public final List<EntryItem> items;
    public final String type;
    public final boolean multiple;
    public final ArrayList<Integer> selectedPositions = new ArrayList<>();

    public OptionAdapter(InputDialog dialog, Context context, List<EntryItem> items, List<String> descriptions, String type) {
        super(context, 0, descriptions);
        this.dialog = dialog;
        this.items = items;
        this.type = type;
        this.multiple = type != null && type.startsWith("list_");
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).isSelected()) {
                selectedPositions.add(i);
                if (!multiple) {
                    break;
                }
            }
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        CheckedTextView row = convertView instanceof CheckedTextView ? (CheckedTextView) convertView
                : (CheckedTextView) View.inflate(getContext(), multiple
                        ? android.R.layout.simple_list_item_multiple_choice
                        : android.R.layout.simple_list_item_single_choice, null);
        row.setText(getItem(position));
        row.setChecked(selectedPositions.contains(position));
        row.setOnClickListener(view -> toggle(position));
        return row;
    }

    public final void toggle(int position) {
        Integer key = position;
        if (multiple && selectedPositions.contains(key)) {
            selectedPositions.remove(key);
        } else {
            if (!multiple) {
                selectedPositions.clear();
            }
            selectedPositions.add(key);
        }
        notifyDataSetChanged();
        // a combo dialog has no OK button (buildDialog): the tap is the choice, told as the OK button tells it
        if (!multiple && dialog.callback != null) {
            dialog.dialog.dismiss();
            dialog.callback.onInput(null, dialog.getType(), dialog.getEnteredValue(), items);
        }
    }
}
