/*
 * One class serves several drawing jobs, and mode decides what owner, payload, step and param hold
 * and how each branch casts them. draw treats mode 0 as a lightning bolt from a LaserEffect's
 * source tile to one target tile, and every other mode as a BubbleTrail2 bubble frame. onFrame
 * treats mode 2 as a success-frame flipbook, mode 3 as a randomly scaled piece image, and every
 * other mode as a piece bitmap closing in on a rectangle. Each branch catches and logs its own
 * exceptions, so a bad cast or missing data only skips that frame.
 */
package app.bubble2;

import app.bubble.DrawCallback;
import app.bubble.EventRelay;
import app.bubble.Renderer;
import app.broadcast.ui.BroadcastController;
import app.deviceinfo.CrashReporter;
import app.effects.FrameListener;
import app.effects.ParticleBuilder;
import app.game.Tile;
import app.group.FrameInfo;
import app.json.AppUtils2;
import game.board.MarkerType;
import game.board.Piece;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;

import java.util.ArrayList;

public final class DrawTask implements DrawCallback, FrameListener {

    public final int mode;

    public final Object owner;

    public final int step;

    public final int param;

    public final Object payload;

    public DrawTask(Object owner, int step, int param, Object payload, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.step = step;
        this.param = param;
        this.payload = payload;
    }

    /**
     * Sets the same fields as the other constructor; only the argument order differs, with payload
     * second.
     */
    public DrawTask(Object owner, Object payload, int step, int param, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.payload = payload;
        this.step = step;
        this.param = param;
    }

