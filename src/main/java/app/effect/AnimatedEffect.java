/*
 * Draws one fixed frame of a 16-step board animation onto a Renderer, picking one of three drawing
 * paths by mode. The BoardEffects holder supplies the tile, the cell size, three anchor Points and
 * a ReactionOverlay; that overlay's LiveBroadcastController gives crack bitmaps and sound effects.
 * Mode 0 grows the tile from the game point toward the host point while a buff bitmap shrinks in
 * from a third point. Mode 1 scales the buff bitmap around the game point. Any other mode shrinks
 * tile and buff together from the host point toward the game point. Errors inside each path are
 * logged through CrashReporter rather than thrown.
 */
package app.effect;

import app.bubble.Renderer;
import app.deviceinfo.CrashReporter;
import app.game2.TileCell;
import app.levels.SelectionListener;
import app.live.overlay.ReactionOverlay;
import app.live.ui.LiveBroadcastController;
import app.ui3.BoardEffects;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.RectF;

/**
 * All fields are final, so an instance always draws the same step of the same animation.
 */
public final class AnimatedEffect implements SelectionListener {
    public final BoardEffects data;
    public final int frame;
    public final int mode;
    public final Bitmap bitmap;

    /**
     * Argument order differs from field order: bitmap comes third and mode last.
     */
    public AnimatedEffect(final BoardEffects data, final int frame,
            final Bitmap bitmap, final int mode) {
        this.mode = mode;
        this.data = data;
        this.frame = frame;
        this.bitmap = bitmap;
    }

