package markers;

/** Marks a read-only set (app.collections.ReadOnlySet). */
public interface SetMarker {
}
