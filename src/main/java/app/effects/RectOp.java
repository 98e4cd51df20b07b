package app.effects;

/**
 * The camera's drawing op handed to ParticleBuilder.buildBitmapItems: the particle whose rect
 * places the camera, which the logo particles sit left of.
 */
public final class RectOp {
    // The particle drawn at the camera's position (its rect is the camera's area).
    public Particle source;
}
