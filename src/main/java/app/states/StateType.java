package app.states;

/** A state that mapping.EnumSwitchMap maps for switch statements; INITIAL is the first. */
public enum StateType {
    INITIAL
}
