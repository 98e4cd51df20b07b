package R;

/**
 * How many players a survivor-battle player knocked out, as a result's "extra" element carries it.
 */
public class KillInfo {
    public int count;
}
