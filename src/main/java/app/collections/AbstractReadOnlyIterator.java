/*
 * Walks a ReadOnlyList by index from 0, checking list.size() before each read, and always refuses
 * removal.
 */
package app.collections;

import java.util.Iterator;
import java.util.NoSuchElementException;

/** Forward iterator over a ReadOnlyList; offset is the cursor that ReadOnlyListIterator also moves. */
public class AbstractReadOnlyIterator implements Iterator {
    public final ReadOnlyList list;
    public int offset;

    public AbstractReadOnlyIterator(ReadOnlyList list) {
        this.list = list;
    }

    @Override
    public final boolean hasNext() {
        return offset < list.size();
    }

    @Override
    public final Object next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        // Example: offset 2 returns get(2) and leaves offset at 3. The cursor moves before get
        // runs, so a get that throws still advances it.
        int index = offset;
        offset = index + 1;
        return list.get(index);
    }

    @Override
    public final void remove() {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }
}
