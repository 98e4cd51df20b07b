package R;

/**
 * Told when a share choice is picked.
 */
public interface SelectionListener {
    void onShare();
}
