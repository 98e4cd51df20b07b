package app.effects;

/**
 * The candy combos that two specials swapped into each other make: the first kind named is the
 * piece that was moved, the second the one it was moved onto (STRIDE is a striped piece, MULTI
 * the colour bomb).
 */
public enum ComboType {
    STRIDE_ON_WRAPPED,
    STRIDE_ON_MULTI,
    WRAPPED_ON_STRIDE,
    WRAPPED_ON_MULTI,
    MULTI_ON_WRAPPED,
    MULTI_ON_STRIDE
}
