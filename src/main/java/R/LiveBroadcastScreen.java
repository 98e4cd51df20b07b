package R;

import android.app.Dialog;
import android.graphics.Rect;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.PopupMenu;

import app.broadcast.seats.BroadcastSeatManager;
import app.broadcast.seats.StreamSession;
import app.capture.LiveGiftAnimator;
import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.deviceinfo.DateUtils;
import app.deviceinfo.VersusRoundController;
import app.galberio.FaceFilterController;
import app.gifts.GameHandler;
import app.gifts.GiftPanel;
import app.gifts.PurchaseCallback;
import app.live.overlay.ReactionOverlay;
import app.media2.AudioPlayer;
import app.ui.BroadcastPanelHolder;
import app.ui.ChatInputPanel;
import app.ui3.SessionController;
import app.ui3.WordGameBase;
import app.ui4.AdAwareAdapter;
import app.ui4.AppSession;

import com.ixnono.magicfilter.advanced.MagicBeautyFilter;
import com.mobile.eris.activity.LiveVideoBroadcastActivity;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.broadcast.BroadcasterService;
import com.mobile.eris.model.LiveRoom;
import com.mobile.eris.model.Member;
import com.mobile.eris.model.Order;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Stack;

/**
 * The live broadcast screen: the state of one room as the activity shows it (chat, guests, gifts,
 * the host and viewer controls) and the helpers that the panels reach through it. The activity
 * builds it in createScreen, sets room and activity, then calls setupViews and either the host
 * (broadcastType 1) or the viewer (broadcastType 2) setup. Server messages are sent through
 * chatCommandHandler, the one command sender of the screen. The chat panel's own state (room,
 * activity, message list and adapter, draft) and the helpers it shares with the screen
 * (chatCommandHandler, giftAnimator, giftPanel, layoutManager, nextMatchController) are
 * ChatOverlayPanel's.
 */
public final class LiveBroadcastScreen extends ChatOverlayPanel {
    // Last bitrate picked on the mic gain seek bar; shared by every screen of the process.
    public static int savedBitrate;

    // The chat's level picked on its seek bar (SeekListener 2), at first level 3: the chat shown, its limit 20 (adapterLimit);
    // and the panel holder that opened it.
    public int seekLevel = 3;
    public Object holder;

    public Order session;
    // The broadcast's profile whose live flag says the stream is on air (set with session).
    public Order stream;
    public int broadcastType;
    public int currentPage;
    public boolean closing;
    public boolean running = true;
    public int state;

    public Object selectedGift;
    public Object activeGift;
    public Stack giftQueue;
    public ArrayList messages;
    public ArrayList viewers;
    public ArrayList guests;
    public ArrayList mutedUsers;
    public ArrayList<Member> members;
    public ArrayList<Long> recentEntries = new ArrayList<>();
    public Object lastMessage;
    public Object selectedUser;
    public boolean autoScroll;
    public boolean firstLoad;
    public int maxGuests;
    public int maxColumns;
    public int likeCount;
    public int layoutMode;
    public int keyboardHeight = -1;
    public boolean keyboardShown;

    // Input row
    public boolean inputActive;
    public boolean inputHidden;
    public boolean inputExpanded;
    public EditText messageInput;
    public TextView inputText;
    public ImageView emoticonButton;
    public View focusedView;
    public boolean mentionPending;
    public boolean stickerSent;
    public Long touchStartTime;
    public Long lastSeenTime;
    public Long lastAdjustTime;

    // Media state
    public boolean micMuted;
    public boolean cameraOff;
    // The camera session set up for this broadcast (attachCamera keeps it).
    public video.CameraSession camera;
    // Keeps the camera session that has just been set up for this screen.
    public void attachCamera(video.CameraSession session) { camera = session; }
    public boolean torchOn;
    public boolean isPrivateStream;
    public Long selectedGroupId;
    // The go-live form's viewers (SpinnerSelectionListener3: null anyone, F women, M men), the start request's allowedGender.
    public String streamTitle;
    // The stage state the audio icon follows: 405 asked to join, 406 left, 407 rejected, 408 accepted.
    public int audioState;
    public int panelHeight;
    public int selectedDelayIndex;
    public boolean chatBackgroundEnabled = true;
    public boolean chatVisible = true;
    public boolean coinsSpendEnabled = true;
    public boolean busy;
    public boolean paintMode;
    public boolean faceEffectMode;
    public boolean videoVisible = true;
    public boolean battleVisible;
    public boolean challengeOpen;
    public boolean recording;
    public int score;
    public int adapterLimit = 20;

    // Layout parts
    public View topBar;
    public View bottomBar;
    public View giftLayout;
    public View commentLayout;
    public View headerLayout;
    public View footerLayout;
    public View inviteLayout;
    public View menuView;
    public View rootView;
    public View settingsView;
    public Object countdownTimer;
    public PopupMenu optionsMenu;
    public Dialog pendingDialog;
    public Dialog delayDialog;
    public Long pendingId;
    public Order pendingTarget;
    public Object pendingSend;
    public Object pendingUser;
    public Object roomInfo;
    public Handler handler = new Handler(Looper.getMainLooper());
    public Thread updateThread;

    // Helpers
    public LiveTouchHandler touchHandler;
    public PreviewOverlay previewOverlay;
    public AudioPlayer toastHelper;
    public AudioPlayer soundPlayer;
    public AudioPlayer effectPlayer;
    public FaceFilterController faceEffectController;
    public TrialDialog trialDialog;
    public final ChatSession chatSession = new ChatSession(this);
    public ProfileListLoader effectSession;
    public ChatInputPanel chatSender;
    public SessionController guestListController;
    public WordGameBase gamePanel;
    public FaceEffectPanel faceEffectPanel;
    public ReactionOverlay commentHelper;
    public BroadcastPanelHolder bottomPanelController;
    public LiveAnnouncementView badgeHelper;
    // The seats layer (a BroadcastSeatManager), handed out under both accessors' names.
    public StreamSession seatManager;
    public panel.AnimationPanel animationPanel;
    public android.widget.Chronometer streamTimer;
    // The screen's small helpers (ScreenHelper kinds), under the names their callers use.
    public final ScreenHelper streamControlHelper = new ScreenHelper(this, 0);
    public final ScreenHelper profileNotifier = new ScreenHelper(this, 1);
    public final ScreenHelper header = new ScreenHelper(this, 2);
    public final ScreenHelper shareState = new ScreenHelper(this, 3);
    public final ScreenHelper overlayManager = new ScreenHelper(this, 4);
    public final ScreenHelper loadingHelper = new ScreenHelper(this, 5);
    public final ScreenHelper settings = new ScreenHelper(this, 6);
    public final ScreenHelper matchPanel = new ScreenHelper(this, 7);
    public final ScreenHelper audio = new ScreenHelper(this, 8);
    public final ScreenHelper friendService = new ScreenHelper(this, 9);
    public final ScreenHelper config = new ScreenHelper(this, 10);
    public final ScreenHelper refreshHelper = new ScreenHelper(this, 11);
    public final ScreenHelper settingsPanel = new ScreenHelper(this, 12);
    public final ScreenHelper helper = new ScreenHelper(this, 13);
    public final ScreenHelper tooltipHelper = new ScreenHelper(this, 14);
    public final ScreenHelper filterPanel = new ScreenHelper(this, 14);
    public final ScreenHelper broadcast = new ScreenHelper(this, 15);
    public final ScreenHelper messageListController = new ScreenHelper(this, 16);
    public final ScreenHelper filterPicker = new ScreenHelper(this, 17);
    public final ScreenHelper videoSource = new ScreenHelper(this, 18);
    // The battle overlay's controller: its refresh redraws the screen.
    public final ScreenHelper controller = new ScreenHelper(this, 19);
    // The users a list row click selects from (row 0 selects none).
    public AdAwareAdapter userList;
    public Object effectHolder;
    public app.overlay.CallOverlay callOverlay;
    public boolean controlsEnabled = true;
    // What the server's broadcast events keep for the room (ServerEventTask).
    public final CallManager callManager = new CallManager();
    public final InviteManager inviteManager = new InviteManager();
    public final VipLabelManager vipLabelManager = new VipLabelManager();
    public final BroadcastStats stats = new BroadcastStats();

    // ---- roles -------------------------------------------------------------------------------

