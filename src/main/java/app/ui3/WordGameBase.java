/*
 * Runs the shared round logic of a live-broadcast guessing game that has a word mode and a puzzle
 * mode, chosen by game.active. Queued guesses are checked against the current round, drawn as rows
 * on the board, and scored with points, badges and floating animations on the broadcast screen.
 * Guesses wait in pendingGuesses and are taken from index 0 by advanceQueue and nextTurn, which
 * pass each one to submitEntry. submitEntry records the guess in round.tiles, adds its row through
 * addEntryToLayout and redraws the queued-guess column with refreshList. Hidden letters are '*'
 * tiles in round.extras that line up with round.entries, and round.caption is rebuilt from the two
 * lists whenever letters open. Many methods read round, game, rootLayout and activity without null
 * checks, and the synchronized methods share this instance's lock.
 */
package app.ui3;

import R.ChatOverlayPanel;
import R.DialogDismissListener;
import R.LiveBroadcastScreen;
import app.layout.Position;
import app.overlay.ImageChangeListener;
import app.capture.ItemClickListener;
import app.capture.LiveGiftAnimator;
import app.callback.ActionCallback;
import app.callback.ImageCallback;
import app.dialog.ClickHandler;
import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.deviceinfo.DateUtils;
import app.deviceinfo.TextTokenizer;
import app.deviceinfo.UiUtils;
import app.deviceinfo.ViewHelper;
import app.gifts.PurchaseCallback;
import app.live.overlay.ReactionOverlay;
import app.media2.AudioPlayer;
import app.media2.SortComparator;
import app.overlay.OverlayBuilder;
import app.overlay.OverlayFrame;
import app.storage.ImageLoader;
import app.ui.AnimationUpdateListener;
import app.ui2.TaskCallback;
import app.ui2.ViewAnimationTask;
import app.ui4.AppSession;
import app.util2.StringMathUtils;
import game.board.TooltipOverlay;
import payment.ui.NoOpCallback;

import android.animation.LayoutTransition;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.ColorUtils;

import com.google.android.flexbox.FlexboxLayout;
import com.mobile.eris.R;
import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.activity.LiveVideoBroadcastActivity;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.custom.ImageViewObserver;
import com.mobile.eris.custom.ViewDialog;
import com.mobile.eris.model.Member;

import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Random;
import java.util.Set;
import java.util.Stack;
import java.util.TreeMap;

/** Shared state and UI logic of the live word and puzzle games. */
public abstract class WordGameBase {
    public static long lastTick;
    public AudioManager audioManager;
    /**
     * Time of the last game sound, stamped by playSound; unmuteMicIfDue compares it with the clock
     * and resets it to null once its 10 seconds have passed.
     */
    public Long mutedAt;
    /**
     * Column of queued-guess avatars; refreshList creates it lazily, reuses it on later refreshes
     * and detaches it from the container when the queue empties.
     */
    public ScrollView playerScroll;
    public Handler handler;
    // leaderboard entries
    public ArrayList scores;
    /**
     * Views handed to the avatar badge listener in loadAvatarBadge; addEntryView empties the list
     * whenever it builds a best-solver row.
     */
    public ArrayList pendingViews;
    public PuzzleGame game;
    public app.streaming.mux.TaskHandler session;
    public int currentTurn;
    /**
     * Holds the wait-time label under key 0; addWaitBadge stores it there and clearOverlays reads
     * that key to take the label off the screen.
     */
    public HashMap waitViews;
    /**
     * Screen size in pixels; refreshList reads its x to place the guess column 90dp from the right
     * edge, so it must be set before the first refresh.
     */
    public Point screenSize;
    /**
     * When on, game sounds play at volume 0.2, the microphone is unmuted after quiet periods, the
     * leaderboard gets top padding, and checkRoundWin may switch the guess button to the request
     * icon.
     */
    public boolean hintsEnabled;
    // host references
    public LiveVideoBroadcastActivity activity;
    public LiveBroadcastScreen host;
    public AlertDialog dialog;
    public ViewDialog overlay;
    /**
     * Round countdown started by startTurnTimer; cancelTurnTimer stops it but keeps the reference
     * in this field.
     */
    public RoundTimer turnTimer;
    /**
     * cancelPauseTimer sets this back to null after stopping it, so a non-null value means a pause
     * timer has not been cancelled.
     */
    public RoundTimer pauseTimer;
    /**
     * Clock value taken when the turn timer starts.
     */
    public Long turnStart;
    public boolean isRunning;
    /**
     * Current round; null means no round, and isRoundOver treats that as over.
     */
    public PuzzleData round;
    public RelativeLayout rootLayout;
    public TextView timerView;
    public TextView hintView;
    public TextView scoreView;
    public TextView messageView;
    /**
     * Row of letter tiles; each tile is a TextView tagged with its index in round.entries as a
     * string, and that tag is how revealLetterAt, refreshBoughtLetters and onPurchaseReceived find
     * a tile.
     */
    public FlexboxLayout letterBox;
    public RelativeLayout overlayLayout;
    public int[] counts;
    // guesses waiting to be checked
    public Stack pendingGuesses;
    // puzzle entries waiting to be added to the board
    public Stack completedGuesses;
    /**
     * Set when advanceQueue starts checking a guess and cleared by nextTurn once the queue is
     * empty.
     */
    public boolean busy;
    public String lastWord;
    public int roundLimit;
    public AudioPlayer soundPlayer;
    public boolean soundEnabled;
    public boolean isStopped;
    // Whether the current player may answer now, the best score kept for this round, and the
    // label showing the round's prize.
    public boolean turnActive;
    public int bestScore;
    public TextView prizeView;

    /** Replaces every non-space character with '*'. */
    public static String maskWord(String word) {
        // Null passes through unchanged. Spaces are kept so word breaks stay visible; for example,
        // "ab c" becomes "** *".
        if (word != null) {
            StringBuffer buf = new StringBuffer();
            for (int i = 0; i < word.length(); i++) {
                char ch = word.charAt(i);
                if (ch != ' ') {
                    buf.append('*');
                } else {
                    buf.append(ch);
                }
            }
            word = buf.toString();
        }
        return word;
    }

