package R;

/**
 * How many players a survivor-battle player knocked out, as a result's "extra_<id>" element carries it.
 */
public class KillInfo {
    public int count;
}
