package overlay;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Views of a player stats item.
 */
public final class PlayerStatsViews {

    /**
     * Text view.
     */
    public TextView nameView;

    /**
     * Text view.
     */
    public TextView detailView;

    /**
     * Image view.
     */
    public ImageView iconView;
}
