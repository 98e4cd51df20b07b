/*
 * Prepares a soft, blurred outline paint centred on a tile. The stroke width comes from the
 * session's rowCount, with round joins and caps and a 16-pixel normal blur.
 */
package app.bubble2;

import android.graphics.BlurMaskFilter;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;

import app.broadcast.ui.BroadcastController;
import app.deviceinfo.DateUtils;
import app.game.Tile;
import app.gifts.GameHandler;

public final class GlowStroke {
    public final GameHandler host;
    public final long          createdAt;
    public final Point         center;
    public final Paint         paint;
    public final int strokeWidth;
    /**
     * This field is read only when the constructor builds the colour, so assigning it later does
     * not change the paint.
     */
    public int alpha = 255;
    public GlowStroke(GameHandler host, Tile tile) {
        this.host = host;
        this.createdAt = DateUtils.generateId();
        BroadcastController br = (BroadcastController) host.owner;
        this.strokeWidth = br.sessionHolder.rowCount;
        br.sessionHolder.getClass();
        int rr = br.sessionHolder.horizontalGap;
        this.center      = new Point(
                Math.round(tile.bounds.centerX()),
                Math.round(tile.bounds.centerY()));
        // The field initialiser runs before this body, so the colour is fully opaque (alpha 255)
        // light blue.
        int color = Color.argb(this.alpha, 180, 180, 255);
        paint = new Paint();
        paint.setStrokeWidth(this.strokeWidth);
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setMaskFilter(new BlurMaskFilter(16f, BlurMaskFilter.Blur.NORMAL));
    }
}
