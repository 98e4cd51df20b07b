/*
 * Lists the themes in a RecyclerView, one icon per AppTheme. Each bound row stores its theme as
 * the row view's tag and gets an ActivityClickListener with code 8, so the click handler can read
 * the chosen theme from the clicked view.
 */
package com.mobile.eris.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.mobile.eris.R;

import app.theme.AppTheme;

import java.util.List;

public final class ThemeListAdapter extends RecyclerView.Adapter {
    public final ThemeActivity activity;
    public final List themes;
    public ThemeListAdapter( ThemeActivity activity, List themes) {
        this.activity = activity;
        this.themes = themes;
    }
    public final int getItemCount() {
        return this.themes.size();
    }

    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        ImageHolder imageHolder = (ImageHolder)holder;
        // Elements must be AppTheme objects, since the list is raw and is cast per item.
        AppTheme item = (AppTheme) this.themes.get(i);
        imageHolder.thumbnail.setImageResource(item.iconId);
        imageHolder.itemView.setTag(item);
        imageHolder.itemView.setOnClickListener(new ActivityClickListener(this, 8));
    }

    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.theme_list_row, parent, false);
        ImageHolder imageHolder = new ImageHolder(inflate);
        // The thumbnail is set on the holder after construction; binding relies on it being
        // non-null.
        imageHolder.thumbnail = (ImageView) inflate.findViewById(R.id.thumbnail);
        return imageHolder;
    }
}
