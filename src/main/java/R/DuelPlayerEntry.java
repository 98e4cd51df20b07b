package R;

/**
 * A player entry of the candy duel (CC mode).
 */
public class DuelPlayerEntry extends PlayerEntry {
}
