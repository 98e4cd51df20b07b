/*
 * A rectangle from which ParticleSystem.emit draws each particle's start point, uniformly in [min,
 * max) on each axis.
 */
package app.particles;

public final class SpawnArea {
    public final int minX;
    public final int minY;
    public final int maxX;
    public final int maxY;

    public SpawnArea(int minX, int minY, int maxX, int maxY) {
        this.minX = minX;
        this.minY = minY;
        this.maxX = maxX;
        this.maxY = maxY;
    }

}
