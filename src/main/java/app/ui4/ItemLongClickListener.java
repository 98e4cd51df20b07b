/*
 * Handles long presses on a pager's grid: when the adapter has a multi-select controller, it
 * publishes that controller to the main activity's app state and passes the pressed row to it.
 */
package app.ui4;

import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import app.deviceinfo.CrashReporter;
import app.streaming.mux.TaskHandler;

import com.mobile.eris.R;
import com.mobile.eris.activity.MainActivity;

public final class ItemLongClickListener implements AdapterView.OnItemLongClickListener {

    public final GridPager owner;
    public final GridView gridView;

    public ItemLongClickListener(final GridPager pager, final GridView grid) {
        this.owner = pager;
        this.gridView = grid;
    }

    @Override
    public boolean onItemLongClick(final AdapterView<?> parent, final View view, final int pos, final long id) {
        try {
            // Unlike GridPager.handleLongClick, no active selection is required here, so a long
            // press can start a selection.
            if (owner.adapter.adHelper != null) {
                if (gridView.getContext() instanceof MainActivity) {
                    MainActivity main = (MainActivity) TaskHandler.getInstance().context;
                    main.appState.round = owner.adapter.adHelper;
                }
                if (!"no-row-select".equals(view.getTag(R.id.selectable_row))) {
                    owner.adapter.adHelper.onItemClick(view, pos);
                }
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
        // Always reports the press as consumed, even when nothing was selected or an error was
        // logged.
        return true;
    }
}
