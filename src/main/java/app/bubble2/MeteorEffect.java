/*
 * Drives two tile-anchored effects for a GameHandler whose owner is a BroadcastController.
 * createParticles builds sparkle slots that share one gradient paint and one Random.
 * createMeteorites builds 120 MeteoriteDrop slots that move a meteorite image vertically from the
 * tile's area. The drops read area, host, listener and baseTime from this object and write
 * meteorBounds and finished back; baseTime is the key used to remove the entry when a drop
 * finishes.
 */
package app.bubble2;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;

import java.util.ArrayList;
import java.util.Random;

import app.broadcast.ui.BroadcastController;
import app.bubble.EffectAsset;
import app.crypto.SparkleEffect;
import app.deviceinfo.CrashReporter;
import app.deviceinfo.DateUtils;
import app.game.Tile;
import app.gifts.GameHandler;
import app.group.FrameInfo;
import app.ui3.CallbackHandler;

public final class MeteorEffect {

    public final GameHandler host;
    public final CallbackHandler listener;
    public final RectF area;
    public long baseTime;
    public final int size;
    public final long createdAt;

    public RectF meteorBounds;
    public boolean done;
    public boolean finished;

    public MeteorEffect(GameHandler host, Tile tile, CallbackHandler callback) {
        this.host = host;
        this.baseTime = DateUtils.generateId();
        this.area = tile.bounds;
        this.listener = callback;
        BroadcastController br = (BroadcastController) host.owner;
        this.size = br.sessionHolder.rowCount;
        this.createdAt = System.currentTimeMillis();
    }

    public final ArrayList createParticles() {
        RectF rectF = this.area;
        GameHandler host = this.host;
        ArrayList dest = new ArrayList<>();
        try {
            BroadcastController br = (BroadcastController) host.owner;
            FrameInfo[] frames = br.eventHandler.loadEffectFrames(EffectAsset.SPLIT4_5x5);
            int numFrames = frames.length;
            br = (BroadcastController) host.owner;
            FrameInfo f = br.eventHandler.loadFireParticle(1);
            Paint paint = new Paint();
            int[] colors = {
                    Color.argb(200, 255, 255, 200),
                    Color.argb(100, 255, 140, 0),
                    Color.argb(  0, 100,   0,   0) };
            // The gradient has radius 3*size around the tile centre: pale and most opaque at the
            // centre, orange halfway, and fully transparent at the edge. CLAMP keeps that
            // transparent colour beyond the radius.
            RadialGradient shader = new RadialGradient(
                    rectF.centerX(),
                    rectF.centerY(),
                    this.size * 3,
                    colors,
                    new float[]{0f, 0.5f, 1f},
                    Shader.TileMode.CLAMP);
            paint.setShader(shader);
            paint.setAlpha(180);
            Random random = new Random();
            // There is one SparkleEffect per split frame; each gets the same paint, Random and
            // frame array plus its own index.
            for (int i = 0; i < numFrames; i++) {
                SparkleEffect o = new SparkleEffect(this, numFrames, i, random, f, paint, frames);
                Long time = this.baseTime;
                host.getClass();
                dest.add(GameHandler.createSlot(o, null, (long) i, 20L, time));
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
        return dest;
    }

    public final ArrayList createMeteorites(boolean reverse) {
        GameHandler host = this.host;
        ArrayList dest = new ArrayList<>();
        try {
            // Each call takes a fresh id, so each pass of drops is grouped, and later removed,
            // under its own key rather than the constructor's.
            this.baseTime = DateUtils.generateId();
            BroadcastController br = (BroadcastController) host.owner;
            FrameInfo frame = br.eventHandler.loadBubbleImage("meteorite_drop.png");
            int numFrames = (int) 120;
            br = (BroadcastController) host.owner;
            RectF controlRect = br.sessionHolder.getControlRect();
            // Reverse travels up off the top edge, otherwise down to the control area, over half the frames.
            float step  = (reverse ? -1 : 1) * ((reverse ? this.area.bottom : controlRect.top - this.area.top) / (numFrames / 2f));
            for (int i = 0; i < numFrames; i++) {
                MeteoriteDrop m = new MeteoriteDrop(this, step, i, frame, reverse, controlRect);
                // Reverse slots pass 8 as the fourth createSlot argument and forward ones pass 80.
                long delay = reverse ? 8 : 80;
                Long t = this.baseTime;
                host.getClass();
                dest.add(GameHandler.createSlot(m, null, (long) i, delay, t));
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
        return dest;
    }
}
