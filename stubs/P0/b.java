package P0;

import android.content.Context;

import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;

/**
 * Stand-in for the SVGA player's file cache (SVGACache of SVGAPlayer-Android, not served by Maven
 * Central), under the short names GifImageLoader calls: f sets the cache folder, b makes a url's
 * cache key, c is the key's unpacked folder and a its .svga file.
 */
public final class b {
    static String cacheDir = "/";

    public static void f(Context context) {
        if (context != null) {
            cacheDir = context.getCacheDir().getAbsolutePath() + "/svga/";
            new File(cacheDir).mkdirs();
        }
    }

    public static String b(String url) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            return String.valueOf(url.hashCode());
        }
    }

    public static File c(String cacheKey) {
        return new File(cacheDir + cacheKey + "/");
    }

    public static File a(String cacheKey) {
        return new File(cacheDir + cacheKey + ".svga");
    }
}
