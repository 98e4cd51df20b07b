/*
 * Manages the guest seat grid of a live broadcast. showSeats inflates a nine-slot seat overlay
 * into the stream holder and creates the ParticipantGrid that renders the tiles. hideSeats either
 * tears that overlay down or keeps it when asked to preserve state. The host picks a seat count in
 * a settings dialog and sends the enabled flag and count as tagged chat commands; guests apply
 * them in handleSeatMessage, which also handles per-user mute commands. Microphone state is kept
 * in step across the system AudioManager, the broadcaster service, the WebRTC audio module and a
 * pulsing avatar indicator, while seatLock and the instance monitor serialize hides and user
 * removals.
 */
package app.broadcast.seats;

import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.deviceinfo.UiUtils;
import app.deviceinfo.ViewHelper;

import app.ui.LayoutChangeHandler;

import R.ChatCommandHandler;
import R.ChatOverlayPanel;
import app.dialog.DialogDismissListener;
import R.LiveBroadcastScreen;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.media.AudioManager;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;

import com.google.android.flexbox.FlexboxLayout;
import com.mobile.eris.R;
import com.mobile.eris.activity.LiveVideoBroadcastActivity;
import com.mobile.eris.broadcast.BroadcasterService;
import com.mobile.eris.custom.CirclePulsator;
import com.mobile.eris.model.LiveRoom;

import app.gifts.PlaceholderClickListener;
import app.media.ListLayoutTask;
import app.broadcast.VideoRendererRegistry;
import app.call.RtcManager;
import app.ui4.AppSession;
import video.CameraSession;
import video.CaptureCallbacks;
import app.layout.Position;

import java.util.ArrayList;
import java.util.Iterator;

public final class BroadcastSeatManager implements StreamSession {
    /**
     * True from showSeats until hideSeats. Together with seatsLayout being attached, refreshSeats
     * uses it to choose a relayout over a full rebuild, and its value is what sendSeatsState puts
     * in co_enabled.
     */
    public boolean enabled;
    /**
     * Set only while hideSeats runs; its finally block and the start of showSeats clear it.
     */
    public boolean hidingSeats;
    /**
     * While true, enableMicPulse does nothing. handleSeatMessage sets it from a mute command about
     * the current user sent by someone else; showSeats, resetSeatState and hideSeats clear it.
     */
    public boolean transitioning;
    public final boolean isOwner;
    /**
     * Held by removeSeatUser, updateSeatUser and hideSeats, the first and last of which also hold
     * the instance monitor.
     */
    public final Object seatLock = new Object();
    public ParticipantGrid seatRenderer;
    public RelativeLayout seatsLayout;
    public final LiveVideoBroadcastActivity activity;
    /**
     * The dialog offers 2, 3, 4, 6 or 9. Guests overwrite it from co_seats with no range check.
     */
    public int seatCount = 2;
    /**
     * Removed from the camera holder in resetSeatState.
     */
    public final LayoutChangeHandler layoutChangeListener = new LayoutChangeHandler(this, 1);
    public final LiveBroadcastScreen session;

    public BroadcastSeatManager(LiveVideoBroadcastActivity activity, LiveBroadcastScreen session) {
        this.activity = activity;
        this.session = session;
        // Host status is fixed at construction; every owner-only branch below reads this copy, not
        // the session.
        this.isOwner = session.isHost();
    }

    /**
     * The first checked button in the order two, three, four, six, nine wins. If none is checked,
     * seatCount keeps its value, but refreshSeats still runs.
     */
    public static void applySelectedSeats(BroadcastSeatManager manager, RadioButton twoSeats, RadioButton threeSeats, RadioButton fourSeats, RadioButton sixSeats, RadioButton nineSeats) {
        manager.getClass();
        if (twoSeats.isChecked()) {
            manager.seatCount = 2;
        } else if (threeSeats.isChecked()) {
            manager.seatCount = 3;
        } else if (fourSeats.isChecked()) {
            manager.seatCount = 4;
        } else if (sixSeats.isChecked()) {
            manager.seatCount = 6;
        } else if (nineSeats.isChecked()) {
            manager.seatCount = 9;
        }
        manager.refreshSeats();
    }

