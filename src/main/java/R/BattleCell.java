/*
 * Plain mutable holder tying one battle participant to its index, countdown renderer, name label
 * and selection state.
 */
package R;

import android.widget.TextView;

import com.mobile.eris.model.Member;

public final class BattleCell {
    public Member player;
    public int index;
    public RoundCountdownTimer renderer;
    public TextView nameView;
    public boolean selected;
    public Long userId;

    public BattleCell() {
    }
}
