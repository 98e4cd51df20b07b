package R;

/**
 * A player entry of the block game (BB mode).
 */
public class BlockPlayerEntry extends PlayerEntry {
}
