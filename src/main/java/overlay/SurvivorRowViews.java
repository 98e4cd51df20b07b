package overlay;

import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Views class for {@link SurvivorListAdapter}
 */
public final class SurvivorRowViews {

    /**
     * Container view.
     */
    public ViewGroup container;

    /**
     * Text view.
     */
    public TextView nameView;

    /**
     * Text view.
     */
    public TextView statusView;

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
    public ImageView skullIconView;

    /**
     * Image view.
     */
    public ImageView reaperIconView;
}
