package render;

import app.render.GlCoordinates;
import app.render.RenderOptions;

import java.nio.FloatBuffer;

/**
 * The GL objects of one off-screen renderer (TaskHandler type 25): the program that draws a frame,
 * the texture the frame is uploaded to and the framebuffer it is drawn into. Ids of 0 are not yet
 * generated; width and height are the size the texture storage was allocated for.
 */
public final class TextureHolder {
    public static final FloatBuffer vertexBuffer = GlCoordinates.VERTICES;
    public static final FloatBuffer textureBuffer = GlCoordinates.TEX_COORDS;

    public RenderOptions program;
    public int textureId;
    public int framebufferId;
    public int width;
    public int height;
}
