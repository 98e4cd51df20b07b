/*
 * Uses the inherited case-insensitive map and adds a public label field.
 */
package app.store;

public final class Attributes extends AttributeStore implements MarbleRenderState {
    public String label;
}
