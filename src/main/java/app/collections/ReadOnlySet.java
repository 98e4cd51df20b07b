/*
 * Set base whose final size forwards to getSize, while iteration still comes from the subclass.
 */
package app.collections;

import markers.SetMarker;

import java.util.AbstractSet;
import java.util.Set;

public abstract class ReadOnlySet extends AbstractSet implements Set, SetMarker {
    public abstract int getSize();

    @Override
    public final int size() {
        return getSize();
    }
}
