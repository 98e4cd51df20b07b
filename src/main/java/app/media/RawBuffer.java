/*
 * Pairs a byte chunk with its timestamp and a flag marking the final chunk; toString lists every
 * byte and omits the timestamp.
 */
package app.media;

import java.util.Arrays;

public final class RawBuffer {
    public final byte[] data;
    public final boolean last;
    public final long timestamp;

    public RawBuffer(byte[] data, long timestamp, boolean last) {
        this.data = data;
        this.last = last;
        this.timestamp = timestamp;
    }

    @Override
    public final String toString() {
        return "RawBuffer{data=" + Arrays.toString(this.data) + ", isLast=" + this.last + '}';
    }
}
