/*
 * Keeps one store object whose type depends on the constructor: a case-insensitive String map, a
 * weak reference to a View, or a TrackOutput. put2 and get2 cast store to the map, so they work
 * only on instances built with the no-argument constructor. lerp is a standalone helper.
 */
package app.store;

import android.view.View;

import com.google.android.exoplayer2.extractor.TrackOutput;

import java.lang.ref.WeakReference;
import java.util.TreeMap;

public abstract class AttributeStore implements MarbleRenderState {
    public final Object store;

    public AttributeStore() {
        // Case-insensitive order means put2("Key", v) and get2("key") reach the same entry.
        store = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
    }

    public AttributeStore(View view) {
        store = new WeakReference<>(view);
    }

    public AttributeStore(TrackOutput trackOutput) {
        this.store = trackOutput;
    }

    public void put2(String key, String value) {
        //noinspection unchecked
        ((TreeMap<String, String>) store).put(key, value);
    }

    /**
     * The value at fraction 0 is from, and at fraction 1 it is to. For example, lerp(0, 10, 0.25)
     * = 10 - 0.75 * 10 = 2.5.
     */
    public static float lerp(float from, float to, float fraction) {
        return to - ((1.0f - fraction) * (to - from));
    }


    public String get2(String key) {
        //noinspection unchecked
        String value = ((TreeMap<String, String>) store).get(key);
        // An absent key reads as an empty string, so callers never receive null.
        if (value == null) {
            return "";
        }
        return value;
    }
}