    @Override
    public void draw(Renderer render) {
        switch (mode) {
            case 0: {
                Tile tile = (Tile) this.payload;
                int color = this.param;
                LaserEffect laserEffect = (LaserEffect) this.owner;
                Tile sourceTile = laserEffect.sourceTile;
                ArrayList hitTiles = laserEffect.hitTiles;
                try {
                    // The sound plays and the tile is recorded only the first time any task of
                    // this LaserEffect draws it, because hitTiles lives on the shared effect.
                    if (!hitTiles.contains(tile)) {
                        ((BroadcastController) laserEffect.handler.owner).audioController.playSound(0, "asset:///game/survivor/sounds/laser_pulse.ogg");
                        hitTiles.add(tile);
                    }
                    RectF bounds = tile.bounds;
                    Paint thinPaint = laserEffect.thinPaint;
                    Paint thickPaint = laserEffect.thickPaint;
                    laserEffect.randomizeStrokes(thinPaint, thickPaint);
                    Paint fillPaint = laserEffect.fillPaint;
                    Paint glowPaint = laserEffect.glowPaint;
                    laserEffect.randomizeStrokes(fillPaint, glowPaint);
                    thinPaint.setColor(laserEffect.softColor);
                    thickPaint.setColor(laserEffect.strongColor);
                    float centerX = sourceTile.bounds.centerX();
                    float centerY = sourceTile.bounds.centerY();
                    float tileCenterX = bounds.centerX();
                    float tileCenterY = bounds.centerY();
                    int step = this.step;
                    float percent = (float) step;
                    // step is the percent of the way from the source center to the target center
                    // that the bolt reaches: step 50 with the target 200 px to the right gives dx
                    // 100.
                    float dx = ((tileCenterX - centerX) * percent) / 100.0f;
                    float dy = ((tileCenterY - centerY) * percent) / 100.0f;
                    Path path = laserEffect.path;
                    path.reset();
                    path.moveTo(centerX, centerY);
                    Point point = new Point();
                    Point point2 = new Point();
                    Point point3 = new Point(Math.round(centerX), Math.round(centerY));
                    point.x = Math.round(centerX);
                    point.x = Math.round(centerY);
                    // The bolt is built in eighths: control points at (n+1)/8 and ends at (n+2)/8,
                    // then one last curve to the full length. With dx of 80 the loop ends at 70
                    // and the final curve reaches 80.
                    float eighthX = dx / 8.0f;
                    float eighthY = dy / 8.0f;
                    // zigzag through six intermediate points, each pushed sideways by a random offset
                    for (int i = 0; i < 6; i++) {
                        int size = laserEffect.unitSize;
                        int nextStep = i + 1;
                        float controlX = ((float) nextStep) * eighthX;
                        float controlY = ((float) nextStep) * eighthY;
                        float endX = ((float) (i + 2)) * eighthX;
                        float endY = ((float) (i + 2)) * eighthY;
                        // Offsets go across the bolt's main direction: vertical when it runs
                        // mostly sideways, horizontal otherwise.
                        boolean horizontal = Math.abs(dx) > Math.abs(dy);
                        float across = horizontal ? Math.abs(eighthY) : Math.abs(eighthX);
                        // The raw offset is up to 1.4 times the cross-axis eighth and is negative
                        // on even i, so the path zigzags.
                        float offset = (laserEffect.random.nextFloat() * 1.4f) * across;
                        if (i % 2 == 0) {
                            offset = -offset;
                        }
                        float third = ((float) size) / 3.0f;
                        // An offset outside the range from a third of unitSize to unitSize is
                        // replaced by a random whole number below that bound, with the same sign.
                        // Random.nextInt needs a positive bound, so a unitSize below 2 can throw
                        // here, and the catch logs it.
                        if (Math.abs(offset) < third) {
                            int sign = offset < 0.0f ? -1 : 1;
                            offset = (float) (laserEffect.random.nextInt(Math.round(third)) * sign);
                        } else if (Math.abs(offset) > ((float) size)) {
                            int sign = offset < 0.0f ? -1 : 1;
                            offset = (float) (laserEffect.random.nextInt(Math.round((float) size)) * sign);
                        }
                        if (horizontal) {
                            controlY -= offset;
                        } else {
                            controlX -= offset;
                        }
                        point2.x = Math.round(controlX + centerX);
                        point2.y = Math.round(controlY + centerY);
                        point3.x = Math.round(endX + centerX);
                        point3.y = Math.round(endY + centerY);
                        path.quadTo((float) point2.x, (float) point2.y, (float) point3.x, (float) point3.y);
                    }
                    point3.x = Math.round(centerX + dx);
                    point3.y = Math.round(centerY + dy);
                    // The last curve reuses the sixth control point and ends exactly at the step's
                    // fraction of the full vector.
                    path.quadTo((float) point2.x, (float) point2.y, (float) point3.x, (float) point3.y);

                    // Alpha is 5.1 per percent, clamped to 120..255: step 20 gives 102, raised to
                    // 120; step 40 gives 204; from step 50 on it is 255.
                    int alpha = step * 510 / 100;
                    if (alpha < 120) {
                        alpha = 120;
                    }
                    if (alpha > 255) {
                        alpha = 255;
                    }
                    thickPaint.setAlpha(alpha);
                    thinPaint.setAlpha(alpha);
                    glowPaint.setAlpha(alpha);
                    // glowPaint is a blurred stroke from the constructor; setting FILL here makes
                    // both halos solid blurred discs.
                    glowPaint.setStyle(Paint.Style.FILL);
                    glowPaint.setColor(com.huawei.hms.activity.StringFormatter.lightColor(color));
                    float size = (float) laserEffect.unitSize;
                    // Each tile gets its halo and then its image, first the target (0.6 unitSize,
                    // light variant of color) and then the source (0.8 unitSize, strong variant).
                    // The source layers therefore go over the target's, and the path is drawn
                    // last, on top of both.
                    render.canvas.drawCircle(tileCenterX, tileCenterY, 0.6f * size, glowPaint);
                    render.drawImage(tile.nextFrame(), null, tile.bounds, laserEffect.bitmapPaint);
                    glowPaint.setColor(com.huawei.hms.activity.StringFormatter.strongColor(color));
                    render.canvas.drawCircle(centerX, centerY, (float) Math.round(size * 0.8f), glowPaint);
                    render.drawImage(sourceTile.nextFrame(), null, sourceTile.bounds, laserEffect.bitmapPaint);
                    // Only a completed bolt, step 100 or more, uses the thick strong-colored
                    // stroke; partial bolts use the thin soft one.
                    if (step >= 100) {
                        render.canvas.drawPath(path, thickPaint);
                        return;
                    } else {
                        render.canvas.drawPath(path, thinPaint);
                        return;
                    }
                } catch (Exception e2) {
                    CrashReporter.instance.logError(e2, true);
                    return;
                }
            }
            default: {
                FrameInfo frameInfo = (FrameInfo) this.payload;
                BubbleTrail2 group = (BubbleTrail2) this.owner;
                try {
                    // Asks the trail for the rectangle of the next step, step + 1, with param
                    // passed through.
                    RectF bubbleRect = group.bubbleBounds(this.step + 1, this.param);
                    // The flag passed to drawParticles is true on steps 0, 3, 6 and so on.
                    group.sprites.drawParticles(render.canvas, bubbleRect, this.step % 3 == 0);
                    render.drawImage(frameInfo, null, bubbleRect, (Paint) group.model.primary);
                } catch (Exception e3) {
                    CrashReporter.instance.logError(e3, true);
                }
            }
        }
    }

