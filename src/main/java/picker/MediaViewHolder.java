/*
 * Holds one grid cell's GifImageView and its bound Media, and sizes the image to the adapter's
 * cell width. The adapter's sizeMeasured flag lets only the first holder created post a
 * UiTaskRunnable for its view.
 */
package picker;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.tiles.UiTaskRunnable;

import com.giphy.sdk.core.models.Media;
import com.mobile.eris.R;

import pl.droidsonroids.gif.GifImageView;

public final class MediaViewHolder
extends RecyclerView.ViewHolder {
    public final MediaAdapter adapter;
    public final GifImageView imageView;
    public Media media;

    public MediaViewHolder(MediaAdapter adapter, View view) {
        super(view);
        this.adapter = adapter;
        this.imageView = view.findViewById(R.id.mediaImage);
        this.imageView.getLayoutParams().width = this.adapter.cellWidth;
        this.imageView.setImageDrawable(null);
        if (!this.adapter.sizeMeasured) {
            this.adapter.sizeMeasured = true;
            view.post(new UiTaskRunnable(this, view, 23));
        }
    }
}
