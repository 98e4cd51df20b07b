package app.live.overlay;

import java.util.ArrayList;
import java.util.List;

/**
 * A fixed-size ring of frames. A face-swap source keeps its decoded frames here (push adds at the
 * tail and overwrites the oldest once the ring is full; current() steps through the stored frames
 * in order, round and round); an exported story keeps its frame groups and overlay bitmaps.
 */
public final class FrameSequence {
    public final int capacity;
    public Object[] items;
    public int count;
    // the slot last written, -1 while empty
    public int tail = -1;
    // the slot current() gave last, -1 while empty
    public int head = -1;
    public final List<List> frameGroups = new ArrayList<>();
    public List bitmaps;

    public FrameSequence(int capacity) {
        this.capacity = capacity;
        this.items = new Object[capacity];
    }

    public synchronized void push(Object frame) {
        tail = (tail + 1) % capacity;
        items[tail] = frame;
        if (count < capacity) {
            count++;
        }
    }

    /** The next stored frame in order, starting again from the oldest after the newest; null while empty. */
    public synchronized Object current() {
        if (count == 0) {
            return null;
        }
        int oldest = count < capacity ? 0 : (tail + 1) % capacity;
        int offset = head < 0 ? 0 : ((head - oldest + capacity) % capacity + 1) % count;
        head = (oldest + offset) % capacity;
        return items[head];
    }

    /** How many frame groups addFrames has stored. */
    public int frameCount;

    public synchronized void addFrames(List frames) {
        frameGroups.add(frames);
        frameCount = frameGroups.size();
    }

    private int groupIndex = -1;

    /** The next frame group in order, round and round; null when there are none. */
    public synchronized List getFrames() {
        if (frameGroups.isEmpty()) {
            return null;
        }
        groupIndex = (groupIndex + 1) % frameGroups.size();
        return frameGroups.get(groupIndex);
    }

    public synchronized void setBitmaps(List bitmaps) {
        this.bitmaps = bitmaps;
    }
}
