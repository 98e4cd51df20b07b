package R;

/**
 * A player entry of the bubble arena (BS mode).
 */
public class ArenaPlayerEntry extends PlayerEntry {
}
