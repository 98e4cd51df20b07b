/*
 * Runs the game overlay shown over a live broadcast's message area. attachOverlayView inserts the
 * overlay layout, replacing any player container, and updateControls then wires its controls and
 * fills the cost, limit and duration labels from the panel state that getCurrentStats reads
 * through the session's match session. Whether the coin or the ticket path is used depends on
 * SessionController.isAllowed(modeCode), and hasEnoughCoins, updateControls and
 * showRequirementMessage all make that choice. The speaker state is a static Boolean shared by
 * every controller: it is computed once, then flipped by clicks and passed on as the match
 * session's mute flag. resetState clears game views, queue collections, status panels and the
 * timer.
 */
package app.ui3;

import R.AnimatorStateListener;
import R.ChatOverlayPanel;
import R.ScreenPanel;
import R.LiveBroadcastScreen;

import android.content.Context;
import android.graphics.Point;
import android.media.AudioManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.PopupMenu;

import app.callback.ImageCompareLayout;
import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.deviceinfo.DateUtils;
import app.deviceinfo.ViewHelper;
import app.gifts.GameHandler;
import app.gifts.PlaceholderClickListener;
import app.ui4.LoadCallback;

import com.mobile.eris.R;
import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.activity.LiveVideoBroadcastActivity;
import com.mobile.eris.custom.MarginAnimationUpdater;
import com.mobile.eris.custom.ViewAnimatorBuilder;
import com.mobile.eris.model.Member;
import com.mobile.eris.profile.UpdateUserFragment;

import java.util.HashMap;

public final class BroadcastOverlayController {
    // The queue strip's shown state (hidden while a number animation plays).
    public final ScreenPanel queue = new ScreenPanel();

    /**
     * Set to true once a click has flipped speakerOn. After that, the non-click path in
     * updateSpeakerIcon never recomputes the initial value.
     */
    public boolean userToggled;

    /**
     * Static, so all controllers share it. Null means it has not been computed yet, and a click
     * made while it is null flips nothing.
     */
    public static Boolean speakerOn;

    /**
     * Supplies the top offset, the room (id, priority, diamonds) and avatar loading.
     */
    public LiveBroadcastScreen layoutHelper;

    public ViewGroup bottomContainer;

    /**
     * Holds the collections and channel map that resetState clears.
     */
    public BroadcastQueueManager mediaCache;

    /**
     * Its extra is cast to GameOverlayController in resetState.
     */
    public GameHandler layoutHost;

    public AudioManager audioManager;

    /**
     * Filled lazily by getControlsContainer.
     */
    public ViewGroup controlsContainer;

    /**
     * Inflated by attachOverlayView and reused while it still has a parent.
     */
    public View overlayView;

    public SessionController broadcastSession;

    public LiveOverlayController statusPanel;

    public LiveVideoBroadcastActivity activity;

    /**
     * Anchors the menu at the given view and sends selections to MenuItemHandler. Any failure,
     * including while the menu is being built, is logged and the menu is not shown.
     */
    public static void showPopupMenu(BroadcastOverlayController controller, View view) {
        SessionController session = controller.broadcastSession;
        try {
            PopupMenu popup = ViewHelper.createPopupMenu(controller.activity, view);
            popup.getMenuInflater().inflate(R.menu.menu_popup, popup.getMenu());
            // The top-bit item is made visible only in bb or cc mode. In other modes it keeps the
            // visibility given by the menu resource.
            if (session.isBbMode() || session.isCcMode()) {
                popup.getMenu().findItem(R.id.menu_top_bit).setVisible(true);
            }
            ViewHelper.setMenuItemIcon(popup.getMenu(), R.id.menu_play_sound,
                    R.drawable.ic_wallet, 8, R.color.white);
            ViewHelper.setMenuItemIcon(popup.getMenu(), R.id.menu_broadcast,
                    R.drawable.ic_add_payment, 8, R.color.white);
            ViewHelper.setMenuItemIcon(popup.getMenu(), R.id.menu_beatbox,
                    R.drawable.baseline_settings_override_24, 7, R.color.white);
            ViewHelper.setMenuItemIcon(popup.getMenu(), R.id.menu_top_bit,
                    R.drawable.ic_sticker, 7, R.color.white);
            popup.setOnMenuItemClickListener(new MenuItemHandler(controller));
            popup.show();
        } catch (Exception e) {
            CrashReporter.instance.log(e, true);
        }
    }

