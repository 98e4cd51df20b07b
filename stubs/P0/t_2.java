package P0;

import java.net.URL;

import app.deviceinfo.CrashReporter;

/**
 * Stand-in for the SVGA parser's download-failure callback (SVGAPlayer-Android, not served by
 * Maven Central): the failure is logged.
 */
public final class t_2 {
    final URL url;
    final u parser;
    final Object state;
    final String urlText;

    public t_2(URL url, u parser, Object state, String urlText) {
        this.url = url;
        this.parser = parser;
        this.state = state;
        this.urlText = urlText;
    }

    public void fail(Exception e) {
        CrashReporter.instance.logError(e, true);
    }
}
