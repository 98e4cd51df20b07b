/*
 * Five adjustable edit settings as enum constants, with no values attached.
 */
package R;

public enum EditOption {
    STEP_OFFSET,
    TONE_LEVEL,
    BEAUTY_LEVEL,
    BRIGHTNESS_LEVEL,
    CROP_LEVEL
}
