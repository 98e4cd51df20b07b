package R;

/**
 * A player entry of the survivor battle (SV mode); results carry the player's kills.
 */
public class BattlePlayerEntry extends PlayerEntry {
    public KillInfo killInfo;
}
