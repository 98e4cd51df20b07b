/*
 * A spinner selection listener whose callbacks read the stored type code and then return without
 * acting. Attaching it leaves both a selection change and a cleared selection with no visible
 * effect.
 */
package R;

import android.view.View;
import android.widget.AdapterView;

public final class SpinnerSelectionListener2 implements AdapterView.OnItemSelectedListener {
    public final int type;

    public SpinnerSelectionListener2(int i) {
        this.type = i;
    }

    private final void onItemChosen(AdapterView adapterView, View view, int i, long j) {
    }

    private final void onItemPicked(AdapterView adapterView, View view, int i, long j) {
    }

    private final void onItemTapped(AdapterView adapterView, View view, int i, long j) {
    }

    private final void onEmptyChosen(AdapterView adapterView) {
    }

    private final void onEmptyPicked(AdapterView adapterView) {
    }

    private final void onEmptyTapped(AdapterView adapterView) {
    }

    // The selection is ignored for every type.
    @Override // android.widget.AdapterView.OnItemSelectedListener
    public final void onItemSelected(AdapterView adapterView, View view, int i, long j) {
        int type = this.type;
    }

    @Override // android.widget.AdapterView.OnItemSelectedListener
    public final void onNothingSelected(AdapterView adapterView) {
        // Clearing the selection does nothing either. The type code is read and discarded, so
        // instances built with different codes behave the same.
        int type = this.type;
    }
}
