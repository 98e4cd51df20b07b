package app.broadcast.seats;

/**
 * The seats layer of a live screen, as the screen hands it out (getInteractiveLayer); callers
 * cast it to BroadcastSeatManager for its state.
 */
public interface StreamSession {
}
