/*
 * Adapter for a list of ContentRecord items. Each row shows the record's title with its info line
 * hidden, and a tap on the row goes to a ClickHandler2 built from the record with kind 4.
 */
package payment.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.deviceinfo.CrashReporter;
import app.media2.ClickHandler2;
import app.ui4.AdAwareAdapter;

import com.mobile.eris.R;
import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.model.ContentRecord;

/**
 * The wallet's records list (WalletFragment): a row a record with its title; a tap shows the
 * record's code and link (ClickHandler2 kind 4).
 */
public final class DismissClickListener extends AdAwareAdapter {
    public final int kind;
    public BaseActivity activity;

    public DismissClickListener(Object[] items, int kind) {
        super(items);
        this.kind = kind;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        try {
            // Reuses the row the list offers and inflates list_item only when there is none.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.list_item, null);
            }
            // Items must be ContentRecord. Any other item throws ClassCastException; the catch
            // logs it and the row is returned as it stands.
            ContentRecord record = (ContentRecord) getItem(position);
            ((TextView) convertView.findViewById(R.id.list_item_title)).setText(record.getTitle());
            convertView.findViewById(R.id.list_item_info).setVisibility(View.GONE);
            // A new listener is set on every bind, so a recycled row taps through to its current
            // record rather than the one it showed before.
            convertView.setOnClickListener(new ClickHandler2(record, 4));
        } catch (Throwable e) {
            CrashReporter.instance.logError(e, true);
        }
        return convertView;
    }
}
