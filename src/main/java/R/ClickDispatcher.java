/*
 * Sends a click to CountryFilter.showCountryDialog for the stored filter and view. The boolean
 * flag is true when the kind code is 0 and false for any other code. Any Exception from the dialog
 * call is logged through CrashReporter and swallowed.
 */
package R;

import android.view.View;

import app.deviceinfo.CrashReporter;

public final class ClickDispatcher implements View.OnClickListener {
    public final int kind;
    public final CountryFilter target;
    public final View view;

    /**
     * The view stored here, not the view that onClick receives, is the one handed to the dialog.
     */
    public ClickDispatcher(CountryFilter countryFilter, View view, int i) {
        this.kind = i;
        this.target = countryFilter;
        this.view = view;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                CountryFilter target = this.target;
                try {
                    CountryFilter.showCountryDialog(target, this.view, true);
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                return;
            default:
                CountryFilter target2 = this.target;
                try {
                    CountryFilter.showCountryDialog(target2, this.view, false);
                } catch (Exception e2) {
                    CrashReporter.instance.logError(e2, true);
                }
                return;
        }
    }
}
