package app.stream3;

import app.util2.StringMathUtils;

import java.io.IOException;

/**
 * Subclass of IOException, so callers handling I/O failures also catch RTMP error codes.
 */
public final class RtmpException extends IOException {
    public RtmpException(int errorCode) {
        super(StringMathUtils.appendInt(errorCode, "RTMP error: "));
    }
}
