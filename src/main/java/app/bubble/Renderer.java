package app.bubble;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.Surface;

import app.group.FrameInfo;
import texture.TextureAtlas;

final public class Renderer {

    public Canvas canvas;
    public Surface surface;

    /**
     * Skips recycled bitmaps, because Canvas throws when asked to draw one.
     */
    public void drawBitmap(Bitmap bitmap, RectF dstRect, Paint paint) {
        if (!bitmap.isRecycled()) {
            canvas.drawBitmap(bitmap, null, dstRect, paint);
        }
    }

    /**
     * A null src draws the whole info.bounds region of the atlas bitmap.
     */
    public void drawImage(FrameInfo info, Rect src, RectF dstRect, Paint paint) {
        canvas.drawBitmap(TextureAtlas.getInstance().getBitmap(info, true), src != null ? src : info.bounds, dstRect, paint);
    }

}
