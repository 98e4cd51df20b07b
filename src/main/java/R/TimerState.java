package R;

import java.util.ArrayList;

/**
 * One versus round between the host (self) and a guest: its length in seconds, the diamonds each
 * side has gathered, how many gifts each received and the latest senders of each side. The "vs"
 * message carries it as time, vs_bid, gprofileid, gdcnt and sdcnt (diamonds), ggcnt and sgcnt
 * (gift counts) and gsender and ssender blocks (senders).
 */
public final class TimerState {
    public int time;
    public Long battleId;
    public Long guestProfileId;
    public int guestDiamonds;
    public int selfDiamonds;
    public int guestGiftCount;
    public int selfGiftCount;
    // Latest gift senders of each side, newest last; the chat panel keeps three of each.
    public ArrayList guestSenders;
    public ArrayList selfSenders;
    public int currentRound;
    public int totalRounds;
}
