package markers;

/** Marks a read-only map (app.collections.ReadOnlyMap). */
public interface MapMarker {
}
