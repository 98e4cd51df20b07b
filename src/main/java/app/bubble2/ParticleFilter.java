/*
 * Predicate that reports whether a sprite is spent, chosen by kind: 0 for GlowSprite, 1 for
 * HaloSprite, 2 for RingSprite. Any other kind delegates to a video decoder check. Each sprite
 * branch casts the item, so kind must match the element type.
 */
package app.bubble2;

import java.util.function.Predicate;

import org.webrtc.DefaultBlacklistedVideoDecoderFactory;
import org.webrtc.VideoDecoder;

public final class ParticleFilter implements Predicate {
    public final int kind;

    public ParticleFilter(int kind) {
        this.kind = kind;
    }

    @Override
    public final boolean test(Object item) {
        switch (kind) {
            case 0:
                GlowSprite glowSprite = (GlowSprite) item;
                if (glowSprite.life <= 0 || glowSprite.alpha < 1.0f) {
                    return true;
                }
                return false;
            case 1:
                HaloSprite haloSprite = (HaloSprite) item;
                if (haloSprite.life <= 0 || haloSprite.alpha < 1.0f) {
                    return true;
                }
                return false;
            case 2:
                RingSprite ringSprite = (RingSprite) item;
                // Rings test an int alpha and a size, unlike the life-and-alpha test used for glow
                // and halo.
                if (ringSprite.alpha <= 0 || ringSprite.size < 1.0f) {
                    return true;
                }
                return false;
            default:
                return DefaultBlacklistedVideoDecoderFactory.a((VideoDecoder) item);
        }
    }
}
