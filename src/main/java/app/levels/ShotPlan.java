/*
 * Holds the data of one shot, and createAnimations turns it into timed overlay items, one per
 * effect frame. Several fields are typed Object or Serializable and are cast by whichever method
 * reads them. createAnimations expects origin to be a Point, payload a ReactionOverlay and ownerId
 * a Long. On any failure it reports the error and returns the items built so far.
 */
package app.levels;

import app.deviceinfo.CrashReporter;
import app.deviceinfo.UiUtils;
import app.effect.HighlightEffect;
import app.game2.TileCell;
import app.json.AppUtils2;
import app.live.overlay.ReactionOverlay;
import app.live.ui.LiveBroadcastController;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;

import java.io.Serializable;
import java.util.ArrayList;

public final class ShotPlan {
    public TileCell player;
    public Object origin;
    public Object payload;
    public Serializable ownerId;
    public int damage;
    /**
     * First used as the sign of the random sideways offset, then reset to -1 or 1 by which half of
     * the board origin lies in.
     */
    public int horizontalSign;
    public int verticalSign;
    // The survivor board's width in cells as the caller read it; createAnimations reads the board's
    // own size.
    public int boardWidth;

    public ArrayList createAnimations(long time) {
        Point origin = (Point) this.origin;
        ReactionOverlay overlay = (ReactionOverlay) this.payload;
        ArrayList animations = new ArrayList();

        try {
            RectF target = overlay.findTargetAt(origin).bounds;
            Bitmap bitmap = this.player.bitmap;
            RectF rect = AppUtils2.copyRect(target);
            // move the copy sideways by a random offset and keep the target's width
            rect.right = (rect.left += (float) (this.horizontalSign * UiUtils.randomInRange(0, Math.round(rect.width() / 2.0F)))) + target.width();
            RectF area = ReactionOverlay.shrinkRect(rect, 0.5F);
            Paint paint = new Paint();
            LiveBroadcastController game = (LiveBroadcastController) overlay.state;
            int boardSize = game.recorder.width;
            // The signs are set after the offset above, so they apply to the next call and to the
            // effects built below, which receive this plan; x equal to half the size counts as the
            // lower half, for example x 5 on a width of 10 gives 1.
            if (origin.x > boardSize / 2) {
                this.horizontalSign = -1;
            } else {
                this.horizontalSign = 1;
            }

            if (origin.y > boardSize / 2) {
                this.verticalSign = -1;
            } else {
                this.verticalSign = 1;
            }

            Bitmap[] frames = game.audioMixer.getEffectFrames(SurvivorEffect.SPLIT17_4x5);
            int count = frames.length;
            for (int i = 0; i < count; i++) {
                // count equals frames.length, so this is frames[i]; each item starts one time unit
                // after the previous one, and every item lasts 40.
                Bitmap frame = frames[i % frames.length];
                HighlightEffect effect = new HighlightEffect(this, area, i, count, paint, bitmap, frame);
                Long ownerId = (Long) this.ownerId;
                animations.add(ReactionOverlay.createItem(effect, area, time + i, 40L, ownerId));
            }
        } catch (Exception exc) {
            CrashReporter.instance.report(exc, true);
        }
        return animations;
    }
}
