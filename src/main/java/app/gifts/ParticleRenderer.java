/*
 * Builds and draws particle bursts for board pieces, and also acts as the MediaResultListener that
 * finishes a gift purchase on a live broadcast. createParticles makes six Particle objects per
 * piece, each with this renderer as context. On each animation step, drawParticles moves each
 * particle's rect, clamps it to its target bounds, and draws glow, frame, overlay and trail
 * bitmaps through the EventRelay. For drawing, serializable holds the shared Random, lock guards
 * paint creation, object caches a TaskHandler with two paints, and owner is a
 * BroadcastOverlayController. For the purchase callback, owner is the GiftPanel and serializable,
 * lock, object and ready hold points, id, duration and a type flag.
 */
package app.gifts;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.RectF;

import app.bubble.EventRelay;
import app.customgame.BroadcastOverlayController;
import app.effects.Particle;
import app.effects.BitmapCache;
import R.ChatCommandHandler;
import R.ChatOverlayPanel;
import app.media2.MediaResultListener;
import app.ui3.TaskHandler;
import app.ui4.AppSession;
import com.mobile.eris.activity.LiveVideoBroadcastActivity;
import game.board.Piece;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Random;

// The fields serve both the particle drawing and the gift purchase callback
public final class ParticleRenderer implements MediaResultListener {
    /**
     * During drawing, this is set once the paints exist. In the purchase callback, it picks the
     * BAM or BVM type tag.
     */
    public boolean ready;
    public Serializable serializable;
    public Object lock;
    public Object object;
    public Object owner;

