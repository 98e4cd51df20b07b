package app.deviceinfo;

import android.view.View;
import android.widget.LinearLayout;

import R.ActivityActionHandler;
import R.BattleOverlay;
import R.SharingController;
import app.ui4.LoadCallback;
import com.mobile.eris.custom.CirclePulsator;
import com.mobile.eris.custom.ViewAnimatorBuilder;

/**
 * A task run once on a view's or the UI thread's queue; kind says what it does:
 * 1 (owner a BattleOverlay) the "+ N" row of showPointsGain, added invisible, is shown over the
 * host's score (flag true) or the guest's (flag false), rises and fades, and is removed when the
 * animation ends (ActionListener kind 6, TaskRunnable kind 26);
 * 2 (owner a laid-out ViewGroup, view an anchor or border beside it) runs after layout; what it
 * did there is not known, so it does nothing;
 * 3 (owner an ActivityActionHandler of kind 3) the speaking pulsator starts, or stops when flag
 * (silent) is set, then the callback is told;
 * 4 (owner a SharingController) the fill-screen state message goes to the room.
 */
public final class OverlayHolder implements Runnable {
    public final Object owner;
    public final int kind;
    public final View view;
    public final Object payload;
    public final boolean flag;

    public OverlayHolder(Object owner, View view, boolean flag) {
        this.owner = owner;
        this.kind = owner instanceof BattleOverlay ? 1 : 2;
        this.view = view;
        this.payload = null;
        this.flag = flag;
    }

    public OverlayHolder(Object owner, int kind, Object payload, boolean flag) {
        this.owner = owner;
        this.kind = kind;
        this.view = null;
        this.payload = payload;
        this.flag = flag;
    }

    @Override
    public void run() {
        try {
            switch (kind) {
                case 1: {
                    BattleOverlay overlay = (BattleOverlay) owner;
                    LinearLayout row = (LinearLayout) view;
                    View score = overlay.battleView.findViewById(flag
                            ? com.mobile.eris.R.id.left_score : com.mobile.eris.R.id.right_score);
                    if (score != null) {
                        row.setX(score.getX() + (score.getWidth() - row.getWidth()) / 2f);
                        row.setY(score.getY());
                    }
                    row.setVisibility(View.VISIBLE);
                    // Rises two row heights and fades out over 1500 ms.
                    ViewAnimatorBuilder builder = new ViewAnimatorBuilder(row);
                    builder.putPropertyValue(View.Y, row.getY() - row.getHeight() * 2);
                    builder.putPropertyValue(View.ALPHA, 0.0f);
                    builder.setDuration(1500L);
                    builder.addListener(new ActionListener(this, 6));
                    builder.start();
                    return;
                }
                case 2:
                    // The work done after the owner's layout cannot be seen from its callers.
                    return;
                case 3: {
                    CirclePulsator pulsator = (CirclePulsator) ((ActivityActionHandler) owner).extra;
                    if (flag) {
                        pulsator.stop();
                    } else {
                        pulsator.start();
                    }
                    ((LoadCallback) payload).onSuccesfull(flag);
                    return;
                }
                case 4: {
                    SharingController controller = (SharingController) owner;
                    if (controller.session.chatCommandHandler != null && controller.session.room != null) {
                        controller.session.chatCommandHandler.sendToServer(controller.session.room.getRoomId(), (String) payload, 445);
                    }
                    return;
                }
                default:
                    return;
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }
}
