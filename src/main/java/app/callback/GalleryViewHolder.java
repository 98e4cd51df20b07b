/*
 * Caches one gallery cell's three image views on the cell's tag for reuse.
 */
package app.callback;

import android.widget.ImageView;

public final class GalleryViewHolder {
    public ImageView thumbnail;
    public ImageView badge;
    public ImageView removeButton;
}