    /**
     * Clears the game views first, then the queue manager's collections, then status panels of
     * types 3, 2, 1, 0 and 4, and finally stops the timer. A failure while clearing the queue is
     * logged and does not stop the panel removal.
     */
    public final void resetState(boolean clearRecent) {
        GameOverlayController gameOverlay = (GameOverlayController) this.layoutHost.extra;
        AppCompatActivity activity = gameOverlay.activity;
        gameOverlay.clearGameViews((ViewGroup) activity.findViewById(R.id.game_message_container));
        gameOverlay.clearGameViews((ViewGroup) activity.findViewById(R.id.content_container));
        gameOverlay.clearGameViews((ViewGroup) activity.findViewById(R.id.message_container));
        BroadcastQueueManager queueManager = this.mediaCache;
        try {
            queueManager.sentHistory.clear();
            queueManager.pendingQueue.clear();
            queueManager.recentSends.clear();
            if (clearRecent) {
                // recentItems is static, so clearing it affects every BroadcastQueueManager and
                // not only this one.
                BroadcastQueueManager.recentItems.clear();
            }
            // Only the channel entries keyed 0 and 1 are removed, and any other keys stay.
            HashMap channels = queueManager.channels;
            channels.remove(Integer.valueOf(0));
            channels.remove(Integer.valueOf(1));
        } catch (Exception e) {
            CrashReporter.instance.log(e, true);
        }
        LiveOverlayController overlayController = this.statusPanel;
        overlayController.removePanelsByType("3");
        overlayController.removePanelsByType("2");
        overlayController.removePanelsByType("1");
        overlayController.removePanelsByType("0");
        overlayController.removePanelsByType("4");
        overlayController.stopTimer();
    }

    /**
     * Returns early only when an overlay exists and is attached. A detached overlay is replaced by
     * a fresh inflation, which has a null root, so its layout params are set below.
     */
    public final void attachOverlayView() {
        View existingPlayer;
        if (this.overlayView != null && this.overlayView.getParent() != null) {
            return;
        }
        LiveVideoBroadcastActivity acitivity = activity;
        RelativeLayout container = (RelativeLayout) acitivity.findViewById(R.id.message_container);
        this.overlayView = acitivity.getLayoutInflater().inflate(R.layout.layout_broadcast_overlay, null);
        // The overlay takes the place of the player container, if one is present.
        int count = 0;
        // Scans the children in order and stops at the first one with the player container id.
        // Only that child is removed, and when nothing matches, or the container is empty, nothing
        // is removed.
        int childCount = container.getChildCount();
        while (true) {
            if (count >= childCount) {
                existingPlayer = null;
                break;
            } else if (container.getChildAt(count).getId() == R.id.player_view_container) {
                existingPlayer = container.getChildAt(count);
                break;
            } else {
                ++count;
            }
        }
        if (existingPlayer != null) {
            container.removeView(existingPlayer);
        }
        ViewHelper.addViewAt(0, this.overlayView, container);
        Point screenSize = AppUtils.getScreenSize(acitivity);
        // The width is the screen width in pixels, and -2 is WRAP_CONTENT for the height.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(screenSize.x, -2);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        this.overlayView.setLayoutParams(layoutParams);
        // The vertical position comes from setY with the helper's offset, not from a layout rule.
        this.overlayView.setY(layoutHelper.getTopOffset());
    }

