/*
 * Map base whose size, keySet, entrySet and values are final and forward to abstract getters that
 * a subclass supplies. getValues defaults to AbstractMap.values, a view built on entrySet, so a
 * subclass needs only getEntries, getKeys and getSize.
 */
package app.collections;

import markers.MapMarker;

import java.util.AbstractMap;
import java.util.Collection;
import java.util.Map;
import java.util.Set;

public abstract class ReadOnlyMap extends AbstractMap implements Map, MapMarker {
    public Collection<Object> getValues() {
        return super.values();
    }

    @Override
    public final Collection<Object> values() {
        return getValues();
    }

    public abstract Set getEntries();

    @Override
    public final Set<Map.Entry<Object, Object>> entrySet() {
        return getEntries();
    }

    public abstract Set getKeys();

    @Override
    public final Set<Object> keySet() {
        return getKeys();
    }

    public abstract int getSize();

    @Override
    public final int size() {
        return getSize();
    }
}
