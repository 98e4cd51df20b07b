package P0;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Stand-in for the SVGA parser's download-complete callback (SVGAPlayer-Android, not served by
 * Maven Central): it stores the downloaded stream as the key's .svga file. The SVGA decoder is not
 * part of this stand-in, so nothing is decoded or shown afterwards.
 */
public final class s_2 {
    final u parser;
    final String cacheKey;
    final Object state;
    final Object callback;
    final String url;

    public s_2(u parser, String cacheKey, Object state, Object callback, String url) {
        this.parser = parser;
        this.cacheKey = cacheKey;
        this.state = state;
        this.callback = callback;
        this.url = url;
    }

    public void complete(InputStream in) throws Exception {
        File file = b.a(cacheKey);
        try (FileOutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        }
    }
}
