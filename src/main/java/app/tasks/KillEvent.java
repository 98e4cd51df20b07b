package app.tasks;

/** A survivor kill: the victim and killer players, the tile it happens on and the board. */
public class KillEvent {
    public Object victim;
    public Object killer;
    public Object tile;
    public Object board;
}
