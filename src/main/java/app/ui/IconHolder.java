/*
 * Mutable holder for one ImageView, which StickerAdapter stores as each item view's tag.
 */
package app.ui;

import android.widget.ImageView;

public final class IconHolder {
    public ImageView iconView;
}
