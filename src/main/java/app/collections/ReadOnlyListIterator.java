/*
 * Bidirectional iterator over a ReadOnlyList that starts at a validated position and rejects add
 * and set. It shares the offset cursor with its base iterator: nextIndex is offset, previousIndex
 * is offset - 1, and previous steps offset back before reading.
 */
package app.collections;

import java.util.ListIterator;
import java.util.NoSuchElementException;

public final class ReadOnlyListIterator extends AbstractReadOnlyIterator implements ListIterator {
    public final ReadOnlyList source;

    public ReadOnlyListIterator(ReadOnlyList source, int index) {
        super(source);
        this.source = source;

        ReadOnlyList.Companion.checkPositionIndex(index, source.size());
        offset = index;
    }

    @Override
    public final void add(Object obj) {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }

    @Override
    public final boolean hasPrevious() {
        return offset > 0;
    }

    @Override
    public final int nextIndex() {
        return offset;
    }

    @Override
    public final Object previous() {
        // At offset 0 there is no previous element, so NoSuchElementException is thrown and the
        // cursor does not move.
        if (!hasPrevious()) {
            throw new NoSuchElementException();
        }
        int index = offset - 1;
        offset = index;
        return source.get(index);
    }

    @Override
    public final int previousIndex() {
        return offset - 1;
    }

    @Override
    public final void set(Object obj) {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }
}
