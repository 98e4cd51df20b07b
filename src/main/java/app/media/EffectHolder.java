package app.media;

import app.ui2.GalbeRioRenderer;

/**
 * Holds the bubble game's effects renderer for a queued skull effect (ReactionOverlay kind 9
 * plays its ring through it).
 */
public final class EffectHolder {
    public GalbeRioRenderer renderer;
}
