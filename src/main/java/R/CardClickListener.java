/*
 * Handles clicks on a card at a fixed position. Each click calls
 * LiveAnnouncementView.requestWithCallback for that position with a CallbackRouter wrapping this
 * listener. Kind 0 uses router kind 8, and any other kind uses router kind 9.
 */
package R;

import android.view.View;

import androidx.cardview.widget.CardView;

import app.callback.CallbackRouter;

public final class CardClickListener implements View.OnClickListener {
    public final int kind;
    public final int position;
    public final CardView view;
    public final LiveAnnouncementView adapter;

    public CardClickListener(LiveAnnouncementView adapter, int position, CardView view, int kind) {
        this.kind = kind;
        this.adapter = adapter;
        this.position = position;
        this.view = view;
    }

    @Override
    public void onClick(View view) {
        switch (this.kind) {
            case 0:
                LiveAnnouncementView.requestWithCallback(this.adapter, this.position, new CallbackRouter(this, 8));
                return;
            default:
                LiveAnnouncementView.requestWithCallback(this.adapter, this.position, new CallbackRouter(this, 9));
                return;
        }
    }
}
