/*
 * Draws one step of a meteorite's vertical travel and decides when the whole effect ends. Each
 * drop offsets a copy of the owner's area by step times its index, publishes it as meteorBounds
 * and draws it. Once the owner is marked finished, every later drop of that effect draws nothing.
 */
package app.bubble2;

import android.graphics.Paint;
import android.graphics.RectF;

import app.broadcast.ui.BroadcastController;
import app.bubble.DrawCallback;
import app.bubble.Renderer;
import app.deviceinfo.CrashReporter;
import app.group.FrameInfo;
import app.json.AppUtils2;
import app.ui3.CallbackHandler;

public final class MeteoriteDrop implements DrawCallback {

    public final MeteorEffect owner;
    public final int index;
    public final float step;
    public final boolean reverse;
    public final FrameInfo texture;
    public final RectF bounds;

    public MeteoriteDrop(MeteorEffect owner, float step, int idx, FrameInfo texture, boolean reverse, RectF rectF) {
        this.owner = owner;
        this.step = step;
        this.index = idx;
        this.texture = texture;
        this.reverse = reverse;
        this.bounds = rectF;
    }

    @Override
    public final void draw(Renderer renderer) {
        try {
            MeteorEffect owner = this.owner;
            if (!owner.done && !owner.finished) {
                RectF moved = AppUtils2.copyRect(owner.area);
                moved.top = moved.top + (this.step * this.index);
                moved.bottom = moved.bottom + (this.step * this.index);
                this.owner.meteorBounds = moved;
                renderer.drawImage(this.texture, null, moved, (Paint) owner.host.secondary);
                CallbackHandler cb = this.owner.listener;
                // A forward drop that reaches the control rect's top calls the listener and ends
                // the effect. Without a listener, this check never ends a forward run.
                if (cb != null && !this.reverse && this.owner.meteorBounds.top >= this.bounds.top) {
                    cb.onSuccesfull();
                    this.owner.finished = true;
                }
                // Ends the effect once the rectangle's top goes above the screen, which a reverse
                // run reaches.
                if (this.owner.meteorBounds.top < 0) {
                    this.owner.finished = true;
                }
                if (this.owner.finished) {
                    BroadcastController br = (BroadcastController) this.owner.host.owner;
                    br.sessionHolder.removeEntry(this.owner.baseTime);
                }
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }
}
