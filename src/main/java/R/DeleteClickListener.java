package R;

import android.view.View;

import com.mobile.eris.model.Member;

import java.util.ArrayList;
import java.util.Arrays;

import app.deviceinfo.CrashReporter;

/**
 * The delete button of a media row in the live media list (kind 0): the row's item leaves the
 * adapter's items and the list is redrawn.
 */
public final class DeleteClickListener implements View.OnClickListener {
    public final StreamListAdapter adapter;
    public final int kind;
    public final Member member;
    public final boolean preset;

    public DeleteClickListener(StreamListAdapter adapter, int kind, Member member, boolean preset) {
        this.adapter = adapter;
        this.kind = kind;
        this.member = member;
        this.preset = preset;
    }

    @Override
    public void onClick(View view) {
        try {
            if (adapter.items == null) {
                return;
            }
            ArrayList<Object> left = new ArrayList<>(Arrays.asList(adapter.items));
            left.remove(member);
            adapter.setItems(left.toArray());
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }
}
