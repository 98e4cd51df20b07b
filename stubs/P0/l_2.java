package P0;

/**
 * Stand-in for the SVGA parser's load-from-cache task (SVGAPlayer-Android, not served by Maven
 * Central). The SVGA decoder is not part of this stand-in: nothing is decoded or shown.
 */
public final class l_2 implements Runnable {
    final boolean fileExists;
    final u parser;
    final String cacheKey;
    final Object state;
    final String url;
    final Object callback;

    public l_2(boolean fileExists, u parser, String cacheKey, Object state, String url, Object callback) {
        this.fileExists = fileExists;
        this.parser = parser;
        this.cacheKey = cacheKey;
        this.state = state;
        this.url = url;
        this.callback = callback;
    }

    @Override
    public void run() {
    }
}
