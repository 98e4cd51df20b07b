package app.bubble;

/** Carries a survivor game event (a KillEvent) to EventRelay kind 25. */
public class GameCallback {
    public Object event;
}
