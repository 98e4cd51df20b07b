/*
 * A FilterPanel subclass that adds nothing and only passes its constructor arguments to
 * FilterPanel.
 */
package app.filter;

import android.view.View;

import com.mobile.eris.activity.BaseActivity;

public final class DefaultFilterPanel extends FilterPanel {
    public DefaultFilterPanel(BaseActivity activity, EffectKind type, View view) {
        super(activity, type, view);
    }
}
