package app.render;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * A full-screen quad as a triangle strip, and the texture coordinates that map a whole texture
 * onto it.
 */
public final class GlCoordinates {
    public static final FloatBuffer VERTICES = buffer(new float[]{-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f});
    public static final FloatBuffer TEX_COORDS = buffer(new float[]{0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f});

    private GlCoordinates() {
    }

    private static FloatBuffer buffer(float[] values) {
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }
}
