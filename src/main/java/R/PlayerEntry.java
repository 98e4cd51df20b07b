package R;

import app.ui3.OverlayItem;
import com.mobile.eris.model.UserProfile;

/**
 * One player's row in a game list (replies, scores, results, winners) as GameCallbacks writes and
 * reads it: the profile with the score, wins, losses, rank and level.
 */
public class PlayerEntry extends OverlayItem {
    public UserProfile profile;
    public int score;
    public int wins;
    public int losses;
    public int rank;
    public int level;
}
