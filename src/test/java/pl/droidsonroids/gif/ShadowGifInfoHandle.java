package pl.droidsonroids.gif;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for android-gif-drawable's native decoder (libpl_droidsonroids_gif, not served for this
 * machine), as a Robolectric shadow since GifInfoHandle's own methods are native: a GIF file is
 * decoded by the platform's BitmapFactory, which gives its first frame, and each render draws that
 * frame into the drawable's buffer and asks for no next one. No animation, loops or comments.
 */
@Implements(GifInfoHandle.class)
public class ShadowGifInfoHandle {
    private static final Map<Long, Bitmap> frames = new ConcurrentHashMap<>();
    private static final AtomicLong handles = new AtomicLong(1);

    /** The native library is not loaded. */
    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected static long openFile(String path) throws GifIOException {
        Bitmap frame = BitmapFactory.decodeFile(path);
        if (frame == null) {
            throw new GifIOException(GifError.NOT_GIF_FILE.errorCode, path);
        }
        long handle = handles.getAndIncrement();
        frames.put(handle, frame);
        return handle;
    }

    @Implementation
    protected static int getWidth(long handle) {
        return frames.get(handle).getWidth();
    }

    @Implementation
    protected static int getHeight(long handle) {
        return frames.get(handle).getHeight();
    }

    @Implementation
    protected static int getNumberOfFrames(long handle) {
        return 1;
    }

    /** The first frame, then no next frame (-1). */
    @Implementation
    protected static long renderFrame(long handle, Bitmap buffer) {
        new Canvas(buffer).drawBitmap(frames.get(handle), 0, 0, null);
        return -1;
    }

    @Implementation
    protected static void free(long handle) {
        frames.remove(handle);
    }
}
