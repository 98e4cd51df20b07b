/*
 * Predicate that matches items tied to one entry id: kind 0 compares a TileCell's member joinedAt
 * value, and any other kind compares the from cell of a TileSwap.
 */
package app.levels;

import app.game2.TileCell;
import app.game2.TileSwap;

import java.util.function.Predicate;

public final class EntryIdPredicate implements Predicate {

    public final int kind;
	public final Long entryId;

    public EntryIdPredicate(int kind, Long entryId) {
		this.kind = kind;
		this.entryId = entryId;
	}

    public final boolean test(Object item) {
        switch (this.kind) {
            case 0:
                boolean matches = this.entryId.equals(((TileCell) item).model.getJoinedAt());
                return matches;
            default:
                TileSwap swap;
                // A swap with no from cell never matches.
                if ((swap = (TileSwap) item).from != null) {
                    boolean fromMatches = this.entryId.equals(swap.from.model.getJoinedAt());
                    return fromMatches;
                }

                return false;
        }
    }
}
