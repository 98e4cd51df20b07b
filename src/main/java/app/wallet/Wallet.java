package app.wallet;

import R.ChatOverlayPanel;
import R.LiveBroadcastScreen;

import app.deviceinfo.CrashReporter;

/**
 * Settles a paid game round in a mode whose charge the server keeps (SessionController.isAllowed):
 * the winner's points go to the signed-in user's record when they are the winner, and the balance
 * the screen shows (diamonds, or else likes) is refreshed.
 */
public final class Wallet {

    public static void refreshUserState(LiveBroadcastScreen screen, Long winnerId, int amount, boolean diamonds) {
        try {
            ChatOverlayPanel.addPoints(winnerId, amount);
            refreshBalance(screen, diamonds);
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    /**
     * Takes a charge the player pays for a paid game round (the same modes as refreshUserState):
     * the points leave the signed-in user's record when they are the payer, and the balance the
     * screen shows is refreshed.
     */
    public static void deductPoints(LiveBroadcastScreen screen, Long payerId, int amount, boolean diamonds) {
        try {
            ChatOverlayPanel.subtractPoints(payerId, amount);
            refreshBalance(screen, diamonds);
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    /** The balance the screen shows: diamonds, or else likes. */
    private static void refreshBalance(LiveBroadcastScreen screen, boolean diamonds) {
        if (diamonds) {
            screen.refreshBalance();
        } else {
            screen.refreshCounters();
        }
    }
}