    /**
     * Draws animation step i for every particle; i selects the frame and also drives fade and
     * drift. Each particle's own context renderer supplies the Random and the cached paints.
     */
    public static void drawParticles(EventRelay imageHandler, ArrayList arrayList, int i, BitmapCache particleSet) {
        int index = 0;
        for (Particle particle : (ArrayList<Particle>) arrayList) {
            ParticleRenderer particleRenderer = particle.context;
            int sign = -1;
            TaskHandler handler = null;
            // The paints are created once per renderer
            if (!particleRenderer.ready) {
                synchronized (particleRenderer.lock) {
                    // Checked again inside the lock so that only one caller builds the paints; a
                    // later caller sees ready and reuses object.
                    if (!particleRenderer.ready) {
                        handler = new TaskHandler(17);
                        new Paint();
                        Paint paint = new Paint();
                        handler.target = paint;
                        paint.setDither(false);
                        ((Paint) handler.target).setFilterBitmap(false);
                        Paint paint2 = new Paint();
                        handler.holder = paint2;
                        // -1 as an ARGB int is opaque white.
                        paint2.setColor(-1);
                        ((Paint) handler.holder).setStyle(Paint.Style.FILL);
                        particleRenderer.object = handler;
                        particleRenderer.ready = true;
                    }
                }
            }
            // Only the caller that just built the handler already holds it; every other pass reads
            // it back from the renderer's cache.
            if (handler == null) {
                handler = (TaskHandler) particleRenderer.object;
            }
            // Alpha falls as the step grows: step 0 gives 255 and step 100 gives 155. A negative
            // step would exceed 255 and is capped.
            float f = 255.0f - i;
            particle.speed = f;
            if (f > 255.0f) {
                particle.speed = 255.0f;
            }
            RectF rectF = particle.rect;
            // The rect drifts by offsetX and offsetY each step and is rebuilt as a square of side
            // radius from its new top-left. Example: left 10, offsetX 3 and radius 8 give left 13
            // and right 21.
            float left = rectF.left + particle.offsetX;
            rectF.left = left;
            float top = rectF.top + particle.offsetY;
            rectF.top = top;
            float radius = particle.radius;
            float right = rectF.right = left + radius;
            float bottom = rectF.bottom = radius + top;
            RectF rectF2 = particle.targetRect;
            float targetLeft = rectF2.left;
            // Each edge is then clamped into targetRect. Right and bottom were computed before
            // left and top were clamped, so a square can shrink against a bound.
            if (left <= targetLeft) {
                rectF.left = targetLeft;
            }
            float targetRight = rectF2.right;
            if (rectF.left >= targetRight) {
                rectF.left = targetRight;
            }
            float targetTop = rectF2.top;
            if (top <= targetTop) {
                rectF.top = targetTop;
            }
            float targetBottom = rectF2.bottom;
            if (rectF.top >= targetBottom) {
                rectF.top = targetBottom;
            }
            if (right >= targetRight) {
                rectF.right = targetRight;
            }
            if (rectF.right <= rectF2.left) {
                rectF.right = rectF2.left;
            }
            if (bottom >= targetBottom) {
                rectF.bottom = targetBottom;
            }
            if (rectF.bottom <= rectF2.top) {
                rectF.bottom = rectF2.top;
            }
            // Touching any target edge sets a non-striped particle to alpha 96, overriding the
            // step-based fade.
            if (!particle.isStriped && (rectF.left == rectF2.left || rectF.right == rectF2.right || rectF.top == rectF2.top || rectF.bottom == rectF2.bottom)) {
                particle.speed = 96.0f;
            }
            // Plain particles get a faint glow at half their alpha, shifted by a random amount in
            // one shared direction on both axes. Example: a 20-wide rect gives halfWidth 11, so
            // left moves by 0 to 10 pixels.
            if (particle.cellSize == 0 && !particle.isWrapped && !particle.isFlagged) {
                ((Paint) handler.target).setAlpha(Math.round(particle.speed / 2.0f));
                RectF b = particle.randomRect(i, 1);
                ParticleRenderer particleRenderer2 = particle.context;
                if (((Random) particleRenderer2.serializable).nextInt(2) != 0) {
                    sign = 1;
                }
                int halfWidth = Math.round(b.width() / 2.0f) + 1;
                int halfHeight = Math.round(b.height() / 2.0f) + 1;
                b.left += (float) (((Random) particleRenderer2.serializable).nextInt(Math.round(halfWidth)) * sign);
                b.top += (float) (((Random) particleRenderer2.serializable).nextInt(Math.round(halfHeight)) * sign);
                imageHandler.drawBitmapSafe(particleSet.effect6, b, (Paint) handler.target);
            }
            ((Paint) handler.target).setAlpha(255);
            // Only the first particle of the whole list draws these, so they appear once per call
            // rather than once per particle.
            if (index == 0 && (particle.isFlagged || particle.isWrapped)) {
                if (particle.isWrapped) {
                    imageHandler.drawBitmapSafe(particleSet.effect6, particle.randomRect(i, 5), (Paint) handler.target);
                    imageHandler.drawBitmapSafe(particleSet.effect5, particle.randomRect(i, 3), (Paint) handler.target);
                }
                if (particle.isFlagged) {
                    Bitmap[] bitmapArr = particleSet.frames;
                    // The step picks the frame and sticks on the last one once i passes the end.
                    // Example: with 8 frames, i of 10 gives frame 7.
                    Bitmap bitmap = bitmapArr[i >= bitmapArr.length ? bitmapArr.length - 1 : i];
                    if (!bitmap.isRecycled()) {
                        imageHandler.drawBitmapSafe(bitmap, particle.startRect, (Paint) handler.target);
                    }
                }
            }
            // Non-flagged particles draw their own bitmap, then a trail piece placed back along
            // offset times i. The trail is pushed a random amount below radius further against the
            // direction of motion.
            if (!particle.isFlagged) {
                ((Paint) handler.target).setAlpha(Math.round(particle.speed));
                imageHandler.drawBitmapSafe(particle.bitmap, particle.rect, (Paint) handler.target);
                int offsetX = particle.offsetX;
                float signX = offsetX > 0 ? 1.0f : -1.0f;
                float signY = particle.offsetY <= 0 ? -1.0f : 1.0f;
                float trailLeft = particle.rect.left - offsetX * i - signX * ((Random) particle.context.serializable).nextInt(Math.round(particle.radius));
                float trailTop = particle.rect.top - particle.offsetY * i - signY * ((Random) particle.context.serializable).nextInt(Math.round(particle.radius));
                int round = Math.round(particle.radius / 2.0f);
                float baseSize = particle.radius / 4.0f;
                // Random.nextInt(0) throws, so a radius under 1 skips the draw and keeps the trail
                // at radius/4.
                if (round != 0) {
                    round = ((Random) particle.context.serializable).nextInt(round);
                }
                float size = baseSize + round;
                RectF trailRect = new RectF(trailLeft, trailTop, trailLeft + size, size + trailTop);
                imageHandler.drawBitmapSafe(particleSet.effect4, trailRect, (Paint) handler.target);
            }
            index++;
        }
    }

