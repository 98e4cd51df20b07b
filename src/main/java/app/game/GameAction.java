package app.game;

/** A game action handed to EventRelay kind 2; owner is the presenter whose game it acts on. */
public class GameAction {
    public Object owner;
}
