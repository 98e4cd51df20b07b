/*
 * Plain holder pairing a base activity with a stream key and URL.
 */
package app.stream2;

import com.mobile.eris.activity.BaseActivity;

public final class StreamParams {
    public BaseActivity stream;
    public String streamKey;
    public String url;

    public StreamParams() {
    }
}