    @Override
    public void onFrame(EventRelay eventRelay) {
        switch (mode) {
            case 2: {
                RectF target = (RectF) this.payload;
                int step = this.step;
                int i = this.param;
                ParticleBuilder builder = (ParticleBuilder) this.owner;
                try {
                    Bitmap[] bitmapArr = builder.cache.successFrames;
                    // Steps per frame is param / length in integer division: param 30 over 10
                    // frames gives 3, so step 7 shows frame 2. An index past the end shows frame
                    // 0. A param smaller than the frame count divides by zero, which the catch
                    // logs.
                    int index = step / (i / bitmapArr.length);
                    Bitmap bitmap = bitmapArr[index >= bitmapArr.length ? 0 : index];
                    if (!bitmap.isRecycled()) {
                        // The paint is shared with mode 3, which leaves it at 180 or 230, so full
                        // opacity is restored before each draw.
                        builder.paints.bitmapPaint.setAlpha(255);
                        eventRelay.drawBitmapSafe(bitmap, target, builder.paints.bitmapPaint);
                    }
                } catch (Exception e2) {
                    CrashReporter.instance.logError(e2, true);
                }
                return;
            }
            case 3: {
                Piece piece = (Piece) this.payload;
                ParticleBuilder builder2 = (ParticleBuilder) this.owner;
                try {
                    // Highlighted pieces use the active image at alpha 180 and others the normal
                    // image at 230; both draw into a rect from AppUtils2.copyRect that
                    // scaleRectRandomly changes using step and param.
                    boolean highlighted = piece.pieceType.equals(MarkerType.HIGHLIGHT);
                    Bitmap image;
                    RectF rectF;
                    if (highlighted) {
                        image = builder2.cache.activeImage;
                        rectF = AppUtils2.copyRect(piece.bounds);
                        builder2.scaleRectRandomly(this.step, this.param, rectF, 2);
                        builder2.paints.bitmapPaint.setAlpha(180);
                    } else {
                        image = builder2.cache.normalImage;
                        rectF = AppUtils2.copyRect(piece.bounds);
                        builder2.scaleRectRandomly(this.step, this.param, rectF, 2);
                        builder2.paints.bitmapPaint.setAlpha(230);
                    }
                    eventRelay.drawBitmapSafe(image, rectF, builder2.paints.bitmapPaint);
                } catch (Exception e3) {
                    CrashReporter.instance.logError(e3, true);
                }
                return;
            }
            default: {
                // Here owner is the destination rectangle, step the total number of steps, and
                // param this step's index.
                RectF rect = (RectF) this.owner;
                int offset = this.step;
                int index = this.param;
                Piece piece = (Piece) this.payload;
                try {
                    int width = Math.round(rect.right - rect.left);
                    RectF dest = new RectF();
                    // grow falls linearly to zero at index step - 1. The right and bottom edges
                    // stay at rect.left + width and rect.top + width while left and top move out
                    // by grow: width 100 over 10 steps gives grow 270 at index 0, a 370-wide
                    // square, and a 100-wide square at the last index.
                    float grow = (float) (width * 3) / offset * (offset - (index + 1));
                    dest.left = rect.left - grow;
                    dest.top = rect.top - grow;
                    dest.right = dest.left + ((float) width) + grow;
                    dest.bottom = dest.top + ((float) width) + grow;
                    eventRelay.drawBitmapSafe(piece.bitmap, dest, null);
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
            }
        }
    }
}