    /**
     * Joins the tiles of 'extras'; a hidden tile becomes as many '*' as the matching letter of
     * 'entries' has characters.
     */
    public static String restoreWord(ArrayList entries, ArrayList extras) {
        // Each extras tile at index i is paired with entries[i], so extras must not be longer than
        // entries. For example, entries [a, ch, t] with extras [a, *, t] give "a**t", because the
        // hidden tile stands for two characters.
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < extras.size(); i++) {
            String tile = (String) extras.get(i);
            if (tile.equals(String.valueOf('*'))) {
                String word = (String) entries.get(i);
                for (int j = 0; j < word.length(); j++) {
                    buf.append('*');
                }
            } else {
                buf.append(tile);
            }
        }
        return buf.toString();
    }

    /** Adds an arrow overlay to the broadcast screen and animates it with the first entry. */
    public static void playEntryAnimation(WordGameBase base, PuzzleEntry puzzleItem) {
        // Nothing happens before the board layout exists. The first row of duel_entries is the
        // animation target, and it is null when the board is empty.
        View rl = base.rootLayout;
        if (rl != null) {
            View firstEntry = ((LinearLayout) rl.findViewById(R.id.duel_entries)).getChildAt(0);
            LiveGiftAnimator animator = base.host.giftAnimator;
            // TaskCallback with code 9 carries the game, the target row and the entry, and it is
            // passed to the animation task.
            TaskCallback callback = new TaskCallback(base, 9, firstEntry, puzzleItem);
            BaseActivity animatorActivity = animator.activity;
            try {
                // The arrow is built only when the animator's activity is a live broadcast screen,
                // which holds transition_container.
                if (animatorActivity instanceof LiveVideoBroadcastActivity) {
                    RelativeLayout container = (RelativeLayout) animatorActivity.findViewById(R.id.transition_container);
                    ImageView arrow = new ImageView(animatorActivity);
                    // The "wordgame" overlay tag is the same one set on the other game overlays
                    // created in this class.
                    arrow.setTag(R.id.transition_overlay_id, "wordgame");
                    arrow.setImageDrawable(animatorActivity.getDrawable(R.drawable.red_arrow));
                    // The arrow is a square whose side is half the screen width, for example 540px
                    // on a 1080px-wide screen, and it is centred in the container.
                    int w = AppUtils.getScreenSize(animatorActivity).x / 2;
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(w, w);
                    lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                    arrow.setLayoutParams(lp);
                    // The arrow is inserted at index 0, so it is drawn beneath views already in
                    // the container. The animation task is posted so it runs after the arrow has
                    // been laid out.
                    ViewHelper.addViewAt(0, arrow, container);
                    arrow.post(new ViewAnimationTask(animator, firstEntry, arrow, container, callback));
                }
            } catch (Exception e) {
                // Failures are reported and swallowed, so a missing view only skips the animation.
                CrashReporter.instance.logError(e, true);
            }
        }
    }

    /**
     * Shows the guessed word with its similarity above the guess counter; the status line is
     * hidden meanwhile.
     */
    public static void animatePriceTag(WordGameBase base, PuzzleEntry item) {
        try {
            RelativeLayout rl = base.rootLayout;
            if (rl != null) {
                LinearLayout linearLayout = rl.findViewById(R.id.duel_entries);
                // The screen positions of the entry rows and the guess counter set the label's
                // target: x is the counter's horizontal centre, and y is 12dp above the bottom of
                // the entry rows.
                int[] entriesLocation = new int[2];
                int[] counterLocation = new int[2];
                LinearLayout pickRow = (LinearLayout) base.rootLayout.findViewById(R.id.guess_number);
                linearLayout.getLocationOnScreen(entriesLocation);
                pickRow.getLocationOnScreen(counterLocation);
                int cp = 0;
                int toX = counterLocation[0] + (pickRow.getMeasuredWidth() / 2);
                int toY = (entriesLocation[1] + linearLayout.getMeasuredHeight()) - AppUtils.dpToPx(base.activity, 12);
                SpannableString smallWord;
                // Puzzle mode passes no coloured word and a score of 0. Word mode passes the
                // letter-coloured guess and its similarity percentage.
                if (base.game.active) {
                    smallWord = null;
                } else {
                    smallWord = base.buildColoredWord(item);
                    cp = base.similarityScore(item);
                }
                TextView showWord = base.rootLayout.findViewById(R.id.draw_word);
                // draw_word's visibility is saved before the view is hidden and handed to
                // ImageCallback together with the view, so the status line can be put back as it
                // was.
                int showWordOriVisibility = showWord.getVisibility();
                showWord.setVisibility(View.INVISIBLE);
                base.host.giftAnimator.showSimilarityLabel(base.game, item.text, smallWord, cp, toX, toY, pickRow.getMeasuredWidth(), counterLocation, new ImageCallback(showWord, showWordOriVisibility, 2));
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    /** Shows the entry's points and avatar next to the guess counter. */
    public static void showScoreBadge(WordGameBase base, PuzzleEntry scoreItem, ActionCallback onJump) {
        // Builds a vertical stack, centred and 20dp from the top. It holds a bubble with the score
        // icon and "+count", and below that the member's 50dp avatar.
        ImageView avatar = new ImageView(base.activity);
        int avatarSize = AppUtils.dpToPx(base.activity, 50);
        LinearLayout rankBoard = new LinearLayout(base.activity);
        rankBoard.setOrientation(LinearLayout.VERTICAL);
        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(-2, -2);
        p.setMargins(0, AppUtils.dpToPx(base.activity, 20), 0, 0);
        rankBoard.setGravity(Gravity.CENTER_HORIZONTAL);
        p.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        rankBoard.setLayoutParams(p);
        LinearLayout labelHolder = new LinearLayout(base.activity);
        labelHolder.setOrientation(LinearLayout.HORIZONTAL);
        labelHolder.setLayoutParams(new LinearLayout.LayoutParams(-2, -2));
        int padding = AppUtils.dpToPx(base.activity, 2);
        labelHolder.setPadding(padding * 2, padding, padding * 2, padding);
        labelHolder.setBackground(base.activity.getDrawable(R.drawable.bubble_emoji_bg));
        labelHolder.setGravity(Gravity.CENTER);
        ImageView scoreBoxImage = new ImageView(base.activity);
        int iconSize = AppUtils.dpToPx(base.activity, 20);
        scoreBoxImage.setLayoutParams(new LinearLayout.LayoutParams(iconSize, iconSize));
        scoreBoxImage.setImageDrawable(base.activity.getDrawable(R.drawable.game_score));
        // The points text comes from the badge_score_stack layout and is made visible, 15sp and
        // bold.
        View row = base.activity.getLayoutInflater().inflate(R.layout.badge_score_stack, null);
        TextView scoreNumber = (TextView) row.findViewById(R.id.duel_points);
        scoreNumber.setText("+" + String.valueOf(scoreItem.count));
        scoreNumber.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15.0f);
        scoreNumber.setTypeface(null, Typeface.BOLD);
        scoreNumber.setVisibility(View.VISIBLE);
        ViewHelper.addViewQuietly(labelHolder, scoreBoxImage);
        ViewHelper.addViewQuietly(labelHolder, row);
        LinearLayout.LayoutParams avatarLayout = new LinearLayout.LayoutParams(avatarSize, avatarSize);
        avatar.setLayoutParams(avatarLayout);
        // The margin is set after the params are attached to the avatar; it still applies because
        // the view keeps this same params object.
        avatarLayout.setMargins(0, AppUtils.dpToPx(base.activity, 4), 0, 0);
        Member scoreHolder = scoreItem.model;
        PurchaseCallback.getInstance().loadImage(avatar, scoreHolder);
        ViewHelper.addViewQuietly(rankBoard, labelHolder);
        ViewHelper.addViewQuietly(rankBoard, avatar);
        LinearLayout labelScope = (LinearLayout) base.rootLayout.findViewById(R.id.guess_number);
        // The stack is animated from the guess counter with the swipe-arrow image, and
        // TaskCallback code 8 carries the entry and onJump.
        base.host.giftAnimator.showWordGameImage(labelScope, R.drawable.card_swipe_arror, rankBoard, new TaskCallback(base, 8, scoreItem, onJump));
    }

    /** Animates the points of the first entry on the board. */
    public static void updateTopScore(WordGameBase base, PuzzleEntry topScore, ActionCallback next) {
        try {
            View duelEntryView;
            RelativeLayout rl = base.rootLayout;
            if (rl != null) {
                ViewGroup duelEntryLayout = rl.findViewById(R.id.duel_entries);
                // An empty board means no animation runs, and next is not invoked here.
                if (duelEntryLayout.getChildCount() > 0) {
                    duelEntryView = duelEntryLayout.getChildAt(0);
                } else {
                    duelEntryView = null;
                }
                if (duelEntryView != null) {
                    // cp is the bonus calcPoints gives for these points. It is shown in the
                    // animation and passed to AnswerCallback along with next.
                    int cp = base.calcPoints(topScore.count);
                    TextView count = duelEntryView.findViewById(R.id.duel_points);
                    count.setText("+" + String.valueOf(topScore.count));
                    // The animation starts from the centre of the points label.
                    Point p = AppUtils.getViewCenter(count);
                    base.host.giftAnimator.showWordScore(duelEntryView, count, topScore.count, cp, p, new AnswerCallback(base, topScore, cp, count, next));
                }
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    /** Shows the badge for the entry's attempt count above the guess counter. */
    public static void showRankBadge(WordGameBase base, PuzzleEntry item) {
        CallbackHandler next = new CallbackHandler(base, 7);
        LinearLayout columnView = (LinearLayout) base.rootLayout.findViewById(R.id.guess_number);
        // Attempts 1 to 4 each select their own badge; any other count, including 0 and 5 or more,
        // falls through to badge_s. Every branch uses the same CallbackHandler with code 7.
        if (item.attempts == 1) {
            LiveGiftAnimator animator = base.host.giftAnimator;
            animator.showWordGameImage(columnView, R.drawable.badge_1, null, next);
        } else if (item.attempts == 2) {
            LiveGiftAnimator animator = base.host.giftAnimator;
            animator.showWordGameImage(columnView, R.drawable.badge_2, null, next);
        } else if (item.attempts == 3) {
            LiveGiftAnimator animator = base.host.giftAnimator;
            animator.showWordGameImage(columnView, R.drawable.badge_3, null, next);
        } else if (item.attempts == 4) {
            LiveGiftAnimator animator = base.host.giftAnimator;
            animator.showWordGameImage(columnView, R.drawable.badge_4, null, next);
        } else {
            LiveGiftAnimator animator = base.host.giftAnimator;
            animator.showWordGameImage(columnView, R.drawable.badge_s, null, next);
        }
    }

    /** Counts up to three taps on a view, passing each counted tap on, then hides the tooltip. */
    public static void cycleLetterTag(WordGameBase base, TooltipOverlay tv, View clickedView, String finalGuess) {
        // Runs under the game object's lock, the same lock held by this class's synchronized
        // methods such as submitEntry and refreshList.
        synchronized (base) {
            try {
                // The guess_checked tag walks null → 1 → 2 → 3, and onGuessChanged runs on each of
                // those three steps. Once the tag is 3, a later tap skips straight to hiding the
                // tooltip.
                if (clickedView.getTag(R.id.guess_checked) == null || ((Integer) clickedView.getTag(R.id.guess_checked)).intValue() == 1 || ((Integer) clickedView.getTag(R.id.guess_checked)).intValue() == 2) {
                    if (clickedView.getTag(R.id.guess_checked) == null) {
                        clickedView.setTag(R.id.guess_checked, 1);
                    } else if (((Integer) clickedView.getTag(R.id.guess_checked)).intValue() == 1) {
                        clickedView.setTag(R.id.guess_checked, 2);
                    } else if (((Integer) clickedView.getTag(R.id.guess_checked)).intValue() == 2) {
                        clickedView.setTag(R.id.guess_checked, 3);
                    }
                    base.onGuessChanged(finalGuess);
                }
                tv.hide(true);
            } catch (Exception e) {
                CrashReporter.instance.logError(e, true);
            }
        }
    }

    /** Sends the game's gift image into the chat. */
    public static void sendGiftImage(WordGameBase base) {
        if (base.round != null) {
            // The image path is round.height followed by a mode-specific file name:
            // puzzle_gift.png in puzzle mode and wordgame_gift.png otherwise.
            String imageUrl = base.round.height + (base.game.active ? "@/puzzle_gift.png" : "@/wordgame_gift.png");
            ChatOverlayPanel panel = base.host;
            // Sent through the host's chat command handler to the room's parent id, with a count
            // of 1 and the other arguments as given.
            panel.chatCommandHandler.sendGiftCount(panel.room.getParentId(), null, imageUrl, 1, 4, null);
        }
    }

    /** True for a locked, unsolved entry of another user. */
    public static boolean isOpponentEntry(PuzzleEntry guess) {
        // The entry member's getJoinedAt is compared with the current user's id. A selected entry,
        // an unlocked entry or the user's own entry never counts.
        return guess.locked && !guess.selected && !guess.model.getJoinedAt().equals(AppSession.instance.currentUser.getUserId());
    }

    public static String formatTime(int secondsTotal) {
        // Splits the total into whole minutes and leftover seconds; for example, 125 gives 2 and
        // 5. Minutes below 10 go through StringMathUtils.appendInt with "0", and seconds below 10
        // get the ":0" separator instead of ":".
        int minutes = secondsTotal / 60;
        int seconds = secondsTotal - (minutes * 60);
        return androidx.constraintlayout.motion.widget.a_2.r(minutes < 10 ? StringMathUtils.appendInt(minutes, "0") : String.valueOf(minutes), seconds < 10 ? ":0" : ":", seconds);
    }

    public final SessionController getConfig() {
        return this.activity.screen.getGuestListController();
    }

    /** Similarity of the guess to the word in percent, or -1 for another user's locked entry. */
    public final int similarityScore(PuzzleEntry entry) {
        // Another user's locked guess returns -1 before any comparison is made.
        if (isOpponentEntry(entry)) {
            return -1;
        }
        String target = this.round.label;
        String guess = entry.text;
        // The strings are swapped so that target is the longer one. width is then the larger
        // length, the distance cannot exceed it, and the ratio stays between 0 and 1.
        if (target.length() < guess.length()) {
            String swap = target;
            target = guess;
            guess = swap;
        }
        int width = target.length();
        // The comparison ignores case. For example, "Apple" against "apply" has distance 1 over
        // width 5, a ratio of 0.8 and a score of 80; two empty strings give width 0 and a score of
        // 100.
        double matchRatio = width == 0 ? 1.0d : ((double) (width - minEditDistance(target.toLowerCase(), guess.toLowerCase(), guess.toLowerCase().length()))) / ((double) width);
        if (matchRatio < 0.0d) {
            matchRatio = 0.0d;
        }
        return (int) Math.round(matchRatio * 100.0d);
    }

    /** Levenshtein distance between val1 (the longer one) and val2, kept in a single row. */
    private static int minEditDistance(String val1, String val2, int current) {
        // Keeps a single row of the edit-distance table, indexed by prefix length of val2, where
        // current is val2's length. The first pass fills that row with 0 to current.
        int[] dp = new int[current + 1];
        for (int idx = 0; idx <= val1.length(); idx++) {
            // up holds the new row's value one column to the left, starting at idx for the empty
            // prefix of val2.
            int up = idx;
            for (int idx2 = 0; idx2 <= current; idx2++) {
                if (idx == 0) {
                    dp[idx2] = idx2;
                } else if (idx2 > 0) {
                    // At this point dp[idx2-1] still holds the previous row's value, which is the
                    // diagonal cell. A matching character copies it; otherwise the cell is one
                    // more than the smallest of diagonal, left (up) and above (dp[idx2]).
                    int current2 = dp[idx2 - 1];
                    if (val1.charAt(idx - 1) != val2.charAt(idx2 - 1)) {
                        current2 = Math.min(Math.min(current2, up), dp[idx2]) + 1;
                    }
                    // The previous column of the new row is written back only now, after its old
                    // value has been read as the diagonal, which lets one array serve both rows.
                    dp[idx2 - 1] = up;
                    up = current2;
                }
            }
            if (idx > 0) {
                // The last column is stored after the inner loop because the write-back always
                // lags one column behind. For example, "cat" against "cut" ends with dp[3] = 1.
                dp[current] = up;
            }
        }
        return dp[current];
    }

    /** Whether the mode code of the current game ("PZ" or "WG") is allowed. */
    public final boolean isModeEnabled() {
        SessionController config = this.activity.screen.getGuestListController();
        // The code depends only on game.active, and the answer comes from the static
        // SessionController.isAllowed.
        String code = this.game.active ? "PZ" : "WG";
        config.getClass();
        return SessionController.isAllowed(code);
    }

    /** True when there is no round, it is solved, or the whole word is shown. */
    public final boolean isRoundOver() {
        PuzzleData puzzleData = this.round;
        // The round counts as over once visible has been set by a solve or by endGame, or when the
        // shown caption equals the full label (case sensitive).
        return puzzleData == null || puzzleData.visible || puzzleData.label.equals(puzzleData.caption);
    }

    public abstract void onGuessChanged(String guess);

    public abstract void onEntryPicked(PuzzleEntry item, int slot);

    /** Ends the round and reveals the remaining letters. */
    public final void endGame(boolean success) {
        try {
            // Both timers are stopped before the remaining letters are opened and the result is
            // shown.
            cancelTurnTimer();
            cancelPauseTimer();
            revealUnguessed();
            showStatus(success);
            if (!success) {
                // The end sound plays only on failure, in slot 9992.
                playSound("end", 9992);
            }
            // visible is set after revealUnguessed, which only fills caption and extras; from this
            // point isRoundOver is true.
            this.round.visible = true;
            if (!success) {
                // With the round over, refreshList keeps the guess column only when showAll is
                // true, so a failure redraws the column with every guess text shown.
                refreshList(false, true);
            }
            if (this.game.active) {
                // Puzzle mode schedules a board refresh (task code 1) on the main thread 300ms
                // later.
                new Handler(Looper.getMainLooper()).postDelayed(new BoardRefreshTask(this, 1), 300L);
            }
            // Both queues are emptied after the redraw, so no queued guess is submitted to the
            // finished round.
            this.pendingGuesses.clear();
            this.completedGuesses.clear();
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    /**
     * Opens a random hidden letter when few letters are hidden or no reveal is pending, and ends
     * the round once the whole word is shown. Returns false without a round or when it ended.
     */
    public final boolean checkRoundWin(boolean pendingReveal) {
        try {
            if (this.round == null) {
                return false;
            }
            PuzzleGame puzzleGame = this.game;
            // In puzzle mode with a reveal pending, the whole check is skipped and true is
            // returned.
            if (puzzleGame == null || !puzzleGame.active || !pendingReveal) {
                int scoreBoardCount = 0;
                // unrevealed is the number of entries that are not spaces, as counted by
                // AppUtils.countMatches. prevLeft is the number of hidden '*' tiles, and left, the
                // difference, is the number of letters already shown.
                int unrevealed = this.round.entries.size() - AppUtils.countMatches(" ", this.round.entries);
                int prevLeft = AppUtils.countMatches(String.valueOf('*'), this.round.extras);
                int left = unrevealed - prevLeft;
                // isLow holds while fewer letters are shown than round.limit. For example, six
                // letters with four hidden give left = 2, which is low for a limit of 3.
                boolean isLow = left < this.round.limit;

                ImageView imageView = this.rootLayout.findViewById(R.id.guess_button);
                // Once enough letters are shown and hints are on, the guess button switches to the
                // request icon and a snackbar appears. The "text-blocked" tag stops this from
                // repeating.
                if (!isLow && this.hintsEnabled && imageView.getTag() == null) {
                    imageView.setImageDrawable(this.activity.getDrawable(R.drawable.ic_action_request));
                    imageView.setTag("text-blocked");
                    UiUtils.showSnackBar(imageView, AppUtils.getString(R.string.legretdnstprm), Position.TOP);
                }

                // A letter opens only while some letters are hidden, and then only when the shown
                // letters are still low or no reveal was pending.
                if (prevLeft > 0 && (isLow || !pendingReveal)) {
                    // targetIndex picks the n-th hidden tile, from 1 to prevLeft. For example,
                    // extras [a, *, b, *, *] with targetIndex 2 stops at index 3, and that entry
                    // opens together with every tile holding the same letter.
                    int targetIndex = new Random().nextInt(prevLeft) + 1;
                    for (int i = 0; i < this.round.extras.size(); i++) {
                        if (((String) this.round.extras.get(i)).equals(String.valueOf('*'))) {
                            scoreBoardCount++;
                        }
                        if (scoreBoardCount == targetIndex) {
                            // Passing bounty as true makes revealLetterAt lower the prize in word
                            // mode.
                            revealLetter((String) this.round.entries.get(i), true);
                            break;
                        }
                    }
                    playSound("openletter", 9993);
                }
                PuzzleData puzzleData = this.round;
                // If this opening completed the word (compared ignoring case), the round ends as a
                // failure and false is returned.
                if (puzzleData.label.equalsIgnoreCase(puzzleData.caption)) {
                    endGame(false);
                    return false;
                }
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
        return true;
    }

    /** Opens every unguessed round entry, then marks the round as fully revealed. */
    public final void revealUnguessed() {
        PuzzleData puzzleData = this.round;
        if (puzzleData != null) {
            // The loop is skipped when the caption already equals the label; either way, the round
            // is marked fully shown below.
            if (!puzzleData.label.equals(puzzleData.caption)) {
                for (int index = 0; index < this.round.extras.size(); index++) {
                    if (((String) this.round.extras.get(index)).equals(String.valueOf('*'))) {
                        PuzzleGame puzzleGame = game;
                        if (puzzleGame.active) {
                            // In puzzle mode each hidden index records -1 once per board cell,
                            // gridRows × gridCols times. For example, a 3 × 4 grid with two hidden
                            // tiles records 24 times.
                            int tileCount = PuzzleGame.gridRows * PuzzleGame.gridCols;
                            for (int count = 0; count < tileCount; count++) {
                                puzzleGame.recordTile(-1);
                            }
                        }
                        // match is false here, so these openings deduct nothing from the prize.
                        revealLetterAt(index, (String) this.round.entries.get(index), false);
                    }
                }
            }
            PuzzleData puzzle = this.round;
            puzzle.caption = puzzle.label;
            // extras now refers to the entries list itself, so the two names share one list from
            // here on.
            puzzle.extras = puzzle.entries;
        }
    }

    /** Reveals every tile matching the letter and updates the shown word. */
    public final void revealLetter(String letter, boolean bounty) {
        if (this.round == null) {
            return;
        }
        // Every tile whose entry equals the letter (case sensitive) opens, so repeated letters
        // open together.
        for (int index = 0; index < this.round.entries.size(); index++) {
            if (((String) this.round.entries.get(index)).equals(letter)) {
                PuzzleGame puzzleGame = game;
                if (puzzleGame.active) {
                    // Puzzle mode records -1 for each tile and leaves extras alone; word mode
                    // writes the letter into extras.
                    puzzleGame.recordTile(-1);
                } else {
                    this.round.extras.set(index, letter);
                }
                revealLetterAt(index, letter, bounty);
            }
        }
        PuzzleData puzzleData = this.round;
        // caption is rebuilt once after all matches. isRoundOver and checkRoundWin compare this
        // caption with the label.
        puzzleData.caption = restoreWord(puzzleData.entries, puzzleData.extras);
    }

    /** Asks for confirmation before opening the letter at the index. */
    public final void confirmLetterPurchase(int numLetter) {
        try {
            // In word mode the dialog appears only for a tile that is still hidden, while puzzle
            // mode always asks. An index out of range is caught and reported.
            if (this.game.active || ((String) this.round.extras.get(numLetter)).equals(String.valueOf('*'))) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this.activity, 2132017570);
                builder.setTitle(AppUtils.getString(R.string.label_message));
                builder.setMessage(this.game.active ? AppUtils.getString(R.string.lgmdnigfdrmsg) : AppUtils.getString(R.string.lwichnwrdbe));
                // Confirming passes the index to LetterDialogClickListener; the negative button
                // uses DialogDismissListener with code 21.
                builder.setPositiveButton(R.string.smgaou, new LetterDialogClickListener(this, numLetter));
                builder.setNegativeButton(R.string.rvoepgfd, new DialogDismissListener(21));
                builder.create().show();
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    public final void playSound(String eventName, Integer seatIndex) {
        if (this.soundEnabled) {
            // The asset path is built from the event name, so "end" names the wordgame_end.ogg
            // file in the game sounds folder.
            String joinThreeStrings = StringMathUtils.joinThreeStrings("asset:///game/common/sounds/wordgame_", eventName, ".ogg");
            Float volumeVal = null;
            // A null volume leaves the player at its own level; with hints on, the sound plays at
            // 0.2.
            if (this.hintsEnabled) {
                volumeVal = Float.valueOf(0.2f);
            }
            // Stamped before the sound plays, so unmuteMicIfDue measures its 10 seconds from the
            // latest sound.
            this.mutedAt = DateUtils.currentTimeMillis();
            // seatIndex selects the player slot. The slot numbers used in this class fall in the
            // 9991–9997 range that stopSounds releases.
            PlayerStateListener listener = new PlayerStateListener(this, seatIndex);
            soundPlayer.playVideo(seatIndex, joinThreeStrings, volumeVal, listener, null);
        }
    }

    /** Removes the wait-time label and moves the guess column up. */
    public final void clearOverlays() {
        HashMap map = waitViews;
        // Key 0 is where addWaitBadge stored the wait label, and the label is removed only if it
        // is still attached.
        Integer k = 0;
        Object waitView = map.get(k);
        LiveVideoBroadcastActivity a = activity;
        if (waitView != null && ((TextView) map.get(k)).getParent() != null) {
            RelativeLayout container = a.findViewById(R.id.transition_container);
            LiveGiftAnimator animator = host.giftAnimator;
            View validate = (View) map.get(k);
            animator.getClass();
            LiveGiftAnimator.removeViewSafely(container, validate, null);
        }
        ScrollView realScroll = playerScroll;
        if (realScroll != null && realScroll.getLayoutParams() != null && playerScroll.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams realScrollParams = (RelativeLayout.LayoutParams) playerScroll.getLayoutParams();
            // The guess column is aligned to the bottom, so a larger bottom margin lifts it by
            // 25dp. Each call adds again, and refreshList resets the margin whenever it redraws
            // the column.
            int newBottom = realScrollParams.bottomMargin + AppUtils.dpToPx(a, 25);
            realScrollParams.bottomMargin = newBottom;
            playerScroll.setLayoutParams(realScrollParams);
        }
    }

    /**
     * Adds the finished puzzle entries to the board, refreshes the guess column and submits the
     * next queued guess when no wait is set.
     */
    public final void advanceQueue() {
        // In puzzle mode, finished entries are handed to the board in stack order, and then the
        // stack is emptied so none is added twice.
        if (this.game.active) {
            Stack stack2 = this.completedGuesses;
            if (!stack2.isEmpty()) {
                for (int index = 0; index < stack2.size(); index++) {
                    PuzzleGame puzzleGame = game;
                    PuzzleEntry entry = (PuzzleEntry) stack2.get(index);
                    puzzleGame.addPlayerRow(entry);
                }
                stack2.clear();
            }
        }
        refreshList(false, false);
        Stack stack = this.pendingGuesses;
        if (!stack.isEmpty()) {
            // A puzzle wait index above 0 leaves the queue untouched and busy unchanged.
            if (round.index > 0) {
                return;
            }
            // busy is set before the guess at index 0 is checked; nextTurn clears it when the
            // queue runs empty.
            busy = true;
            submitEntry((PuzzleEntry) stack.remove(0));
        }
    }

    /** Sizes and positions the game panel and the guess counter. */
    public final void layoutPanel() {
        // The counter's right margin is 46dp while the leaderboard has entries and 8dp otherwise.
        boolean hasScores = scores.size() > 0;
        LiveVideoBroadcastActivity liveActivity = this.activity;
        Point screenSize = AppUtils.getScreenSize(liveActivity);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(screenSize.x, -2);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        this.rootLayout.setLayoutParams(params);
        LinearLayout guessNumber = this.rootLayout.findViewById(R.id.guess_number);
        RelativeLayout.LayoutParams guessLayoutParams = (RelativeLayout.LayoutParams) guessNumber.getLayoutParams();
        if (hasScores) {
            guessLayoutParams.rightMargin = AppUtils.dpToPx(liveActivity, 46);
        } else {
            guessLayoutParams.rightMargin = AppUtils.dpToPx(liveActivity, 8);
        }
        guessNumber.setLayoutParams(guessLayoutParams);
        int offsetY = AppUtils.dpToPx(liveActivity, 0);
        // The panel moves to the host's top offset; the added dp offset is 0.
        float y = this.host.getTopOffset() + offsetY;
        this.rootLayout.setY(y);
    }

    /** Shows a member's avatar floating near the first entry once the round is over. */
    public final void loadAvatarBadge(Member avatar, String name) {
        View root = this.rootLayout;
        if (root != null) {
            ViewGroup entries = root.findViewById(R.id.duel_entries);
            // The first row of duel_entries is the anchor, and with no rows nothing is shown.
            View duelEntry = (entries.getChildCount() > 0 ? entries.getChildAt(0) : null);
            if (duelEntry != null) {
                // The target height is the centre of that row's chess_board view, raised by 2dp.
                int targetY = AppUtils.getViewCenter(duelEntry.findViewById(R.id.chess_board)).y - AppUtils.dpToPx(activity, 2);
                LiveGiftAnimator animator = host.giftAnimator;
                ArrayList messageStore = pendingViews;
                NoOpCallback callback = new NoOpCallback(7);
                AppCompatActivity animatorActivity = animator.activity;
                try {
                    // The badge is built only on a live broadcast screen, and only after
                    // isRoundOver is true.
                    if (animatorActivity instanceof LiveVideoBroadcastActivity && isRoundOver()) {
                        RelativeLayout container = animatorActivity.findViewById(R.id.transition_container);
                        ImageViewObserver imageView = new ImageViewObserver(animatorActivity);
                        imageView.setTag(R.id.transition_overlay_id, "wordgame");
                        imageView.setVisibility(View.GONE);
                        imageView.setOnClickListener(new ItemClickListener(animator, avatar, 1));
                        int size = AppUtils.dpToPx(animatorActivity, 38);
                        // finalFloatSize is 1.2 times the starting size; for example, 38dp at
                        // density 2 is 76px and grows to 91px.
                        int finalFloatSize = (int) Math.round(size * 1.2);
                        imageView.setLayoutParams(new RelativeLayout.LayoutParams(size, size));
                        // The avatar URL carries the member's getUpdatedAt, getPoints and
                        // getJoinedAt values and the URL-encoded getCity as query values.
                        String url = UiUtils.getSessionToken() + "/image?fileId=" + avatar.getUpdatedAt() + "&avatarId=" + avatar.getPoints() + "&personId=" + avatar.getJoinedAt() + "&sex=" + android.net.Uri.encode(avatar.getCity()) + "&smallImage=true&circle=true";
                        // The cast requires this object to be a WordGameManager; otherwise the
                        // ClassCastException is caught and reported below. The badge starts
                        // hidden, and the listener receives the container, sizes, target and name
                        // to use when the image arrives.
                        imageView.setImageChangeListener(new ImageChangeListener(animator, (WordGameManager) this, container, imageView, size, targetY, finalFloatSize, callback, messageStore, name, 1));
                        ((MainActivity) app.streaming.mux.TaskHandler.getInstance().context).getClass();
                        ((ImageLoader) MainActivity.appState.imageLoader).load(url, imageView, "circle");
                    }
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
            }
        }
    }

    /** Starts the round timer. */
    public final void startTurnTimer() {
        if (!isRoundOver()) {
            turnStart = DateUtils.currentTimeMillis();
            // round.depth is in seconds, so 30 gives a 30000ms countdown, and RoundTimer gets code
            // 1. No timer starts once the round is over.
            turnTimer = new RoundTimer(this, this.round.depth * 1000, 1);
            turnTimer.start();
        }
    }

    /** Stops all game sounds. */
    public final void stopSounds() {
        // Releases the seven sound slots, 9991 to 9997.
        Integer firstSound = 9991;
        AudioPlayer player = this.soundPlayer;
        player.release(firstSound);
        player.release(9992);
        player.release(9993);
        player.release(9997);
        player.release(9994);
        player.release(9995);
        player.release(9996);
    }

    /** Stops the round timer if it is running. */
    public final void cancelTurnTimer() {
        try {
            CountDownTimer timer = turnTimer;
            if (timer != null) {
                // The turnTimer field keeps the cancelled timer, unlike cancelPauseTimer, which
                // clears its field.
                timer.cancel();
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    /** Stops the pause timer if it is running. */
    public final void cancelPauseTimer() {
        try {
            CountDownTimer timer = pauseTimer;
            if (timer != null) {
                timer.cancel();
                pauseTimer = null;
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    /** Returns the current round entries with non-revealed letters replaced by '*'. */
    public final ArrayList buildMaskedList() {
        ArrayList result = new ArrayList();
        if (round.entries != null) {
            // offset walks through caption by each entry's character length, so caption must be at
            // least as long as all entries together, or substring throws. A null entries list
            // gives an empty result.
            int offset = 0;
            for (int index = 0; index < round.entries.size(); index++) {
                String tile = (String) round.entries.get(index);
                String slice = round.caption.substring(offset, tile.length() + offset);
                // A slice containing any '*' counts as one hidden tile. For example, entries [a,
                // ch, t] with caption "a**t" give [a, *, t].
                if (slice.contains(String.valueOf('*'))) {
                    result.add(String.valueOf('*'));
                } else {
                    result.add(tile);
                }
                offset += tile.length();
            }
        }
        return result;
    }

    /** Marks the letter tiles bought by users; the letter is shown to its buyer or once revealed. */
    public final void refreshBoughtLetters() {
        LiveVideoBroadcastActivity liveActivity = activity;
        try {
            ArrayList arrayList = round.cells;
            if (arrayList != null && arrayList.size() > 0 && letterBox != null) {
                Iterator iterator = round.cells.iterator();
                while (iterator.hasNext()) {
                    // Each cell records one purchase: row is the tile index, piece is the buyer
                    // and column is the price, as written by onPurchaseReceived.
                    PlacementState placementState = (PlacementState) iterator.next();
                    for (int i = 0; i < letterBox.getChildCount(); i++) {
                        View childAt = letterBox.getChildAt(i);
                        if (childAt instanceof TextView) {
                            TextView textView = (TextView) childAt;
                            // Tiles are matched by comparing their string tag with the bought
                            // index.
                            if (String.valueOf(placementState.row).equals(textView.getTag())) {
                                textView.setTextColor(liveActivity.getResources().getColor(R.color.tile_secondary_text));
                                textView.setBackground(liveActivity.getDrawable(R.drawable.draw_bg));
                                // When another user bought a tile and round.extras at this child's
                                // position is still '*', a placeholder is shown unless the tile
                                // already carries a guesstxt tag. Otherwise the letter is shown in
                                // upper case and the tile is tagged as bought.
                                if (!AppSession.instance.currentUser.getUserId().equals(placementState.piece.getJoinedAt()) && ((String) round.extras.get(i)).equals(String.valueOf('*'))) {
                                    if (textView.getTag(R.id.guesstxt) == null) {
                                        textView.setText(Html.fromHtml("\ud83d\udcb0"));
                                    }
                                } else {
                                    textView.setText(Html.fromHtml(((String) round.entries.get(placementState.row)).toUpperCase()));
                                    textView.setTag(R.id.guesstxt, "userbought");
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    /**
     * Shows the queued guesses in a column on the broadcast screen, or removes the column when
     * nothing is queued or the list is to be cleared.
     */
    public final synchronized void refreshList(boolean clear_list, boolean showAll) {
        try {
            RelativeLayout transitionLayout = (RelativeLayout) activity.findViewById(R.id.transition_container);
            // The column is built only when not clearing, the queue has guesses, and the round is
            // running or showAll is set; every other case falls through to the teardown below.
            if (!clear_list && (!isRoundOver() || showAll)) {
                AbstractCollection abstractQueue = pendingGuesses;
                if (abstractQueue != null && !abstractQueue.isEmpty()) {
                    // The scroll view is created once, aligned to the parent's bottom with scroll
                    // bars off, and given the same overlay tag as the other game overlays.
                    if (playerScroll == null) {
                        playerScroll = new ScrollView(activity);
                        playerScroll.setTag(R.id.transition_overlay_id, "wordgame");
                        RelativeLayout.LayoutParams scrollParams = new RelativeLayout.LayoutParams(-2, -2);
                        scrollParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                        playerScroll.setLayoutParams(scrollParams);
                        playerScroll.setVerticalScrollBarEnabled(false);
                        playerScroll.setHorizontalScrollBarEnabled(false);
                        LayoutTransition transition = new LayoutTransition();
                        transition.enableTransitionType(4);
                        playerScroll.setLayoutTransition(transition);
                    }
                    // It is re-attached when an earlier teardown removed it from the container.
                    if (playerScroll.getParent() == null) {
                        ViewHelper.addViewQuietly(transitionLayout, playerScroll);
                    }
                    // The left margin puts the column 90dp from the right edge, for example 1080 −
                    // 270 = 810px at density 3. The bottom margin is 50dp, or 85dp in puzzle mode
                    // while a wait index is set; the wait label is then placed 25dp below the
                    // column's bottom.
                    int arrow = screenSize.x - AppUtils.dpToPx(activity, 90);
                    int topHalf = (!game.active || this.round.index <= 0) ? AppUtils.dpToPx(activity, 50) : AppUtils.dpToPx(activity, 85);
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) playerScroll.getLayoutParams();
                    params.setMargins(arrow, 0, 0, topHalf);
                    playerScroll.setLayoutParams(params);
                    // On the first fill, the wait label is added and a vertical layout becomes the
                    // scroll view's only child. Every later refresh reads that child back as
                    // container.
                    if (playerScroll.getChildCount() == 0) {
                        addWaitBadge(transitionLayout, arrow, topHalf - AppUtils.dpToPx(activity, 25));
                        LinearLayout layout = new LinearLayout(activity);
                        layout.setLayoutParams(new LinearLayout.LayoutParams(-2, -2));
                        layout.setOrientation(LinearLayout.VERTICAL);
                        ViewHelper.addViewQuietly(playerScroll, layout);
                    }
                    ViewGroup container = (LinearLayout) playerScroll.getChildAt(0);
                    int w = AppUtils.dpToPx(activity, 40);
                    int h = AppUtils.dpToPx(activity, 6);

                    // drop views whose guess is no longer queued
                    if (container.getChildCount() > 0) {
                        // A row is kept only if its tag equals some queued entry, and rows without
                        // a tag are always dropped. Removal waits until the scan ends so child
                        // indices stay valid during the loop.
                        ArrayList<View> playerListViewToRemove = new ArrayList<View>();
                        l1:
                        for (int j = 0; j < container.getChildCount(); j++) {
                            View next = container.getChildAt(j);
                            if (next.getTag() != null) {
                                for (int k = pendingGuesses.size() - 1; k >= 0; k--) {
                                    PuzzleEntry scoreItem = (PuzzleEntry) pendingGuesses.get(k);
                                    if (next.getTag().equals(scoreItem)) {
                                        continue l1;
                                    }
                                }
                            }
                            playerListViewToRemove.add(next);
                        }
                        for (View view : playerListViewToRemove) {
                            container.removeView(view);
                        }
                    }

                    l2:
                    for (int idx2 = 0; idx2 < pendingGuesses.size(); idx2++) {
                        // Existing rows are reused and rebound only when showAll is set, so their
                        // guess text appears only then. Entries without a row get a newly inflated
                        // one.
                        PuzzleEntry entry = (PuzzleEntry) pendingGuesses.get(idx2);
                        View playerView = null;
                        if (container.getChildCount() > 0) {
                            for (int currentChildIdx = 0; currentChildIdx < container.getChildCount(); currentChildIdx++) {
                                View child = container.getChildAt(currentChildIdx);
                                if (entry.equals(child.getTag())) {
                                    playerView = child;
                                    break;
                                }
                            }
                            if (playerView != null) {
                                if (showAll) {
                                    bindEntryView(playerView, entry);
                                }
                                continue l2;
                            }
                        }
                        playerView = activity.getLayoutInflater().inflate(R.layout.game_avatar, null);
                        // New rows are 40dp wide with a 6dp gap above. Each is tagged with its
                        // entry so the matching above can find it.
                        LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(w, -2);
                        rowParams.topMargin = h;
                        playerView.setLayoutParams(rowParams);
                        playerView.setTag(entry);
                        ImageView avatar = playerView.findViewById(R.id.team_avatar);
                        Member member = entry.model;
                        PurchaseCallback.getInstance().loadImage(avatar, member);
                        TextView attemptsText = playerView.findViewById(R.id.guess_score);
                        attemptsText.setText(String.valueOf(entry.attempts));
                        attemptsText.setVisibility(View.VISIBLE);

                        // The current user's own rows get a distinct background.
                        if (AppSession.instance.currentUser.getUserId().equals(entry.model.getJoinedAt())) {
                            View background = playerView.findViewById(R.id.votetxt2);
                            background.setBackground(activity.getDrawable(R.drawable.duel_background));
                        }

                        if (showAll) {
                            bindEntryView(playerView, entry);
                        }
                        // Each new row is inserted at index 0, so entries later in the queue end
                        // up above earlier ones. Tapping a row passes its entry to
                        // ButtonClickListener with code 2.
                        ViewHelper.addViewAt(0, playerView, container);
                        playerView.setOnClickListener(new ButtonClickListener(this, entry, 2));
                    }
                    // A board refresh (task code 2) is posted 500ms later, after the column has
                    // been laid out.
                    playerScroll.postDelayed(new BoardRefreshTask(this, 2), 500L);
                    return;
                }
            }
            // Teardown clears the rows, empties the scroll view and detaches it, and then
            // clearOverlays removes the wait label.
            ViewGroup layout2 = playerScroll;
            if (layout2 != null) {
                if (layout2.getChildCount() > 0) {
                    ViewGroup pluginsView = (LinearLayout) playerScroll.getChildAt(0);
                    if (pluginsView != null) {
                        pluginsView.removeAllViews();
                    }
                }
                playerScroll.removeAllViews();
                if (playerScroll.getParent() != null) {
                    LiveGiftAnimator anim = host.giftAnimator;
                    ScrollView scrollView = playerScroll;
                    anim.getClass();
                    LiveGiftAnimator.removeViewSafely(transitionLayout, scrollView, null);
                }
            }
            clearOverlays();
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    /** Shows the guess text of an entry and marks it as solved or not. */
    public final void bindEntryView(View playerView, PuzzleEntry entry) {
        boolean solved;
        TextView entryText = playerView.findViewById(R.id.duel_message);
        entryText.setText(entry.text);
        // The marquee scrolls long guesses only while the view is selected and single-line.
        entryText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        entryText.setSelected(true);
        entryText.setSingleLine(true);
        entryText.setVisibility(View.VISIBLE);
        // In puzzle mode, game.setHintText both draws the text and decides whether it is solved.
        // Word mode colours the letters and compares the guess with the label, ignoring case.
        if (game.active) {
            solved = game.setHintText(entryText, entry.text, true);
        } else {
            entryText.setText(buildColoredWord(entry));
            solved = round.label.equalsIgnoreCase(entry.text);
        }
        View hintExt = playerView.findViewById(R.id.duel_message_layout);
        Context context = activity;
        if (solved) {
            hintExt.setBackground(context.getDrawable(R.drawable.sym_def_app_icon));
            return;
        }
        hintExt.setBackground(context.getDrawable(R.drawable.name_background));
    }

    /** Adds the entry's points to the leaderboard, merging entries of the same member. */
    public final void addScore(PuzzleEntry s) {
        int index = s.count;
        s.count = index;
        ArrayList arrayList = scores;
        Iterator iterator = arrayList.iterator();
        boolean merged = false;
        while (iterator.hasNext()) {
            PuzzleEntry entry = (PuzzleEntry) iterator.next();
            // Entries are matched by the member's getJoinedAt. On a match, the new points are
            // added to the entry already in the list, and the new object is not stored.
            if (entry.model.getJoinedAt().equals(s.model.getJoinedAt())) {
                entry.count += s.count;
                merged = true;
                break;
            }
        }
        if (!merged) {
            arrayList.add(s);
        }
        // The list is re-sorted with SortComparator code 8 after every change, which sets the
        // ranks that layoutEntries shows.
        Collections.sort(arrayList, new SortComparator(8));
    }

    /** Validates the entry against the current word and updates tile/history state. */
    public final synchronized void submitEntry(PuzzleEntry entry) {
        try {
            // Guesses that arrive after the round is over, or before the board exists, are dropped
            // without being recorded.
            if (!isRoundOver()) {
                PuzzleData puzzleData = this.round;
                if (puzzleData != null && this.rootLayout != null) {
                    String entryText = entry.text;
                    String label = puzzleData.label;
                    // A hidden entry keeps the selected flag it arrived with. Other entries are
                    // judged here: by PuzzleGame.isSolved in puzzle mode, or by matching the label
                    // ignoring case.
                    if (!entry.hidden) {
                        if (this.game.active) {
                            entry.selected = PuzzleGame.isSolved(entryText);
                        } else {
                            entry.selected = entryText.equalsIgnoreCase(label);
                        }
                    }
                    boolean solved = entry.selected;
                    // An unsolved guess with 10 or more attempts is marked pending; addEntryView
                    // shows the pending marker when it draws the row visibly.
                    if (!solved && entry.attempts >= 10) {
                        entry.pending = true;
                    }
                    if (solved) {
                        // Setting visible makes isRoundOver true immediately, which is why the
                        // final refreshList call passes showAll to keep the column.
                        this.round.visible = true;
                    }
                    // History is updated before the row is drawn. The row is added invisible
                    // through addEntryToLayout with position 0.
                    recordHistory(entry);
                    addEntryToLayout(entry, 0, null);
                    if (!entry.selected) {
                        refreshList(false, false);
                        return;
                    }
                    refreshList(false, true);
                }
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    /** Prepends this entry into the round's history, keeping one entry per member. */
    public final void recordHistory(PuzzleEntry entry) {
        try {
            PuzzleData puzzleData = this.round;
            ArrayList tiles = puzzleData.tiles;
            // A missing list is created. Otherwise every earlier entry of the same member is
            // removed, so the history keeps one entry per member, newest first.
            if (tiles == null) {
                puzzleData.tiles = new ArrayList();
            } else if (tiles.size() > 0) {
                Iterator it = this.round.tiles.iterator();
                while (it.hasNext()) {
                    if (((PuzzleEntry) it.next()).model.getJoinedAt().equals(entry.model.getJoinedAt())) {
                        it.remove();
                    }
                }
            }
            this.round.tiles.add(0, entry);
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    /** Adds a row for the entry to the board; returns true when the entry solved the round. */
    public final boolean addEntryView(LinearLayout par, PuzzleEntry entry, boolean redraw, int flags, AnswerCallback callback) {
        LiveVideoBroadcastActivity hostActivity = this.activity;
        LayoutInflater layoutInflater = hostActivity.getLayoutInflater();
        View view = null;
        View item = layoutInflater.inflate(R.layout.live_cart_item, null);
        boolean solved = false;
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-2, -2);
        layoutParams.rightMargin = AppUtils.dpToPx(hostActivity, 5);
        item.setLayoutParams(layoutParams);
        // Redraw rows start invisible and are handed to the posted UiUpdateTask. Normal rows are
        // visible at once and show the pending marker when it is set.
        if (redraw) {
            item.setVisibility(View.INVISIBLE);
        } else {
            item.setVisibility(View.VISIBLE);
            if (entry.pending) {
                item.findViewById(R.id.comments_and_gifts).setVisibility(View.VISIBLE);
            }
        }
        int idx = 0;
        View existViewRemove = null;
        // A row whose tag matches this member's getJoinedAt string is removed first, so each
        // member has at most one row.
        while (idx < par.getChildCount()) {
            if (String.valueOf(entry.model.getJoinedAt()).equals(par.getChildAt(idx).getTag())) {
                existViewRemove = par.getChildAt(idx);
                break;
            }
            idx++;
        }
        if (existViewRemove != null) {
            par.removeView(existViewRemove);
        }
        // When more than six rows remain, the row at index 6 is dropped before the new row goes on
        // top, so a board of seven rows stays at seven.
        int maxShow = 6;
        if (par.getChildCount() > maxShow) {
            par.removeViewAt(maxShow);
        }

        Member member = entry.model;
        ImageView imageView = item.findViewById(R.id.chess_avatar);
        PurchaseCallback.getInstance().loadImage(imageView, member);
        TextView pointsText = item.findViewById(R.id.duel_points);
        TextView guess = item.findViewById(R.id.duel_guess);
        TextView amount = item.findViewById(R.id.guess_score);
        if (this.game.active) {
            this.game.setHintText(guess, entry.text, false);
            // In puzzle mode a positive priority is shown in seconds on the timer label; for
            // example, 12 shows "12s".
            if (entry.priority > 0) {
                TextView timerText = item.findViewById(R.id.duel_timer);
                timerText.setText(entry.priority + "s");
                timerText.setVisibility(View.VISIBLE);
            }
        } else {
            guess.setText(buildColoredWord(entry));
        }
        guess.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        guess.setSelected(true);
        guess.setSingleLine(true);
        amount.setText(String.valueOf(entry.attempts));
        ImageView vote = item.findViewById(R.id.vote_button);
        // Puzzle rows get a refresh button (listener code 3) and a tappable guess (code 4). Word
        // rows get a heart button handled by ClickHandler code 16.
        if (this.game.active) {
            vote.setImageDrawable(hostActivity.getDrawable(R.drawable.refresh));
            vote.setOnClickListener(new ButtonClickListener(this, entry, 3));
            guess.setOnClickListener(new ButtonClickListener(this, entry, 4));
        } else {
            vote.setImageDrawable(hostActivity.getDrawable(R.drawable.hearts_icon));
            vote.setOnClickListener(new ClickHandler(this, 16, entry, guess));
        }
        item.setTag(String.valueOf(entry.model.getJoinedAt()));
        // Solved rows get a badge behind the avatar: flags 0 picks the best-solver badge and any
        // other value the sender background. The avatar's parent is also widened to 50dp.
        if (entry.selected) {
            Drawable badge = hostActivity.getDrawable(flags == 0 ? R.drawable.best_solver_badge : R.drawable.sender_msg_bg);
            view = (View) imageView.getParent();
            view.setBackground(badge);
            int width = AppUtils.dpToPx(hostActivity, 50);
            view.getLayoutParams().width = width;
            view.setLayoutParams(view.getLayoutParams());
            pointsText.setText("+" + String.valueOf(entry.count));
            // Only a row drawn visibly shows its points and marks the round solved here.
            if (!redraw) {
                pointsText.setVisibility(View.VISIBLE);
                this.round.visible = true;
            }
            // flags 0 also adds the votetxt1 marker and, while the board exists, a fan of seven
            // emoji frames.
            if (flags == 0) {
                if (this.rootLayout != null) {
                    FrameLayout reactionLayout = item.findViewById(R.id.comment_recycle_layout);
                    reactionLayout.setVisibility(View.VISIBLE);
                    this.pendingViews.clear();
                    int avatarSize = hostActivity.getResources().getDimensionPixelSize(R.dimen.overlay_avatar_size);
                    FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(avatarSize, avatarSize, Gravity.TOP | Gravity.LEFT);
                    ImageView anim1 = new ImageView(hostActivity);
                    anim1.setImageDrawable(hostActivity.getDrawable(R.drawable.q_re));
                    ImageView anim2 = new ImageView(hostActivity);
                    anim2.setImageDrawable(hostActivity.getDrawable(R.drawable.q_re_x));
                    ImageView anim3 = new ImageView(hostActivity);
                    anim3.setImageDrawable(hostActivity.getDrawable(R.drawable.q_re_y));
                    ImageView anim4 = new ImageView(hostActivity);
                    anim4.setImageDrawable(hostActivity.getDrawable(R.drawable.q_re_z));
                    ImageView anim5 = new ImageView(hostActivity);
                    anim5.setImageDrawable(hostActivity.getDrawable(R.drawable.q_re_a));
                    ImageView anim6 = new ImageView(hostActivity);
                    anim6.setImageDrawable(hostActivity.getDrawable(R.drawable.q_re_b));
                    ImageView anim7 = new ImageView(hostActivity);
                    anim7.setImageDrawable(hostActivity.getDrawable(R.drawable.q_re_c));
                    OverlayFrame overlayFrame1 = new OverlayFrame(hostActivity, frameParams, anim1);
                    OverlayFrame overlayFrame2 = new OverlayFrame(hostActivity, frameParams, anim2);
                    OverlayFrame overlayFrame3 = new OverlayFrame(hostActivity, frameParams, anim3);
                    OverlayFrame overlayFrame4 = new OverlayFrame(hostActivity, frameParams, anim4);
                    OverlayFrame overlayFrame5 = new OverlayFrame(hostActivity, frameParams, anim5);
                    OverlayFrame overlayFrame6 = new OverlayFrame(hostActivity, frameParams, anim6);
                    OverlayFrame overlayFrame7 = new OverlayFrame(hostActivity, frameParams, anim7);
                    // The frames are added to the builder in the order 1, 2, 3, 5, 4, 7, 6, each
                    // with 40dp padding. The fan spans from 260 to 570 degrees with 48dp padding
                    // and draws into the row's reaction layout.
                    int padding = AppUtils.dpToPx(hostActivity, 40);
                    int targetSize = AppUtils.dpToPx(hostActivity, 48);
                    OverlayBuilder overlayBuilder = new OverlayBuilder(hostActivity);
                    overlayBuilder.addItem(overlayFrame1, padding, padding);
                    overlayBuilder.addItem(overlayFrame2, padding, padding);
                    overlayBuilder.addItem(overlayFrame3, padding, padding);
                    overlayBuilder.addItem(overlayFrame5, padding, padding);
                    overlayBuilder.addItem(overlayFrame4, padding, padding);
                    overlayBuilder.addItem(overlayFrame7, padding, padding);
                    overlayBuilder.addItem(overlayFrame6, padding, padding);
                    overlayBuilder.callbacks = new HintPresenter(hostActivity, reactionLayout);
                    overlayBuilder.startAngle = 260;
                    overlayBuilder.endAngle = 570;
                    overlayBuilder.padding = targetSize;
                    overlayBuilder.container = reactionLayout;
                    TooltipOverlay reactionFan = overlayBuilder.build();
                    // The fan's listener is TaskHandler code 4. Each frame's EmojiClickListener
                    // receives its frame number minus one as its index.
                    reactionFan.listener = new TaskHandler(this, 4, reactionFan, false);
                    overlayFrame1.setOnClickListener(new EmojiClickListener(this, reactionFan, reactionLayout, 0));
                    overlayFrame2.setOnClickListener(new EmojiClickListener(this, reactionFan, reactionLayout, 1));
                    overlayFrame3.setOnClickListener(new EmojiClickListener(this, reactionFan, reactionLayout, 2));
                    overlayFrame4.setOnClickListener(new EmojiClickListener(this, reactionFan, reactionLayout, 3));
                    overlayFrame5.setOnClickListener(new EmojiClickListener(this, reactionFan, reactionLayout, 4));
                    overlayFrame6.setOnClickListener(new EmojiClickListener(this, reactionFan, reactionLayout, 5));
                    overlayFrame7.setOnClickListener(new EmojiClickListener(this, reactionFan, reactionLayout, 6));
                }
                item.findViewById(R.id.votetxt1).setVisibility(View.VISIBLE);
            }
            solved = true;
        }
        // Tapping a row passes its entry to ButtonClickListener code 0, and the row is inserted at
        // the top.
        item.setOnClickListener(new ButtonClickListener(this, entry, 0));
        ViewHelper.addViewAt(0, item, par);
        // The first row on an empty board also posts a board refresh with task code 0.
        if (par.getChildCount() == 1) {
            this.rootLayout.post(new BoardRefreshTask(this, 0));
        }
        // UiUpdateTask receives the callback, the widened avatar container (null when unsolved)
        // and flags, and runs after the row is attached.
        item.post(new UiUpdateTask(this, callback, view, flags));
        return solved;
    }

    /**
     * Reveals the tile at the index. A bought letter lowers the prize by 20 while it stays
     * above 50.
     */
    public final void revealLetterAt(int numRow, String info, boolean match) {
        if (this.round != null) {
            PuzzleGame puzzleGame = game;
            if (puzzleGame.active) {
                // Puzzle mode places the tiles in their current order. When that reports true, the
                // round's caption and extras are set to the full word.
                int[] order = puzzleGame.currentOrder();
                if (puzzleGame.placeTiles(puzzleGame.boardLayout, order)) {
                    PuzzleData puzzleData = this.round;
                    puzzleData.caption = puzzleData.label;
                    puzzleData.extras = puzzleData.entries;
                }
            } else {
                // Word mode finds the tile tagged with the index, blinks it for 1.5s over the
                // values 0 to 10, and passes the letter to the end callback.
                for (int tileIndex = 0; tileIndex < this.letterBox.getChildCount(); ++tileIndex) {
                    View child = this.letterBox.getChildAt(tileIndex);
                    if (child instanceof TextView) {
                        TextView txt = (TextView) child;
                        if (String.valueOf(numRow).equals(txt.getTag())) {
                            ValueAnimator blinkingAni = ValueAnimator.ofInt(0, 10);
                            blinkingAni.setDuration(1500L);
                            txt.setTextColor(this.activity.getResources().getColor(R.color.color_offline));
                            blinkingAni.addUpdateListener(new AnimationUpdateListener(this, txt, 3));
                            blinkingAni.addListener(new AnimationEndCallback3(this, 0, txt, info));
                            blinkingAni.start();
                            if (match) {
                                // A bounty opening lowers the prize by 20: on width when the mode
                                // is allowed, and on height otherwise. The new value is stored
                                // only if it stays above 50, so 120 becomes 100, while 70 would
                                // drop to 50 and therefore stays 70.
                                int finalScore;
                                if (this.isModeEnabled()) {
                                    finalScore = this.round.width;
                                } else {
                                    finalScore = this.round.height;
                                }
                                finalScore -= 20;
                                this.isModeEnabled();
                                if (finalScore > 50) {
                                    if (isModeEnabled()) {
                                        this.round.width = finalScore;
                                        this.scoreView.setText(String.valueOf(finalScore));
                                    } else {
                                        this.round.height = finalScore;
                                        this.scoreView.setText(String.valueOf(finalScore));
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    public final void addEntryToLayout(PuzzleEntry pending, int position, ActionCallback prev) {
        // ResultCallback keeps the entry, the position and prev, and the AnswerCallback built
        // below wraps it together with the board layout. position is passed on as flags, so 0
        // draws the best-solver badge.
        ResultCallback ao = new ResultCallback(this, pending, position, prev);
        View rl = this.rootLayout;
        if (rl != null) {
            LinearLayout pl = rl.findViewById(R.id.duel_entries);
            try {
                // The row is drawn with redraw set to true, so it starts invisible.
                addEntryView(pl, pending, true, position, new AnswerCallback(this, pl, pending, position, ao));
            } catch (Exception e) {
                CrashReporter.instance.logError(e, true);
            }
        }
    }

    /** Reveals the letters that are shown in the new mask but hidden in the old one. */
    public final void applyPurchases(String oldExtras, String newExtras) {
        if (oldExtras != null && newExtras != null) {
            try {
                ArrayList oldTokens = TextTokenizer.tokenize(oldExtras);
                ArrayList newTokens = TextTokenizer.tokenize(newExtras);
                // Masks with different token counts are ignored. For example, old [*, b, *] and
                // new [a, b, *] reveal "a" without changing the prize.
                if (oldTokens.size() == newTokens.size()) {
                    for (int index = 0; index < oldTokens.size(); index++) {
                        String old = (String) oldTokens.get(index);
                        String nw = (String) newTokens.get(index);
                        if (old.equals(String.valueOf('*')) && !nw.equals(String.valueOf('*'))) {
                            this.revealLetter(nw, false);
                        }
                    }
                }
            } catch (Exception e) {
                CrashReporter.instance.logError(e, true);
            }
        }
    }

    /** Unmutes the microphone once more than 10 seconds have passed since the last game sound. */
    public final void unmuteMicIfDue() {
        AudioManager manager = audioManager;
        try {
            // Applies only with hints on and a sound played more than 10s earlier; for example, a
            // sound at 0s and a call at 12s qualify. mutedAt is cleared even when the microphone
            // was not muted, so the next unmute waits for another sound.
            if (this.hintsEnabled && mutedAt != null && DateUtils.currentTimeMillis() - mutedAt > 10000L) {
                if (manager.isMicrophoneMute()) {
                    manager.setMicrophoneMute(false);
                    activity.showToast("Microphone unmuted");
                }
                mutedAt = null;
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    /** Takes the last entry of the list off the queue and adds it to the board. */
    public final void popNextEntry(ArrayList comboMatchedList) {
        ActionCallback ae = new ActionCallback(this, comboMatchedList, 18);
        // The entry is the one StringMathUtils.getFromEnd(1, …) returns. It is removed from both
        // the queue and the list before it is recorded.
        PuzzleEntry entry = (PuzzleEntry) StringMathUtils.getFromEnd(1, comboMatchedList);
        pendingGuesses.remove(entry);
        comboMatchedList.remove(entry);
        recordHistory(entry);
        // Its position is the number of entries still in the list, so the last entry taken gets 0
        // and the best-solver style. ActionCallback code 18 holds the list, and the column is
        // redrawn with all texts once the list is empty.
        addEntryToLayout(entry, comboMatchedList.size(), ae);
        refreshList(false, comboMatchedList.size() == 0);
    }

    /** Rebuilds the entry rows from the round's history; returns true if one solved the round. */
    public final boolean refreshSidebar() {
        boolean sub_showed = false;
        try {
            RelativeLayout root = this.rootLayout;
            if (root == null) {
                return false;
            }
            LinearLayout pl = (LinearLayout) root.findViewById(R.id.duel_entries);
            // All rows are rebuilt from scratch. Without any history the board is left empty and
            // false is returned.
            pl.removeAllViews();
            ArrayList tiles = this.round.tiles;
            if (tiles == null || tiles.size() <= 0) {
                return false;
            }
            int solvedTotal = 0;
            // Puzzle mode first counts the solved entries so they can be numbered.
            if (game.active) {
                for (int c2 = this.round.tiles.size() - 1; c2 >= 0; c2--) {
                    if (((PuzzleEntry) this.round.tiles.get(c2)).selected) {
                        solvedTotal++;
                    }
                }
            }
            int count = 0;
            int solvedCount = 1;
            // History is stored newest first, so walking from the end and inserting each row on
            // top leaves the newest row at the top. In puzzle mode, solved entries count down:
            // with three solved, the oldest gets 2 and the newest gets 0 and the best-solver
            // badge, while unsolved entries reuse the last value set. In word mode every row gets
            // 0.
            for (int b = this.round.tiles.size() - 1; b >= 0; b--) {
                PuzzleEntry entry = (PuzzleEntry) this.round.tiles.get(b);
                if (game.active && entry.selected) {
                    count = solvedTotal - solvedCount;
                    if (count < 0) {
                        count = 0;
                    }
                    solvedCount++;
                }
                if (this.addEntryView(pl, entry, false, count, null)) {
                    sub_showed = true;
                }
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
        return sub_showed;
    }

    /** Adds the hidden wait-time label next to the guess column while a puzzle wait is set. */
    public final void addWaitBadge(RelativeLayout rl, int startX, int startY) {
        // Applies only to puzzle mode with a wait index set. The label starts hidden and tagged
        // "waittime"; any earlier labels with that tag are removed from the container before it is
        // added, so only one exists.
        if (this.game.active && this.round.index > 0) {
            AppCompatActivity hostActivity = this.activity;
            TextView waitLabel = new TextView(hostActivity);
            waitLabel.setBackground(hostActivity.getResources().getDrawable(R.drawable.time_wait_bg));
            int verticalPad = AppUtils.dpToPx(hostActivity, 2);
            int pad = AppUtils.dpToPx(hostActivity, 5);
            waitLabel.setPadding(pad, verticalPad, pad, verticalPad);
            waitLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10.0f);
            waitLabel.setTextColor(hostActivity.getResources().getColor(R.color.black));
            waitLabel.setVisibility(View.GONE);
            waitLabel.setTag("waittime");
            // Stored under key 0, where clearOverlays looks for it.
            this.waitViews.put(0, waitLabel);
            ArrayList toRemove = new ArrayList();
            for (int i = 0; i < rl.getChildCount(); i++) {
                if ("waittime".equals(rl.getChildAt(i).getTag())) {
                    toRemove.add(rl.getChildAt(i));
                }
            }
            Iterator it = toRemove.iterator();
            while (it.hasNext()) {
                rl.removeView((View) it.next());
            }
            RelativeLayout.LayoutParams tlp = new RelativeLayout.LayoutParams(-2, -2);
            tlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            // Placed 2dp to the right of startX with bottom margin startY, next to the guess
            // column's left edge.
            tlp.setMargins(AppUtils.dpToPx(hostActivity, 2) + startX, 0, 0, startY);
            waitLabel.setLayoutParams(tlp);
            ViewHelper.addViewQuietly(rl, waitLabel);
        }
    }

    /** Shows the win or loss text on the board. */
    public final void showStatus(boolean success) {
        TextView statusText;
        try {
            View rootLayout = this.rootLayout;
            if (rootLayout == null) {
                return;
            }
            // Hides remaining_legends and writes the win or loss text, in green or red, into
            // draw_word, the same line that updateTurnCounter writes.
            rootLayout.findViewById(R.id.remaining_legends).setVisibility(View.GONE);
            statusText = this.rootLayout.findViewById(R.id.draw_word);
            AppCompatActivity liveActivity = this.activity;
            if (success) {
                statusText.setTextColor(liveActivity.getResources().getColor(R.color.green));
                statusText.setText(AppUtils.getString(R.string.statusaaf));
            } else {
                statusText.setTextColor(liveActivity.getResources().getColor(R.color.red_color));
                statusText.setText(AppUtils.getString(R.string.statwggm));
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    /** Shows the size of the guess queue, with the user's own position when queued. */
    public final void updateTurnCounter() {
        String explained;
        try {
            // Skipped once the round is over, so the result text from showStatus stays.
            if (isRoundOver()) {
                return;
            }
            View root = this.rootLayout;
            if (root == null) {
                return;
            }
            TextView txt = root.findViewById(R.id.draw_word);
            txt.setTextColor(activity.getResources().getColor(R.color.timer_wait));
            // The text is cleared first, so an empty queue leaves the line blank.
            txt.setText("");
            Stack guessStack = pendingGuesses;
            int size = guessStack.size();
            if (size > 0) {
                int matchIndex = -1;
                PuzzleEntry matchGuess;
                // The loop keeps the last queue index that holds the current user's guess. For
                // example, five queued guesses with the user's guess at index 2 show "3/5";
                // without a guess from the user the line shows "5".
                for (int idx2 = 0; idx2 < size; idx2++) {
                    matchGuess = (PuzzleEntry) guessStack.get(idx2);
                    if (AppSession.instance.currentUser.getUserId().equals(matchGuess.model.getJoinedAt())) {
                        matchIndex = idx2;
                    }
                }

                explained = matchIndex >= 0 ? (matchIndex + 1) + "/" + size : String.valueOf(size);
                txt.setText(explained);
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    /**
     * Handles a letter purchase message of this round: stores the purchase, shows it on the tile,
     * and adds the price to the room.
     */
    public final void onPurchaseReceived(Member account, String messageBody) {
        // Only messages whose wg_id equals round.serial are handled, and a blank id is ignored. A
        // non-numeric id, index or price throws NumberFormatException out of this method.
        String bid = AppUtils.getQueryParam(0, messageBody, "wg_id");
        if (!AppUtils.isBlank(bid) && Long.valueOf(Long.parseLong(bid)).equals(this.round.serial)) {
            // wg_index is the tile index and wg_price is the price; they are stored in the cell as
            // row and column.
            int bigColumn = Integer.parseInt(AppUtils.getQueryParam(0, messageBody, "wg_index"));
            int bigRow = Integer.parseInt(AppUtils.getQueryParam(0, messageBody, "wg_price"));
            PlacementState newCell = null;
            ArrayList cells = this.round.cells;
            if (cells != null && cells.size() > 0) {
                Iterator it = this.round.cells.iterator();
                while (it.hasNext()) {
                    PlacementState piece = (PlacementState) it.next();
                    // When the same buyer buys the same tile again, the existing cell is updated
                    // instead of a new one being added.
                    if (account.getJoinedAt().equals(piece.piece.getJoinedAt()) && piece.row == bigColumn) {
                        newCell = piece;
                        break;
                    }
                }
            }
            if (this.round.cells == null) {
                this.round.cells = new ArrayList();
            }
            if (newCell == null) {
                newCell = new PlacementState();
                this.round.cells.add(newCell);
            }
            newCell.piece = account;
            newCell.row = bigColumn;
            newCell.column = bigRow;
            // All bought tiles are redrawn, and then the tile for this purchase gets the sound and
            // the floating animation.
            refreshBoughtLetters();
            int i2 = 0;
            ChatOverlayPanel chatPanel;
            while (true) {
                int bb = this.letterBox.getChildCount();
                chatPanel = this.host;
                if (i2 >= bb) {
                    break;
                }
                // The first tile tagged with the bought index plays the buyletter sound and floats
                // a "+price" view with the buyer's avatar from that tile. The loop stops there
                // even if building the view fails.
                View cars = this.letterBox.getChildAt(i2);
                if (cars instanceof TextView) {
                    TextView sscBuyer = (TextView) cars;
                    if (String.valueOf(newCell.row).equals(sscBuyer.getTag())) {
                        playSound("buyletter", 9997);
                        LiveGiftAnimator animator = chatPanel.giftAnimator;
                        Member superTrader = newCell.piece;
                        int superPrice = newCell.column;
                        NoOpCallback onEnd = new NoOpCallback(8);
                        BaseActivity baseActivity = animator.activity;
                        try {
                            if (baseActivity instanceof LiveVideoBroadcastActivity) {
                                RelativeLayout container = baseActivity.findViewById(R.id.transition_container);
                                View floatView = baseActivity.getLayoutInflater().inflate(R.layout.free_trail_purchase_btn, null);
                                floatView.setOnClickListener(new ItemClickListener(animator, superTrader, 0));
                                floatView.setVisibility(View.INVISIBLE);
                                floatView.setTag(R.id.transition_overlay_id, "wordgame");
                                ((TextView) floatView.findViewById(R.id.guesstxt)).setText("+" + String.valueOf(superPrice));
                                ImageViewObserver avatar = floatView.findViewById(R.id.puzzle_card_photo);
                                ViewHelper.addViewAt(0, floatView, container);
                                String url = UiUtils.getSessionToken() + "/image?fileId=" + superTrader.getUpdatedAt() + "&avatarId=" + superTrader.getPoints() + "&personId=" + superTrader.getJoinedAt() + "&sex=" + android.net.Uri.encode(superTrader.getCity()) + "&smallImage=true&circle=true";
                                avatar.setImageChangeListener(new ReactionOverlay(animator, floatView, sscBuyer, onEnd, 7));
                                ((MainActivity) app.streaming.mux.TaskHandler.getInstance().context).getClass();
                                ((ImageLoader) MainActivity.appState.imageLoader).load(url, avatar, "circle");
                            }
                            break;
                        } catch (Exception e) {
                            CrashReporter.instance.logError(e, true);
                            break;
                        }
                    }
                }
                i2++;
            }
            // The price is added to the room's like count, which starts from 0 when unset; for
            // example, an unset count and a price of 30 give 30.
            if (chatPanel.room.getLikeCount() == null) {
                chatPanel.room.setLikeCount(0);
            }
            chatPanel.room.setLikeCount(chatPanel.room.getLikeCount().intValue() + bigRow);
            chatPanel.updateProfileViews();
            // The points are subtracted locally only when the buyer is the current user.
            if (AppSession.instance.currentUser.getUserId().equals(account.getJoinedAt())) {
                ChatOverlayPanel.subtractPoints(account.getJoinedAt(), bigRow);
            }
        }
    }

    /** Checks the next queued guess, or frees the queue when it is empty. */
    public final synchronized void nextTurn() {
        // Runs under this object's lock, like submitEntry. The counter is refreshed before the
        // guess at index 0 is checked.
        updateTurnCounter();
        if (!pendingGuesses.isEmpty()) {
            submitEntry((PuzzleEntry) pendingGuesses.remove(0));
        } else {
            busy = false;
        }
    }

    /** Sizes the leaderboard column and, unless only resizing, fills it with up to 7 entries. */
    public final void layoutEntries(boolean frame) {
        LiveVideoBroadcastActivity hostActivity = this.activity;
        View earningList;
        try {
            View rootView = this.rootLayout;
            if (rootView == null) {
                return;
            }
            earningList = rootView.findViewById(R.id.earning_list);
            ArrayList scores = this.scores;
            if (scores.size() > 0) {
                earningList.setVisibility(View.VISIBLE);
                // The height starts at the panel's measured height minus 20dp.
                earningList.getLayoutParams().height = this.rootLayout.getMeasuredHeight() - AppUtils.dpToPx(hostActivity, 20);
                View le = hostActivity.findViewById(R.id.BiLingualDialog);
                if (this.hintsEnabled) {
                    earningList.setPadding(0, AppUtils.dpToPx(hostActivity, 10), 0, 0);
                }
                // With the BiLingualDialog view visible and no keyboard showing, the list shrinks
                // to the space above that view minus 10dp, but only if that space still fits the
                // guess counter. For example, a view top of 1500px and a list top of 900px at
                // density 3 give 570px.
                if (le.getVisibility() == View.VISIBLE && !hostActivity.isKeyboardVisible()) {
                    int[] location = new int[2];
                    le.getLocationOnScreen(location);
                    int limitTop = location[1];
                    earningList.getLocationOnScreen(location);
                    int avail = limitTop - location[1] - AppUtils.dpToPx(hostActivity, 10);
                    LinearLayout guessNumber = this.rootLayout.findViewById(R.id.guess_number);
                    if (avail >= guessNumber.getMeasuredHeight()) {
                        earningList.getLayoutParams().height = avail;
                        earningList.setLayoutParams(earningList.getLayoutParams());
                    }
                }
                // When frame is true the list is only resized; otherwise its rows are rebuilt.
                if (!frame) {
                    LinearLayout layout1 = this.rootLayout.findViewById(R.id.super_admin_check);
                    layout1.removeAllViews();
                    int itemWidth = AppUtils.dpToPx(hostActivity, 40);
                    int itemHeight = AppUtils.dpToPx(hostActivity, 50);
                    int topMargin = AppUtils.dpToPx(hostActivity, 5);
                    Iterator scoreIterator = scores.iterator();
                    int rank = 0;
                    // rank grows before the loop test, so rows are added until rank reaches 7,
                    // giving at most seven entries ranked 1 to 7.
                    do {
                        if (!scoreIterator.hasNext()) {
                            break;
                        }
                        PuzzleEntry score = (PuzzleEntry) scoreIterator.next();
                        View scoreView = hostActivity.getLayoutInflater().inflate(R.layout.word_entry_item, null);
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(itemWidth, itemHeight);
                        layoutParams.topMargin = topMargin;
                        scoreView.setLayoutParams(layoutParams);
                        ImageView avatarImage = scoreView.findViewById(R.id.super_admin_remove);
                        Member member = score.model;
                        PurchaseCallback.getInstance().loadImage(avatarImage, member);
                        // members without a photo get a tinted background
                        if (score.model.getUpdatedAt() == null || score.model.getUpdatedAt().equals(-1L)) {
                            int[] colors = new int[2];
                            // The tint is picked by getJoinedAt modulo 10 (for example, 1234
                            // selects index 4) and used at alpha 120 for both gradient stops.
                            int index = (int) (score.model.getJoinedAt().longValue() % 10);
                            int newcolor = ColorUtils.setAlphaComponent(avatarImage.getContext().getColor(LiveGiftAnimator.bubbleTextColors[index]), 120);
                            colors[0] = newcolor;
                            colors[1] = newcolor;
                            ViewHelper.applyGradientBackground(avatarImage, newcolor, 0, colors, 120);
                        }
                        TextView pointsText = scoreView.findViewById(R.id.duel_points);
                        TextView rankText = scoreView.findViewById(R.id.reverse_ring);
                        pointsText.setText("+" + score.count);
                        rank++;
                        rankText.setText(String.valueOf(rank));
                        // Counts of 10000 or more use 8sp text, and smaller counts use 9sp.
                        if (score.count >= 10000) {
                            pointsText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8.0f);
                        } else {
                            pointsText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9.0f);
                        }
                        pointsText.setVisibility(View.VISIBLE);
                        scoreView.setOnClickListener(new ButtonClickListener(this, score, 1));
                        ViewHelper.addViewQuietly(layout1, scoreView);
                    } while (rank <= 6);
                }
            } else {
                earningList.setVisibility(View.GONE);
            }
            // layoutPanel runs in both branches because the counter's margin depends on whether
            // any scores exist.
            layoutPanel();
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    /** Colors each letter by whether it is in the right place, elsewhere in the word, or absent. */
    public final SpannableString buildColoredWord(PuzzleEntry entry) {
        String word = entry.text;
        boolean opponent = isOpponentEntry(entry);
        SpannableString styled = null;
        try {
            styled = new SpannableString(word);
            ArrayList parts = TextTokenizer.tokenize(word);
            TreeMap colors = new TreeMap();
            int tc_incorrect;
            int tc_exact;
            int tc_correct;
            // Another user's locked guess uses one colour for every letter, so the colours give
            // nothing away about the word.
            if (opponent) {
                tc_incorrect = R.color.tile_text;
                tc_exact = R.color.tile_text;
                tc_correct = R.color.tile_text;
            } else {
                tc_incorrect = R.color.incorrect_tile_text;
                tc_exact = R.color.exact_tile_text;
                tc_correct = R.color.correct_tile_text;
            }
            ArrayList revealed = new ArrayList();
            int offset = 0;
            // Each token starts as absent. A match at the same index makes it exact and stops the
            // scan, while a match elsewhere makes it present; matching ignores case.
            for (int tokenIndex = 0; tokenIndex < parts.size(); tokenIndex++) {
                colors.put(tokenIndex, tc_incorrect);
                for (int j = 0; j < this.round.entries.size(); j++) {
                    if (((String) parts.get(tokenIndex)).equalsIgnoreCase((String) this.round.entries.get(j))) {
                        if (tokenIndex == j) {
                            colors.put(tokenIndex, tc_exact);
                            break;
                        }
                        colors.put(tokenIndex, tc_correct);
                    }
                }
                // Target letters at positions that were not matched exactly are collected; tokens
                // beyond the word's length add nothing.
                if (((Integer) colors.get(Integer.valueOf(tokenIndex))).intValue() != tc_exact && tokenIndex < this.round.entries.size()) {
                    revealed.add((String) this.round.entries.get(tokenIndex));
                }
            }
            for (Integer key : (Set<Integer>) colors.keySet()) {
                int index = key;
                // A present token stays present only if its letter is among those collected,
                // compared case-sensitively. For example, with word [c, a, t] and guess [a, a, t],
                // the first a starts as present, but only c is collected, so it turns absent.
                if (((Integer) colors.get(key)).intValue() == tc_correct && !revealed.contains((String) parts.get(index))) {
                    colors.put(key, tc_incorrect);
                }
                // Spans follow each token's character length, so a multi-character token is
                // coloured as one unit.
                styled.setSpan(new ForegroundColorSpan(this.activity.getResources().getColor(((Integer) colors.get(key)).intValue())), offset, ((String) parts.get(index)).length() + offset, 33);
                offset += ((String) parts.get(index)).length();
            }
            return styled;
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
            return styled;
        }
    }

    /** Bonus as the user's percentage of the given points, at least 1; 0 when the mode is allowed. */
    public final int calcPoints(int pct) {
        // A bonus applies only when the mode is not allowed and the user's bonus percent is
        // positive.
        if (!SessionController.isAllowed(this.getConfig().modeCode)) {
            Integer totalBet = AppSession.instance.userProfile.getBonusPercent();
            if (totalBet.intValue() > 0) {
                // Integer division truncates before rounding. For example, a bonus of 15 on 30
                // points gives 450 / 100 = 4, while 3 on 10 gives 0, which is raised to the
                // minimum of 1.
                int amount = Math.round(totalBet.intValue() * pct / 100);
                return amount <= 0 ? 1 : amount;
            }
        }
        return 0;
    }
}
