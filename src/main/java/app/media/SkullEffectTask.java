package app.media;

import app.bubble.PauseRunner;
import app.bubble2.ItemSource;
import app.bubble2.ParticleEffect;
import app.deviceinfo.CrashReporter;
import app.game.PageSource;
import app.game.Tile;
import app.gifts.GameHandler;
import app.live.overlay.ReactionOverlay;
import app.ui2.GalbeRioRenderer;

/**
 * A popped skull's effect, posted by BubbleBoard.popBubble: the skull rises from its tile
 * (ParticleEffect.createSkulls). A destroyed skull stops there (looping) and, once its batch ends,
 * plays its ring (ReactionOverlay kind 9) and then its glowing trail (EventRelay kind 1). Any other
 * skull flies on, up to the top when a medallion paid for it (fixed), else down off the board, and
 * its batch's end goes to the runner (PauseRunner: turn 3 unless destroyed or paid).
 */
public final class SkullEffectTask implements Runnable, ItemSource {
    public final GalbeRioRenderer owner;
    public final Tile tile;
    public final boolean destroyed;
    public final boolean correctMedallion;
    public final PauseRunner runner;
    public ReactionOverlay ring;

    public SkullEffectTask(GalbeRioRenderer owner, Tile tile, boolean destroyed, boolean correctMedallion, PauseRunner runner) {
        this.owner = owner;
        this.tile = tile;
        this.destroyed = destroyed;
        this.correctMedallion = correctMedallion;
        this.runner = runner;
    }

    @Override
    public final void run() {
        try {
            ParticleEffect effect = new ParticleEffect((GameHandler) owner.workMat, tile, correctMedallion, destroyed);
            if (destroyed) {
                EffectHolder holder = new EffectHolder();
                holder.renderer = owner;
                ring = new ReactionOverlay(holder, effect.target, effect, null, 9);
                PageSource batch = owner.buildFaceGroups(effect.createSkulls(), this);
                ring.state = batch;
            } else {
                owner.buildFaceGroups(effect.createSkulls(), runner);
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    /**
     * The destroyed skull's batch has ended: its ring plays.
     */
    @Override
    public void execute() {
        ring.onFinished();
    }
}
