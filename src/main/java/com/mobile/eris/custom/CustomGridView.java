package com.mobile.eris.custom;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;

/**
 * A GridView that can show header views above its items, each header taking a whole row. The
 * adapter set on it is wrapped so that each header comes first, followed by empty cells to the
 * end of its row; positions that item click listeners get count those cells too.
 */
public class CustomGridView extends GridView {

    public final ArrayList<View> headers = new ArrayList<>();
    public ListAdapter innerAdapter;

    public CustomGridView(Context context) {
        super(context);
    }

    public CustomGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public final void addHeader(View header) {
        headers.add(header);
        if (innerAdapter != null) {
            releaseHeaderAdapter();
            super.setAdapter(new HeaderAdapter(innerAdapter));
        }
    }

    // The position in the wrapped adapter, or -1 for a header row.
    public final int getItemPosition(int position) {
        int headerCells = headers.size() * columns();
        return position < headerCells ? -1 : position - headerCells;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        innerAdapter = adapter;
        releaseHeaderAdapter();
        super.setAdapter(adapter == null || headers.isEmpty() ? adapter : new HeaderAdapter(adapter));
    }

    private void releaseHeaderAdapter() {
        ListAdapter current = super.getAdapter();
        if (current instanceof HeaderAdapter) {
            HeaderAdapter wrapper = (HeaderAdapter) current;
            wrapper.inner.unregisterDataSetObserver(wrapper.observer);
        }
    }

    @Override
    public ListAdapter getAdapter() {
        return innerAdapter;
    }

    // A grid position counts the header cells, so its item is looked up in the adapter shown.
    @Override
    public Object getItemAtPosition(int position) {
        ListAdapter adapter = super.getAdapter();
        return adapter == null || position < 0 ? null : adapter.getItem(position);
    }

    @Override
    public long getItemIdAtPosition(int position) {
        ListAdapter adapter = super.getAdapter();
        return adapter == null || position < 0 ? INVALID_ROW_ID : adapter.getItemId(position);
    }

    private int columns() {
        int columns = getNumColumns();
        return columns > 0 ? columns : 1;
    }

    public final class HeaderAdapter extends BaseAdapter {
        public final ListAdapter inner;

        private final DataSetObserver observer = new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                notifyDataSetInvalidated();
            }
        };

        HeaderAdapter(ListAdapter inner) {
            this.inner = inner;
            inner.registerDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return headers.size() * columns() + inner.getCount();
        }

        @Override
        public Object getItem(int position) {
            int item = getItemPosition(position);
            return item < 0 ? null : inner.getItem(item);
        }

        @Override
        public long getItemId(int position) {
            int item = getItemPosition(position);
            return item < 0 ? -1 : inner.getItemId(item);
        }

        @Override
        public int getViewTypeCount() {
            return inner.getViewTypeCount() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            int item = getItemPosition(position);
            return item < 0 ? inner.getViewTypeCount() : inner.getItemViewType(item);
        }

        @Override
        public boolean isEnabled(int position) {
            int item = getItemPosition(position);
            return item >= 0 && inner.isEnabled(item);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int item = getItemPosition(position);
            if (item >= 0) {
                return inner.getView(item, convertView, parent);
            }
            int cell = position % columns();
            View header = headers.get(position / columns());
            // The header sits in the row's first cell, drawn across the whole grid width; the
            // row's other cells are empty and as tall as the header.
            FrameLayout holder = new FrameLayout(parent.getContext());
            if (cell == 0) {
                if (header.getParent() instanceof ViewGroup) {
                    ((ViewGroup) header.getParent()).removeView(header);
                }
                int width = parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight();
                holder.addView(header, new FrameLayout.LayoutParams(width > 0 ? width : ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                holder.setClipChildren(false);
                parent.setClipChildren(false);
            } else {
                holder.setMinimumHeight(header.getHeight());
            }
            return holder;
        }
    }
}
