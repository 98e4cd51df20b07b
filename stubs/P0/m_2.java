package P0;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Stand-in for the SVGA parser's download task (SVGAPlayer-Android's FileDownloader.resume, not
 * served by Maven Central): reads the url and hands the stream to the completion, or the error to
 * the failure. holder keeps the open connection, as the library's cancel handle does.
 */
public final class m_2 implements Runnable {
    final Object downloader;
    final URL url;
    final t_2 failure;
    final kotlin.jvm.internal.Ref.ObjectRef holder;
    final s_2 completion;
    final int kind;

    public m_2(Object downloader, URL url, t_2 failure, kotlin.jvm.internal.Ref.ObjectRef holder, s_2 completion, int kind) {
        this.downloader = downloader;
        this.url = url;
        this.failure = failure;
        this.holder = holder;
        this.completion = completion;
        this.kind = kind;
    }

    @Override
    public void run() {
        try {
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            holder.element = connection;
            connection.setConnectTimeout(20000);
            connection.setRequestMethod("GET");
            connection.connect();
            try (InputStream in = connection.getInputStream()) {
                completion.complete(in);
            }
        } catch (Exception e) {
            failure.fail(e);
        }
    }
}
