/*
 * Uses the inherited map store, with a wildcard field defaulting to "*".
 */
package app.store;

public final class WildcardAttributes extends AttributeStore implements MarbleRenderState {
    public String wildcard = "*";
}
