/*
 * A raw Stack that also holds a separately assigned latest BattleCell.
 */
package R;

import java.util.Stack;

public final class HistoryStack extends Stack {

    public BattleCell latest;

}
