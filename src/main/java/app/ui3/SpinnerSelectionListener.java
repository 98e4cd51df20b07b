/*
 * Keeps six spinners that pick level thresholds in strictly ascending order, and writes their
 * labels into BroadcastSettingsDialog.sharedSettings.label. A non-null tag on the spinner that
 * fired acts as a one-shot marker: validation is skipped and the tag is cleared. When the order is
 * broken, all six spinners are tagged "default" before setSelection, so any selection callbacks
 * that follow skip validation and clear their own tag.
 */
package app.ui3;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;

public final class SpinnerSelectionListener implements AdapterView.OnItemSelectedListener {
    public final Spinner spinner1;
    public final Spinner spinner2;
    public final Spinner spinner3;
    public final Spinner spinner4;
    public final Spinner spinner5;
    public final Spinner spinner6;
    public final BroadcastSettingsDialog owner;
    public final String[] labels;
    public SpinnerSelectionListener(BroadcastSettingsDialog broadcastSettingsDialog, Spinner first, Spinner second, Spinner third, Spinner fourth, Spinner fifth, Spinner sixth, String[] strArray) {
        this.owner = broadcastSettingsDialog;
        this.spinner1 = first;
        this.spinner2 = second;
        this.spinner3 = third;
        this.spinner4 = fourth;
        this.spinner5 = fifth;
        this.spinner6 = sixth;
        this.labels = strArray;
    }

    @Override
    public void onItemSelected(AdapterView adapterView, View v, int position, long id) {
        Object object = null;
        String[] strArray = this.labels;
        try {
            // If the tag cannot be read, the error is logged and the label is left unchanged.
            object = adapterView.getTag();
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
            return;
        }
        Spinner sixth = this.spinner6;
        Spinner first = this.spinner1;
        Spinner fifth = this.spinner5;
        Spinner fourth = this.spinner4;
        Spinner third = this.spinner3;
        Spinner second = this.spinner2;
        try {
            if (object == null) {
                // The levels must stay strictly ascending; otherwise fall back to the defaults
                if (first.getSelectedItemPosition() >= second.getSelectedItemPosition() || second.getSelectedItemPosition() >= third.getSelectedItemPosition() || third.getSelectedItemPosition() >= fourth.getSelectedItemPosition() || fourth.getSelectedItemPosition() >= fifth.getSelectedItemPosition() || fifth.getSelectedItemPosition() >= sixth.getSelectedItemPosition()) {
                    first.setTag("default");
                    second.setTag("default");
                    third.setTag("default");
                    fourth.setTag("default");
                    fifth.setTag("default");
                    sixth.setTag("default");
                    // The fallback positions 1, 3, 5, 6, 7 and 8 require labels to have at least 9
                    // entries.
                    first.setSelection(1);
                    second.setSelection(3);
                    third.setSelection(5);
                    fourth.setSelection(6);
                    fifth.setSelection(7);
                    sixth.setSelection(8);
                    this.owner.broadcastActivity.showToast(AppUtils.getString(2131952531));
                }
            } else {
                adapterView.setTag(null);
            }
            // The result has the form "1:<labels[p1]>,2:…,6:<labels[p6]>", with no trailing comma.
            // A position outside labels throws, and the exception is caught and logged.
            String text = (new StringBuilder("1:").append(strArray[first.getSelectedItemPosition()])).append(",").toString();
            String text1 = (new StringBuilder("2:").append(strArray[second.getSelectedItemPosition()])).append(",").toString();
            String text2 = (new StringBuilder("3:").append(strArray[third.getSelectedItemPosition()])).append(",").toString();
            String text3 = (new StringBuilder("4:").append(strArray[fourth.getSelectedItemPosition()])).append(",").toString();
            String text4 = (new StringBuilder("5:").append(strArray[fifth.getSelectedItemPosition()])).append(",").toString();
            String text5 = "6:" + strArray[sixth.getSelectedItemPosition()];
            BroadcastSettingsDialog.sharedSettings.label = text + text1 + text2 + text3 + text4 + text5;
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    @Override
    public void onNothingSelected(AdapterView adapterView) {
    }
}
