package app.bubble;

import java.util.function.Predicate;

/** Kind 1: matches a tile's kill entries whose player is the given one. */
public class PlayerPredicate implements Predicate {
    public final Player player;
    public final int kind;

    public PlayerPredicate(Player player, int kind) {
        this.player = player;
        this.kind = kind;
    }

    @Override
    public boolean test(Object entry) {
        return entry == player;
    }
}
