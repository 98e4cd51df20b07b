package app.ui3;

/**
 * State shared by every game played in a broadcast: its id, its timing, whether it is over or
 * failed, and the fields that each game's board state copies (see app.game.BoardState,
 * app.game2.BoardState, game.board.BoardSnapshot and RoundState).
 */
public abstract class BaseState {
    // A new game's own id, which its messages carry; a state read from a message takes the message's.
    public Long id = app.deviceinfo.DateUtils.generateId();
    public Long sessionId;
    public Long roundId;
    public String title;
    public int status;
    public int type;
    public int kind;
    public int index;
    public int position;
    public int count;
    public int weight;
    public int width;
    public int height;
    public float x;
    public boolean enabled;
    public boolean selected;
    public boolean over;
    public boolean failed;
    public boolean started;
    public boolean finished;
    public boolean ended;
    public boolean loaded;
    public boolean hasAction;
    public boolean teamMode;
    // Prices of a seat in the game, in coins and in tickets.
    public int coinCost;
    public int ticketCost;
    public int durationMinutes;
    // The goal of a custom game: coins to collect in coin mode, otherwise points.
    public int coins;
    public int points;
    // Whether a round is being played right now; the team rules' no-limit switch.
    public boolean inProgress;
    public boolean unlimitedTeams;
    // The least coins (coin games) or likes a player needs to join.
    public int minCoins;
    public int minLikes;
    // The game's and the board's ids as the server sent them.
    public Long gameId;
    public Long boardId;
    // Seconds left on the game clock and the seconds it started with.
    public int time;
    public int initTime;
    // Divides an entry's x in the queue's ranking (BroadcastQueueManager's CC, SV and BS scores; a
    // BB round uses its bonusPer, RoundState.minScore, which also starts at 10).
    public int scale = 10;
    public long selectedAt;
    public Object owner;
    public Object extra;
    public Object extras;
    public Object value;
    public Object payload;
    // The item a game starts from (MatchScreen sets it from the level sheet's config).
    public Object startItem;
    // Whether the game's panel is shown.
    public boolean visible;

    public final void setValue(Object value) {
        this.value = value;
    }

    public final void setOver(boolean over) {
        this.over = over;
    }

    public final void setFinished(boolean finished) {
        this.finished = finished;
    }

    public final void setPayload(Object payload) {
        this.payload = payload;
    }

    // Stamps the moment the state was selected, as TileCell.setShown does for a cell.
    public final void setSelected(boolean selected) {
        this.selected = selected;
        this.selectedAt = selected ? System.currentTimeMillis() : 0L;
    }
}
