package app.live2;

/**
 * An entry listed and sorted by its name (SortComparator kinds 16 and 18, nulls first).
 */
public class NamedEntry {
    public String name;
}
