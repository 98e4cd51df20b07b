package broadcast;

/**
 * Told when the broadcast's viewer filter dialog has stored its choices, so the filter can be
 * applied to the running broadcast.
 */
public interface FilterListener {
    void onFilterApplied();
}