    /**
     * Centres the 72dp pulsator on the avatar. With a 48px avatar and a 72px pulsator, (72 - 48) /
     * 2 = 12, so the pulsator sits 12px left of and above the avatar's location. It does nothing
     * while the pulsator is not visible.
     */
    public final void positionPulsator() {
        LiveVideoBroadcastActivity activity = this.activity;
        try {
            CirclePulsator pulsator = (CirclePulsator) activity.findViewById(R.id.seat_pulsator);
            ImageView seatAvatar = (ImageView) activity.findViewById(R.id.seat_avatar_image);
            if (pulsator.getVisibility() == View.VISIBLE) {
                int size = AppUtils.dpToPx(activity, 72);
                Point position = AppUtils.getViewLocation(seatAvatar);
                if (activity.isKeyboardVisible()) {
                    // While the keyboard is open, its height is added to the avatar's measured y
                    // before the offset is applied.
                    position.y += activity.screen.keyboardHeight;
                }
                pulsator.setTranslationX(position.x - ((size - seatAvatar.getMeasuredWidth()) / 2));
                pulsator.setTranslationY(position.y - ((size - seatAvatar.getMeasuredHeight()) / 2));
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    /**
     * Builds the seat overlay from scratch. seatsLayout is added at index 0 of the holder, so it
     * sits under the holder's other children. enabled is set before the guest list lays out again.
     * seatRenderer is created only after all the views exist, so seat methods that use it must not
     * run before this method.
     */
    public final void showSeats() {
        LiveBroadcastScreen session;
        session = this.session;
        try {
            this.hidingSeats = false;
            session.stopPaint();
            RelativeLayout parent = (RelativeLayout) activity.findViewById(R.id.streams_layout_holder);
            this.seatsLayout = (RelativeLayout) activity.getLayoutInflater().inflate(R.layout.live_actors_seats, null);
            FlexboxLayout flexSeats = this.seatsLayout.findViewById(R.id.live_actors_seats_container);
            ViewHelper.addViewAt(0, this.seatsLayout, parent);

            RelativeLayout.LayoutParams rLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            rLayout.addRule(RelativeLayout.CENTER_HORIZONTAL);
            this.seatsLayout.setLayoutParams(rLayout);

            int margin = AppUtils.dpToPx(activity, 4);
            int participantsTop = AppUtils.getLocationOnScreen(session.rootView.findViewById(R.id.participants_tool)).y;

            // The overlay is shifted down by participantsTop, so this margin is reduced by the
            // same amount. With topOffset 300, margin 8 and participantsTop 100, the margin is 208
            // and the container ends up at 308 on screen.
            int chatTop = session.getTopOffset() + margin - participantsTop;
            Point size = AppUtils.getScreenSize(activity);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(size.x, -2);
            lp.topMargin = chatTop;
            flexSeats.setLayoutParams(lp);
            this.seatsLayout.setTranslationY(participantsTop);

            // Always inflates nine seat slots, for i = 0 through 8, each with its user area
            // hidden, whatever seatCount currently is.
            for (int i = 0; i <= 8; i++) {
                View newSeatView = activity.getLayoutInflater().inflate(R.layout.live_actors_seat, null);
                ((ViewGroup) newSeatView.findViewById(R.id.live_actors_seat_user_relative_layout)).setVisibility(View.GONE);
                ViewHelper.addViewQuietly(flexSeats, newSeatView);
            }

            this.seatsLayout.setOnClickListener(new PlaceholderClickListener(16));
            this.enabled = true;
            session.getGuestListController().updateLayout();

            // Only the host gets the options and stop buttons and the settings warning. The host
            // also sends the current state so guests switch to seats too.
            if (this.isOwner) {
                this.seatsLayout.findViewById(R.id.options_button).setVisibility(View.VISIBLE);

                View settings = this.seatsLayout.findViewById(R.id.settings_button);
                settings.setOnClickListener(new ConfirmClickListener(this, 0));
                UiUtils.showErrorDialog(settings, AppUtils.getString(R.string.live_mute_seat_warning), Position.LEFT);

                this.seatsLayout.findViewById(R.id.stop_button).setOnClickListener(new ConfirmClickListener(this, 1));

                if (activity.webRtcMode) {
                    VideoRendererRegistry rendererRegistry = VideoRendererRegistry.getInstance();
                    Long hostId = session.room.getHostId();

                    CaptureCallbacks callbacks = (CaptureCallbacks) rendererRegistry.viewersById.get(hostId);
                    if (callbacks != null) {
                        CameraSession cameraView = (CameraSession) callbacks;
                        RtcManager.getInstance().applySpeakerState(cameraView.streamHolder.peerConnection);
                    }
                }

                this.sendSeatsState();
            }

            session.toggleVideoView(true);
            session.updateAudioIcon(false);

            ImageView audioToggle = (ImageView) activity.findViewById(R.id.broadcast_audio);
            UiUtils.showErrorDialog(audioToggle, AppUtils.getString(R.string.live_broadcast_mute_self_warning), Position.TOP);

            RtcManager.getInstance().getClass();
            this.transitioning = false;

            this.seatRenderer = new ParticipantGrid(this, activity, this.seatsLayout);
            
            // The posted runnable runs after this layout pass, once seatRenderer is assigned.
            this.seatsLayout.post(new UpdateRunnable(this, 0));
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    /**
     * The argument means "microphone on": true clears the mute flag and false sets it. In WebRTC
     * mode the same flag is also applied to the RTC audio module when one exists.
     */
    public final void muteMicrophone(boolean enabled) {
        LiveVideoBroadcastActivity activity = this.activity;
        AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        audioManager.setMicrophoneMute(!enabled);

        if (activity.webRtcMode) {
            VideoRendererRegistry.getInstance().getClass();

            RtcManager rtcManager = RtcManager.getInstance();
            if (rtcManager.audioModule != null) {
                rtcManager.audioModule.setMicrophoneMute(!enabled);
            }
        }
    }

    /**
     * Sends a touch to the first tile whose root contains the point. Inside that tile it checks,
     * in order, the more button, the title's parent, the action image, and finally the root. It
     * returns false when no tile matches or an exception is logged. seatRenderer is read before
     * the try block, so it must already exist.
     */
    public final boolean dispatchSeatTouch(MotionEvent motionEvent) {
        ParticipantGrid seatRenderer = this.seatRenderer;
        LiveBroadcastScreen session = seatRenderer.session;
        try {
            for (ItemViewHolder holder : seatRenderer.tilesByUserId.values()) {
                View viewHolder = holder.root;
                session.getClass();
                if (LiveBroadcastScreen.isPointInView(motionEvent, viewHolder)) {
                    if (LiveBroadcastScreen.isPointInView(motionEvent, holder.moreButton)) {
                        return holder.moreButton.dispatchTouchEvent(motionEvent);
                    }
                    if (LiveBroadcastScreen.isPointInView(motionEvent, (View)holder.titleView.getParent())) {
                        return ((View)holder.titleView.getParent()).dispatchTouchEvent(motionEvent);
                    }
                    if (LiveBroadcastScreen.isPointInView(motionEvent, holder.actionImage)) {
                        return holder.actionImage.dispatchTouchEvent(motionEvent);
                    }
                    return holder.root.dispatchTouchEvent(motionEvent);
                }
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
        return false;
    }

    public final void toggleBroadcast() {
        // When the user has a tile, toggleMicrophone returning false stops here. With no tile or
        // model, the pulse logic below runs directly.
        ItemViewHolder holder = this.seatRenderer.getTile(AppSession.instance.currentUser.getUserId());
        if (holder != null && holder.model != null && !this.seatRenderer.toggleMicrophone(holder.model.profile)) {
            return;
        }
        // The branch follows the system mute flag: when the microphone is not muted,
        // enableMicPulse runs; otherwise toggleMicPulse(true) runs.
        if (!((AudioManager)this.activity.getSystemService(Context.AUDIO_SERVICE)).isMicrophoneMute()) {
            this.enableMicPulse();
        } else {
            this.toggleMicPulse(true);
        }
    }

    public final void sendSeatsState() {
        // With enabled true and four seats, the body is the enabledisable action followed by
        // co_enabled true and co_seats 4. It goes to the current room with command code 445, the
        // same code sendMuteState uses.
        StringBuffer sb = new StringBuffer("<co_action>enabledisable</co_action>").append("<co_enabled>" + this.enabled + "</co_enabled>").append("<co_seats>" + this.seatCount + "</co_seats>");
        ChatCommandHandler chatCommand = this.session.chatCommandHandler;
        chatCommand.sendToServer(chatCommand.screen.room.getRoomId(), sb.toString(), 445);
    }

    /**
     * Names the room's host in co_profileid. isRecording goes in co_muted and isFocused in
     * co_fmuted, which handleSeatMessage reads back in the same roles.
     */
    public final void sendMuteState(LiveRoom room, boolean isRecording, boolean isFocused) {
        StringBuffer sb = new StringBuffer("<co_action>muteunmute</co_action>")
                .append("<co_profileid>" + room.getHostId() + "</co_profileid>")
                .append("<co_muted>" + isRecording + "</co_muted>")
                .append("<co_fmuted>" + isFocused + "</co_fmuted>");
        ChatCommandHandler chatCommand = this.session.chatCommandHandler;
        chatCommand.sendToServer(chatCommand.screen.room.getRoomId(), sb.toString(), 445);
    }

    /**
     * Removes the user's session and tile while holding both monitors. When the removed user is
     * the local user, their indicator and transition state are reset.
     */
    public final synchronized void removeSeatUser(Long user) {
        synchronized (this.seatLock) {
            this.activity.removeSession(user);
            this.seatRenderer.removeUser(user);

            if (AppSession.instance.currentUser.getUserId().equals(user)) {
                this.resetSeatState();
            }
        }
    }

    /**
     * Returns false without changes when the user has no tile. Otherwise it stores the flag
     * through setOpen and rebinds the tile, all under the renderer's lock.
     */
    public final boolean setRemoteAudioMuted(Long hostId, boolean muted) {
        ParticipantGrid renderer = this.seatRenderer;
        synchronized (renderer.lock) {
            ItemViewHolder holder = (ItemViewHolder) renderer.tilesByUserId.get(hostId);
            if (holder == null) {
                return false;
            }
            holder.model.profile.setOpen(muted);
            renderer.bindTileContent(holder, holder.model.profile);
        }
        return true;
    }

    /**
     * Adds the value to the tile's like count. For example, 10 likes plus 5 gives 15, which goes
     * to the category counter when present, to the profile and to the subtitle text. It returns
     * null when there is no tile, and otherwise the tile root, even if the update logged an
     * exception.
     */
    public final View changeSeatVolume(Long hostId, Integer volume) {
        ItemViewHolder holder = this.seatRenderer.getTile(hostId);
        if (holder == null) {
            return null;
        }
        try {
            int newLikes = volume.intValue() + holder.model.profile.getLikeCount().intValue();
            if (holder.model.profile.getCategory().getLikeCounter() != null) {
                holder.model.profile.getCategory().getLikeCounter().update(newLikes);
            }
            holder.model.profile.setLikeCount(newLikes);
            holder.subtitleView.setText(String.valueOf(newLikes));
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
        return holder.root;
    }

    /**
     * Dispatches on co_action. Commands other than enabledisable and muteunmute are ignored. Any
     * parse failure, such as a non-numeric co_seats or co_profileid, is logged and drops the rest
     * of the message.
     */
    public final synchronized void handleSeatMessage(String message, Long senderId) {
        LiveRoom targetRoom;
        try {
            String action = AppUtils.getTagValue(message, "<co_action>");
            if ("enabledisable".equals(action)) {
                // The host sends this command, so only guests apply it. An enabled state rebuilds
                // or relayouts the seats, and a disabled one hides them without preserving state.
                if (!this.isOwner) {
                    boolean isEnabled = "true".equals(AppUtils.getTagValue(message, "<co_enabled>"));
                    this.session.room.setLocked(isEnabled);
                    if (isEnabled) {
                        String seats = AppUtils.getTagValue(message, "<co_seats>");
                        if (!AppUtils.isEmpty(seats)) {
                            this.seatCount = Integer.parseInt(seats);
                        }
                        this.refreshSeats();
                    } else {
                        this.hideSeats(false);
                    }
                }
            } else if ("muteunmute".equals(action)) {
                boolean isRecording = "true".equals(AppUtils.getTagValue(message, "<co_muted>"));
                boolean isFocused = "true".equals(AppUtils.getTagValue(message, "<co_fmuted>"));
                Long hostId = Long.parseLong(AppUtils.getTagValue(message, "<co_profileid>"));

                targetRoom = null;
                // Looks for the participant whose host id matches. If none matches and the id is
                // the local screen's own, the screen's room is used instead.
                ArrayList<LiveRoom> users = this.session.layoutManager.participants;
                if (users != null && users.size() > 0) {
                    Iterator<LiveRoom> iter = this.session.layoutManager.participants.iterator();
                    while (iter.hasNext()) {
                        LiveRoom candidate = iter.next();
                        if (candidate.getHostId().equals(hostId)) {
                            targetRoom = candidate;
                            break;
                        }
                    }
                }

                // For the local user, a muted flag of true calls enableMicPulse and false calls
                // toggleMicPulse(true).
                if (AppSession.instance.currentUser.getUserId().equals(hostId)) {
                    if (isRecording) {
                        this.enableMicPulse();
                    } else {
                        this.toggleMicPulse(true);
                    }

                    // Only a command from someone else changes transitioning and shows the warning
                    // toast. While transitioning is true, later enableMicPulse calls are skipped.
                    if (!hostId.equals(senderId)) {
                        this.transitioning = isRecording;
                        if (isRecording) {
                            this.activity.showToast(AppUtils.getString(R.string.live_mute_self_warning));
                        }
                    }
                }

                if (targetRoom == null && this.session.layoutManager.isSelf(hostId)) {
                    targetRoom = this.session.room;
                }

                if (targetRoom != null) {
                    targetRoom.setRecording(isRecording);
                    this.seatRenderer.updateTileIcons(targetRoom, isFocused);
                }
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    /**
     * Null or empty lists are ignored. More than eight streams are trimmed to eight before the
     * tiles are rebuilt.
     */
    public final void onSeatListChanged(ArrayList<LiveRoom> newStreams) {
        try {
            if (newStreams != null && !newStreams.isEmpty()) {
                if (newStreams.size() > 8) {
                    this.session.layoutManager.trimParticipants(8, this.isOwner, true);
                }
                this.seatRenderer.initTiles();
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    /**
     * Order matters: the layout manager drops the participant, the tile's pulsator state is
     * updated while the tile still exists, and only then is the tile removed.
     */
    public final void updateSeatUser(Long user, boolean update)
    {
        synchronized (this.seatLock) {
            try {
                this.session.layoutManager.leaveParticipant(user, update);
                this.applyUserState(user, false);
                this.seatRenderer.removeUser(user);
            } catch (Exception e) {
                CrashReporter.instance.logError(e, true);
            }
        }
    }

    /**
     * A closed keyboard or a height of zero or less just collapses the panel. When the keyboard is
     * open, the message list is resized to fill the space between the seats (moved down by the
     * keyboard) and the chat container, minus 38dp.
     */
    public final void adjustLayoutForKeyboard(int keyboardHeight, boolean isOpen) {
        ChatOverlayPanel panel = this.session;
        try {
            if (!isOpen || keyboardHeight <= 0) {
                panel.setExpanded(false);
                return;
            }

            Point screenSize = AppUtils.getDisplaySize();
            int controlsBottom = AppUtils.getLocationOnScreen(this.seatsLayout).y + keyboardHeight;
            int chatContainerTop = AppUtils.getLocationOnScreen(this.activity.findViewById(R.id.live_broadcast_chats_relative_layout)).y;

            // The new height is applied only if it beats a quarter of the screen height and
            // differs from the current one. On a 2000px screen the minimum is 500; with a chat top
            // of 1600, a seats top of 300, a 700px keyboard and 114px for 38dp, the result is 486,
            // so nothing changes.
            int minChatHeight = screenSize.y / 4;
            int targetHeight = chatContainerTop - controlsBottom - AppUtils.dpToPixels(38);

            if (targetHeight > minChatHeight && panel.messageList.getLayoutParams().height != targetHeight) {
                panel.messageList.getLayoutParams().height = targetHeight;

                ViewGroup.LayoutParams listParams = panel.messageList.getLayoutParams();
                panel.messageList.setLayoutParams(listParams);

                panel.messageList.post(new ListLayoutTask(2, panel, true));
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    public final void showSeatDialog(boolean seatsOnly) {
        LiveVideoBroadcastActivity activity = this.activity;
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity, R.style.ThemeDialog);
        View contentView = activity.getViewFromLayout(R.layout.live_actors_settings, null);

        View twoSeatsRow = contentView.findViewById(R.id.live_actors_seats_settings_seats_2_relative_layout);
        View threeSeatsRow = contentView.findViewById(R.id.live_actors_seats_settings_seats_3_relative_layout);
        View fourSeatsRow = contentView.findViewById(R.id.live_actors_seats_settings_seats_4_relative_layout);
        View sixSeatsRow = contentView.findViewById(R.id.live_actors_seats_settings_seats_6_relative_layout);
        View nineSeatsRow = contentView.findViewById(R.id.live_actors_seats_settings_seats_9_relative_layout);

        RadioButton twoSeatsRadio = (RadioButton) contentView.findViewById(R.id.live_actors_seats_settings_seats_2);
        RadioButton threeSeatsRadio = (RadioButton) contentView.findViewById(R.id.live_actors_seats_settings_seats_3);
        RadioButton fourSeatsRadio = (RadioButton) contentView.findViewById(R.id.live_actors_seats_settings_seats_4);
        RadioButton sixSeatsRadio = (RadioButton) contentView.findViewById(R.id.live_actors_seats_settings_seats_6);
        RadioButton nineSeatsRadio = (RadioButton) contentView.findViewById(R.id.live_actors_seats_settings_seats_9);

        twoSeatsRadio.setChecked(false);
        threeSeatsRadio.setChecked(false);
        fourSeatsRadio.setChecked(false);
        sixSeatsRadio.setChecked(false);
        sixSeatsRadio.setChecked(false);
        nineSeatsRadio.setChecked(false);

        // A seatCount of 2 or less checks the two-seat option. Counts other than 3, 4, 6 and 9
        // above 2 leave every option unchecked.
        if (this.seatCount <= 2) {
            twoSeatsRadio.setChecked(true);
        } else if (this.seatCount == 3) {
            threeSeatsRadio.setChecked(true);
        } else if (this.seatCount == 4) {
            fourSeatsRadio.setChecked(true);
        } else if (this.seatCount == 6) {
            sixSeatsRadio.setChecked(true);
        } else if (this.seatCount == 9) {
            nineSeatsRadio.setChecked(true);
        }

        Activity contextActivity = activity;
        RadioGroupClickListener radioClickListener = new RadioGroupClickListener(this, twoSeatsRadio, threeSeatsRadio, fourSeatsRadio, sixSeatsRadio, nineSeatsRadio, twoSeatsRow, threeSeatsRow, fourSeatsRow, sixSeatsRow, nineSeatsRow, seatsOnly, contentView);

        twoSeatsRow.setOnClickListener(radioClickListener);
        threeSeatsRow.setOnClickListener(radioClickListener);
        fourSeatsRow.setOnClickListener(radioClickListener);
        sixSeatsRow.setOnClickListener(radioClickListener);
        nineSeatsRow.setOnClickListener(radioClickListener);

        twoSeatsRadio.setOnClickListener(radioClickListener);
        threeSeatsRadio.setOnClickListener(radioClickListener);
        fourSeatsRadio.setOnClickListener(radioClickListener);
        sixSeatsRadio.setOnClickListener(radioClickListener);
        nineSeatsRadio.setOnClickListener(radioClickListener);

        View hideSwitchRow = contentView.findViewById(R.id.live_actors_settings_hide_relative_layout);

        // In seats-only mode the hide switch is hidden and any open participant dialog is closed
        // first. The dialog then gets only a dismiss button.
        if (seatsOnly) {
            hideSwitchRow.setVisibility(View.GONE);
            ParticipantGrid rendererHelper = this.seatRenderer;
            Dialog dialog = rendererHelper.participantDialog;
            if (dialog != null && dialog.isShowing()) {
                rendererHelper.participantDialog.dismiss();
            }
        } else {
            hideSwitchRow.setVisibility(View.VISIBLE);
            hideSwitchRow.setOnClickListener(new HideSeatsClickListener(this, contentView, twoSeatsRadio, threeSeatsRadio, fourSeatsRadio, sixSeatsRadio, nineSeatsRadio));
        }

        if (seatsOnly) {
            dialogBuilder.setNegativeButton(R.string.request_camera_warning_negative, new DialogDismissListener(14));
        } else {
            // The rows only move the check mark here; the button applies it (its listener is set once shown).
            dialogBuilder.setPositiveButton(R.string.ok, null);
        }

        dialogBuilder.setView(contentView);

        // Nothing is shown once the activity is finishing. The dialog is stored as contentView's
        // tag before showing, and contentView is the object each listener receives.
        if (!contextActivity.isFinishing()) {
            AlertDialog alertInstance = dialogBuilder.create();
            contentView.setTag(alertInstance);
            alertInstance.show();
            if (!seatsOnly) alertInstance.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new app.broadcast.seats.DialogDismissListener(this, contentView, twoSeatsRadio, threeSeatsRadio, fourSeatsRadio, sixSeatsRadio, nineSeatsRadio));
        }
    }

    /**
     * If the seats are enabled and attached, the host sends the state again and the grid relays
     * out. Otherwise the owner panels are closed, the stream views are cleared and the overlay is
     * rebuilt through showSeats.
     */
    public final synchronized void refreshSeats() {
        try {
            if (this.enabled && this.seatsLayout != null && this.seatsLayout.getParent() != null) {
                if (this.isOwner) {
                    this.sendSeatsState();
                }
                this.seatRenderer.relayout();
                return;
            }
            this.releaseDevices();
            this.session.layoutManager.clearViews();
            this.showSeats();
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    /**
     * Does nothing unless seats are enabled. Passing true keeps the overlay and renderer, but
     * still updates the microphone, tiles and indicator. The finally block clears hidingSeats and
     * transitioning on every path, including when seats were already disabled.
     */
    public final synchronized void hideSeats(boolean preserveState) {
        synchronized (this.seatLock) {
            try {
                try {
                    if (this.enabled) {
                        this.hidingSeats = true;
                        this.enabled = false;

                        if (this.seatsLayout != null && this.seatsLayout.getParent() != null) {
                            this.muteMicrophone(true);

                            if (!preserveState) {
                                this.seatRenderer.release();

                                RelativeLayout seatsHolder = (RelativeLayout) this.seatsLayout.getParent();
                                seatsHolder.removeView(this.seatsLayout);
                                this.seatsLayout = null;

                                this.session.getGuestListController().updateLayout();
                                this.session.updateAudioIcon(false);
                            }

                            this.session.layoutManager.refreshTiles();

                            if (this.isOwner) {
                                Handler uiHandler = this.activity.getHandler();
                                // The host's follow-up runnable is posted one second later.
                                uiHandler.postDelayed(new UpdateRunnable(this, 1), 1000L);
                            }

                            this.resetSeatState();

                            RtcManager rtcManager = RtcManager.getInstance();
                            rtcManager.getClass();

                            LiveBroadcastScreen session = this.session;
                            session.toggleVideoView(session.room.isOpen());
                        }

                        LiveVideoBroadcastActivity activity = this.activity;
                        // Without WebRTC, a full hide restores a single remote stream view. It
                        // attaches one if missing, and otherwise gives the existing one
                        // match-parent RelativeLayout params when it has some other type.
                        if (!activity.webRtcMode && !preserveState) {
                            RelativeLayout streamsHolder = (RelativeLayout) activity.findViewById(R.id.video_streams_holder_relative_layout);
                            View existingStream = streamsHolder.findViewById(R.id.remote_stream_view);
                            if (existingStream == null) {
                                this.seatRenderer.attachStreamView(streamsHolder, isOwner);
                            }

                            if (existingStream != null) {
                                ViewGroup.LayoutParams params = existingStream.getLayoutParams();
                                if (!(params instanceof RelativeLayout.LayoutParams)) {
                                    existingStream.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
                                }
                            }
                        }

                        // Passing closed collapses the chat panel to its default state.
                        this.adjustLayoutForKeyboard(0, false);
                    }
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
            } finally {
                this.hidingSeats = false;
                this.transitioning = false;
            }
        }
    }

    /**
     * Only the host is affected: the menu panel, any active guest list overlay and an expanded
     * input panel are closed, without changing devices.
     */
    public final void releaseDevices() {
        LiveBroadcastScreen session = this.session;
        try {
            if (this.isOwner) {
                if (session.menuPanel.isShowing()) {
                    session.menuPanel.setShowing(false, true);
                }
                if (session.getGuestListController().hasActiveOverlay()) {
                    session.getGuestListController().applyModeChange(1, true);
                }
                if (!session.getInputPanel().isCollapsed()) {
                    session.getInputPanel().collapse(false, true);
                }
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    /**
     * Stops and hides the pulsator and detaches the layout listener. The avatar background shows
     * mute only when the host room exists and is muted; a null room gets the unmute drawable.
     */
    public final void resetSeatState() {
        LiveVideoBroadcastActivity activity = this.activity;
        try {
            ImageView avatarOverlay = (ImageView) activity.findViewById(R.id.seat_avatar_image);
            CirclePulsator seatAnimator = (CirclePulsator) activity.findViewById(R.id.seat_pulsator);
            seatAnimator.stopPulse();
            seatAnimator.setVisibility(View.GONE);

            View pseudoAttachment = activity.findViewById(R.id.camera_streams_holder_relative_layout);
            pseudoAttachment.removeOnLayoutChangeListener(this.layoutChangeListener);

            LiveRoom hostRoom = this.session.room;
            if (hostRoom == null || !hostRoom.isMuted()) {
                avatarOverlay.setBackgroundDrawable(activity.getDrawable(R.drawable.un_mute_button_transparent));
            } else {
                avatarOverlay.setBackgroundDrawable(activity.getDrawable(R.drawable.mute_button_transparent));
            }

            this.toggleMicPulse(false);
            this.transitioning = false;
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    /**
     * Skipped when the overlay is gone or in WebRTC mode. It also does nothing unless the user's
     * tile exists and its profile reports open.
     */
    public final void applyUserState(Long user, boolean sync) {
        try {
            if (this.seatsLayout == null || this.activity.webRtcMode) {
                return;
            }

            ItemViewHolder holder = this.seatRenderer.getTile(user);
            if (holder != null && holder.model.profile.isOpen()) {
                this.seatRenderer.updatePulsator(user, holder.pulsator, sync);
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    /**
     * Sets the broadcaster service mute flag and passes true to muteMicrophone, which clears the
     * system mute flag. With shouldPulse, a running pulse restarts, and otherwise the pulse
     * starts.
     */
    public final void toggleMicPulse(boolean shouldPulse) {
        LiveVideoBroadcastActivity activity = this.activity;
        try {
            BroadcasterService broadcaster = activity.broadcasterService;
            if (broadcaster != null) {
                broadcaster.serviceHelper.setMicMuted(true);
            }

            this.muteMicrophone(true);
            this.applyUserState(AppSession.instance.currentUser.getUserId(), true);

            if (shouldPulse) {
                CirclePulsator pulsator = (CirclePulsator) activity.findViewById(R.id.seat_pulsator);
                if (pulsator.isPulsing()) {
                    pulsator.restartPulse();
                } else {
                    pulsator.startPulse();
                }
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    /**
     * Has no effect while transitioning is true. Otherwise it clears the service mute flag, sets
     * the system mute flag through muteMicrophone(false) and shows the pulsator as active.
     */
    public final void enableMicPulse() {
        LiveVideoBroadcastActivity activity = this.activity;
        try {
            if (!this.transitioning) {
                BroadcasterService broadcaster = activity.broadcasterService;
                if (broadcaster != null) {
                    broadcaster.serviceHelper.setMicMuted(false);
                }

                this.muteMicrophone(false);
                this.applyUserState(AppSession.instance.currentUser.getUserId(), false);

                CirclePulsator seatAnimator = (CirclePulsator) activity.findViewById(R.id.seat_pulsator);
                seatAnimator.showActive();
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }
}
