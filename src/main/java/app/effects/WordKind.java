/*
 * Six constants, each holding a lowercase display text and a resource key that is that text
 * prefixed with word_.
 */
package app.effects;

public enum WordKind {
    MULTI_ON_STRIDE("amazing", "word_amazing"),
    WRAPPED_ON_STRIDE("sweet", "word_sweet"),
    STRIDE_ON_WRAPPED("incredible", "word_incredible"),
    MULTI_ON_WRAPPED("exciting", "word_exciting"),
    STRIDE_ON_MULTI("cool", "word_cool"),
    WRAPPED_ON_MULTI("verygood", "word_verygood");

    public final String text;
    public final String resourceKey;

    WordKind(String text, String resourceKey) {
        this.text = text;
        this.resourceKey = resourceKey;
    }
}
