package app.group;

import android.graphics.Bitmap;
import android.graphics.Rect;

import texture.TextureAtlas;

/**
 * Frame metadata from a texture atlas.
 */
public final class FrameInfo {

    public int width;
    public int height;
    public Rect bounds;
    public int rotation;
    public String name;

    /**
     * Builds a Bitmap for this frame through the texture atlas.
     */
    public final Bitmap toBitmap() {
        // Obtains the atlas singleton for its side effect; the instance is not kept.
        TextureAtlas.getInstance();
        // Frames are always requested unrotated, whatever the rotation field holds.
        boolean rotated = false;
        return TextureAtlas.getBitmap(this, rotated);
    }
}
