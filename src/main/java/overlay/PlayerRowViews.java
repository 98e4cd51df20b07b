package overlay;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Views of a player row.
 */
public final class PlayerRowViews {

    /**
     * Text view.
     */
    public TextView nameView;

    /**
     * Text view.
     */
    public TextView statusView;

    /**
     * Text view.
     */
    public TextView detailView;

    /**
     * Image view.
     */
    public ImageView iconView;

    /**
     * Image view.
     */
    public ImageView weaponIconView;

    /**
     * Image view.
     */
    public ImageView extraIconView;
}
