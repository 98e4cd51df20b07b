package app.deviceinfo;

/**
 * Called by the game sound player (app.ui3.SoundPlayer) just before a sound starts. Nothing in
 * this build needs setting up first, so prepare() does nothing.
 */
public final class SoundSupport {

    private SoundSupport() {
    }

    public static void prepare() {
    }
}
