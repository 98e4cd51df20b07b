/*
 * Read-only, random-access list view over another list, defined by an index offset and a fixed
 * length. Kind 0 windows a ReadOnlyList from fromIndex to toIndex after a range check. Kind 1
 * covers a whole List from offset 0, with the length taken at construction.
 */
package app.collections;

import java.util.List;
import java.util.RandomAccess;

public final class ReadOnlySubList extends ReadOnlyList implements RandomAccess {
    public final int kind;
    public int offset;
    public int length;
    public final List source;

    public ReadOnlySubList(ReadOnlyList source, int fromIndex, int toIndex) {
        super(0);
        this.kind = 0;
        this.source = source;
        this.offset = fromIndex;
        ReadOnlyList.Companion.checkRangeIndexes(fromIndex, toIndex, source.size());
        this.length = toIndex - fromIndex;
    }

    public ReadOnlySubList(List source) {
        super(0);
        this.kind = 1;
        this.source = source;
        this.length = source.size();
    }

    @Override
    public final Object get(int index) {
        switch (kind) {
            case 0:
                // Indexes are shifted by offset. With fromIndex 2 and toIndex 5, get(0) reads
                // source index 2, and get(3) is rejected.
                ReadOnlyList.Companion.checkElementIndex(index, length);
                return ((ReadOnlyList) source).get(offset + index);
            default:
                ReadOnlyList.Companion.checkElementIndex(index, length);
                return source.get(offset + index);
        }
    }

    @Override
    public final int getSize() {
        switch (kind) {
            case 0:
                return length;
            default:
                return length;
        }
    }
}
