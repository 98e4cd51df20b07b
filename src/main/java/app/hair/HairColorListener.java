package app.hair;

/**
 * Told the hair colour picked for the face effects; LevelManager forwards it to the current
 * session's drawer.
 */
public interface HairColorListener {
    void setHairColor(int color);
}