    /**
     * owner must be a BroadcastOverlayController here. The frame is picked at random from those
     * loaded for the piece type. Only rectF3 goes through copyRect; rectF and rectF2 are passed as
     * given.
     */
    public Particle createParticle(Piece piece, int index, int code, RectF rectF, RectF rectF2, RectF rectF3, int particleCount, boolean isFlagged, boolean isWrapped) {
        Bitmap[] frames = ((BroadcastOverlayController) this.owner).imageLoader.particleFrames(piece.pieceType);
        // isFlagged (a wrapped piece given) draws the bomb frames; isWrapped draws the blocker
        // overlay, effect5.
        return new Particle(this, frames[((Random) this.serializable).nextInt(frames.length)], index, code, particleCount, app.json.AppUtils2.copyRect(rectF3), rectF, rectF2, piece.pieceType, isWrapped, isFlagged);
    }

    /**
     * Makes six particles per piece, with indices 0 to 5 and codes 1, 2, 4, 5, 3, 6, all bounded
     * by particleBounds. An empty piece list gives an empty result.
     */
    public ArrayList createParticles(ArrayList arrayList, RectF particleBounds, int particleCount, Piece focusPiece, boolean hasOverlay) {
        ArrayList arrayList2 = new ArrayList<>();
        boolean hasFocusPiece = focusPiece != null;
        RectF area;
        // With a focus piece, the area starts 1.5 margins above and left of the piece's bounds and
        // spans 4 margins. Example: a margin of 40 gives an inset of 60 and a 160 by 160 square.
        // Without one, area stays null.
        if (hasFocusPiece) {
            int cellSize = ((BroadcastOverlayController) this.owner).sessionHandler.margin;
            area = new RectF();
            int margin = (int) Math.round(cellSize * 1.5);
            RectF bounds = focusPiece.bounds;
            float left = bounds.left;
            float inset = margin;
            float areaLeft = area.left = left - inset;
            float areaTop = area.top = bounds.top - inset;
            float side = cellSize * 4;
            area.right = areaLeft + side;
            area.bottom = areaTop + side;
        } else {
            area = null;
        }
        for (Piece piece2 : (ArrayList<Piece>) arrayList) {
            RectF rectF2 = piece2.bounds;
            arrayList2.add(createParticle(piece2, 0, 1, particleBounds, area, rectF2, particleCount, hasFocusPiece, hasOverlay));
            arrayList2.add(createParticle(piece2, 1, 2, particleBounds, area, rectF2, particleCount, hasFocusPiece, hasOverlay));
            arrayList2.add(createParticle(piece2, 2, 4, particleBounds, area, rectF2, particleCount, hasFocusPiece, hasOverlay));
            arrayList2.add(createParticle(piece2, 3, 5, particleBounds, area, rectF2, particleCount, hasFocusPiece, hasOverlay));
            arrayList2.add(createParticle(piece2, 4, 3, particleBounds, area, rectF2, particleCount, hasFocusPiece, hasOverlay));
            arrayList2.add(createParticle(piece2, 5, 6, particleBounds, area, rectF2, particleCount, hasFocusPiece, hasOverlay));
        }
        return arrayList2;
    }

    @Override // app.media2.MediaResultListener
    public void onCompleted(boolean success) {
        // A failed purchase does nothing. On success, owner must be the GiftPanel and its
        // liveBroadcast must be set.
        if (success) {
            GiftPanel giftPanel = (GiftPanel) this.owner;
            LevelManager liveBroadcast = giftPanel.liveBroadcast;
            Long userId = AppSession.instance.currentUser.getId();
            Integer points = (Integer) this.serializable;
            LiveVideoBroadcastActivity activity = liveBroadcast.activity;
            // Points are subtracted only while the broadcast screen exists, but the message below
            // is built either way.
            if (activity != null && activity.screen != null) {
                ChatOverlayPanel.subtractPoints(userId, points);
            }
            // Example: id 5, ready true and duration 30 give
            // <bmm_id>5</bmm_id><bmm_type>BAM</bmm_type><bmm_duration>30</bmm_duration>.
            StringBuilder sb = new StringBuilder("<bmm_id>");
            Long id = (Long) this.lock;
            sb.append(id);
            sb.append("</bmm_id><bmm_type>");
            sb.append(this.ready ? "BAM" : "BVM");
            sb.append("</bmm_type><bmm_duration>").append((Long) this.object).append("</bmm_duration>");
            LiveVideoBroadcastActivity activity2 = giftPanel.liveBroadcast.activity;
            if (activity2 != null && activity2.screen != null) {
                ChatCommandHandler handler = activity2.screen.chatCommandHandler;
                if (handler != null) {
                    // The same id is passed first, and the room id is read from the handler's own
                    // screen.
                    handler.sendOrQueue(id, handler.screen.room.getRoomId(), sb.toString(), 436);
                }
            }
        }
    }
}