    /**
     * Attaches the overlay, styles it for the mode, wires the controls, fills the labels, runs cb,
     * marks the state loaded and hands the view to the match session with cb2. Nested try blocks
     * log failures, and any exception skips every later step, including cb and showView.
     */
    public final void updateControls(LoadCallback cb, LoadCallback cb2) {
        SessionController session = broadcastSession;
        try {
            attachOverlayView();
            ViewGroup controlLayout = overlayView.findViewById(R.id.lower_control_layout);
            controlLayout.setOnClickListener(new PlaceholderClickListener(18));
            try {
                boolean ccMode = session.isCcMode();
                LiveVideoBroadcastActivity activity = this.activity;
                try {
                    // In cc, bb, sv and bs modes the layout gets 6dp padding on the left, top and
                    // right, no bottom padding, and no side margins.
                    if (ccMode || session.isBbMode() || session.isSvMode() || session.isBsMode()) {
                        int padding = AppUtils.dpToPx(activity, 6);
                        controlLayout.setPadding(padding, padding, padding, 0);
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) controlLayout.getLayoutParams();
                        layoutParams.leftMargin = 0;
                        layoutParams.rightMargin = 0;
                        controlLayout.setLayoutParams(layoutParams);
                    }
                    ImageView speakerView = (ImageView) overlayView.findViewById(R.id.speaker);
                    speakerView.setOnClickListener(new ControlClickListener(this, speakerView, 0));
                    View arrowDownFrame = overlayView.findViewById(R.id.arrow_down_frame);
                    View reminderAction = overlayView.findViewById(R.id.reminder_action);
                    // Called with userClicked false, so the first call computes speakerOn when it
                    // is still unset.
                    updateSpeakerIcon(speakerView, false);
                    // Live only: hides the top cover bar, shows the top-bit and cc icons, offers
                    // the beatbox images outside the four special modes, and reports the current
                    // stats for the room id.
                    if (session.liveEnabled) {
                        overlayView.findViewById(R.id.cover_bar_top).setVisibility(View.GONE);
                        ImageView beatboxDownwardImage = overlayView.findViewById(R.id.beatbox_downward_image);
                        ImageView hideSendBeatboxImage = overlayView.findViewById(R.id.hide_send_beatbox_image);
                        ImageView hideCcIcon = overlayView.findViewById(R.id.hide_cc_icon);
                        ImageView topBitImage = (ImageView) overlayView.findViewById(R.id.top_bit_image);
                        topBitImage.setVisibility(View.VISIBLE);
                        if (session.isBbMode() || session.isCcMode() || session.isSvMode() || session.isBsMode()) {
                            beatboxDownwardImage.setVisibility(View.GONE);
                            hideSendBeatboxImage.setVisibility(View.GONE);
                        } else {
                            beatboxDownwardImage.setVisibility(View.VISIBLE);
                            hideSendBeatboxImage.setVisibility(View.VISIBLE);
                            hideSendBeatboxImage.setOnClickListener(new ClickHandler(this, 1));
                            beatboxDownwardImage.setOnClickListener(new ClickHandler(this,  2));
                        }
                        hideCcIcon.setVisibility(View.VISIBLE);
                        hideCcIcon.setOnClickListener(new ControlClickListener(this, hideCcIcon, 1));
                        topBitImage.setOnClickListener(new ClickHandler(this,  3));
                        session.bridge.sendGameResult(layoutHelper.room.getRoomId(), getCurrentStats());
                    }
                    // The reminder action is shown and clickable only when the panel state has an
                    // action.
                    if (getCurrentStats().hasAction) {
                        reminderAction.setVisibility(View.VISIBLE);
                        reminderAction.setOnClickListener(new ClickHandler(this, 0));
                    } else {
                        reminderAction.setVisibility(View.GONE);
                    }
                    arrowDownFrame.setVisibility(View.VISIBLE);
                    arrowDownFrame.setOnClickListener(new app.media2.ClickHandler(this, arrowDownFrame, 23));
                    TextView costLabel = overlayView.findViewById(R.id.hide_audio);
                    TextView durationLabel = overlayView.findViewById(R.id.hide_receipt);
                    ImageView costIcon = overlayView.findViewById(R.id.hide_sound);
                    // Outside the allowed modes the label shows ticketCost with a ticket icon.
                    // Otherwise it shows coinCost with a coin icon plus the limit label, so a
                    // coinCost of 50 with a room priority of 200 shows "50" next to "/200".
                    if (!SessionController.isAllowed(session.modeCode)) {
                        costLabel.setText(String.valueOf(getCurrentStats().ticketCost));
                        costIcon.setImageDrawable(AppCompatResources.getDrawable(activity, R.drawable.ic_tickets));
                    } else {
                        costLabel.setText(String.valueOf(getCurrentStats().coinCost));
                        updateMaxLabel();
                        costIcon.setImageDrawable(AppCompatResources.getDrawable(activity, R.drawable.ic_coin));
                    }
                    durationLabel.setText(DateUtils.formatMinutes(getCurrentStats().durationMinutes));
                    // A failure in cb is logged on its own so that the loaded flag and showView
                    // still run.
                    if (cb != null) {
                        try {
                            cb.onSuccesfull();
                        } catch (Exception e2) {
                            CrashReporter.instance.log(e2, true);
                        }
                    }
                    // Set only after the labels are filled and cb has run.
                    getCurrentStats().loaded = true;
                    session.matchSession.showView(overlayView, cb2);
                } catch (Exception e4) {
                    CrashReporter.instance.log(e4, true);
                }
            } catch (Exception e3) {
                CrashReporter.instance.log(e3, true);
            }
        } catch (Exception e5) {
            CrashReporter.instance.log(e5, true);
        }
    }

    /** The running game's panel state; the same as getCurrentStats. */
    public final BaseState getPanelState() {
        return getCurrentStats();
    }

    /**
     * Returns null when the session has no match session, and the match session's panel otherwise.
     */
    public final BaseState getCurrentStats() {
        OverlayCallback matchSession = broadcastSession.matchSession;
        if (matchSession == null) {
            return null;
        }
        return matchSession.getPanel();
    }

    /**
     * Looks up message_container on first use and caches it, so activity must be set before the
     * first call.
     */
    public final ViewGroup getControlsContainer() {
        if (controlsContainer == null) {
            controlsContainer = (ViewGroup) activity.findViewById(R.id.message_container);
        }
        return controlsContainer;
    }

    public final void loadImage(ImageView imageView, Member model) {
        layoutHelper.loadAvatar(imageView, model);
    }

    /**
     * With enough funds it resets the session and updates the match session, and shows no message.
     * Otherwise it shows the coin or the ticket shortage message with the matching cost. For
     * example, in coin mode with 30 coins and a coinCost of 50, the coin message shows 50. Each
     * stage logs its exception and returns.
     */
    public final void showRequirementMessage() {
        boolean enoughCoins;
        try {
            enoughCoins = hasEnoughCoins();
        } catch (Exception e) {
            CrashReporter.instance.log(e, true);
            return;
        }

        SessionController manager = broadcastSession;
        boolean allowed;
        try {
            if (enoughCoins) {
                manager.reset();
                // The player's board opens on the new round.
                manager.matchSession.update();
                return;
            } else {
                allowed = SessionController.isAllowed(manager.modeCode);
            }
        } catch (Exception e2) {
            CrashReporter.instance.log(e2, true);
            return;
        }

        BaseActivity baseActivity = activity;
        try {
            if (allowed) {
                baseActivity.showMsg(AppUtils.getString(R.string.insufficient_credit_coin_msg, getCurrentStats().coinCost));
            } else {
                baseActivity.showMsg(AppUtils.getString(R.string.insufficient_credit_ticket_msg, getCurrentStats().ticketCost));
            }
        } catch (Exception e3) { CrashReporter.instance.log(e3, true);
        }
    }

    /**
     * A user click flips speakerOn only after it has been initialised, and the initial value is
     * computed at most once. The icon then follows the value, and its inverse is passed to
     * setMuted.
     */
    public final void updateSpeakerIcon(ImageView imageView, boolean userClicked) {
        SessionController session = broadcastSession;
        Boolean state;
        try {
            // A click while speakerOn is still null leaves it null, so the code below changes
            // neither the icon nor the mute flag.
            if (userClicked) {
                if (speakerOn != null) {
                    speakerOn = !speakerOn;
                    userToggled = true;
                }

            } else if (!userToggled && speakerOn == null) {
                // Initial state: on when not live, otherwise only with a wired headset.
                speakerOn = !session.liveEnabled || audioManager.isWiredHeadsetOn();
            }

            // Example: when not live, speakerOn becomes true, so the microphone-on icon is shown
            // and setMuted(false) is called. When live without a wired headset it becomes false,
            // so the red mute icon is shown and setMuted(true) is called.
            state = speakerOn;
            if (state != null) {
                Context context = activity;
                try {
                    if (!state) {
                        imageView.setImageDrawable(context.getDrawable(R.drawable.floating_mute_red));
                    } else {
                        imageView.setImageDrawable(context.getDrawable(R.drawable.ic_microphone_on));
                    }

                    session.matchSession.setMuted(!state);
                } catch (Exception e) { CrashReporter.instance.log(e, true);
                }
            }
        } catch (Exception e2) { CrashReporter.instance.log(e2, true);
        }
    }

    /**
     * A balance equal to the cost counts as enough, because only a strictly smaller balance fails.
     * Null diamonds count as not enough.
     */
    public final boolean hasEnoughCoins() {
        // The coin path compares the global coin amount from UpdateUserFragment with coinCost, so
        // 49 coins against a cost of 50 fails. The ticket path compares the room's diamonds with
        // ticketCost.
        if (SessionController.isAllowed(broadcastSession.modeCode)) {
            if (UpdateUserFragment.getInstance().getCoinAmount() < getCurrentStats().coinCost) {
                return false;
            }
        } else {
            ChatOverlayPanel chatOverlayPanel = layoutHelper;
            if (chatOverlayPanel.room.getDiamonds() == null || chatOverlayPanel.room.getDiamonds() < getCurrentStats().ticketCost) {
                return false;
            }
        }

        return true;
    }

    /**
     * Shows "/limit" when the limit is zero or more, so a limit of 0 shows "/0". A null or
     * negative limit hides the label. The limit is the room's priority, the coin amount that
     * onRangeChanged stores there (as the word game's coin goal reads it).
     */
    public final void updateMaxLabel() {
        TextView labelView = overlayView.findViewById(R.id.show_limit);
        ChatOverlayPanel chatOverlayPanel = layoutHelper;
        if (chatOverlayPanel.room.getPriority() != null && chatOverlayPanel.room.getPriority() >= 0) {
            labelView.setText("/" + chatOverlayPanel.room.getPriority());
            // Visibility is written only when it differs from the current value.
            if (labelView.getVisibility() != View.VISIBLE) {
                labelView.setVisibility(View.VISIBLE);
            }
        } else {
            if (labelView.getVisibility() != View.GONE) {
                labelView.setVisibility(View.GONE);
            }
        }
    }

    // Animates the right margin of the numbers panel; returns false if it already targets this margin.
    public final boolean animateToMargin(int newMargin) {
        MarginAnimationUpdater updater;
        RelativeLayout controlsContainer = overlayView.findViewById(R.id.numbers);
        // The tag on the numbers view holds the last target margin. It is set before the animation
        // starts, so a repeated call with the same target returns false even if the earlier
        // animation was cut short.
        Object tag = controlsContainer.getTag(R.id.numbers);
        if (tag != null && ((Integer) tag) == newMargin) {
            return false;
        }

        controlsContainer.setTag(R.id.numbers, newMargin);
        int duration = 500;
        AnimatorStateListener listener = null;
        SessionController session = broadcastSession;
        // In cc, sv and bs modes the animation runs for 100 ms and gets an AnimatorStateListener
        // for the new margin. Other modes run for 500 ms with no listener.
        if (session.isCcMode() || session.isSvMode() || session.isBsMode()) {
            listener = new AnimatorStateListener(this, newMargin, 2);
            duration = 100;
        }

        ViewAnimatorBuilder animator = new ViewAnimatorBuilder(controlsContainer);

        // The right margin is animated from the current layoutParams.rightMargin to newMargin only
        // when ensureMarginUpdater returns true.
        if (animator.ensureMarginUpdater()) {
            updater = animator.marginUpdater;
            updater.rightMarginAnimation = new ImageCompareLayout(
                    updater.layoutParams.rightMargin, newMargin);
        }
        animator.setDuration(duration);
        animator.addListener(listener);
        animator.start();
        return true;
    }
}
