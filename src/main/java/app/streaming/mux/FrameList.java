package app.streaming.mux;

import java.util.ArrayList;

/**
 * The frames a muxer track holds until they are written.
 */
public final class FrameList {
    public final ArrayList items = new ArrayList();
}
