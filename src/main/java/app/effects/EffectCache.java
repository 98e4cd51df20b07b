package app.effects;

/** Sizes of the cached effect frames: COUNT is the number of success frames BitmapCache builds. */
public final class EffectCache {
    public static final int COUNT = 21;
}
