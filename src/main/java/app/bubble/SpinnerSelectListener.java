package app.bubble;

import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;

import app.deviceinfo.CrashReporter;
import app.gifts.GiftPanel;

public final class SpinnerSelectListener implements AdapterView.OnItemSelectedListener {

    public final int kind;
    public final Object owner;
    public final Object items;

    public SpinnerSelectListener(Object host, Object list, int k) {
        this.kind = k;
        this.owner = host;
        this.items = list;
    }

    @Override
    public final void onItemSelected(AdapterView parent, View view, int index, long id) {
        switch (this.kind) {
            case 0:
                try {
                    ((LevelController) owner).selectedValue = Integer.parseInt(((String[])this.items)[index]);
                } catch (Exception ex) {
                    CrashReporter.instance.logError(ex, true);
                }
                break;
            case 1:
                try {
                    ((LevelController) owner).game.stateHolder.config.width = Integer.parseInt(((String[])this.items)[index]);
                } catch (Exception ex) {
                    CrashReporter.instance.logError(ex, true);
                }
                break;
            default: {
                ArrayList list = (ArrayList) this.items;
                try {
                    // An index past the end of the list leaves selectedUserId unchanged instead of
                    // throwing.
                    if (index < list.size())
                        ((GiftPanel)owner).selectedUserId = (Long) list.get(index);
                } catch (Exception ex) {
                    CrashReporter.instance.logError(ex, true);
                }
            }
        }
    }

    private void handleSelectionC(AdapterView parent) {
    }

    private void handleSelectionB(AdapterView parent) {
    }

    private void handleSelectionA(AdapterView parent) {
    }

    @Override
    public final void onNothingSelected(AdapterView parent) {
    }
}
