package progress;

/**
 * How CircleProgressView writes its value in the middle of the ring: as a percentage of the
 * maximum, as the value itself, or not at all.
 */
public enum ValueFormat {
    PERCENT,
    VALUE,
    NONE
}
