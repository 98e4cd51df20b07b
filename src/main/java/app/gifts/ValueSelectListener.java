/*
 * Applies a multiplier picked in a spinner to the GiftPanel and refreshes a cost label. The
 * selected label is parsed into coinMultiplier, multiplied by a base amount stored as a tag on
 * another view, and formatted into the text view.
 */
package app.gifts;

import android.graphics.Typeface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;

public final class ValueSelectListener implements AdapterView.OnItemSelectedListener {
    public final GiftPanel panel;
    public final String[] labels;
    public final TextView valueView;
    public final View tagHolder;

    public /* synthetic */ ValueSelectListener(GiftPanel giftPanel, String[] labels, TextView textView, View view) {
        this.panel = giftPanel;
        this.labels = labels;
        this.valueView = textView;
        this.tagHolder = view;
    }

    @Override // android.widget.AdapterView.OnItemSelectedListener
    public final void onItemSelected(AdapterView adapterView, View view, int i, long j) {
        GiftPanel giftPanel = this.panel;
        try {
            // A label that is not an integer throws NumberFormatException, which is logged and
            // leaves coinMultiplier unchanged. The tag must be an Integer. Example: label 3 with
            // tag 50 formats 150.
            giftPanel.coinMultiplier = Integer.parseInt(this.labels[i]);
            TextView textView = this.valueView;
            if (textView != null) {
                textView.setText(AppUtils.getString(2131951932, Integer.valueOf(giftPanel.coinMultiplier * ((Integer) this.tagHolder.getTag(2131362428)).intValue())));
            }
            ((TextView) view.findViewById(2131364827)).setTypeface(null, Typeface.NORMAL);
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    @Override // android.widget.AdapterView.OnItemSelectedListener
    public final void onNothingSelected(AdapterView adapterView) {
    }
}
