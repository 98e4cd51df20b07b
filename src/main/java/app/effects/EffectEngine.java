package app.effects;

import android.graphics.Typeface;

import app.customgame.BroadcastOverlayController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

/**
 * Holds the effects running on the candy board. OverlayTask stops it: it sets stopped under
 * stateLock, releases what it holds and drops the active effect.
 */
public final class EffectEngine {
    // Typeface styles of the seven label sizes that ParticleBuilder draws.
    public static final int FIRST_STYLE = Typeface.BOLD;
    public static final int SECOND_STYLE = Typeface.BOLD;
    public static final int THIRD_STYLE = Typeface.NORMAL;
    public static final int FOURTH_STYLE = Typeface.BOLD;
    public static final int FIFTH_STYLE = Typeface.NORMAL;
    public static final int SIXTH_STYLE = Typeface.BOLD_ITALIC;
    public static final int SEVENTH_STYLE = Typeface.NORMAL;

    public Object lock;
    public Object stateLock;
    public ArrayList entries;
    public HashMap lookup;
    public HashMap registry;
    public HashMap cache;
    public HashMap extras;
    public BroadcastOverlayController controller;
    public Random random;
    public boolean stopped;
    public Object activeEffect;
    // The explosions and rockets on the board now, by piece index (BitmapCache counts them when
    // it draws a new piece).
    public final HashMap explosions = new HashMap();
    public final HashMap rockets = new HashMap();
    // Whether the board is shown on the host's screen, which draws it narrower.
    public boolean host;

    // Forgets the explosions and rockets in flight.
    public final void clear() {
        synchronized (lock) {
            explosions.clear();
            rockets.clear();
        }
    }

    public final void applyHost(boolean host) {
        this.host = host;
    }

    // Drops every effect and cached entry; the engine can be filled again afterwards.
    public final void releaseResources() {
        synchronized (lock) {
            entries.clear();
            lookup.clear();
            registry.clear();
            cache.clear();
            extras.clear();
        }
    }
}