    public boolean isHost() {
        try {
            if (room != null && AppSession.instance.currentUser != null && room.getHostId() != null) {
                return room.getHostId().equals(AppSession.instance.currentUser.getUserId());
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
        return broadcastType == 1;
    }

    public boolean isHostMode() {
        return broadcastType == 1;
    }

    // The host always sends video; a guest does while the layout has a tile for them.
    public boolean isBroadcaster() {
        return isHost() || (layoutManager != null && layoutManager.isSelfParticipant());
    }

    // Guests are the viewers on stage beside the host.
    public boolean hasGuest() {
        return guests != null && !guests.isEmpty();
    }

    public boolean isActive() {
        return running && !closing && activity != null && !activity.isFinishing();
    }

    public void setActive(boolean active) {
        this.running = active;
    }

    public void setBusy(boolean busy) {
        this.busy = busy;
        if (activity != null) {
            activity.showPopupProgressSpinner(busy, true);
        }
    }

    // ---- setup -------------------------------------------------------------------------------

    public void setupViews() {
        if (members == null) {
            members = new ArrayList<>();
        }
        if (room != null && room.getLikeCount() != null) {
            likeCount = room.getLikeCount();
        }
        session = room != null && room.getCategory() != null ? room.getCategory() : AppSession.instance.currentUser;
        stream = session;
        if (activity != null) {
            rootView = activity.findViewById(android.R.id.content);
            // The seats layer needs room and activity, which the activity sets before this call.
            seatManager = new BroadcastSeatManager(activity, this);
            faceSwitchController = new RecordingOverlay();
            faceSwitchController.activity = activity;
            // The Stack that createScreen makes is the chat's queue of incoming messages (queueMessage).
            pendingMessages = giftQueue;
            // The room's chat: row 0 is the list's header, the messages follow (StreamListAdapter).
            messageAdapter = new StreamListAdapter(new Object[]{new Member()});
            messageAdapter.inflater = activity.getLayoutInflater();
            messageAdapter.activity5 = activity;
            messageAdapter.session = room;
            messageList = (android.widget.GridView) activity.findViewById(com.mobile.eris.R.id.live_message_list);
            messageList.setAdapter(messageAdapter);
            setAdapterLimits(adapterLimit);
            // A tapped comment row opens its member's card (ActionClickListener5); row 0 is the header.
            messageList.setOnItemClickListener((list, row, position, id) -> {
                if (position > 0) new ActionClickListener5(this, (Member) messageAdapter.getItem(position), 0).onClick(row);
            });
            // A long-pressed comment row opens the comment popup (ItemLongClickListener): the helper
            // holds the activity, this screen, the sticker popup and the queue of its reactions (448).
            commentHelper = new ReactionOverlay(new app.ui.ContactStripPresenter(0), activity, this, new app.ui.StickerPickerPopup(activity), 4);
            messageList.setOnItemLongClickListener(new ItemLongClickListener(this));
            // The comment box: Enter (ChatInputKeyListener) or the send icon (tagged "send") sends
            // the typed comment to the room; a touch opens the keyboard (createScreen's touchHandler).
            messageInput = (EditText) activity.findViewById(com.mobile.eris.R.id.live_comment_input);
            messageInput.setOnKeyListener(new ChatInputKeyListener(this));
            messageInput.setOnTouchListener(touchHandler);
            ImageView send = (ImageView) activity.findViewById(com.mobile.eris.R.id.live_comment_send);
            send.setOnClickListener(new ControlClickListener2(this, send, 3));
            // The menu button: the host's options or the viewer's menu (ControlClickListener2 decides).
            ImageView menu = (ImageView) activity.findViewById(com.mobile.eris.R.id.live_menu_button);
            menu.setOnClickListener(new ControlClickListener2(this, menu, 4));
            // The chat icon: the chat's background turned over, then its level (ControlClickListener2 0).
            ImageView chat = (ImageView) activity.findViewById(com.mobile.eris.R.id.live_chat_icon);
            chat.setOnClickListener(new ControlClickListener2(this, chat, 0));
            // The mini player (the main screen's card smallVideoOldUI): the two screens it moves the live between, and the
            // room its card is placed and dragged in, its container's parent, less the container's right margin.
            View previewContainer = mainActivity.findViewById(com.mobile.eris.R.id.smallVideoOldUIContainer);
            previewOverlay = new PreviewOverlay();
            previewOverlay.mainActivity = mainActivity;
            previewOverlay.liveActivity = activity;
            previewOverlay.parentWidth = ((View) previewContainer.getParent()).getWidth();
            previewOverlay.parentHeight = ((View) previewContainer.getParent()).getHeight();
            previewOverlay.rightMargin = ((ViewGroup.MarginLayoutParams) previewContainer.getLayoutParams()).rightMargin;
        }
    }

    public ScreenHelper getStreamControlHelper() { return streamControlHelper; }
    public ScreenHelper getOverlayManager() { return overlayManager; }
    public ScreenHelper getFilterPicker() { return filterPicker; }
    public ScreenHelper getLoadingHelper() { return loadingHelper; }
    public ScreenHelper getSettingsPanel() { return settingsPanel; }

    // Shared while the share menu's contacts text is kept on the share state.
    public boolean isShared() { return shareState.shareText != null; }

    // The room was replaced: redraw the screen for it.
    public void refreshStream() { refreshViews(true, true, true); }

    // Lays the screen out again for the changed mode.
    public void restartProgram(boolean animate) { refreshViews(true, true, true); }

    // Keeps whether the screen's controls take input.
    public void setControlsEnabled(boolean enabled) { this.controlsEnabled = enabled; }

    // Downloads a member's media (the url's bytes) off the main thread and hands the bytes, or the
    // failure, to the callback on the main thread.
    public void downloadMedia(Long id, String url, String type, Long parentId, boolean cache, app.ui4.LoadCallback callback) {
        new Thread(() -> {
            try (java.io.InputStream in = new java.net.URL(url).openStream()) {
                java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
                byte[] data = out.toByteArray();
                handler.post(() -> callback.onSuccesfull(data));
            } catch (Exception e) {
                CrashReporter.instance.logError(e, true);
                handler.post(() -> callback.onFailed(e));
            }
        }).start();
    }

    public void setupHostViews() {
        coinsSpendEnabled = false;
        chatBackgroundEnabled = true;
        // the go-live form's start button: the broadcast warning, then the form's values go with the start request
        AppCompatButton start = (AppCompatButton) activity.findViewById(com.mobile.eris.R.id.go_live_start);
        start.setOnClickListener(new ButtonClickHandler(this, start, 9));
        // the effects button: the face masks' panel, whose spinner turns to the filters
        activity.findViewById(com.mobile.eris.R.id.live_effects_button).setOnClickListener(v -> showFaceMask());
        // the form's stream type (MultiPurposeSelectionListener 1), and a private one's password row that opens its dialog
        android.widget.Spinner type = (android.widget.Spinner) activity.findViewById(com.mobile.eris.R.id.go_live_stream_type);
        type.setAdapter(new com.mobile.eris.custom.StringSpinnerAdapter(activity, null, activity.getResources().getStringArray(com.mobile.eris.R.array.go_live_stream_types), 0));
        type.setOnItemSelectedListener(new MultiPurposeSelectionListener(this, MainActivity.appState.storage, 1));
        // who may watch (SpinnerSelectionListener3: anyone, women, men), sent as the start request's allowedGender
        android.widget.Spinner gender = (android.widget.Spinner) activity.findViewById(com.mobile.eris.R.id.go_live_gender);
        gender.setAdapter(new com.mobile.eris.custom.StringSpinnerAdapter(activity, null, activity.getResources().getStringArray(com.mobile.eris.R.array.go_live_genders), 0));
        gender.setOnItemSelectedListener(new SpinnerSelectionListener3(this, 1));
        // the group to go live in (SpinnerSelectionListener 0: the first row none, then the groups the live config listed), sent as selectedGroupId
        com.mobile.eris.model.UserProfile[] groups = (com.mobile.eris.model.UserProfile[]) ((java.util.HashMap) app.streaming.mux.TaskHandler.getInstance().target).get("BROADCASTABLE_GROUPS");
        String[] groupNames = new String[groups == null ? 1 : groups.length + 1];
        groupNames[0] = activity.getString(com.mobile.eris.R.string.go_live_no_group);
        for (int i = 1; i < groupNames.length; i++) groupNames[i] = groups[i - 1].getName();
        android.widget.Spinner group = (android.widget.Spinner) activity.findViewById(com.mobile.eris.R.id.go_live_group);
        group.setAdapter(new com.mobile.eris.custom.StringSpinnerAdapter(activity, null, groupNames, 0));
        group.setOnItemSelectedListener(new SpinnerSelectionListener(this, groupNames, groups));
        activity.findViewById(com.mobile.eris.R.id.go_live_password).setOnClickListener(v -> showPasswordDialog(null));
        // the requests badge: the viewers asking for the stage (showFriendList)
        activity.findViewById(com.mobile.eris.R.id.txtFriendBadge).setOnClickListener(v -> showFriendList());
    }

    public void setupViewerViews() {
        coinsSpendEnabled = true;
        // the go-live form is the host's
        activity.findViewById(com.mobile.eris.R.id.dismiss_listener2_view_3).setVisibility(android.view.View.GONE);
        // the audio icon asks the host for the stage, or withdraws the request (ControlClickListener2 1)
        ImageView audio = (ImageView) activity.findViewById(com.mobile.eris.R.id.broadcast_audio);
        audio.setOnClickListener(new ControlClickListener2(this, audio, 1));
        updateAudioIcon(false);
        activity.findViewById(com.mobile.eris.R.id.live_effects_button).setVisibility(android.view.View.GONE);
    }

    // Viewers get the gift and follow controls; the host gets the stream controls.
    public void setupControls(boolean viewer) {
        inputHidden = false;
        videoVisible = !viewer || isBroadcaster();
    }

    public void setupPublisherView() {
        videoVisible = true;
        if (layoutManager != null) {
            layoutManager.refreshTiles();
        }
    }

    public void initBroadcastLayout() {
        if (activity != null) {
            activity.initBroadcastLayout();
        }
    }

    public void updateHeader(Object header, String title) {
        streamTitle = title;
    }

    // Closes the topmost panel first; returns false when nothing was open.
    public boolean handleBackPressed() {
        if (pendingDialog != null && pendingDialog.isShowing()) {
            pendingDialog.dismiss();
            return true;
        }
        if (inputExpanded) {
            setInputExpanded(false, false);
            return true;
        }
        if (paintMode) {
            stopPaint();
            return true;
        }
        return false;
    }

    // Leaves call audio: normal mode, speaker off. Uses the main activity as context.
    public static void resetAudio() {
        try {
            MainActivity context = (MainActivity) app.streaming.mux.TaskHandler.getInstance().context;
            AudioManager audioManager = context != null ? (AudioManager) context.getSystemService("audio") : null;
            if (audioManager != null) {
                audioManager.setMode(AudioManager.MODE_NORMAL);
                audioManager.setSpeakerphoneOn(false);
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    // ---- accessors of the panels --------------------------------------------------------------

    // The room as the server's broadcast events read and count it.
    public LiveRoom getBroadcast() { return room; }
    public StreamSession getSeatManager() { return seatManager; }
    // The room as the pip gestures read its state (getSession().isActive()).
    public LiveRoom getSession() { return room; }
    public StreamSession getInteractiveLayer() { return seatManager; }
    public StreamSession getStreamSession() { return seatManager; }
    public panel.AnimationPanel getAnimationPanel() {
        if (animationPanel == null) {
            animationPanel = new panel.AnimationPanel();
        }
        return animationPanel;
    }
    // The face-effect panel and the guest-list controller are made on first use; nothing else
    // creates them.
    public FaceEffectPanel getFaceEffectPanel() {
        if (faceEffectPanel == null && activity != null) {
            faceEffectPanel = new FaceEffectPanel();
            faceEffectPanel.activity = activity;
        }
        return faceEffectPanel;
    }
    public WordGameBase getGamePanel() { return gamePanel; }
    // The beauty filter's handler over the activity: applyBeautyFilter puts the stored levels on
    // the camera that applyFilterSettings binds, showBeautyDialog edits them (neither reads kind),
    // its sliders' defaults the levels the filter has before applyFilterSettings puts the stored ones
    // (the configuration's, StreamConfig.setBeautyParams) and the configuration's crop level (as getCropLevel's).
    public GameHandler beautyManager;
    public GameHandler getBeautyManager() {
        if (beautyManager == null) {
            beautyManager = new GameHandler(0);
            beautyManager.owner = activity;
            beautyManager.primary = new HashMap<>(java.util.Map.of(EditOption.TONE_LEVEL, MagicBeautyFilter.defaultToneLevel, EditOption.BEAUTY_LEVEL, MagicBeautyFilter.defaultBeautyLevel,
                    EditOption.BRIGHTNESS_LEVEL, MagicBeautyFilter.defaultBrightLevel, EditOption.STEP_OFFSET, MagicBeautyFilter.defaultStepoffset,
                    EditOption.CROP_LEVEL, AppSession.instance.userProfile.getLocation().getLevel()));
        }
        return beautyManager;
    }
    // The game session of the room (its close is sent by the coin dialog).
    public SessionController getGameController() { return getGuestListController(); }
    // The screen's sound player (stopped when the game setup dialog closes).
    public AudioPlayer getPlayer() { return soundPlayer; }
    public SessionController getGuestListController() {
        if (guestListController == null && activity != null) {
            guestListController = new SessionController(activity, this);
        }
        return guestListController;
    }
    public ReactionOverlay getCommentHelper() { return commentHelper; }
    public BroadcastPanelHolder getBottomPanelController() { return bottomPanelController; }
    public LiveAnnouncementView getBadgeHelper() { getAnnouncementManager(); return badgeHelper; }
    // The toggled panels (ScreenPanel): chat, mic, mute, side, menu, input, next-match.
    public final ScreenPanel chatPanel = new ScreenPanel();
    public final ScreenPanel micPanel = new ScreenPanel();
    public final ScreenPanel muteController = new ScreenPanel();
    public final ScreenPanel sidePanel = new ScreenPanel();
    public final ScreenPanel menuPanel = new ScreenPanel();
    public final ScreenPanel inputPanel = new ScreenPanel();
    public final ScreenPanel panelController = new ScreenPanel();
    // The status panel (a toggled panel like the others).
    public final ScreenPanel statusPanel = new ScreenPanel();
    public ScreenPanel getStatusPanel() { return statusPanel; }
    public ScreenPanel getChatPanel() { return chatPanel; }
    public ScreenPanel getMicPanel() { return micPanel; }
    public ScreenPanel getInputPanel() { return inputPanel; }
    public ScreenPanel getPanelController() { return panelController; }
    // The start panel's share menu (FilterMenu: who is told of the broadcast); the stream-type
    // and group pickers reset its options, and the start request sends them. Made on first use.
    public FilterMenu shareMenu;
    public FilterMenu getShareMenu() {
        if (shareMenu == null) {
            shareMenu = new FilterMenu();
            shareMenu.activity = activity;
            shareMenu.selectedOptions = new ArrayList();
            shareMenu.customItems = new ArrayList();
        }
        return shareMenu;
    }
    public FilterMenu getReactionPanel() { return getShareMenu(); }
    // A picture or file picker opened now is opened during the user's broadcast.
    public boolean isBroadcasting() { return isBroadcaster(); }
    // The recording overlay holding the camera recorder (LevelManager.getStorage reads it).
    public RecordingOverlay faceSwitchController;
    public CallManager getCallManager() { return callManager; }
    public InviteManager getInviteManager() { return inviteManager; }
    public VipLabelManager getVipLabelManager() { return vipLabelManager; }
    // The server's announcements (<an_data>) show on the video layout through the announcement
    // view's handler (ActivityActionHandler.showAnnouncement); the view is made on first use.
    public ActivityActionHandler getAnnouncementManager() {
        if (badgeHelper == null) {
            badgeHelper = new LiveAnnouncementView();
            badgeHelper.activity = activity;
            badgeHelper.parser = new ActivityActionHandler(this, null, 0);
        }
        return new ActivityActionHandler(badgeHelper, null, 0);
    }
    public VersusRoundController getVersusRoundController() { return getController(); }
    public VersusRoundController getRoundController() { return getController(); }
    public ChatCommandHandler getChatController() { return chatCommandHandler; }

    public int getTopOffset() {
        return headerLayout != null ? headerLayout.getBottom() : 0;
    }

    public ArrayList collectProfiles() {
        ArrayList<Order> profiles = new ArrayList<>();
        if (members != null) {
            for (Member member : members) {
                profiles.add(toProfileModel(member));
            }
        }
        return profiles;
    }

    // ---- chat ----------------------------------------------------------------------------------

    // A room member as a user: the inverse of toBroadcastModel (joinedAt is the user's id, memberId the message's).
    public static Order toProfileModel(Member member) {
        Order order = new Order();
        if (member != null) {
            order.setUserId(member.getJoinedAt());
            order.setParentId(member.getUpdatedAt());
            order.setCreatorId(member.getPoints());
            order.setName(member.getName());
            order.setNickname(member.getNickname());
            order.setIdentifier(member.getCity());
            order.setMessage(member.getBio());
            order.setRegion(member.getPhone());
            order.setCity(member.getWebsite());
            order.setStatus(member.getStatus());
        }
        return order;
    }

    /**
     * A user as a room member, in the fields a team member is kept and sent in (TeamJson): id as
     * joinedAt, photo as updatedAt, avatar as points, gender as city, city as bio, country as
     * phone and country code as website.
     */
    public static Member toBroadcastModel(Order user) {
        Member member = new Member();
        if (user != null) {
            member.setJoinedAt(user.getUserId());
            member.setUpdatedAt(user.getParentId());
            member.setPoints(user.getCreatorId());
            member.setName(user.getName());
            member.setCity(user.getIdentifier());
            member.setBio(user.getMessage());
            member.setPhone(user.getRegion());
            member.setWebsite(user.getCity());
        }
        return member;
    }

    public static void applyProfileFlags(Order profile, String flags) {
        if (profile != null && flags != null) {
            profile.setExtra(flags);
        }
    }

    public void sendMessage(String text, boolean privately) {
        if (chatCommandHandler != null && !AppUtils.isEmpty(text)) {
            if (privately && pendingTarget != null) {
                chatCommandHandler.sendToServer(pendingTarget.getId(), text, 401);
            } else {
                // a comment to the room (403), listed at once; sendMessage is the join (401)
                buildOutgoingMessage(text, false);
            }
            draftText = null;
            if (messageInput != null) {
                messageInput.setText("");
            }
        }
    }

    public void submitMessage(String text, boolean privately) {
        sendMessage(text, privately);
    }

    public static void sendChatMessage(LiveBroadcastScreen screen, ViewGroup layout, EditText input, Long targetId) {
        String text = String.valueOf(input.getText()).trim();
        if (text.length() > 0 && screen.chatCommandHandler != null) {
            screen.chatCommandHandler.sendToServer(targetId, text, 401);
            input.setText("");
        }
    }

    public static void sendTopicMessage(LiveBroadcastScreen screen, Order target, String type) {
        if (screen.chatCommandHandler != null && target != null) {
            screen.chatCommandHandler.sendToServer(target.getUserId(), "<topic>" + type + "</topic>", 445);
        }
    }

    public void sendTypingStatus(String text) {
        if (chatCommandHandler != null) {
            chatCommandHandler.sendStatus("<typing>" + (text != null && text.length() > 0) + "</typing>");
        }
    }

    public void sendMediaMessage(Member member, String type, File thumbnail, File file, String url, String caption, boolean privately) {
        StringBuilder sb = new StringBuilder();
        sb.append("<mediaType>").append(type).append("</mediaType>");
        if (url != null) sb.append("<mediaUrl>").append(url).append("</mediaUrl>");
        if (caption != null) sb.append("<caption>").append(caption).append("</caption>");
        if (chatCommandHandler != null) {
            Long target = privately && member != null ? member.getMemberId() : (room != null ? room.getRoomId() : null);
            chatCommandHandler.sendToServer(target, sb.toString(), 401);
        }
    }

    // Chat lines go through the panel's queue: straight into the adapter, or through its worker
    // thread when toThread is set.
    public void addMessage(Member member, boolean toThread, boolean addStrip) {
        if (member != null) {
            lastMessage = member;
            queueMessage(member, toThread, addStrip);
        }
    }

    public void postMessage(Member member, boolean toThread, boolean addStrip) {
        addMessage(member, toThread, addStrip);
    }

    // A join request came or went (405, 406): the chat and the host's requests badge (updateFriendBadge).
    public void refreshList() {
        refreshList(false);
        updateFriendBadge();
    }

    public void updateDraftText() {
        if (messageInput != null && draftText != null) {
            messageInput.setText(draftText);
            messageInput.setSelection(draftText.length());
        }
    }

    // Chat text sizes follow the seek level: the limit is the adapter's font size in sp, of the names and the messages.
    public void setAdapterLimits(int limit) {
        this.adapterLimit = limit;
        messageAdapter.textSize = messageAdapter.baseTextSize = limit;
        refreshList(false);
    }

    public void setChatBackgroundEnabled(boolean enabled) {
        setChatBackground(enabled);
    }

    public void setChatBackground(boolean enabled) {
        this.chatBackgroundEnabled = enabled;
    }

    public void setChatVisibility(boolean visible) {
        this.chatVisible = visible;
        if (messageList != null) {
            messageList.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    // ---- input row -----------------------------------------------------------------------------

    public void setInputExpanded(Object anchor, boolean expanded) {
        setInputExpanded(expanded, false);
    }

    public void setInputExpanded(boolean expanded, boolean keepKeyboard) {
        inputExpanded = expanded;
        inputActive = expanded;
        if (!expanded && !keepKeyboard) {
            hideKeyboard();
        }
    }

    public void updateInputPanel(Object anchor, boolean expanded) {
        setInputExpanded(expanded, true);
    }

    public void adjustForKeyboard(boolean shown) {
        keyboardShown = shown;
        if (!shown) {
            inputActive = false;
        }
    }

    public void toggleInputVisibility(boolean visible) {
        inputHidden = !visible;
        if (messageInput != null) {
            messageInput.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void setPanelExpanded(boolean expanded) {
        inputExpanded = expanded;
    }

    public void setPanelVisible(boolean visible) {
        if (bottomBar != null) bottomBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setPanelHidden(boolean hidden) {
        setPanelVisible(!hidden);
    }

    public void hideControlPanel() {
        if (footerLayout != null) footerLayout.setVisibility(View.GONE);
    }

    private void hideKeyboard() {
        if (activity != null && messageInput != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService("input_method");
            if (imm != null) imm.hideSoftInputFromWindow(messageInput.getWindowToken(), 0);
        }
    }

    public static void focusMessageInput(LiveBroadcastScreen screen, boolean focus) {
        if (screen.messageInput == null) return;
        if (focus) {
            screen.messageInput.requestFocus();
            InputMethodManager imm = (InputMethodManager) screen.activity.getSystemService("input_method");
            if (imm != null) imm.showSoftInput(screen.messageInput, 0);
            screen.inputActive = true;
        } else {
            screen.hideKeyboard();
            screen.inputActive = false;
        }
    }

    public static void setupInputPanel(LiveBroadcastScreen screen) {
        screen.inputHidden = false;
        screen.inputExpanded = false;
        screen.updateDraftText();
    }

    // The go-live form's stream type (T) and group (G) picks, before each is applied; what it records its callers don't tell, and
    // the delay choice, the title and the comment box are others' (it wrote the pick's letter into the title, "T" on the tools' End round).
    public static void resetInputFields(LiveBroadcastScreen screen, String type, int position) {
    }

    public static void updateInputLayout(LiveBroadcastScreen screen, boolean focused, View row, EditText input, ImageView icon) {
        screen.inputActive = focused;
        screen.focusedView = focused ? input : null;
        if (icon != null) icon.setVisibility(focused ? View.GONE : View.VISIBLE);
    }

    public void updateEmoticonButton(ImageView emoticon, ImageView hint, boolean hasText) {
        if (emoticon != null) emoticon.setVisibility(hasText ? View.GONE : View.VISIBLE);
        if (hint != null) hint.setVisibility(hasText ? View.VISIBLE : View.GONE);
    }

    public void showEmoticonButton() {
        if (emoticonButton != null) emoticonButton.setVisibility(View.VISIBLE);
    }

    public void setSendIcon(ImageView icon, boolean enabled, boolean animate) {
        if (icon != null) {
            icon.setEnabled(enabled);
            icon.setAlpha(enabled ? 1f : 0.5f);
        }
    }

    public void setButtonIcon(AppCompatButton button, boolean active) {
        if (button != null) button.setSelected(active);
    }

    public static void showNickname(LiveBroadcastScreen screen, TextView view, String nickname) {
        if (view != null) {
            view.setText(nickname);
            view.setVisibility(AppUtils.isEmpty(nickname) ? View.GONE : View.VISIBLE);
        }
    }

    public void updateMenuTitle(View view) {
        if (view instanceof TextView && streamTitle != null) {
            ((TextView) view).setText(streamTitle);
        }
    }

    // ---- members --------------------------------------------------------------------------------

    public void bindProfileRow(Member member, View row, ImageView avatar) {
        row.setTag(member);
        loadAvatar(avatar, member);
    }

    public void bindGiftRow(Member member, View row, ImageView avatar, TextView count, int amount) {
        bindProfileRow(member, row, avatar);
        if (count != null) count.setText(String.valueOf(amount));
    }

    public static void loadAvatar(ImageView avatar, Member member) {
        if (avatar != null && member != null) {
            PurchaseCallback.loadImage(avatar, member);
        }
    }

    public void onMemberSelected(Member member) {
        selectedUser = member;
        if (member != null) pendingTarget = toProfileModel(member);
    }

    public void openMember(Member member, boolean showCard, boolean animate) {
        onMemberSelected(member);
        if (showCard) showProfileCard(member);
    }

    public void openItem(Member member) {
        openMember(member, true, false);
    }

    public void openProfile(Member member, Long roomId) {
        openMember(member, true, false);
    }

    public void showProfileCard(Member member) {
        showProfileCard(toProfileModel(member));
    }

    // The member's card (panel tag "profile"): picture and name, their profile, a chat, a friend
    // request; the host may also block them for a time (the delay picker) or unblock them.
    public void showProfileCard(Order profile) {
        pendingTarget = profile;
        if (activity != null && profile != null) {
            View card = activity.getLayoutInflater().inflate(com.mobile.eris.R.layout.live_profile_card, null);
            card.setTag("profile");
            ((TextView) card.findViewById(com.mobile.eris.R.id.live_card_name)).setText(profile.getName());
            PurchaseCallback.loadImageFromPerson((ImageView) card.findViewById(com.mobile.eris.R.id.live_card_avatar), profile);
            card.findViewById(com.mobile.eris.R.id.live_card_profile).setOnClickListener(new ProfileActionListener(this, profile, 0));
            card.findViewById(com.mobile.eris.R.id.live_card_chat).setOnClickListener(new ProfileActionListener(this, profile, 1));
            card.findViewById(com.mobile.eris.R.id.live_card_friend).setOnClickListener(new ProfileActionListener(this, profile, 2));
            View timed = card.findViewById(com.mobile.eris.R.id.live_card_timed_block), block = card.findViewById(com.mobile.eris.R.id.live_card_block);
            timed.setOnClickListener(new FollowClickListener(this, false, profile, true, false));
            block.setOnClickListener(new FollowClickListener(this, false, profile, true, true));
            timed.setVisibility(isHost() ? View.VISIBLE : View.GONE);
            block.setVisibility(isHost() ? View.VISIBLE : View.GONE);
            showPanel(card, com.mobile.eris.R.color.scarlett, 16);
        }
    }

    // The host's clearing of the chat (451, ShowDialogClickListener's OK): the room's chat keeps only its header row.
    public void showMemberNotice(Member member) {
        messageAdapter.setItems(new Object[]{messageAdapter.getItem(0)});
        refreshList(false);
    }

    public void removeUser(Long userId) {
        if (members != null) {
            for (int i = members.size() - 1; i >= 0; i--) {
                if (userId != null && userId.equals(members.get(i).getMemberId())) members.remove(i);
            }
        }
        if (layoutManager != null) layoutManager.removeParticipant(userId);
    }

    public void updateUserPresence(Long userId, boolean online) {
        if (!online) removeUser(userId);
    }

    public void handleUserUpdate(Long userId, String name, String value) {
        if (members != null) {
            for (Member member : members) {
                if (userId != null && userId.equals(member.getMemberId())) member.setStatus(value);
            }
        }
    }

    public void applyMemberState(Member member, String value) { if (member != null) member.setStatus(value); }
    public void applyMemberRole(Member member, String value) { if (member != null) member.setAdmin("1".equals(value) || "true".equals(value)); }
    public void applyMemberStatus(Member member, String value) { if (member != null) member.setStatus(value); }
    public void applyMemberInfo(Member member, String value) { if (member != null) member.setBio(value); }
    public void applyMemberExtra(Member member, String value) { if (member != null) member.setSignature(value); }

    public void applyStatus(String status) {
        if (room != null) room.setActive(!"closed".equals(status));
    }

    public void applySettings(String settings) {
        isPrivateStream = settings != null && settings.contains("private");
    }

    public void applyPayload(String key, String value) {
        if ("title".equals(key)) streamTitle = value;
    }

    // A received gift ("2|price@path|<gcnt>..."): counted and shown with its sender.
    public void handleGift(Member member, String giftId) {
        handleGiftMessage(member, giftId);
    }

    public void updateLikeCount() {
        likeCount++;
        if (room != null) room.setLikeCount(likeCount);
    }

    /** The unread private messages count, as the drawer's counters (DrawerBaseActivity.applyCounters) pass it. */
    public Integer messageCount;

    public void setMessageCount(Integer count) {
        messageCount = count;
    }

    // The server's counts of the room (viewers, seats, diamonds) came: the header shows them.
    public void refreshCounters() {
        if (room != null && room.getLikeCount() != null) likeCount = room.getLikeCount();
        updateProfileViews();
    }

    // The room's diamonds changed (a word game's prize paid, diamonds bought): the header's count shows them again.
    public void refreshBalance() {
        updateProfileViews();
    }

    public void refreshViews(boolean header, boolean footer, boolean list) {
        if (list) refreshList(false);
        if (header && headerLayout != null) headerLayout.invalidate();
        if (footer && footerLayout != null) footerLayout.invalidate();
    }

    // The room's private flag: the go-live form's pick, or the host's switch as the room hears it (441, its words listed).
    public void updateAvatar(String text, boolean privateStream) {
        if (room != null) room.setActive(privateStream);
    }

    public void setScore(int score) { this.score = score; }
    public void setChallengeOpen(boolean open) { this.challengeOpen = open; }
    // The room's secured flag as the room hears it (449): its window's screenshots and recordings blocked or allowed again.
    public void setPrivateMode(boolean secured) { room.setReported(secured); app.streaming.mux.TaskHandler.setSecureFlag(activity, secured); }
    public void setBattleVisible(boolean visible) { this.battleVisible = visible; }
    // The broadcaster's audio only (a viewer hearing 443 in onRemoteStateChanged; the host's own switch, setOptionsItemState and ActionResultCallback 0;
    // a guest's stop): the room's hideCamera and its render view hidden, as tiles hide an audio-only room's own view (updateSelfVisibility), or shown again.
    public void setVideoVisible(boolean audioOnly) {
        room.setOpen(audioOnly);
        if (room.getPreview() != null) room.getPreview().setVisibility(audioOnly ? android.view.View.GONE : android.view.View.VISIBLE);
    }
    public void toggleVideoView(boolean visible) { this.videoVisible = visible; }

    // ---- audio and video ------------------------------------------------------------------------

    // The audio icon follows the stage state: asked (405) and on the stage (408) have their own, otherwise the one a withdrawn request leaves (DialogClickListener2 2).
    public void updateAudioIcon(boolean muted) {
        micMuted = muted;
        ((ImageView) activity.findViewById(com.mobile.eris.R.id.broadcast_audio))
                .setImageResource(audioState == 405 ? com.mobile.eris.R.drawable.live_stage_asked : audioState == 408 ? com.mobile.eris.R.drawable.ic_microphone_on : 2131231072);
    }

    // The host's audio only, the options menu's item and the host's own tile's audio item (LiveVideoLayoutManager.toggleAudioMode; both pass
    // false): the room's hideCamera turned over, the camera stopped or started again (BroadcastController.modifyAudioOnly) and the room told
    // (443, <audioOnly>), back to video once the camera is up (ActionResultCallback 0); the item offers the other one next, the host menu's item's icon the room's state.
    public void setOptionsItemState(MenuItem item, boolean unused) {
        boolean audioOnly = !room.isOpen();
        room.setOpen(audioOnly);
        activity.getController().modifyAudioOnly(audioOnly, audioOnly ? null : new ActionResultCallback(this, 0));
        if (audioOnly) {
            chatCommandHandler.sendCloseRequest("<audioOnly>true</audioOnly>");
            setVideoVisible(true);
        }
        LiveVideoLayoutManager.updateAudioTitle(item, room);
        if (optionsMenu != null) app.deviceinfo.ViewHelper.setMenuItemIcon(optionsMenu.getMenu(), 2131361917, room.isOpen() ? 2131231540 : 2131231091, 8, -1);
    }

    public void setSessionMuted(Long userId, boolean muted, boolean notify) {
        if (muted && mutedUsers != null && !mutedUsers.contains(userId)) mutedUsers.add(userId);
        if (!muted && mutedUsers != null) mutedUsers.remove(userId);
        // A guest's audio only (443 with his jProfileId): his player's view hidden, back to video shown.
        LivePlayerController player = activity.findSession(userId);
        if (player != null) player.setHidden(muted);
    }

    public void setSessionMuted(long userId, boolean muted, boolean notify) {
        setSessionMuted(Long.valueOf(userId), muted, notify);
    }

    // The live made private (with the password kept) or public again: the start request once more as its conversion (streamConversion),
    // which the server tells the room (441); the menu offers the other one next.
    public static void applyMutedState(LiveBroadcastScreen screen, boolean toPrivate, MenuItem privateItem, MenuItem publicItem) {
        LiveRoom room = screen.room;
        screen.activity.getController().sendBroadcastRequest(toPrivate, null, room.getAnnouncement(), room.getNotice(), null, room.isReady(), room.isBlockMedia(), room.isReported(), screen.selectedGroupId,
                toPrivate ? keptPassword() : null, true);
        privateItem.setEnabled(!toPrivate);
        publicItem.setEnabled(toPrivate);
    }

    public void applyFilter(BroadcasterService service, boolean enabled) {
        faceEffectMode = enabled;
    }

    // The live's video on (true: the paint, a shared video or screen reaches the stream) or back to audio only (false), switched as
    // the menu's audio only switches it (the tools' row 1 passes room.isOpen: the other one); a live already so changes nothing.
    public void handleFilterToggle(boolean enabled) {
        if (enabled == room.isOpen()) setOptionsItemState(optionsMenu == null ? null : optionsMenu.getMenu().findItem(2131361917), false);
    }

    public void setFaceEffectMode(boolean enabled) {
        faceEffectMode = enabled;
    }

    // The face effects over the broadcast's camera: its engine is built on the first initialize().
    public void initFaceEffect() {
        faceEffectController = new FaceFilterController();
        faceEffectController.activity = activity;
        View preview = activity.getController().previewView;
        if (preview instanceof net.midezo.yasea.SrsCameraView) faceEffectController.cameraView = (net.midezo.yasea.SrsCameraView) preview;
    }

    // Every face effect stops (masks, gifts, face swap); the camera's filter goes back once none is on.
    public void resetFaceEffect() {
        if (faceEffectController != null && faceEffectController.engine != null) faceEffectController.setMode(0);
        faceEffectMode = false;
    }

    // A face mask or face gift (an asset's name, its drawable and listener when the caller has them) goes on
    // the face, in sticker slot 1; remove takes it off again.
    public void applyFaceEffect(String name, Object mask, Object params, boolean remove) {
        if (faceEffectController == null) initFaceEffect();
        faceEffectController.initialize();
        if (remove) {
            faceEffectController.setMode(1);
        } else {
            faceEffectController.engine.registerSticker(1, name, (android.graphics.drawable.Drawable) mask, (app.capture.StreamPublisher) params);
            if (activity.isSessionActive()) activity.getCurrentSession().addFilter(app.face.EffectType.FACE_MASK);
        }
        faceEffectMode = faceEffectController.engine.maskActive || faceEffectController.engine.galbeRioActive;
    }

    // A face swap from that face (an asset, file or address); remove ends it, no name ends every effect.
    public void applyGalbeRio(String name, boolean remove) {
        if (faceEffectController == null) initFaceEffect();
        faceEffectController.initialize();
        try {
            if (name == null) {
                faceEffectController.setMode(0);
            } else if (remove) {
                faceEffectController.setMode(3);
            } else {
                faceEffectController.engine.setSwapSource(name);
                if (activity.isSessionActive()) activity.getCurrentSession().addFilter(app.face.EffectType.FACE_SWAP);
            }
        } catch (Exception e) {
            activity.showToast(e.getMessage());
        }
        faceEffectMode = faceEffectController.engine.maskActive || faceEffectController.engine.galbeRioActive;
    }

    // The effects panel (FaceEffectPanel) in the screen's bottom panel: the face masks and swaps, or the filters.
    public void showFaceMask() { showEffectPanel(false); }
    public void showFilters() { showEffectPanel(true); }
    private void showEffectPanel(boolean filters) {
        FaceEffectPanel panel = getFaceEffectPanel();
        if (panel.rootView == null) {
            View root = panel.rootView = activity.getLayoutInflater().inflate(com.mobile.eris.R.layout.face_effect_panel, null);
            panel.listContainer = (ViewGroup) root.findViewById(com.mobile.eris.R.id.effect_panel_list);
            panel.viewPager = (com.mobile.eris.custom.viewpager.CustomViewPager) root.findViewById(com.mobile.eris.R.id.effect_panel_pager);
            panel.viewPager.addOnPageChangeListener(new PageChangeListener(panel));
            panel.dotsContainer = (LinearLayout) root.findViewById(com.mobile.eris.R.id.effect_panel_dots);
            (panel.maskToggle = root.findViewById(com.mobile.eris.R.id.effect_panel_clear)).setOnClickListener(new ToolbarClickListener(panel, 0));
            (panel.swapToggle = root.findViewById(com.mobile.eris.R.id.effect_panel_add_face)).setOnClickListener(new ToolbarClickListener(panel, 1));
            (panel.hintView = root.findViewById(com.mobile.eris.R.id.effect_panel_delete_face)).setOnClickListener(new ToolbarClickListener(panel, 2));
            panel.arrowView = root.findViewById(com.mobile.eris.R.id.effect_panel_arrow);
            panel.maskPages = new HashMap();
            panel.swapPages = new HashMap();
        }
        panel.rootView.setTag(filters ? "filters" : "facemask");
        showPanel(panel.rootView, com.mobile.eris.R.color.scarlett, 16);
        panel.loadFaceItems(filters);
    }

    // The audio icon's tap with no request pending: the viewer asks the host for the stage, audio only (405; the host's accept sends the flag back in 408).
    public void showFilterSettings() {
        audioState = 405;
        chatCommandHandler.sendToServer(room.getParentId(), "true", 405);
        updateAudioIcon(false);
    }
    public void resetMode() { faceEffectMode = false; paintMode = false; }

    // Paint: asked first (ConfirmClickListener3 lays the paint layer over the stream); chosen again, painting stops.
    public static void togglePaintMode(LiveBroadcastScreen screen) {
        if (screen.paintMode) {
            screen.stopPaint();
            return;
        }
        new androidx.appcompat.app.AlertDialog.Builder(screen.activity, 2132017570).setTitle(AppUtils.getString(2131952461))
                .setMessage(AppUtils.getString(com.mobile.eris.R.string.live_paint_start))
                .setPositiveButton(AppUtils.getString(2131952484), new ConfirmClickListener3(screen, false, (com.mobile.eris.drawing.PaintView) screen.activity.findViewById(com.mobile.eris.R.id.paint_view)))
                .setNegativeButton(AppUtils.getString(2131952468), null).show();
    }

    // Painting ends: the paint layer and its drawing go.
    public void stopPaint() {
        paintMode = false;
        ViewGroup paint = (ViewGroup) activity.findViewById(com.mobile.eris.R.id.paint_view);
        paint.removeAllViews();
        paint.setVisibility(View.GONE);
    }

    public void notifyRecordingChanged(boolean recording) {
        this.recording = recording;
        if (chatCommandHandler != null) chatCommandHandler.sendStatus("<recording>" + recording + "</recording>");
    }

    public String buildMediaStatus(boolean audioOnly) {
        return "<audioOnly>" + audioOnly + "</audioOnly><micMuted>" + micMuted + "</micMuted><cameraOff>" + cameraOff + "</cameraOff>";
    }

    public static String buildStateMessage(boolean fillScreen) {
        return "<fillScreen>" + fillScreen + "</fillScreen>";
    }

    // The toolbar's title, earnings and empty row step aside while a panel of that tag is up ("gift": the gift dialogs
    // the wheel's gifts or a recorded gift show) and come back at its end, as showPanel and hidePanel do for a panel.
    public void updateOverlay(String name, boolean visible) {
        setToolbarVisibility(name, visible);
    }

    // Capture has started (the sharing controller shows its toolbar): the controls step aside, as for a shared photo.
    public void startScreenShare() {
        hideControlPanel();
    }

    // The watch timer: a chronometer on the screen counts from now (the activity stops it when the screen closes).
    public void startWatchTimer() {
        streamTimer = (android.widget.Chronometer) activity.findViewById(com.mobile.eris.R.id.live_watch_timer);
        streamTimer.setBase(android.os.SystemClock.elapsedRealtime());
        streamTimer.setVisibility(View.VISIBLE);
        streamTimer.start();
    }

    public void requestJoin() {
        if (chatCommandHandler != null && room != null) {
            chatCommandHandler.sendToServer(room.getRoomId(), "<join>true</join>", 440);
        }
    }

    public void startAfterAccept() {
        requestJoin();
    }

    public void continueAfterAccept() {
        setBusy(false);
    }

    // ---- dialogs --------------------------------------------------------------------------------

    public void showDialog(int titleRes, int messageRes, String detail) {
        if (activity != null) activity.showToast(detail != null ? detail : AppUtils.getString(messageRes));
    }

    // The chat's level (the chat icon, ControlClickListener2 0): a seek bar of its six levels (SeekListener 2), which closes
    // itself once it was let go a moment and a half before (DispatchTask 2, checked by a timer).
    public static void showVolumeDialog(LiveBroadcastScreen screen, View anchor) {
        android.widget.SeekBar bar = new android.widget.SeekBar(screen.activity);
        bar.setMax(5);
        bar.setProgress(screen.seekLevel);
        bar.setOnSeekBarChangeListener(new app.dialog.SeekListener(screen, 2));
        screen.lastAdjustTime = DateUtils.currentTimeMillis();
        java.util.Timer timer = new java.util.Timer();
        timer.schedule(new app.deviceinfo.DispatchTask(2, new androidx.appcompat.app.AlertDialog.Builder(screen.activity).setView(bar).show(), screen, timer), 500, 500);
    }
    // The audio icon's tap with a request pending: asks first, the answer (DialogClickListener2 2) withdraws it (406).
    public static void showKickConfirmDialog(LiveBroadcastScreen screen, ImageView anchor) {
        new androidx.appcompat.app.AlertDialog.Builder(screen.activity, 2132017570).setTitle(AppUtils.getString(2131952461))
                .setMessage(AppUtils.getString(com.mobile.eris.R.string.live_stage_request_cancel))
                .setPositiveButton(AppUtils.getString(2131952484), new DialogClickListener2(screen, anchor, 2))
                .setNegativeButton(AppUtils.getString(2131952468), null).show();
    }
    // The host's options menu, built once (the items it retitles, greys out and gives icons keep that), its clicks dispatched by GroupMenuClickListener.
    public static void showBroadcastOptions(LiveBroadcastScreen screen, ImageView anchor) {
        if (screen.activity == null || anchor == null) return;
        if (screen.optionsMenu == null) {
            PopupMenu menu = app.deviceinfo.ViewHelper.createPopupMenu(screen.activity, anchor);
            menu.inflate(com.mobile.eris.R.menu.live_host_menu);
            MenuItem mute = menu.getMenu().findItem(2131361923), lock = menu.getMenu().findItem(2131361924);
            menu.setOnMenuItemClickListener(new GroupMenuClickListener(screen, mute, lock, menu.getMenu().findItem(2131361917), menu.getMenu().findItem(2131361926)));
            screen.optionsMenu = menu;
        }
        screen.optionsMenu.show();
    }
    // The viewer's menu over the host (GroupMenuListener): the top lists, the host's groups, removing the host, the topic, reports.
    public static void showFilterMenu(LiveBroadcastScreen screen, ImageView anchor) {
        if (screen.activity == null || anchor == null) return;
        PopupMenu menu = app.deviceinfo.ViewHelper.createPopupMenu(screen.activity, anchor);
        menu.inflate(com.mobile.eris.R.menu.live_viewer_menu);
        menu.setOnMenuItemClickListener(new GroupMenuListener(screen, screen.isHost(), screen.session));
        screen.optionsMenu = menu;
        menu.show();
    }

    // The microphone's level (the settings' row, BroadcastControlClickListener 0): a seek bar from the last level picked; its
    // release (MicGainSeekListener) mutes at 0, else sets the publisher's gain.
    public static void showBitrateDialog(LiveBroadcastScreen screen) {
        View view = screen.activity.getLayoutInflater().inflate(com.mobile.eris.R.layout.live_mic_gain_dialog, null);
        android.widget.SeekBar seek = (android.widget.SeekBar) view.findViewById(com.mobile.eris.R.id.live_mic_seek);
        seek.setProgress(savedBitrate);
        seek.setOnSeekBarChangeListener(new MicGainSeekListener(screen, (TextView) view.findViewById(com.mobile.eris.R.id.live_mic_value), 16,
                (LinearLayout) view.findViewById(com.mobile.eris.R.id.live_mic_track), (TextView) view.findViewById(com.mobile.eris.R.id.live_mic_status),
                AppSession.instance.userProfile.getStreamConfig(), screen.activity.getBroadcaster()));
        new androidx.appcompat.app.AlertDialog.Builder(screen.activity).setTitle(com.mobile.eris.R.string.live_settings_mic).setView(view).show();
    }
    // The host's tools dialog in the screen's menu view: a row per DialogActionListener2 case (its word from
    // live_tools) but 16, 18, 20 and 21, which repeat 7, 12, 9 and 8, then the chat's clearing (ShowDialogClickListener: asked, the room hears 451), each row
    // holding the dialog as its tag for the listener to dismiss.
    public static void showOptionsDialog(LiveBroadcastScreen screen) {
        ViewGroup rows = (ViewGroup) screen.menuView.findViewById(com.mobile.eris.R.id.live_tools_rows);
        if (screen.menuView.getParent() != null) ((ViewGroup) screen.menuView.getParent()).removeView(screen.menuView);
        androidx.appcompat.app.AlertDialog dialog = new androidx.appcompat.app.AlertDialog.Builder(screen.activity).setView(screen.menuView).create();
        String[] words = screen.activity.getResources().getStringArray(com.mobile.eris.R.array.live_tools);
        rows.removeAllViews();
        for (int kind = 0; kind <= words.length; kind++) {
            if (kind == 16 || kind == 18 || kind == 20 || kind == 21) continue;
            TextView row = new TextView(screen.activity);
            row.setText(kind < words.length ? words[kind] : AppUtils.getString(2131952283));
            row.setPadding(48, 32, 48, 32);
            row.setTag(dialog);
            row.setOnClickListener(kind < words.length ? new DialogActionListener2(screen, row, kind) : new ShowDialogClickListener(screen, row));
            rows.addView(row);
        }
        dialog.show();
    }
    // The tools' Preview: the live shrinks into the main screen's card (LayoutUpdateRunnable's card step).
    public static void showPreviewPanel(LiveBroadcastScreen screen) { screen.handler.post(new LayoutUpdateRunnable(screen, 1)); }

    public static void showLeaveConfirmDialog(LiveBroadcastScreen screen) {
        if (screen.activity != null) screen.activity.showLeaveConfirmDialog(screen.isHost());
    }

    // Asks first; the answer (DialogConfirmListener) makes the live private or public again. Going private, its password row (tagged
    // "conversion") opens the password's dialog, whose OK shows the typed one there (MultiActionClickListener 3).
    public static void showConversionDialog(LiveBroadcastScreen screen, boolean toPrivate, MenuItem privateItem, MenuItem publicItem) {
        TextView row = (TextView) screen.activity.getLayoutInflater().inflate(android.R.layout.simple_list_item_1, null);
        row.setTag("conversion");
        row.setText(keptPasswordText());
        row.setOnClickListener(v -> screen.askPassword(row));
        new androidx.appcompat.app.AlertDialog.Builder(screen.activity, 2132017570).setTitle(AppUtils.getString(2131952461)).setView(toPrivate ? row : null)
                .setMessage(AppUtils.getString(toPrivate ? com.mobile.eris.R.string.live_to_private : com.mobile.eris.R.string.live_to_public))
                .setPositiveButton(AppUtils.getString(2131952484), new DialogConfirmListener(screen, toPrivate, privateItem, publicItem))
                .setNegativeButton(AppUtils.getString(2131952468), null).show();
    }

    // How long the member is kept out of the room: the picked row (SpinnerSelectionListener3 0) goes with OK (BroadcastControlClickListener 13).
    public static void showDelayPicker(LiveBroadcastScreen screen, Long userId, Order target) {
        screen.pendingId = userId;
        screen.pendingTarget = target;
        View picker = screen.activity.getLayoutInflater().inflate(com.mobile.eris.R.layout.live_delay_picker, null);
        android.widget.Spinner durations = (android.widget.Spinner) picker.findViewById(com.mobile.eris.R.id.live_delay_spinner);
        durations.setAdapter(android.widget.ArrayAdapter.createFromResource(screen.activity, com.mobile.eris.R.array.live_delay_choices, android.R.layout.simple_spinner_item));
        durations.setOnItemSelectedListener(new SpinnerSelectionListener3(screen, 0));
        picker.findViewById(com.mobile.eris.R.id.live_delay_ok).setOnClickListener(new BroadcastControlClickListener(screen, 13));
        screen.delayDialog = new androidx.appcompat.app.AlertDialog.Builder(screen.activity).setTitle(target.getName()).setView(picker).show();
    }

    public static void showUserInfoDialog(LiveBroadcastScreen screen, Order profile) {
        screen.showProfileCard(profile);
    }

    // The host's top list of that kind (TDI, TGE), opened as the profile screen opens it.
    public static void openTopList(LiveBroadcastScreen screen, Order group, String type) {
        android.content.Intent intent = new android.content.Intent(screen.activity, com.mobile.eris.activity.TopListActivity.class);
        intent.putExtra("PROFILE_ID", group.getUserId());
        intent.putExtra("TOPLIST_TYPE", type);
        screen.activity.startActivity(intent);
    }

    // A filter spinner's pick (SpinnerSelectionListener3); what it records its caller doesn't tell, and the delay choice (selectedDelayIndex) is the delay spinner's own.
    public static void trackSelection(LiveBroadcastScreen screen, String type, int position) {
    }

    public static void shareStream(LiveBroadcastScreen screen) {
        if (screen.chatCommandHandler != null && screen.room != null) {
            screen.chatCommandHandler.sendToServer(screen.room.getRoomId(), "<share>true</share>", 445);
        }
    }

    public static boolean handleTouchEvent(LiveBroadcastScreen screen, View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            screen.touchStartTime = DateUtils.currentTimeMillis();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            screen.touchStartTime = null;
            if (screen.inputActive) {
                focusMessageInput(screen, false);
                return true;
            }
        }
        return false;
    }

    public static boolean isPointInView(MotionEvent event, View view) {
        if (view == null) return false;
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        Rect rect = new Rect(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());
        return rect.contains((int) event.getRawX(), (int) event.getRawY());
    }

    // The tile menu's Stream settings (VideoMenuClickListener): the video quality bar (QualitySeekBarListener) from the stream config's
    // least to its most video bitrate (minVBitrate, maxVBitrate: the bar's offset and range), standing on the publisher's (maxVideoBitRate);
    // its four words each take a quarter of the range, and its release hands the bitrate to the publisher, "VQM" at the most.
    public void showStreamDialog(ListItemHolder holder) {
        selectedUser = holder;
        com.mobile.eris.model.StreamConfig config = BroadcastController.getPreviewConfig();
        int least = config.getMinPixels(), range = config.getMaxPixels() - least;
        View view = activity.getLayoutInflater().inflate(com.mobile.eris.R.layout.stream_settings_dialog, null);
        android.widget.SeekBar bar = (android.widget.SeekBar) view.findViewById(com.mobile.eris.R.id.stream_settings_bar);
        bar.setMax(range);
        bar.setProgress(config.getMaxBitrate() - least);
        bar.setOnSeekBarChangeListener(new QualitySeekBarListener(range * 3 / 4, (TextView) view.findViewById(com.mobile.eris.R.id.stream_settings_level),
                range / 2, range / 4, 0, AppUtils.dp(8), (LinearLayout) view.findViewById(com.mobile.eris.R.id.stream_settings_track),
                (TextView) view.findViewById(com.mobile.eris.R.id.stream_settings_hint), least, activity.getBroadcaster(), range));
        new androidx.appcompat.app.AlertDialog.Builder(activity, 2132017570).setTitle(AppUtils.getString(com.mobile.eris.R.string.stream_settings_title))
                .setView(view).show();
    }
    // The private stream's password, in the password box a viewer's own dialog shows (LiveBroadcastPresenter.showNoteDialog), as kept
    // (PRIVATE_STREAM_PASSWORD); OK keeps the typed one or, empty, removes it (MultiActionClickListener 3).
    public void showPasswordDialog(ListItemHolder holder) { askPassword(null); }
    void askPassword(TextView row) {
        View view = activity.getLayoutInflater().inflate(com.mobile.eris.R.layout.live_broadcast_presenter_content_view, null);
        EditText input = (EditText) view.findViewById(com.mobile.eris.R.id.editText);
        input.setText(keptPassword());
        new androidx.appcompat.app.AlertDialog.Builder(activity, 2132017570).setTitle(AppUtils.getString(com.mobile.eris.R.string.go_live_password)).setView(view)
                .setPositiveButton(AppUtils.getString(2131952469), new app.dialogs.MultiActionClickListener(this, 3, input, row))
                .setNegativeButton(AppUtils.getString(2131952460), null).show();
    }
    // The host menu's secure item (the tools' 8, 21): asks, then turns the room's secured flag over as the settings' switch does (449).
    public void showSecureDialog() {
        boolean secure = !room.isReported();
        new androidx.appcompat.app.AlertDialog.Builder(activity, 2132017570).setTitle(AppUtils.getString(2131952461))
                .setMessage(AppUtils.getString(secure ? com.mobile.eris.R.string.live_to_secured : com.mobile.eris.R.string.live_to_unsecured))
                .setPositiveButton(AppUtils.getString(2131952484), (d, w) -> new BroadcastCheckboxListener(this).onValueChanged("checkbox_secured", secure))
                .setNegativeButton(AppUtils.getString(2131952468), null).show();
    }
    public void showCancelDialog() { setBusy(false); }
    // The room's settings (the host menu's Settings, the tools' 11): switches answered by BroadcastCheckboxListener by their keys
    // (media blocked 439, secured 449), and the microphone's row; the dialog is settingsView's tag, which that row closes.
    public void showSettingsDialog() {
        settingsView = activity.getLayoutInflater().inflate(com.mobile.eris.R.layout.live_settings_dialog, null);
        int[] ids = {com.mobile.eris.R.id.live_settings_fullchat, com.mobile.eris.R.id.live_settings_chatbackground, com.mobile.eris.R.id.live_settings_mediablocked,
                com.mobile.eris.R.id.live_settings_secured, com.mobile.eris.R.id.live_settings_echoenabled};
        String[] keys = {"checkbox_fullchat", "checkbox_chatbackground", "checkbox_mediablocked", "checkbox_secured", "checkbox_echoenabled"};
        boolean[] on = {chatVisible, chatBackgroundEnabled, room.isBlockMedia(), room.isReported(), audio.echoEnabled};
        for (int i = 0; i < ids.length; i++) {
            com.mobile.eris.custom.LabelWithCheckBox box = (com.mobile.eris.custom.LabelWithCheckBox) settingsView.findViewById(ids[i]);
            box.bindLabel(keys[i], box.getText().toString(), on[i], true);
            box.setResultListener(new BroadcastCheckboxListener(this));
        }
        settingsView.findViewById(com.mobile.eris.R.id.live_settings_mic).setOnClickListener(new BroadcastControlClickListener(this, 0));
        settingsView.setTag(new androidx.appcompat.app.AlertDialog.Builder(activity).setView(settingsView).show());
    }
    // The private stream's password as its dialog kept it (MultiActionClickListener 3), and a password row's words: it, or what the row is.
    static String keptPassword() { return ((app.storage.ImageLoader) MainActivity.appState.storage).getValue("PRIVATE_STREAM_PASSWORD"); }
    static String keptPasswordText() { return AppUtils.isEmpty(keptPassword()) ? AppUtils.getString(com.mobile.eris.R.string.go_live_password) : keptPassword(); }
    // The go-live form's password row: shown for a private stream, with the password kept for it.
    public void updatePasswordRow() {
        TextView row = (TextView) activity.findViewById(com.mobile.eris.R.id.go_live_password);
        row.setText(keptPasswordText());
        row.setVisibility(isPrivateStream ? View.VISIBLE : View.GONE);
    }
    public void updateBlockLabel() { refreshViews(true, false, false); }

    // The header's country filter label, redrawn after the filter dialog closes.
    public void updateCountryFilterLabel() { refreshViews(true, false, false); }
    public void openCategory(Order category) { pendingTarget = category; }
    // The request list's last user is gone: its panel closes.
    public void closeUserPicker(boolean animate) { hidePanel(animate); }
    public void refreshVersusRound(Object round) { if (messageController != null) refreshViews(true, false, false); }

    public void dismissPopups(boolean all) {
        if (pendingDialog != null && pendingDialog.isShowing()) pendingDialog.dismiss();
        if (all && delayDialog != null && delayDialog.isShowing()) delayDialog.dismiss();
    }

    public View createOptionView(int size, int margin, int index, LinearLayout layout) {
        ImageView view = new ImageView(layout.getContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
        params.setMargins(margin, margin, margin, margin);
        view.setLayoutParams(params);
        view.setTag(index);
        return view;
    }
}
