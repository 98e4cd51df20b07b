package pl.droidsonroids.gif;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

import java.awt.AlphaComposite;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageInputStream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Stands in for android-gif-drawable's native decoder (libpl_droidsonroids_gif, not served for this
 * machine), as a Robolectric shadow since GifInfoHandle's own methods are native: a GIF file's frames
 * are decoded by the JDK's GIF reader, each drawn over the ones before at its place, and each render draws
 * the next one into the drawable's buffer and asks for the one after it once its delay has passed, round
 * and round; a resource's (by its descriptor), or a file that reader can't read, is decoded by the
 * platform's BitmapFactory, which gives its first frame, and asks for no next one. No loop counts or comments.
 */
@Implements(GifInfoHandle.class)
public class ShadowGifInfoHandle {
    private static final Map<Long, Bitmap[]> frames = new ConcurrentHashMap<>();
    /** Each handle's frame delays in ms, and the frame it drew last. */
    private static final Map<Long, int[]> delays = new ConcurrentHashMap<>();
    private static final Map<Long, Integer> shown = new ConcurrentHashMap<>();
    private static final AtomicLong handles = new AtomicLong(1);

    /** The native library is not loaded. */
    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected static long openFile(String path) throws GifIOException {
        try (ImageInputStream in = ImageIO.createImageInputStream(new File(path))) {
            ImageReader reader = ImageIO.getImageReadersByFormatName("gif").next();
            reader.setInput(in);
            IIOMetadataNode screen = node(reader.getStreamMetadata().getAsTree("javax_imageio_gif_stream_1.0"), "LogicalScreenDescriptor");
            BufferedImage canvas = new BufferedImage(number(screen, "logicalScreenWidth"), number(screen, "logicalScreenHeight"), BufferedImage.TYPE_INT_ARGB);
            int count = reader.getNumImages(true);
            Bitmap[] drawn = new Bitmap[count];
            int[] delay = new int[count];
            for (int i = 0; i < count; i++) {
                Node meta = reader.getImageMetadata(i).getAsTree("javax_imageio_gif_image_1.0");
                IIOMetadataNode place = node(meta, "ImageDescriptor"), control = node(meta, "GraphicControlExtension");
                BufferedImage frame = reader.read(i);
                Graphics2D g = canvas.createGraphics();
                g.drawImage(frame, number(place, "imageLeftPosition"), number(place, "imageTopPosition"), null);
                int[] argb = canvas.getRGB(0, 0, canvas.getWidth(), canvas.getHeight(), null, 0, canvas.getWidth());
                drawn[i] = Bitmap.createBitmap(argb, canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
                // a delay of 0 is shown as 100 ms, as browsers do; a frame disposed to the background leaves its place clear
                delay[i] = control == null || number(control, "delayTime") == 0 ? 100 : number(control, "delayTime") * 10;
                if (control != null && "restoreToBackgroundColor".equals(control.getAttribute("disposalMethod"))) {
                    g.setComposite(AlphaComposite.Clear);
                    g.fillRect(number(place, "imageLeftPosition"), number(place, "imageTopPosition"), frame.getWidth(), frame.getHeight());
                }
                g.dispose();
            }
            long handle = keep(drawn, path);
            delays.put(handle, delay);
            return handle;
        } catch (IOException | RuntimeException notGif) {
            return keep(new Bitmap[] {BitmapFactory.decodeFile(path)}, path);
        }
    }

    private static IIOMetadataNode node(Node tree, String name) {
        NodeList found = ((IIOMetadataNode) tree).getElementsByTagName(name);
        return found.getLength() == 0 ? null : (IIOMetadataNode) found.item(0);
    }

    private static int number(IIOMetadataNode node, String attribute) {
        return Integer.parseInt(node.getAttribute(attribute));
    }

    private static long keep(Bitmap[] drawn, String source) throws GifIOException {
        if (drawn.length == 0 || drawn[0] == null) {
            throw new GifIOException(GifError.NOT_GIF_FILE.errorCode, source);
        }
        long handle = handles.getAndIncrement();
        frames.put(handle, drawn);
        delays.put(handle, new int[] {-1});
        shown.put(handle, -1);
        return handle;
    }

    /** A GIF resource (GifDrawable(Resources, id)): read from its descriptor at its offset. */
    @Implementation
    protected static long openFileDescriptor(FileDescriptor fd, long offset, boolean closeOriginal) throws GifIOException {
        try {
            FileInputStream in = new FileInputStream(fd);
            in.getChannel().position(offset);
            return keep(new Bitmap[] {BitmapFactory.decodeStream(in)}, null);
        } catch (IOException e) {
            throw new GifIOException(GifError.OPEN_FAILED.errorCode, e.getMessage());
        }
    }

    @Implementation
    protected static int getWidth(long handle) {
        return frames.get(handle)[0].getWidth();
    }

    @Implementation
    protected static int getHeight(long handle) {
        return frames.get(handle)[0].getHeight();
    }

    @Implementation
    protected static int getNumberOfFrames(long handle) {
        return frames.get(handle).length;
    }

    @Implementation
    protected static int getCurrentFrameIndex(long handle) {
        return Math.max(0, shown.get(handle));
    }

    /** The next frame, and the delay till the one after it (-1: none, for a single frame). */
    @Implementation
    protected static long renderFrame(long handle, Bitmap buffer) {
        Bitmap[] drawn = frames.get(handle);
        int next = (shown.get(handle) + 1) % drawn.length;
        buffer.eraseColor(0);
        new Canvas(buffer).drawBitmap(drawn[next], 0, 0, null);
        shown.put(handle, next);
        return drawn.length == 1 ? -1 : delays.get(handle)[next];
    }

    @Implementation
    protected static void free(long handle) {
        frames.remove(handle);
        delays.remove(handle);
        shown.remove(handle);
    }
}
