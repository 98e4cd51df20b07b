/*
 * Holds one frame's effect, pixel bytes or bitmap, size and ready flag.
 */
package app.face;

import android.graphics.Bitmap;

public final class FrameData
{
    public EffectType effect;
    public byte[] pixels;
    public Bitmap image;
    public int width;
    public int height;
    public boolean ready;
}
