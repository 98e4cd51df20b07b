/*
 * Applies and clears face effects on a live broadcast screen, and keeps the selected look of
 * effect tiles in step with the static FilterPanel.appliedTypes list. apply toggles one kind. If
 * the kind is already applied, every selected non-CARTOON tile is reset. If it is new, it is added
 * to the session and the other selected tiles are reset through resetOthers. filterMap, filled on
 * the first getInstance call, maps the kinds that have a session-level EffectType. Kinds without a
 * mapping only change tile selection. refreshPanels deactivates the panels tagged on the selected
 * page views.
 */
package app.filter;

import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.face.EffectType;
import app.gifts.LevelManager;
import app.segmentation.BackgroundTask;

import android.view.View;

import com.mobile.eris.R;
import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.activity.LiveVideoBroadcastActivity;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

public final class FilterManager {
    /**
     * Created lazily by getInstance, and creating it also fills filterMap.
     */
    public static FilterManager instance;

    /**
     * Returns true only when a kind not yet applied is added. Re-selecting an applied kind gives
     * false, and so do a non-broadcast activity and any exception.
     */
    public static boolean apply(BaseActivity baseActivity, EffectKind filter) {
        try {
            if (baseActivity instanceof LiveVideoBroadcastActivity) {
                LiveVideoBroadcastActivity activity = (LiveVideoBroadcastActivity) baseActivity;
                // Tapping an applied kind again clears every non-CARTOON tile, this one included,
                // and switches face-effect mode off.
                if (FilterPanel.appliedTypes.contains(filter)) {
                    resetOthers(activity, null);
                } else {
                    // The lookup is null for kinds without a mapping, and also whenever
                    // getInstance has not yet run, because the map is empty until then. In that
                    // case no session filter is added.
                    EffectType effectType = (EffectType) filterMap.get(filter);
                    if (effectType != null) {
                        activity.getCurrentSession().addFilter(effectType);
                        if (EffectType.VNN_HAIR_SEG.equals(effectType)) {
                            try {
                                // Hair segmentation also starts a background task with the
                                // session's hair colour. If that task fails, the error is logged
                                // and the filter already added stays in place.
                                new BackgroundTask(activity, activity.getCurrentSession().hairColor, new LevelManager(activity)).execute();
                            } catch (Exception e) {
                                CrashReporter.instance.logError(e, true);
                            }
                        }
                    }
                    // Resets every other selected tile so that only this kind stays applied.
                    // resetOthers leaves CARTOON tiles alone.
                    resetOthers(activity, filter);
                    return true;
                }
            }
        } catch (Exception e2) {
            CrashReporter.instance.logError(e2, true);
        }
        return false;
    }

    /**
     * Walks the selected page views. For each view tagged with an EffectKind other than CARTOON
     * and other than exclude, it removes that kind's session filter, if one is mapped, and clears
     * its selection. With exclude null, every such kind is reset. Face-effect mode is turned off
     * at the end in every case.
     */
    public static void resetOthers(LiveVideoBroadcastActivity activity, EffectKind exclude) {
        for (View filterView : (Collection<View>) activity.screen.getFaceEffectPanel().adapter.selectedPageViews.values()) {
            if (filterView.getTag(R.layout.filter_base) instanceof EffectKind) {
                EffectKind filter = (EffectKind) filterView.getTag(R.layout.filter_base);
                if (!EffectKind.CARTOON.equals(filter) && !filter.equals(exclude)) {
                    EffectType effectType = (EffectType) filterMap.get(filter);
                    if (effectType != null) {
                        activity.getCurrentSession().removeFilters(effectType);
                    }
                    getInstance().updateSelection(activity, filterView, filter, false);
                }
            }
        }
        activity.screen.setFaceEffectMode(false);
    }

    /**
     * Raw map from EffectKind to EffectType, filled once inside getInstance.
     */
    public static final HashMap filterMap = new HashMap();
    /**
     * Not synchronized. The first call builds the instance and puts the five VNN kinds into
     * filterMap, and later calls return that same instance.
     */
    public static FilterManager getInstance() {
        if (instance == null) {
            FilterManager filterManager = new FilterManager();
            filterMap.put(EffectKind.VNN_DISNEY_FACE, EffectType.VNN_DISNEY_FACE);
            filterMap.put(EffectKind.VNN_3DGAME_FACE, EffectType.VNN_3DGAME_FACE);
            filterMap.put(EffectKind.VNN_COMIC, EffectType.VNN_COMIC);
            filterMap.put(EffectKind.VNN_CARTOON, EffectType.VNN_CARTOON);
            filterMap.put(EffectKind.VNN_HAIR_SEG, EffectType.VNN_HAIR_SEG);
            instance = filterManager;
        }
        return instance;
    }

    /**
     * Marks a tile as selected or not through its background and updates appliedTypes to match.
     * The contains checks keep the list free of duplicates. Errors, such as a view without
     * R.id.item_view, are logged.
     */
    public static void updateSelection(BaseActivity activity, View itemView1, EffectKind filter, boolean isAdd) {
        try {
            int padding = AppUtils.dpToPx(activity, 5);
            if (isAdd) {
                itemView1.findViewById(R.id.item_view).setBackground(activity.getDrawable(R.drawable.filter_gradient_bg));
                if (!FilterPanel.appliedTypes.contains(filter)) {
                    FilterPanel.appliedTypes.add(filter);
                }
            } else {
                itemView1.findViewById(R.id.item_view).setBackground(null);
                if (FilterPanel.appliedTypes.contains(filter)) {
                    FilterPanel.appliedTypes.remove(filter);
                }
            }
            // Padding is applied last because setting a background can replace the view's padding
            // with the drawable's own padding.
            itemView1.findViewById(R.id.item_view).setPadding(padding, padding, padding, padding);
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    /**
     * For each selected page view tagged under R.id.filter_title with a FilterPanel, removes that
     * panel's kind from the active list. That call refreshes the filters and clears the tile's
     * selection.
     */
    public static void refreshPanels(BaseActivity baseActivity) {
        if (baseActivity instanceof LiveVideoBroadcastActivity) {
            Iterator it = ((LiveVideoBroadcastActivity) baseActivity).screen.getFaceEffectPanel().adapter.selectedPageViews.values().iterator();
            while (it.hasNext()) {
                Object tag = ((View) it.next()).getTag(R.id.filter_title);
                if (tag instanceof FilterPanel) {
                    ((FilterPanel) tag).removeFromActive();
                }
            }
        }
    }
}
