/*
 * Abstract base that gives subclasses one public int field, index.
 */
package app.tiles;

public abstract class BaseSlot {
    public int index;
}
