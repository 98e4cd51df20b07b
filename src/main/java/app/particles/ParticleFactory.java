package app.particles;

import java.util.Random;

/**
 * <p>
 * Creates particles when the pool has none to reuse.
 * </p>
 */
public interface ParticleFactory {

    /**
     * <p>Create and return a particle.</p>
     *
     * @return Particle instance.
     */
    Particle create(Random random);
}
