/*
 * Keeps a broadcaster's allowed and blocked country lists as comma-separated code strings in the
 * ImageLoader settings store, and shows them on screen. showCountryDialog opens a list dialog with
 * popular countries first. saveFilter writes the chosen codes under the allowed or blocked key.
 * refreshFilterViews rebuilds both on-screen lists from what is stored. The shared INSTANCE caches
 * the country catalog, and its activity and settings fields must be assigned before any of the
 * static helpers run.
 */
package R;

import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.gms.common.util.CollectionUtils;
import com.mobile.eris.activity.LiveVideoBroadcastActivity;
import com.mobile.eris.custom.InputDialog;
import com.mobile.eris.model.EntryItem;
import com.mobile.eris.model.OptionCatalog;
import com.mobile.eris.profile.UpdateUserFragment;
import app.crypto.SecureConfigReader;
import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.deviceinfo.ViewHelper;
import app.storage.ImageLoader;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class CountryFilter
{
    /**
     * Shared instance; the static helpers take it as an explicit argument instead of working on
     * this.
     */
    public static final CountryFilter INSTANCE;
    public LiveVideoBroadcastActivity activity;
    /**
     * Lazily filled by getCountries and then reused for every later call, so the entries are
     * shared objects.
     */
    public List<EntryItem> countries;
    /**
     * Key-value store holding the two filter strings; read and written by every static helper
     * here.
     */
    public ImageLoader settings;

    static
    {
        final CountryFilter countryFilter = new CountryFilter();
        countryFilter.countries = null;
        INSTANCE = countryFilter;
    }

    /**
     * The flag b picks the target key: true stores the codes as allowed, false as blocked.
     */
    public static void saveFilter(final CountryFilter countryFilter, final List<EntryItem> list, final boolean b) {
                int n = 0;
                // Both keys are cleared first, so saving one list always discards the other, and a
                // save with nothing selected leaves no filter at all.
                countryFilter.settings.remove("BROADCAST_COUNTRY_FILTER_ALLOWED");
                countryFilter.settings.remove("BROADCAST_COUNTRY_FILTER_BLOCKED");
                // at most 20 selected country codes, comma separated
                final StringBuilder sb = new StringBuilder();
                final Iterator<EntryItem> iterator = list.iterator();
                while (iterator.hasNext()) {
                    final EntryItem entryItem = iterator.next();
                    if (entryItem.isSelected()) {
                        sb.append(entryItem.getCode()).append(",");
                        if (++n >= 20) {
                            break;
                        }
                        continue;
                    }
                }
                String codes;
                if (sb.length() > 0) {
                    // Drops the trailing comma; for example, selected US and TR build "US,TR," and
                    // store "US,TR".
                    codes = sb.substring(0, -1 + sb.length());
                }
                else {
                    codes = null;
                }
                if (codes != null) {
                    if (b) {
                        countryFilter.settings.putString("BROADCAST_COUNTRY_FILTER_ALLOWED", codes);
                    }
                    else {
                        countryFilter.settings.putString("BROADCAST_COUNTRY_FILTER_BLOCKED", codes);
                    }
                }
    }

    /**
     * The flag b chooses the allowed (true) or blocked (false) title and stored string. The stored
     * codes are passed both as the dialog's current value and as the preselection for the item
     * list.
     */
    public static void showCountryDialog(final CountryFilter countryFilter, final View view, final boolean b) {
                String s;
                String title;
                if (b) {
                    title = AppUtils.getString(2131951877);
                    s = countryFilter.settings.getString("BROADCAST_COUNTRY_FILTER_ALLOWED");
                }
                else {
                    title = AppUtils.getString(2131951878);
                    s = countryFilter.settings.getString("BROADCAST_COUNTRY_FILTER_BLOCKED");
                }
                try {
                    // Built with the same filter, view and mode and handed to buildDialog as the
                    // dialog's handler, so its result knows which list it belongs to.
                    final SecureConfigReader secureConfigReader = new SecureConfigReader(countryFilter, view, b);
                    final String string = AppUtils.getString(2131951880);
                    final List<EntryItem> items = countryFilter.filterCountries(s, true);
                    final InputDialog inputDialog = (InputDialog)countryFilter.activity.getLayoutInflater().inflate(2131558712, null).findViewById(2131363750);
                    inputDialog.buildDialog("list_countries", title, s, string, items, null, secureConfigReader);
                    inputDialog.dialog.show();
                }
                catch (Throwable t) {
                    // Any failure while building or showing the dialog is logged and the dialog is
                    // simply not shown.
                    CrashReporter.instance.logError(t, true);
                }
    }

    /**
     * Listeners are reattached and both lists are emptied and hidden on every call. Running it
     * again after a save therefore redraws from the stored strings without leaving duplicate rows.
     */
    public static void refreshFilterViews(final CountryFilter countryFilter, final View view) {
                final ScrollView scrollView = (ScrollView)view.findViewById(2131362308);
                final ScrollView scrollView2 = (ScrollView)view.findViewById(2131362310);
                final View viewById = view.findViewById(2131362313);
                ((LinearLayout)scrollView.getChildAt(0)).setOnClickListener((View.OnClickListener)new ClickDispatcher(countryFilter, view, 0));
                ((LinearLayout)scrollView2.getChildAt(0)).setOnClickListener((View.OnClickListener)new ClickDispatcher(countryFilter, view, 1));
                ((LinearLayout)scrollView.getChildAt(0)).removeAllViews();
                scrollView.setVisibility(View.GONE);
                ((LinearLayout)scrollView2.getChildAt(0)).removeAllViews();
                scrollView2.setVisibility(View.GONE);
                viewById.setVisibility(View.GONE);
                final String allowedCodes = countryFilter.settings.getString("BROADCAST_COUNTRY_FILTER_ALLOWED");
                if (!AppUtils.isEmpty(allowedCodes)) {
                    // fillCountryList only appends rows, which is why the list was emptied above.
                    countryFilter.fillCountryList(scrollView, allowedCodes);
                    scrollView.setVisibility(View.VISIBLE);
                }
                final String blockedCodes = countryFilter.settings.getString("BROADCAST_COUNTRY_FILTER_BLOCKED");
                if (!AppUtils.isEmpty(blockedCodes)) {
                    countryFilter.fillCountryList(scrollView2, blockedCodes);
                    scrollView2.setVisibility(View.VISIBLE);
                }
                // The extra view is shown only while at least one list is visible.
                if (scrollView.getVisibility() == View.VISIBLE || scrollView2.getVisibility() == View.VISIBLE) {
                    viewById.setVisibility(View.VISIBLE);
                    viewById.setOnClickListener((View.OnClickListener)new ConfirmDialogClickListener(countryFilter, view));
                }
    }

    /**
     * Appends one row (flag image plus name) for each selected entry that matches the codes in s,
     * to the LinearLayout that is the scroll view's first child. It then caps the scroll view's
     * height.
     */
    public final void fillCountryList(final ScrollView scrollView, final String s) {
        final LinearLayout linearLayout = (LinearLayout)scrollView.getChildAt(0);
        // Uses getCountries(true), so on a first call the row text is the country code rather than
        // a name.
        final List<EntryItem> selection = UpdateUserFragment.getInstance().createSelection(this.getCountries(true), s);
        if (!CollectionUtils.isEmpty(selection)) {
            final LiveVideoBroadcastActivity activity = this.activity;
            final int flagWidth = AppUtils.dpToPx(activity, 25);
            // The flag is 25 by 20 dp. The text padding below reuses the height, so the gap is
            // half of 20 dp, that is 10 dp.
            final int flagHeight = AppUtils.dpToPx(activity, 20);
            for (final EntryItem entryItem : selection) {
                if (entryItem.isSelected()) {
                    final LinearLayout linearLayout2 = new LinearLayout(activity);
                    linearLayout2.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    linearLayout2.setOrientation(LinearLayout.HORIZONTAL);
                    final ImageView imageView = new ImageView(activity);
                    imageView.setLayoutParams(new LinearLayout.LayoutParams(flagWidth, flagHeight));
                    AppUtils.loadFlag(imageView, entryItem.getCode(), false);
                    final TextView textView = new TextView(activity);
                    textView.setText(entryItem.getName());
                    textView.setGravity(Gravity.CENTER);
                    textView.setPadding(flagHeight / 2, 0, 0, 0);
                    ViewHelper.addViewQuietly(linearLayout2, imageView);
                    ViewHelper.addViewQuietly(linearLayout2, textView);
                    ViewHelper.addViewQuietly(linearLayout, linearLayout2);
                }
            }
            // Measures with unspecified bounds to get the full content height. Anything taller
            // than 200 dp is fixed at 200 dp with match-parent width (-1) and scrolls.
            scrollView.measure(0, 0);
            final int maxHeight = AppUtils.dpToPx(activity, 200);
            if (scrollView.getMeasuredHeight() > maxHeight) {
                scrollView.setLayoutParams(new LinearLayout.LayoutParams(-1, maxHeight));
            }
        }
    }

    /**
     * The flag b only matters on the first call. It replaces every entry's name with its code in
     * the cached list, and later calls return that same list whatever b is.
     */
    public final List<EntryItem> getCountries(final boolean b) {
        if (this.countries == null) {
            this.countries = OptionCatalog.getOptions(OptionCatalog.COUNTRIES, true);
            if (b) {
                for (final EntryItem entryItem : this.countries) {
                    entryItem.setName(entryItem.getCode());
                }
            }
            // Removes the catalog's first entry once, at load time, so it never reaches the dialog
            // or the rows.
            this.countries.remove(0);
        }
        return this.countries;
    }

    /**
     * Reorders the catalog so the listed priority codes come first in array order, followed by all
     * other countries in catalog order. It then applies the selection from s and numbers the
     * result.
     */
    public final List<EntryItem> filterCountries(final String s, final boolean b) {
        final List<EntryItem> allCountries = this.getCountries(b);
        // these countries are listed first, in this order
        final String[] array = { "IN", "PK", "US", "TR", "ID", "IT", "BR", "PH", "CO", "MY", "GB", "DE", "SA", "MX", "ES", "AR", "DO", "BD", "KE", "FR", "RU" };
        final ArrayList<String> list = new ArrayList<>();
        int i = 0;
        // The bound of 21 must match the array length; a larger bound would throw
        // ArrayIndexOutOfBoundsException.
        while (i < 21) {
            list.add(array[i]);
            ++i;
        }
        final ArrayList<EntryItem> list2 = new ArrayList<>();
        for (final String code : list) {
            // A priority code missing from the catalog adds nothing. A code present twice adds
            // both entries.
            for (final EntryItem entryItem : allCountries) {
                if (code.equals(entryItem.getCode())) {
                    list2.add(entryItem);
                }
            }
        }
        // For example, a catalog of AR, JP, US gives US, AR, JP: US and AR come in priority-array
        // order, and JP comes after them.
        for (final EntryItem entryItem2 : allCountries) {
            if (!list.contains(entryItem2.getCode())) {
                list2.add(entryItem2);
            }
        }
        final List<EntryItem> selection = UpdateUserFragment.getInstance().createSelection(list2, s);
        int n = 0;
        for (final EntryItem entryItem3 : selection) {
            // Positions run 0, 1, 2 in the final order of the selection list.
            entryItem3.setPosition(n);
            ++n;
        }
        return selection;
    }
}
