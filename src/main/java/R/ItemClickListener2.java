/*
 * Passes a click to the owning adapter's selectItem with the bound toggle item. Every mode value,
 * including any outside 0 to 2, takes the same action, so mode does not change the result.
 */
package R;

import android.view.View;

import com.mobile.eris.model.ToggleItem;

public final class ItemClickListener2 implements View.OnClickListener {
    public final TopListAdapter owner;
    public final ToggleItem item;
    public final int mode;

    public ItemClickListener2(TopListAdapter owner, ToggleItem item, int mode){
        this.mode = mode;
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0:
                owner.selectItem(item);
                break;
            case 1:
                owner.selectItem(item);
                break;
            case 2:
                owner.selectItem(item);
                break;
            default:
                owner.selectItem(item);
                break;
        }
    }
}
