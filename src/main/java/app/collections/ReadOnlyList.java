package app.collections;

import java.util.AbstractList;

/**
 * Base of the read-only lists: size() forwards to getSize(), and Companion holds the index checks
 * that ReadOnlySubList and ReadOnlyListIterator make before they read.
 */
public abstract class ReadOnlyList extends AbstractList {
    public static final Companion Companion = new Companion();

    /** The argument is unused; subclasses pass 0. */
    public ReadOnlyList(int unused) {
    }

    public abstract int getSize();

    @Override
    public final int size() {
        return getSize();
    }

    public static final class Companion {
        /** 0 <= index < size. */
        public final void checkElementIndex(int index, int size) {
            if (index < 0 || index >= size) {
                throw new IndexOutOfBoundsException("index: " + index + ", size: " + size);
            }
        }

        /** 0 <= index <= size, so the cursor may stand after the last element. */
        public final void checkPositionIndex(int index, int size) {
            if (index < 0 || index > size) {
                throw new IndexOutOfBoundsException("index: " + index + ", size: " + size);
            }
        }

        public final void checkRangeIndexes(int fromIndex, int toIndex, int size) {
            if (fromIndex < 0 || toIndex > size) {
                throw new IndexOutOfBoundsException("fromIndex: " + fromIndex + ", toIndex: " + toIndex + ", size: " + size);
            }
            if (fromIndex > toIndex) {
                throw new IllegalArgumentException("fromIndex: " + fromIndex + " > toIndex: " + toIndex);
            }
        }
    }
}
