package pl.droidsonroids.gif;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for android-gif-drawable's native decoder (libpl_droidsonroids_gif, not served for this
 * machine), as a Robolectric shadow since GifInfoHandle's own methods are native: a GIF file (or a
 * resource's, by its descriptor) is decoded by the platform's BitmapFactory, which gives its first
 * frame, and each render draws that frame into the drawable's buffer and asks for no next one. No animation, loops or comments.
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
        return keep(BitmapFactory.decodeFile(path), path);
    }

    private static long keep(Bitmap frame, String source) throws GifIOException {
        if (frame == null) {
            throw new GifIOException(GifError.NOT_GIF_FILE.errorCode, source);
        }
        long handle = handles.getAndIncrement();
        frames.put(handle, frame);
        return handle;
    }

    /** A GIF resource (GifDrawable(Resources, id)): read from its descriptor at its offset. */
    @Implementation
    protected static long openFileDescriptor(FileDescriptor fd, long offset, boolean closeOriginal) throws GifIOException {
        try {
            FileInputStream in = new FileInputStream(fd);
            in.getChannel().position(offset);
            return keep(BitmapFactory.decodeStream(in), null);
        } catch (IOException e) {
            throw new GifIOException(GifError.OPEN_FAILED.errorCode, e.getMessage());
        }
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
