/*
 * Lists the effect kinds. refreshFilters sends the names of active kinds in this declaration
 * order, so reordering the constants changes that order.
 */
package app.filter;

public enum EffectKind {
    LIPSTICK,
    BLUSHER,
    BEAUTY,
    RESHAPE,
    VNN_DISNEY_FACE,
    VNN_3DGAME_FACE,
    VNN_CARTOON,
    VNN_COMIC,
    VNN_HAIR_SEG,
    CARTOON,
    EVNENEX_COLOR_TOON,
    EVNENEX_COLOR_SKETCH,
    EVNENEX_COLOR_SPHERE,
    EVNENEX_COLOR_EMBOSS,
    EVNENEX_COLOR_PIXELATION,
    EVNENEX_COLOR_INVERT,
    EVNENEX_COLOR_SOBEL
}
