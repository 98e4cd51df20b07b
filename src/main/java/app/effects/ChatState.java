package app.effects;

import game.board.MarkerType;

/** The state DispatchTask's kind 0 walks marker by marker: value, marker, refresh, flush. */
public abstract class ChatState {
    public abstract void applyValue(int value);

    public abstract void applyMarker(MarkerType marker);

    public abstract void refreshState();

    public abstract void flushState();
}
