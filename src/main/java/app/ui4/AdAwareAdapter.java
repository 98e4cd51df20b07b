/*
 * Base list adapter that serves rows from an Object array and adds ad and selection support for
 * subclasses. Items arrive through setItems, updateItems, addItems or mergeItems, and getCount and
 * getItem read that array, treating null as empty. updateAdView takes a row container and item
 * index: on the row at adPosition it hides the normal content and inserts an ad view, building one
 * only until an add succeeds, and on other rows it restores the content. registerView keeps
 * per-item views and background colors and reapplies selection through adHelper, and
 * notifyDataSetChanged clears those maps before the list redraws.
 */
package app.ui4;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import app.streaming.mux.TaskHandler;
import app.deviceinfo.CrashReporter;
import app.deviceinfo.ViewHelper;

import com.mobile.eris.R;
import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.custom.Ads;
import com.mobile.eris.custom.ListFeatureChecker;
import com.mobile.eris.model.BaseModel;
import com.mobile.eris.model.Order;

import java.util.HashMap;

@SuppressWarnings("unchecked")
public abstract class AdAwareAdapter extends BaseAdapter {

    /**
     * Set in the constructor from TaskHandler's context, not from the constructor's activity
     * argument.
     */
    public MainActivity activity;

    // Item index whose row shows an ad; -1 means none.
    public int adPosition = -1;

    public LayoutInflater inflater = null;

    /**
     * Backing array; it may be null, which getCount and getItem treat as empty.
     */
    public Object[] items;


    /**
     * Maps an item to its registered row view; filled by registerView only while adHelper is set,
     * and emptied by notifyDataSetChanged.
     */
    public final HashMap viewsByItem = new HashMap();

    /**
     * Maps an item to its row background's ARGB color as an Integer, or 0 when the background is
     * not a ColorDrawable.
     */
    public final HashMap backgroundsByItem = new HashMap();

    public MultiSelectController adHelper = null;

    /**
     * Becomes true once an ad view is added and then stops updateAdView from building another;
     * once true it stays true.
     */
    public boolean adShown = false;

    /**
     * When false no ad view is built, yet the ad row still hides its content and updateAdView
     * still returns true.
     */
    public boolean adsEnabled = true;

    public AdAwareAdapter() {

    }

    public AdAwareAdapter(Object[] items) {
        this(items, ActivityTracker.getTopActivity());
    }

    public AdAwareAdapter(Object[] items, @Nullable BaseActivity activity) {
        try {
            // A failed cast throws before setItems, so items stays null until set later; the
            // exception is only logged.
            this.activity = (MainActivity) TaskHandler.getInstance().context;
            setItems(items);
            // This reads the constructor argument, which shadows the field; a null argument throws
            // here, is logged, and leaves inflater null.
            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            viewsByItem.clear();
        } catch (Exception ex) {
            CrashReporter.instance.logError(ex, true);
        }
    }


    /**
     * Replaces the array and redraws; the notifyDataSetChanged override also clears the per-item
     * view and color maps.
     */
    public void updateItems(Object[] newItems) {
        try {
            setItems(newItems);
            notifyDataSetChanged();
        } catch (Exception ex) {
            CrashReporter.instance.logError(ex, true);
        }
    }

    public void setItems(Object[] items) {
        this.items = items;
    }


