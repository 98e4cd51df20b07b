package app.store;

/**
 * The common type of the attribute stores (AttributeStore and its subclasses); it declares no
 * methods of its own.
 */
public interface MarbleRenderState {
}