    @Override
    public final void onItemChanged(final Renderer renderer, final boolean skipped) {

        final Bitmap buffBitmap;
        final int frame;
        switch (mode) {
            case 0:
                buffBitmap = this.bitmap;
                final BoardEffects activity = this.data;
                final boolean b = true;
                // This cast and the field reads around it run before the try, so a wrong type here
                // is not caught by the logging handler below.
                final TileCell personProfile = (TileCell) activity.flexLayout;
                final int tileSide = activity.cellSize;
                frame = this.frame;
                try {
                    // Frame 0 marks the tile shown even when skipped is true, because this check
                    // sits outside the skipped test.
                    if (frame == 0) {
                        personProfile.setShown(b);
                    }
                    // Frames 16 and above draw nothing; skipped only suppresses drawing, not the
                    // setShown call above.
                    if (frame < 16 && !skipped) {
                        final Point point = (Point) activity.host;
                        final Point point2 = (Point) activity.game;
                        final int activityX = point.x;
                        final int gameX = point2.x;
                        final float stepCount = 16;
                        final int activityY = point.y;
                        final int gameY = point2.y;
                        RectF rect = new RectF();
                        // The int difference is divided by a float, so there is no truncation: at
                        // frame f the position is game + (host - game) * (f + 1) / 16. For
                        // example, game x 100, host x 260 and frame 7 give 100 + 160 * 8 / 16 =
                        // 180.
                        final float gameOffsetX = (activityX - gameX) / stepCount * (frame + 1) + gameX;
                        final float gameOffsetY = (activityY - gameY) / stepCount * (frame + 1) + gameY;
                        final float cellSize = tileSide;
                        rect.left = gameOffsetX;
                        rect.top = gameOffsetY;
                        // Size grows by the same fraction: frame 0 is one sixteenth of the cell
                        // and frame 15 is the full cell.
                        final float progress = (frame + 1) / stepCount;
                        rect.right = gameOffsetX + progress * cellSize;
                        rect.bottom = gameOffsetY + progress * cellSize;

                        renderer.drawBitmap(personProfile.bitmap, rect, null);

                        // A returned crack bitmap is drawn over the tile in the same rectangle;
                        // null means only the tile is drawn.
                        final Bitmap drawable = ((LiveBroadcastController) ((ReactionOverlay) activity.overlay).state)
                                .streamer.getCrackBitmap(personProfile);
                        if (drawable != null) {
                            renderer.drawBitmap(drawable, rect, null);
                        }
                        rect = new RectF();
                        final Point origin = (Point) activity.activity;
                        // The buff bitmap moves from the activity point to the host point on the
                        // same schedule as the tile.
                        rect.left = (point.x - origin.x) / stepCount * (frame + 1) + origin.x;
                        rect.top = (point.y - origin.y) / stepCount * (frame + 1) + origin.y;
                        // The buff shrinks while the tile grows: with cell 64, frame 0 gives 89.6
                        // - 4 = 85.6 and frame 15 gives 89.6 - 64 = 25.6.
                        final float buffSize = 1.4f * cellSize - cellSize / stepCount * (frame + 1);
                        rect.right = rect.left + buffSize;
                        rect.bottom = rect.top + buffSize;
                        renderer.drawBitmap(buffBitmap, rect, null);

                    }
                } catch (final Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                return;
            case 1:
                buffBitmap = this.bitmap;
                final BoardEffects weapon = this.data;
                final ReactionOverlay bonusManager = (ReactionOverlay) weapon.overlay;
                frame = this.frame;
                try {
                    if (!skipped) {
                        // Scale rises linearly from 1.4 / 16 = 0.0875 at frame 0 to 1.4 at frame
                        // 15; this mode has no frame limit, so frame 31 gives 2.8.
                        final float scale = ((frame + 1) * 1.4f) / 16;
                        final RectF rect2 = ReactionOverlay.expandRect(bonusManager.pointToRect((Point) weapon.game), scale);
                        renderer.drawBitmap(buffBitmap, rect2, null);
                    }

                    // The sounds sit outside the skipped test, so a skipped frame still plays its
                    // cue at frame 0 or 11.
                    if (frame == 0) {
                        ((LiveBroadcastController) bonusManager.state).audioManager.playSoundEffect("medicine_taken");
                    } else if (frame == 11) {
                        ((LiveBroadcastController) bonusManager.state).audioManager.playSoundEffect("medicine_result");
                    }
                } catch (final Exception e2) {
                    CrashReporter.instance.logError(e2, true);
                }
                return;
            default:
                buffBitmap = this.bitmap;
                final BoardEffects activity2 = this.data;
                final TileCell personProfile2 = (TileCell) activity2.flexLayout;
                final int cellSide = activity2.cellSize;
                final Point point3 = (Point) activity2.game;
                final ReactionOverlay bonusManager2 = (ReactionOverlay) activity2.overlay;
                frame = this.frame;
                try {
                    // frame6 becomes frame + 1 for the interpolation, while the raw frame still
                    // drives the sound check below.
                    int frame6 = frame;
                    if (frame < 16 && !skipped) {
                        ++frame6;
                        final int activityX3 = point3.x;
                        final Point host = (Point) activity2.host;
                        final int activityX4 = host.x;
                        final float stepCount = 16;
                        final int activityY3 = point3.y;
                        final int activityY4 = host.y;
                        RectF rect3 = new RectF();
                        // Movement here runs the other way, from the host point toward the game
                        // point, and reaches the game point at frame 15.
                        final float left = activityX4 + (activityX3 - activityX4) / stepCount * frame6;
                        final float top = activityY4 + (activityY3 - activityY4) / stepCount * frame6;
                        float tileSize = cellSide;
                        final float shrinkBase = stepCount + 1;
                        rect3.left = left;
                        rect3.top = top;
                        // Size is cell - cell / (17 - (frame + 1)): frame 0 gives 15/16 of the
                        // cell, and frame 15 gives cell - cell / 1 = 0, so the last step draws
                        // empty rectangles.
                        final float shrunkSize = tileSize - tileSize / (shrinkBase - frame6);
                        rect3.right = left + shrunkSize;
                        rect3.bottom = top + shrunkSize;
                        renderer.drawBitmap(personProfile2.bitmap, rect3, null);

                        final Bitmap drawable3 = ((LiveBroadcastController) bonusManager2.state)
                                .streamer.getCrackBitmap(personProfile2);
                        if (drawable3 != null) {
                            renderer.drawBitmap(drawable3, rect3, null);
                        }
                        rect3 = new RectF();
                        // The buff rectangle repeats the tile's position and size, so the buff is
                        // drawn exactly over the tile.
                        rect3.left = activityX4
                                + (activityX3 - activityX4) / stepCount * frame6;
                        rect3.top = activityY4
                                + (activityY3 - activityY4) / stepCount * frame6;
                        rect3.right = rect3.left + shrunkSize;
                        rect3.bottom = rect3.top + shrunkSize;
                        renderer.drawBitmap(buffBitmap, rect3, null);
                    }
                    // Only the result sound plays in this mode, at frame 11.
                    if (frame == 11) {
                        ((LiveBroadcastController) bonusManager2.state).audioManager.playSoundEffect("medicine_result");
                    }
                } catch (final Exception e3) {
                    CrashReporter.instance.logError(e3, true);
                }

        }
    }
}
