package app.ui4;

import android.view.ViewGroup;

import com.mobile.eris.activity.BaseActivity;

/**
 * Mutable option bag; boxed fields left null count as unset, as the margin checks in
 * LottieSizeListener show.
 */
public final class ViewConfig {

    public String type;
    public Integer width;
    public Integer rightMargin;
    public Integer height;
    public ViewGroup container;
    public Float scale;
    public Long duration;
    public LoadCallback callback;
    public boolean cacheEnabled;
    public String tag;
    public BaseActivity activity;
    public boolean ready;
    public Integer topMargin;
    public Integer leftMargin;
    // The right edge asked for (the sparkle sets it to its left margin); LottieSizeListener places
    // the view by its top and left margins only.
    public Integer right;

    public static ViewConfig create() {
        ViewConfig instance = new ViewConfig();
        // Only create() sets ready; a plain constructor leaves it false.
        instance.ready = true;
        return instance;
    }

}
