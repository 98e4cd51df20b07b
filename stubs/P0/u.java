package P0;

import android.content.Context;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import app.gifts.PurchaseCallback;
import app.svg.SvgaThreadFactory;

/**
 * Stand-in for the SVGA player's shared parser (SVGAParser.shareParser() of SVGAPlayer-Android,
 * which Maven Central does not serve), under the shrinker's short names that GifImageLoader calls:
 * d is the shared parser, a_4 its application context, b_2 its file downloader, e its thread pool.
 */
public final class u {
    public static final u d = new u();
    // The parser threads are named by the app's own SvgaThreadFactory.
    public static final Executor e = Executors.newCachedThreadPool(new SvgaThreadFactory());

    public Context a_4;
    public PurchaseCallback b_2 = new PurchaseCallback(0);
}
