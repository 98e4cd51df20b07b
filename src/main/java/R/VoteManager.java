package R;

import java.util.LinkedHashMap;

/**
 * The room's votes as the server sends them: how many times each vote came, in arrival order,
 * and the last one. The screen hands it out through getVoteManager. (The server's 450 messages,
 * once handed here, are the versus round's: VersusRoundController.handleVersusStatus.)
 */
public final class VoteManager {
    public final LinkedHashMap<String, Integer> votes = new LinkedHashMap<>();
    public String lastVote;

    public void handleVote(String vote) {
        if (vote == null) return;
        Integer count = votes.get(vote);
        votes.put(vote, count == null ? 1 : count + 1);
        lastVote = vote;
    }
}
