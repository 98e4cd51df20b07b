/*
 * Adapts three sources to Sequence, chosen by kind. Kind 0 asks a wrapped Iterable for a fresh
 * iterator on each call. Kind 1 builds a new SequenceIterator driven by a coroutine made from the
 * block. Any other kind returns the stored Iterator itself, so that form can be walked only once.
 */
package app.collections;

import app.bitmap.BitmapSource;
import app.json.AppUtils;
import callbacks.Invoker2;
import sequence.Sequence;
import sequence.SequenceIterator;

import java.util.Iterator;

public final class IterableWrapper implements Sequence {
    public final Object value;

    public final int kind;

    public IterableWrapper(Object source, int kind) {
        this.kind = kind;
        this.value = source;
    }

    public IterableWrapper(Invoker2 block) {
        kind = 1;
        this.value = (BitmapSource) block;
    }

    @Override
    public final Iterator iterator() {

        switch (kind) {
            case 0:
                return ((Iterable) value).iterator();

            case 1:
                BitmapSource blockBody = (BitmapSource) value;
                SequenceIterator sequenceIterator = new SequenceIterator();
                sequenceIterator.nextStep = AppUtils.createCoroutine((Invoker2) blockBody, sequenceIterator, sequenceIterator);
                return sequenceIterator;

            default:
                return (Iterator) value;
        }

    }
}
