package app.effects;

/**
 * The candy combos that two specials swapped into each other make: the first kind named is the
 * piece that was moved, the second the one it was moved onto (STRIDE is a striped piece, MULTI
 * the colour bomb). actionKey names the combo's pending action in GameConstants.pendingActions,
 * in the form of the blocker's "playOnBlockerAction,".
 */
public enum ComboType {
    STRIDE_ON_WRAPPED("playStrideOnWrappedAction,"),
    STRIDE_ON_MULTI("playStrideOnMultiAction,"),
    WRAPPED_ON_STRIDE("playWrappedOnStrideAction,"),
    WRAPPED_ON_MULTI("playWrappedOnMultiAction,"),
    MULTI_ON_WRAPPED("playMultiOnWrappedAction,"),
    MULTI_ON_STRIDE("playMultiOnStrideAction,");

    public final String actionKey;

    ComboType(String actionKey) {
        this.actionKey = actionKey;
    }
}