    /**
     * Returns true only for the ad row while AppSession has a current user who is not premium and
     * the list type check passes; all other cases, including exceptions, return false.
     */
    public final boolean updateAdView(int pContainerId, View pContainer, int itemIndex) {
        try {
            boolean adFree;
            try {
                Order currentUser = AppSession.instance.currentUser;
                // With no current user, or an exception reading it, the method returns false
                // before touching either view's visibility.
                if (currentUser == null) {
                    return false;
                }
                adFree = currentUser.isPremium();
            } catch (Exception ex) {
                CrashReporter.instance.logError(ex, true);
                return false;
            }
            // Premium users and a failed list-type check also return false with both visibilities
            // left as they were.
            if (adFree || !ListFeatureChecker.getInstance().hasListType()) {
                return false;
            }

            View containerView = pContainer.findViewById(pContainerId);
            LinearLayout adContainerView = (LinearLayout) pContainer.findViewById(R.id.ewz);

            if (itemIndex == adPosition) {
                //display ad
                containerView.setVisibility(View.GONE);
                adContainerView.setVisibility(View.GONE);
                if (!adShown && adsEnabled) {

                    boolean adAdded;
                    try {
                        View adView = null;
                        try {
                            // With no top activity adView stays null, adShown stays false, and the
                            // next call for the ad row tries again.
                            BaseActivity currentActivity = ActivityTracker.getTopActivity();
                            if (currentActivity != null) {
                                adView = new Ads(currentActivity);
                                adView.setVisibility(View.GONE);
                            }
                        } catch (Exception ex) {
                            CrashReporter.instance.logError(ex, true);
                            adView = null;
                        }

                        if (adView != null) {
                            ViewGroup adViewContainer = (RelativeLayout) adContainerView.findViewById(R.id.ewy);
                            // Removes any earlier ad so the container holds only this one.
                            if (adViewContainer.getChildCount() > 0) {
                                adViewContainer.removeAllViews();
                            }
                            ViewHelper.addViewQuietly(adViewContainer, adView);
                            adAdded = true;
                        } else {
                            adAdded = false;
                        }
                    } catch (Throwable ex) {
                        CrashReporter.instance.logError(ex, true);
                        adAdded = false;
                    }
                    adShown = adAdded;
                }
                if (adShown) {
                    adContainerView.setVisibility(View.VISIBLE);
                }
                // Example: adPosition 3, itemIndex 3 and no ad added yet still gives true, with
                // content and ad container both gone.
                return true;
            } else {
                // Any other row gets its content shown and the ad container hidden, undoing a
                // container earlier set up as the ad row.
                containerView.setVisibility(View.VISIBLE);
                adContainerView.setVisibility(View.GONE);
            }
        } catch (Exception ex) {
            CrashReporter.instance.logError(ex, true);
        }
        return false;
    }

    /**
     * Appends after the existing items; like mergeItems it does not notify the list.
     */
    public void addItems(Object[] pItems, boolean keepExisting) {
        try {
            mergeItems(pItems, keepExisting, true);
        } catch (Exception ex) {
            CrashReporter.instance.logError(ex, true);
        }
    }

    /**
     * Builds a new array from items and pItems, with the new ones after or before depending on
     * atEnd. Nulls in pItems are skipped but the array is sized first, so each skipped null leaves
     * a null slot at the end that getCount still counts. Example: items [A,B], pItems [C,null,D]:
     * keepExisting with atEnd gives [A,B,C,D,null], atEnd false gives [C,D,A,B,null], keepExisting
     * false gives [C,D,null]. Nulls already in items are copied.
     */
    public void mergeItems(Object[] pItems, boolean keepExisting, boolean atEnd) {
        try {
            // A null array on either side counts as empty.
            if (items == null) {
                items = new Object[0];
            }

            if (pItems == null) {
                pItems = new Object[0];
            }

            Object[] newLoad;
            if (keepExisting) {
                newLoad = new Object[items.length + pItems.length];
            } else {
                newLoad = new Object[pItems.length];
            }

            int dLength = 0;

            if (atEnd) {
                if (keepExisting) {
                    for (Object item : items) {
                        newLoad[dLength] = item;
                        dLength++;
                    }
                }

                for (Object pItem : pItems) {
                    if (pItem != null) {
                        newLoad[dLength] = pItem;
                        dLength++;
                    }
                }

            } else {
                for (Object pItem : pItems) {
                    if (pItem != null) {
                        newLoad[dLength] = pItem;
                        dLength++;
                    }
                }

                if (keepExisting) {
                    for (Object item : items) {
                        newLoad[dLength] = item;
                        dLength++;
                    }
                }

            }
            items = newLoad;
        } catch (Exception ex) {
            CrashReporter.instance.logError(ex, true);
        }
    }


    /**
     * Records the view and its background for the item, then applies selection so the view matches
     * adHelper.selectedItems; items key a HashMap, so equal items share one entry and the later
     * view wins.
     */
    public final void registerView(BaseModel item, View view) {
        try {
            if (adHelper != null) {
                viewsByItem.put(item, view);
                backgroundsByItem.put(item, view.getBackground() instanceof ColorDrawable ? ((ColorDrawable) view.getBackground()).getColor() : 0);
                if (adHelper.selectedItems.containsKey(item)) {
                    adHelper.selectItem(view, item);
                } else {
                    adHelper.deselectItem(item, view, false);
                }
            }
        } catch (Exception ex) {
            CrashReporter.instance.logError(ex, true);
        }
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.length;
    }

    @Override
    public Object getItem(int position) {
        // Positions at or past the count give null.
        return items == null || position >= getCount() ? null : items[position];
    }

    @Override
    public long getItemId(int pPosition) {
        // Ids are positions, so an item's id changes when items shift.
        return pPosition;
    }


    @Override
    public void notifyDataSetChanged() {
        // Drops recorded views and colors before the redraw; they fill again as registerView is
        // called.
        viewsByItem.clear();
        backgroundsByItem.clear();
        super.notifyDataSetChanged();
    }
}
