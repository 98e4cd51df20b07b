package app.bubble;

import java.util.function.Predicate;

import app.game.Tile;
import app.game.TileSlot;
import app.game2.TileCell;
import app.game2.TileSwap;
import com.mobile.eris.model.Member;

public final class KindPredicate implements Predicate {

    public final int kind;
    public final Object target;

    public KindPredicate(Object p, int k) {
        this.kind = k;
        this.target = p;
    }

    @Override
    public final boolean test(Object item) {
        switch(this.kind) {
            case 0:
                return ((TileSlot)item).tile.equals((Tile)this.target);
            case 1:
                // Kind 1 matches a swap's source model against a cell; any other kind treats items
                // as TileCell and the target as Member.
                return ((TileSwap)item).from.model.getId().equals(((TileCell)this.target).model.getId());
            default:
                return ((TileCell)item).model.getId().equals(((Member)this.target).getId());
        }
    }
}
