package app.bubble;

import java.util.ArrayList;
import java.util.List;

/** A survivor board tile: its position, the pending kill entries on it and the players sent to it. */
public class Tile {
    public int position;
    public List kills;
    public ArrayList<Player> players;
}
