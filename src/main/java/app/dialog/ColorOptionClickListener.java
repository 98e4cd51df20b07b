/*
 * Applies one of eight preset colors to a BuyCoinsScreen's canvas when an option view is tapped,
 * then marks that view as the highlighted choice. The index, fixed at construction, selects a
 * color resource that is read through the owner's activity, and rootView is the options panel
 * handed on to highlightColor so the highlight can be updated across the panel.
 */
package app.dialog;

import android.view.View;
import android.widget.ImageView;

public final class ColorOptionClickListener implements View.OnClickListener {
    public final int colorIndex;
    public final BuyCoinsScreen owner;
    public final View rootView;

    public ColorOptionClickListener(BuyCoinsScreen owner, View rootView, int colorIndex) {
        this.colorIndex = colorIndex;
        this.owner = owner;
        this.rootView = rootView;
    }

    @Override
    public final void onClick(View view) {
        // Indices 0 to 6 pick fixed resources; any other value, including 7 as wired by
        // OptionClickListener, falls to the default resource.
        switch (colorIndex) {
            case 0:
                owner.canvas.setColor(owner.activity.getResources().getColor(2131100320));
                // Every branch casts the clicked view to ImageView, so only ImageView instances
                // may carry this listener.
                owner.highlightColor(rootView, (ImageView) view);
                return;
            case 1:
                owner.canvas.setColor(owner.activity.getResources().getColor(2131100921));
                owner.highlightColor(rootView, (ImageView) view);
                return;
            case 2:
                owner.canvas.setColor(owner.activity.getResources().getColor(2131100854));
                owner.highlightColor(rootView, (ImageView) view);
                return;
            case 3:
                owner.canvas.setColor(owner.activity.getResources().getColor(2131099758));
                owner.highlightColor(rootView, (ImageView) view);
                return;
            case 4:
                owner.canvas.setColor(owner.activity.getResources().getColor(2131099863));
                owner.highlightColor(rootView, (ImageView) view);
                return;
            case 5:
                owner.canvas.setColor(owner.activity.getResources().getColor(2131100922));
                owner.highlightColor(rootView, (ImageView) view);
                return;
            case 6:
                owner.canvas.setColor(owner.activity.getResources().getColor(2131099691));
                owner.highlightColor(rootView, (ImageView) view);
                return;
            default:
                owner.canvas.setColor(owner.activity.getResources().getColor(2131100369));
                owner.highlightColor(rootView, (ImageView) view);
                return;
        }
    }
}
