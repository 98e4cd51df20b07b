/*
 * Handles the search-settings buttons. Types 0 and 1 both apply the search. Every other type
 * builds a location dialog whose rows offer a stored city, a country, a reset option and a
 * current-location link. City and country values come from activity.settings, and missing values
 * fall back to the current user's profile; the user's city is offered only when the country
 * matches the user's. Each row's click is handed to another listener that receives the same dialog
 * so it can close it.
 */
package com.mobile.eris.activity;

import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.mobile.eris.R;

import app.ui4.AppSession;
import app.dialog.ClickHandler;
import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.deviceinfo.ViewHelper;

public final class SearchSettingsClickListener implements View.OnClickListener {
    public final int type;
    public final SearchSettingsActivity activity;

    public SearchSettingsClickListener(SearchSettingsActivity activity, int type) {
        this.type = type;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        SearchSettingsActivity activity = this.activity;
        switch (type) {
            case 0:
                SearchSettingsActivity.applySearch(activity);
                return;
            case 1:
                SearchSettingsActivity.applySearch(activity);
                return;
            default:
                {
                    int flag = SearchSettingsActivity.FLAG_NONE;
                    try {
                        // The dialog is created and shown before its rows are filled; the row
                        // views and listeners are set afterwards on the same layout.
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.AppCompatAlertDialogStyle);
                        View layout = activity.getViewFromLayout(R.layout.layout_search_related_items, null);
                        TextView loginLocationView = (TextView) layout.findViewById(R.id.loc_to_login);
                        TextView currentLocationView = (TextView) layout.findViewById(R.id.loc_to_curr);
                        View waysToDefineView = (TextView) layout.findViewById(R.id.ways_to_define);
                        TextView getCurrentLocationView = (TextView) layout.findViewById(R.id.get_current_loc);
                        ViewHelper.underlineText(getCurrentLocationView);
                        builder.setView(layout);
                        AlertDialog dialog = builder.create();
                        // The dialog is not shown over an activity that is already finishing,
                        // since attaching a window to a closing activity can fail.
                        if (!activity.isFinishing()) {
                            dialog.show();
                        }

                        String countryCode = activity.settings.getCountryCode();
                        // An empty stored country code falls back to the user's, e.g. an empty
                        // setting and a user code of "DE" give "DE".
                        String selectedCountryCode = AppUtils.isEmpty(countryCode) ? AppSession.instance.currentUser.getCountryCode() : countryCode;

                        String countryName = activity.settings.getCountryName();
                        if (AppUtils.isEmpty(countryName)) {
                            countryName = AppSession.instance.currentUser.getCountryName();
                        }

                        // the user's own city is only offered when the selected country is the user's country
                        String cityCode = activity.settings.getCityCode();
                        if (AppUtils.isEmpty(cityCode) && selectedCountryCode != null) {
                            AppSession session = AppSession.instance;
                            if (selectedCountryCode.equals(session.currentUser.getCountryCode())) {
                                cityCode = session.currentUser.getCityCode();
                            }
                        }

                        String cityName = activity.settings.getCityName();
                        if (AppUtils.isEmpty(cityName) && selectedCountryCode != null) {
                            AppSession session = AppSession.instance;
                            if (selectedCountryCode.equals(session.currentUser.getCountryCode())) {
                                cityName = session.currentUser.getCityName();
                            }
                        }

                        // The stored city id is kept; with none it is -1. A stored id of exactly 0
                        // takes the user's own city id, if the user has one.
                        Long cityId = activity.settings.getCityId();
                        long selectedCityId = cityId != null ? cityId : -1L;
                        // For example, a stored 0 with a user city id of 34 gives 34, and a stored
                        // 0 with no user city stays 0.
                        if (cityId != null && activity.settings.getCityId().longValue() == 0L) {
                            AppSession session = AppSession.instance;
                            if (session.currentUser.getCityId() != null) {
                                selectedCityId = session.currentUser.getCityId();
                            }
                        }

                        // The city row needs both a code and a name.
                        if (!AppUtils.isEmpty(cityCode) && !AppUtils.isEmpty(cityName)) {
                            // The city row is bound to the chosen id, code and name together with
                            // the country code and the dialog.
                            loginLocationView.setText(cityName);
                            ((View) loginLocationView.getParent()).setVisibility(View.VISIBLE);
                            ((View) loginLocationView.getParent()).setOnClickListener(new SearchConfirmClickListener(activity, selectedCityId, cityCode, cityName, selectedCountryCode, dialog));
                        } else {
                            ((View) loginLocationView.getParent()).setVisibility(View.GONE);
                        }

                        // The country row is hidden when either the country name or the country
                        // code is empty; otherwise it keeps the layout's own visibility.
                        if (!AppUtils.isEmpty(countryName) && !AppUtils.isEmpty(selectedCountryCode)) {
                            currentLocationView.setText(countryName);
                            ((View) currentLocationView.getParent()).setOnClickListener(new ClickHandler(activity, 22, selectedCountryCode, dialog));
                        } else {
                            ((View) currentLocationView.getParent()).setVisibility(View.GONE);
                        }

                        ((View) waysToDefineView.getParent()).setOnClickListener(new SearchDialogClickListener(activity, dialog, 0));
                        // The underlined current-location link uses type 1, which opens the
                        // location selector for request 7.
                        getCurrentLocationView.setOnClickListener(new SearchDialogClickListener(activity, dialog, 1));
                    } catch (Throwable e) {
                        // Any error while building the dialog is logged, and a dialog already
                        // shown stays open.
                        CrashReporter.instance.logError(e, true);
                    }
                    return;
                }
        }
    }
}
