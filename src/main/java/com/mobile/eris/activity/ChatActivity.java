/*
 * Shows one conversation, which is the self chat when the PROFILE_ID extra is -100, a group given
 * as a serializable extra or fetched by its id, or a single contact taken from the shared
 * TaskHandler target map or fetched by profile id. onCreate inflates the layout and calls
 * setupView, which picks the mode and hands non-self chats to readIntentExtras. readIntentExtras
 * either binds the header at once or starts server tasks through ImageLoader.execute. The task
 * indexes 48, 51, 59, 20 and 98 match the branches of onPreExecute, which builds each request URL,
 * and onPostExecute, which handles each reply and rebinds the header. The fields contact, group
 * and popupMenu are shared by bindViews, refreshProfile and the menu helpers, which do nothing
 * useful until contact is set.
 */
package com.mobile.eris.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.view.GestureDetector;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;

import com.mobile.eris.R;
import com.mobile.eris.custom.Ads;
import com.mobile.eris.model.ItemList;
import com.mobile.eris.model.ItemPayload;
import com.mobile.eris.model.Order;
import com.mobile.eris.model.Post;
import com.mobile.eris.model.PrivacySettings;
import com.mobile.eris.model.ProfileBundle2;
import com.mobile.eris.model.TypedEvent;
import com.mobile.eris.model.UserProfile;
import com.mobile.eris.profile.ProfileActions;

import app.callback.ChatImageDrawable;
import app.callback.FileChooser;
import app.ui.ChatInputPanel;
import app.ui.MessageListController;
import app.ui.WallpaperManager;
import app.ui4.ActivityTracker;
import app.ui4.AppSession;
import app.ui4.MultiSelectController;
import app.gifts.GiftPanel;
import app.net2.ResultListener;
import app.dialogs.NotificationHelper;
import app.storage.ImageLoader;
import app.streaming.mux.TaskHandler;
import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.deviceinfo.DateUtils;
import app.deviceinfo.SyncManager;
import app.deviceinfo.ViewHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Chat screen for a single contact, a group or the self chat.
 */
public class ChatActivity extends BaseActivity implements ResultListener {
	public static final int DEFAULT_CODE = 0;
    /**
     * The chat partner, or for a group a synthetic Order built by fillContactFromGroup. Header,
     * status and menu code skip their work or fail while it is null.
     */
    public Order contact = null;

    /**
     * Message list of the open chat
     */
    public MessageListController controller = null;

    /**
     * Looked up again on every updateStatusText call, so it is valid after any call to that method
     * or to bindViews.
     */
    public TextView statusText = null;

    /**
     * Id of the open contact or group, taken from intent extras or from contact. onResume uses it
     * to cancel this chat's message notification.
     */
    public Long profileId = null;

    /**
     * Set only in setupView, and true only when the PROFILE_ID extra is exactly -100.
     */
    public boolean isSelfChat;

    public View anchorView;

    /**
     * Text input and all send operations
     */
    public ChatInputPanel inputController = null;

    public MainActivity mainActivity;

    /**
     * When extras exist but the key is missing, Bundle.getLong gives 0, so this is 0 rather than
     * null in that case.
     */
    public Long lastMessageId = null;

    public Long lastUnreadCount = null;

    public Integer msgTabIndex = null;

    /**
     * Built on the first showAttachDialog call and reused for every later call.
     */
    public AlertDialog attachDialog = null;

    public String sourceLabel;

    /**
     * Maps a post id to its list of ChatImageDrawable. It is created in setupView and read by
     * findTouchedItem to locate the image under a touch.
     */
    public LinkedHashMap drawableMap = null;

    public ChatTouchListener gestureHelper = null;

    public boolean initialized = false;

    /**
     * Non-null exactly when the chat is a group chat, because isGroup tests only this field.
     */
    public UserProfile group = null;

    /**
     * Rebuilt each time profile or group data loads. The show*Menu helpers and
     * updateMenuVisibility then toggle its items.
     */
    public PopupMenu popupMenu = null;

    /**
     * True when the last privacy settings were accepted or requested. It is passed to
     * ChatUpdateRunnable in applyPresence.
     */
    public boolean hasPendingUpdate = false;
    /** Set while a chat request sent over the socket waits; cleared by a timer 10 s later. */
    public boolean isLoading = false;
    /** Whether the partner's chat is secured, as the socket last said (message 180/181). */
    public boolean secured;

    /**
     * @return true when the open chat is a group chat
     */
    public final boolean isGroup() {
        return group != null;
    }

    /**
     * @return true when the current user is the group owner
     */
    public final boolean isOwner() {
        // False for a one-to-one chat. For a group, the current user's id is compared to the owner
        // id with equals, so the comparison is by value and not by reference.
        if(group != null &&
                AppSession.instance.currentUser.getUserId().equals(group.getOwnerId()))
            return true;
        return false;
    }

    /**
     * Lets the header and menu code, which read contact, also serve groups. It replaces any
     * earlier contact with a fresh Order. The parent id falls back to the group's last-seen value
     * when the parent id is null, and the name falls back to the description when the name is
     * null.
     */
    public final void fillContactFromGroup() {
        if (group != null) {
            contact = new Order();
            contact.setUserId(group.getId());
            if (group.getParentId() != null) {
                contact.setParentId(group.getParentId());
            } else {
                contact.setParentId(group.getLastSeen());
            }
            if(group.getName() != null) {
                contact.setName(group.getName());
            }else{
                contact.setName(group.getDescription());
            }
        }
    }

    /**
     * Asks SyncManager whether the contact is a matched user and sets the title and the icon of
     * the follow item to match. For a matched user this gives the remove-from-favorites title and
     * the unfav icon. It returns that flag, or false after logging any exception.
     */
    public final boolean updateFavoriteMenuItem(PopupMenu popupMenu, MenuItem favorite) {
        try {
            final SyncManager instance = SyncManager.getInstance();
            boolean isF = instance.isMatchedUser(contact.getUserId());
            if (isF) {
                favorite.setTitle(AppUtils.getString(R.string.title_remove_from_favorites));
            } else {
                favorite.setTitle(AppUtils.getString(R.string.title_add_to_favorites));
            }
            ViewHelper.setMenuItemIcon(popupMenu.getMenu(), R.id.follow_user_menu_item, isF ? R.drawable.baseline_unfav_24 : R.drawable.baseline_fav_24,
                    8, R.color.stec_gray_light);
            return isF;
        } catch (Exception ex) {
            CrashReporter.instance.logError(ex, true);
        }
        return false;
    }

    /**
     * With typing false, a group shows the gray tap-for-info text. A contact with grade 1 shows
     * request-to-accept, and any other contact shows DateUtils.formatLater of its deletedAt and
     * expiresAt. With typing true, a group shows loadStatus cut to 12 characters inside the typing
     * template, and a contact shows the plain typing text. A non-group chat with a null contact
     * and typing false keeps whatever text was there.
     */
    public final void updateStatusText(String loadStatus, boolean typing) {
        statusText = (TextView) findViewById(R.id.statusText);
        if(!typing) {
            //check isGroup and set text to "tap here for group info"
            if(isGroup()) {
                statusText.setTextColor(getResources().getColor(R.color.stec_gray));
                statusText.setText(AppUtils.getString(R.string.tapforgroupinfo));
            }else {
                if (contact != null) {
                    // The null check comes before the comparison so that unboxing a missing grade
                    // cannot throw.
                    if(contact.getGrade() != null && contact.getGrade() == 1){
                        statusText.setText(AppUtils.getString(R.string.request_to_accept));
                    }
                    else
                        statusText.setText(DateUtils.formatLater(contact.getDeletedAt(), contact.getExpiresAt()));
                }
            }
        } else {
            if (isGroup()) {
                statusText.setText(AppUtils.formatString(R.string.typing_multiple_participants,
                        new Object[]{AppUtils.ellipsize(12, loadStatus, false)}));
            }
            else
                statusText.setText(AppUtils.getString(R.string.typing));
        }
        // This cap of 16 characters applies after every branch, so a group typing line is cut
        // twice: the name to 12, then the whole line to 16.
        if(!AppUtils.isEmpty(statusText.getText())) {
            statusText.setText(AppUtils.ellipsize(16, statusText.getText().toString(), false));
        }
    }

    /**
     * The two layouts get ChatClickListener codes 0 and 1. Any Throwable, including a failure
     * while inflating, is logged, and then no dialog shows.
     */
    public final void showAttachDialog() {
        try {
            if(attachDialog == null) {
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this, R.style.dialog);
                View dialogView = getViewFromLayout(R.layout.dialog_attachment, null);
                final LinearLayout continuousButton = dialogView.findViewById(R.id.continuousCaptureLayout);
                final LinearLayout immediateButton = dialogView.findViewById(R.id.immediateCaptureLayout);

                continuousButton.setOnClickListener(new ChatClickListener(this, 0));
                immediateButton.setOnClickListener(new ChatClickListener(this, 1));

                dialogBuilder.setView(dialogView);
                attachDialog = dialogBuilder.create();
            }
            attachDialog.show();
        } catch (Throwable ex) {
            CrashReporter.instance.logError(ex, true);
        }
    }

    /**
     * The first pass sums the drawable heights. The free height of the view is then split evenly
     * into an extra band for each item, and the method returns the first item whose band holds the
     * touch y. For example, a 500 px view with images 100 and 200 px high leaves 200 free, so the
     * space is 100 per item and the bands are 0–200 and 200–500. A touch at y=250 then picks the
     * second image, and y=200 picks the first because bands are tested in order and include their
     * edges.
     */
    public final ChatImageDrawable findTouchedItem(MotionEvent event, View view) {
        ChatImageDrawable drawableTouched = null;
        // The view's tag must be a Post, and drawableMap must already exist (setupView creates
        // it).
        Post postT = (Post) view.getTag();
        List chatItems = (List) drawableMap.get(postT.getId());
        if (chatItems != null) {
            if (chatItems.size() > 0) {
                int totalDrawablesHeight = 0;
                Iterator cIter = chatItems.iterator();
                while (cIter.hasNext()) {
                    ChatImageDrawable chatImageDrawable = (ChatImageDrawable) cIter.next();
                    if (chatImageDrawable.drawable != null) {
                        totalDrawablesHeight += chatImageDrawable.drawable.getBounds().bottom;
                    }
                }
                int freeSize = view.getHeight() - totalDrawablesHeight;
                // Items with a null drawable get no band but still count in this divisor. When the
                // images overflow the view, the space is 0.
                int space = freeSize > 0 ? freeSize / chatItems.size() : 0;
                int x = (int) event.getX();
                int y = (int) event.getY();
                int drawableTop = 0;
                Iterator dIter = chatItems.iterator();
                while (dIter.hasNext()) {
                    ChatImageDrawable imagePosition = (ChatImageDrawable) dIter.next();
                    if (imagePosition.drawable != null) {
                        int drawableBottom = drawableTop + imagePosition.drawable.getBounds().height();
                        drawableBottom += space;
                        if (y >= drawableTop && y <= drawableBottom) {
                            return imagePosition;
                        }
                        drawableTop = drawableBottom;
                    }
                }
            }
        }
        // A touch outside every band falls back to the first item. The result is null only when
        // the post has no list or an empty one.
        if (chatItems != null) {
            if (chatItems.size() > 0) {
                return (ChatImageDrawable) chatItems.get(0);
            }
        }
        return drawableTouched;
    }

    /**
     * The order matters. The toolbar, drawableMap, the gesture helper and inputController are
     * created before any mode is chosen, because bindViews and the touch handling use them. Any
     * exception is logged and leaves the screen partly set up.
     */
    public final void setupView() {
        try {
            Toolbar toolbar = (Toolbar) findViewById(R.id.messageToolbar);
            if (toolbar != null) {
                toolbar.setTitle("");
                setSupportActionBar(toolbar);
            }
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                getSupportActionBar().setDisplayShowHomeEnabled(false);
                getSupportActionBar().setDisplayShowTitleEnabled(false);
            }
            mainActivity = (MainActivity) TaskHandler.getInstance().context;
            drawableMap = new LinkedHashMap();
            final GestureDetector gestureDetector = new GestureDetector(this, new ChatGestureListener(this));
            gestureHelper = new ChatTouchListener(this, gestureDetector);
            inputController = new ChatInputPanel();
            // Because getLong gives 0 for a missing key, only an explicit -100 selects the self
            // chat.
            isSelfChat = getIntent().getExtras() == null
                    ? false : Long.valueOf(-100L).equals(getIntent().getExtras().getLong("PROFILE_ID"));
            if (isSelfChat){
                // For the self chat, controller must exist before bindViews and before its own
                // setup with the id -100. readIntentExtras is skipped in this mode.
                controller = new MessageListController(this);
                bindViews();
                controller.setup(this, -100L, null, null, 0);
            } else {
                group = getIntent().getExtras() == null ? null
                        : (UserProfile) getIntent().getExtras().getSerializable("GROUP");
                if (group != null) {
                    fillContactFromGroup();
                } else {
                    // Without a GROUP extra, the contact comes from the TaskHandler target, which
                    // is cast to a HashMap. contact stays null if the map has no PERSON entry.
                    HashMap ext = (HashMap) TaskHandler.getInstance().target;
                    contact = (Order) ext.get("PERSON");
                }
                readIntentExtras();
            }
            WallpaperManager.instance.applyBackground(this);
        } catch (Exception ex) {
            CrashReporter.instance.logError(ex, true);
        }
    }

    /**
     * When SOURCE is NOTIFIER, CONTACT or GROUP, the header waits for a server reply: task 98 for
     * a group, or task 51 for a profile, and onPostExecute then calls bindViews. For any other
     * source the known contact is bound at once. Either way, controller is created between the
     * start of ChatUiRunnable 1 and the start of ChatUiRunnable 2.
     */
    public final void readIntentExtras() {
        final String sourceType = getIntent().getExtras() == null ? null : getIntent().getExtras().getString("SOURCE");
        lastMessageId = getIntent().getExtras() == null ? null
                : getIntent().getExtras().getLong("LAST_MSG_ID");
        lastUnreadCount = getIntent().getExtras() == null ? null
                : getIntent().getExtras().getLong("LAST_MSG_UNREADCOUNT");
        msgTabIndex = getIntent().getExtras() == null ? null
                : getIntent().getExtras().getInt("MSG_TAB_INDEX");
        if(sourceType != null && ("NOTIFIER".equals(sourceType) || "CONTACT".equals(sourceType) ||
                "GROUP".equals(sourceType))){
            if("GROUP".equals(sourceType)){
                // This placeholder group holds only the id. isGroup is therefore already true
                // before task 98 returns, while contact is still unset.
                group = new UserProfile();
                profileId = getIntent().getExtras().getLong("GROUP_ID");
                group.setId(profileId);
                // pull Group info
                ((ImageLoader) MainActivity.appState.activityRef).execute(this, 98, false, String.valueOf(profileId));
            } else {
                profileId = getIntent().getExtras().getLong("PROFILE_ID");
                ((ImageLoader) MainActivity.appState.activityRef).execute(this, 51, false, String.valueOf(profileId));
                // Until task 51 answers, the first cached like whose owner id equals profileId
                // supplies the header image and name.
                Order p = null;
                // show the cached profile until the server answers
                ItemList cachedEntries = SyncManager.getInstance().getLikes();
                if (cachedEntries != null && cachedEntries.getItems() != null && cachedEntries.getItems().size() > 0) {
                    for (Object entry : cachedEntries.getItems()) {
                        TypedEvent cdp = (TypedEvent) entry;
                        if (cdp.getType() != null && cdp.getType().getOwner() != null
                                && profileId.equals(cdp.getType().getOwner().getUserId())) {
                            p = cdp.getType().getOwner();
                            break;
                        }
                    }
                }
                // Only the image and name are set here. Click listeners and the status text come
                // from bindViews after the reply.
                if (p != null) {
                    try {
                        ImageView profileImage = (ImageView)findViewById(R.id.profileImage);
                        TextView nameText = (TextView)findViewById(2131363228);
                        ((ImageLoader) MainActivity.appState.activityRef).loadImage(p, "smallImage=true&circle=true", profileImage, "circle");
                        ViewHelper.applyTextOptions(nameText);
                        nameText.setText(p.getName());
                    }catch(Exception ex){CrashReporter.instance.logError(ex, true);}
                }
            }
        } else if (contact != null) {
                // This path binds at once because the contact data is already in memory.
                profileId = contact.getUserId();
                bindViews();
        }
        // Thread 1 starts before controller is assigned on the next line, and thread 2 starts
        // after it.
        new Thread(new ChatUiRunnable(this, 1)).start();
        controller = new MessageListController(this);
        new Thread(new ChatUiRunnable(this, 2)).start();
    }

    /**
     * Can run several times: directly, after task 51 and after task 98. Each call assigns the
     * listeners again. Every branch except the self chat reads contact, so contact must be
     * non-null there. Calls are shown only when the session setting allows them and the chat is
     * not the self chat.
     */
    public final void bindViews() {
        ClickDispatcher headerClickListener = new ClickDispatcher(this, this, 2);
        View backButton = (ImageView) findViewById(2131363225);
        ImageView profileImage = (ImageView) findViewById(R.id.profileImage);
        TextView nameText = (TextView) findViewById(2131363228);
        ImageView statusMenu = (ImageView) findViewById(R.id.statusMenu);
        backButton.setOnClickListener(new ChatClickListener(this, 3));
        if (isSelfChat) {
            // The self-chat image is one of two drawables, chosen by comparing the running package
            // name with a fixed string.
            profileImage.setImageDrawable(((MainActivity) TaskHandler.getInstance().context)
                    .getDrawable("com.mobile.android.eris".equals(((MainActivity) TaskHandler.getInstance().context).getPackageName())
                    ? 2131755008 : 2131755009));
            nameText.setText(AppUtils.getString(2131951744));
            statusMenu.setVisibility(View.GONE);
            findViewById(R.id.showMenu).setVisibility(View.GONE);
            statusText = (TextView) findViewById(R.id.statusText);
            statusText.setText(AppUtils.getString(2131951752));
        } else {
            // Code 4 opens the status menu. The menu stays hidden for groups and for official
            // contacts.
            statusMenu.setOnClickListener(new ChatClickListener(this, 4));
            if (isGroup()) {
                statusMenu.setVisibility(View.GONE);
            }
            ((ImageLoader) MainActivity.appState.activityRef).loadImage(contact, "smallImage=true&circle=true", profileImage, "circle");
            // The image and the name share one ClickDispatcher with code 2.
            profileImage.setOnClickListener(headerClickListener);
            nameText.setOnClickListener(headerClickListener);
            ViewHelper.applyTextOptions(nameText);
            nameText.setText(AppUtils.formatDisplayName(contact.getName(), contact.getGender(), contact.isVerified()));
            updateStatusText(null, false);
            if (contact.isOfficial()) {
                statusMenu.setVisibility(View.GONE);
                findViewById(R.id.showMenu).setVisibility(View.GONE);
                // This is the same view that is looked up as callButton below. That branch only
                // sets a click listener, so for an official contact the button stays gone even
                // when calls are enabled.
                findViewById(2131363241).setVisibility(View.GONE);
            }
        }
        ImageView callButton = (ImageView) findViewById(2131363241);
        if (AppSession.instance.settings.isCallEnabled() && !isSelfChat) {
            callButton.setOnClickListener(new ChatClickListener(this, 2));
        } else {
            callButton.setVisibility(View.GONE);
        }
        // Hooks the keyboard show and hide callbacks handled by onShowKeyboard and onHideKeyboard.
        attachKeyboardListeners(2131363235);
        if (isGroup()) {
            // Sets the typing flag for the group id. finish and onDestroy both set it back to
            // false, so a group can get the false call twice.
            if (inputController != null) inputController.setTyping(group.getId(), true);
        }
    }

    @Override
    public final void onPostExecute(final MainActivity activity, final int taskIndex, final ItemPayload rest) throws JSONException {
        if (taskIndex == 48) {
            if (rest.isSuccess()) {
                // Task 48 comes from startMediaCall. A successful check only requests the camera,
                // audio and wifi-state permissions, and ActivityCallbackDispatcher 0 handles the
                // result.
                requestPermission(
                        new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                                Manifest.permission.MODIFY_AUDIO_SETTINGS, Manifest.permission.ACCESS_WIFI_STATE},
                        new ActivityCallbackDispatcher(this, 0)
                );
            }
        } else if (taskIndex == 51) {
            if (rest.isSuccess()) {
                JSONObject rBody = rest.getBody();
                // Only the first parsed profile is used, and it replaces the contact, including
                // one cached by readIntentExtras.
                Order c1 = app.json.AppUtils.parseProfileList(rBody)[0];
                contact = c1;
                bindViews();
                if(contact != null) {
                    // The menu is built after bindViews, so showOwnerMenu sees the new contact.
                    popupMenu = ProfileActions.INSTANCE.createProfileMenu(ChatActivity.this, findViewById(R.id.showMenu), contact);
                    showOwnerMenu();
                }
            }else {
                showToast("profile not found");
            }
        } else if (taskIndex == 98) {
            if (rest.isSuccess()) {
                JSONObject rBody = rest.getBody();
                UserProfile[] groups = null;
                // A null or missing data field, or an empty array, leaves the placeholder group
                // from readIntentExtras in place.
                if (!rBody.isNull("data")) {
                    groups = app.json.AppUtils.parseGroupArray(rBody.get("data"));
                }
                if (groups != null && groups.length > 0) {
                    group = groups[0];
                    // fillContactFromGroup must run before bindViews, because bindViews reads
                    // contact for the name and image.
                    fillContactFromGroup();
                    bindViews();
                    if(contact != null) {
                        popupMenu = ProfileActions.INSTANCE.createProfileMenu(ChatActivity.this, findViewById(R.id.showMenu), contact);
                        showOwnerMenu();
                    }
                }
            }
        } else if (taskIndex == 59) {
            if (rest != null && rest.isSuccess()) {
                // The block status under data is stored on the loaded message bundle.
                // refreshProfile(true) then applies it to the input and the menus. Nothing changes
                // if no bundle is loaded yet.
                PrivacySettings settings = app.json.AppUtils.parseBlockStatus(rest.getBody().getJSONObject("data"));
                MessageListController listController = controller;
                ProfileBundle2 messages = listController.messages;
                if (messages != null) {
                    messages.setPrivacy(settings);
                    listController.activity.refreshProfile(true);
                }
            }
            View adsView = findViewById(2131362002);
            if (adsView != null) {
                Ads ads = (Ads) adsView;
            }
        } else if (taskIndex == 20 && rest != null && rest.isSuccess()) {
            MessageListController listController = controller;
            try {
                // A successful clear empties the visible list first, then the stored history, then
                // the match record. The match record uses the contact's tag state read from
                // MainActivity.
                listController.adapter.setItems(null);
                SyncManager.getInstance().clearChatHistory(listController.conversationId, listController.activity.isGroup());
                boolean state = ((MainActivity) TaskHandler.getInstance().context).hasTag(listController.activity.contact.getUserId());
                SyncManager.getInstance().removeMatch(listController.conversationId, state, null);
            } catch (Exception ex) {
                CrashReporter.instance.logError(ex, true);
            }
        }
    }

    @Override
    public final String onPreExecute(final MainActivity activity, final int taskIndex, final Object... arguments) {
        if (taskIndex == 48) {
            StringBuilder url = new StringBuilder();
            com.huawei.hms.activity.StringFormatter.appendFormatted(2131953131, new Object[0], url, "?profileId=");
            return url.append(arguments[0]).append("&actionType=MEDIA_CALL").toString();
        }else if (taskIndex == 51) {
            StringBuilder url = new StringBuilder();
            com.huawei.hms.activity.StringFormatter.appendFormatted(2131953212, new Object[0], url, "?profileId=");
            return url.append(arguments[0]).toString();
        } else if (taskIndex == 59) {
            ChatInputPanel instance = inputController;
            ProfileBundle2 iBundle = controller.messages;
            // rcnt carries the number of incoming messages that inputController counts in the
            // loaded bundle.
            Integer ub = instance.countIncomingMessages(iBundle);
            StringBuilder url = new StringBuilder();
            com.huawei.hms.activity.StringFormatter.appendFormatted(2131953211, new Object[0], url, "?profileId=");
            return url.append(arguments[0]).append("&rcnt=" + ub + "&isGroup=" + isGroup()).toString();
        } else if (taskIndex == 20) {
            StringBuilder url = new StringBuilder();
            com.huawei.hms.activity.StringFormatter.appendFormatted(2131953182, new Object[0], url, "?peopleIds=");
            // getGroupRole gives null for a one-to-one chat, and StringBuilder.append writes a
            // null String as the text "null". groupId is then empty because group is null.
            return url.append(arguments[0]).append("&groupMessage=").append(getGroupRole()).append("&groupId=")
                    .append(group == null ? "" : (Object) group.getId()).append("&clearChat=true&page=0&recordCount=0")
                    .toString();
        }else if (taskIndex == 98) {
            StringBuilder url = new StringBuilder();
            com.huawei.hms.activity.StringFormatter.appendFormatted(2131953155, new Object[0], url, "?searchType=group&groupId=");
            return url.append(arguments[0]).append("&page=0&recordCount=0").toString();
        }
        return null;
    }

    /**
     * Maps the chat to the groupMessage parameter: a group owner gives "group_owner", any other
     * group member gives "group_member", and a one-to-one chat gives null.
     */
    public final String getGroupRole() {
        if(isGroup()){
            if(isOwner()){
                return "group_owner";
            }
            return "group_member";
        }
        return null;
    }

    /**
     * Applies the loaded privacy settings and rebuilds the profile menu.
     */
    public final void refreshProfile(boolean allowInput){
        try {
            if (contact != null) {
                if (controller.messages != null) {
                    // Privacy is applied before the menu is rebuilt. Each call creates a new
                    // PopupMenu. The group and owner helpers run before updateMenuVisibility, so
                    // the block and unblock items are decided last.
                    applyPresence(controller.messages.getPrivacy(), allowInput);
                }
                popupMenu = ProfileActions.INSTANCE.createProfileMenu(ChatActivity.this, findViewById(R.id.showMenu), contact);
                showGroupMenu();
                showOwnerMenu();
                updateMenuVisibility();
            }
        }catch(Exception ex){CrashReporter.instance.logError(ex, true);}
    }

    /**
     * Used when contact is the current user's own profile. It swaps the status menu for the main
     * menu, hides every item, then shows only group info, view profile and follow. It creates the
     * menu first if none exists.
     */
    public final void showOwnerMenu(){
        if(contact != null && contact.isCurrentUser()){
            findViewById(R.id.showMenu).setVisibility(View.VISIBLE);
            findViewById(R.id.statusMenu).setVisibility(View.GONE);
            if(popupMenu == null){
                popupMenu = ProfileActions.INSTANCE.createProfileMenu(ChatActivity.this, findViewById(R.id.showMenu), contact);
            }
            for (int i = 0; i < popupMenu.getMenu().size(); i++) {
                MenuItem item = popupMenu.getMenu().getItem(i);
                item.setVisible(false);
            }
            popupMenu.getMenu().findItem(R.id.menu_text_group_info).setVisible(true);
            popupMenu.getMenu().findItem(R.id.view_profile).setVisible(true);
            popupMenu.getMenu().findItem(R.id.follow_user_menu_item).setVisible(true);
        }
    }

    /**
     * For a group, it swaps the status menu for the main menu. When no menu exists yet it stops
     * after that, without creating one. Otherwise it leaves only group info visible, plus view
     * profile for the owner.
     */
    public final void showGroupMenu(){
        if(isGroup()){
            findViewById(R.id.showMenu).setVisibility(View.VISIBLE);
            findViewById(R.id.statusMenu).setVisibility(View.GONE);
            if(popupMenu == null) return;
            for (int i = 0; i < popupMenu.getMenu().size(); i++) {
                MenuItem item = popupMenu.getMenu().getItem(i);
                item.setVisible(false);
            }
            popupMenu.getMenu().findItem(R.id.menu_text_group_info).setVisible(true);
            if(isOwner()) {
                popupMenu.getMenu().findItem(R.id.view_profile).setVisible(true);
            }
        }
    }

    /**
     * Block and unblock are offered only for another user's chat or to a group owner. Settings
     * where the user has not blocked the contact show block, the others unblock, and without
     * settings both stay hidden.
     */
    public final void updateMenuVisibility(){
        if (contact != null && !contact.isCurrentUser() && popupMenu != null &&
                (!isGroup() || (isGroup() && isOwner()))) {
            MenuItem menuItemBlock = popupMenu.getMenu().findItem(R.id.block_user_menu_item);
            MenuItem menuItemUnBlock = popupMenu.getMenu().findItem(R.id.unblock_user_menu_item);
            // Both items are hidden first, so a stale choice from an earlier call does not stay
            // visible.
            menuItemBlock.setVisible(false);
            menuItemUnBlock.setVisible(false);
            if(contact != null && contact.getPrivacySettings() != null){
                if(!contact.getPrivacySettings().isBlocked()){
                    menuItemBlock.setVisible(true);
                } else {
                    menuItemUnBlock.setVisible(true);
                }
            }
        }
    }

    @Override
    public final void onShowKeyboard(int keyboardSize){
        if(inputController != null) {
            // Hands the keyboard height to the input panel. There is no effect before setupView
            // creates the panel.
            inputController.onHostVisibilityChanged(keyboardSize);
        }
    }

    @Override
    public final void onHideKeyboard() {
        if(inputController != null) inputController.onHostHidden();
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        try {
            if (item.getItemId() == android.R.id.home) {
                if (((Toolbar) findViewById(R.id.messageToolbar)).getVisibility() == View.GONE) {
                    controller.adapter.adHelper.switchToolbar(R.id.messageToolbar);
                } else {
                    finish();
                }
            }
        } catch (Throwable ex) {
            CrashReporter.instance.logError(ex, true);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onResume() {
        super.onResume();
        try {
            TextView callBanner = findViewById(R.id.fixedCallView);
            if(callBanner != null) {
                // The banner appears only while a tracked MediaCallActivity exists and is not
                // finishing, and tapping it goes through ActivityClickListener.
                MediaCallActivity call = (MediaCallActivity)ActivityTracker.findActivity(MediaCallActivity.class);
                if (call != null && !call.finishing) {
                    callBanner.setVisibility(View.VISIBLE);
                    callBanner.setOnClickListener(new ActivityClickListener(this, callBanner));
                }else {
                    callBanner.setVisibility(View.GONE);
                }
            }
            if(profileId != null) {
                // drop the message notification of this chat
                if (NotificationHelper.INSTANCE.hasActiveNotification(this, profileId)) {
                    // The cancel is sent as a broadcast with the id as a string.
                    // FLAG_INCLUDE_STOPPED_PACKAGES lets it reach receivers in stopped packages.
                    Intent cancelSet = new Intent();
                    cancelSet.setAction("com.mobile.eris.service.NotificationServiceAction");
                    cancelSet.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                    cancelSet.putExtra("task", "cancelMessage");
                    cancelSet.putExtra("profileId", String.valueOf(profileId));
                    sendBroadcast(cancelSet);
                }
            }
        }catch(Exception ex){CrashReporter.instance.logError(ex, true);}
    }

    @Override
    public final void finish() {
        try {
            // super.finish runs first, so the cleanup below cannot stop the screen from closing.
            // An exception there, such as a missing controller, is only logged.
            super.finish();
            if(isGroup()){
                if(inputController != null) inputController.setTyping(group.getId(), false);
            }
            MultiSelectController adHelper = controller.adapter.adHelper;
            if (adHelper != null) {
                // Clears the selection callback so the list's multi-select helper stops calling
                // back after finish.
                adHelper.selectionListener = null;
            }
        }catch(Exception ex){CrashReporter.instance.logError(ex, true);}
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        if(isGroup()){
            if(inputController != null) inputController.setTyping(group.getId(), false);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceStates) {
        // setupView runs only after the layout is set, because it looks up views. Any Throwable is
        // logged rather than crashing the app.
        super.onCreate(savedInstanceStates);
        try {
            setContentView(R.layout.activity_chat);
            setupView();
        }catch(Throwable ex){CrashReporter.instance.logError(ex, true);}
    }

    @Override
    public final void onBackPressed() {
        try {
            Toolbar toolbar = (Toolbar) findViewById(R.id.messageToolbar);
            if(findViewById(R.id.giftSection).getVisibility() == View.VISIBLE) {
                if (inputController != null) {
                    GiftPanel giftPanel = inputController.attachmentHelper;
                    if (giftPanel != null) {
                        giftPanel.setGiftLayoutVisible(true);
                    }
                }
            } else if (toolbar != null && toolbar.getVisibility() == View.GONE) {
                controller.adapter.adHelper.switchToolbar(R.id.messageToolbar);
            } else if (inputController == null || !inputController.handleBackPress(true)) {
                super.onBackPressed();
            }
        }catch(Exception ex){CrashReporter.instance.logError(ex, true);}
    }

    public final void startMediaCall() {
        try {
            ((ImageLoader) MainActivity.appState.activityRef).execute(this, 48,
                    true, String.valueOf(contact.getUserId()));
        } catch (Throwable ex) {
            CrashReporter.instance.logError(ex, true);
        }
    }

    /**
     * Stores any new settings on the contact and runs ChatUpdateRunnable on the UI thread. The
     * contact status and label are checked first: "R", "D", "FV" or "FP" hide the chat container
     * and show a 15000 ms snackbar whatever the privacy settings say. For example, status "D"
     * always shows the unavailable message. Blocked and restricted apply only when settings exist
     * and either allowInput is true or controller has no cached messages.
     */
    public final void applyPresence(PrivacySettings privacyConfirm, boolean allowInput) {
        if(contact != null) {
            /*
             * Updating Contact privacy settings if server returned any
             */
            if (privacyConfirm != null) {
                contact.setSettings(privacyConfirm);
                hasPendingUpdate = privacyConfirm.isAccepted() || privacyConfirm.isRequested();
                runOnUiThread(new ChatUpdateRunnable(this, null,
                        hasPendingUpdate, false));
            }

            if (inputController != null)
                inputController.profileName = null;
            if ("R".equals(contact.getStatus())) {
                findViewById(R.id.chat_container_constraint).setVisibility(View.GONE);
                showSnackBar(AppUtils.getString(R.string.profile_not_connected),
                        15000);
            } else if ("D".equals(contact.getStatus())) {
                findViewById(R.id.chat_container_constraint).setVisibility(View.GONE);
                showSnackBar(AppUtils.getString(R.string.profile_unavailable),
                        15000);
            } else if ("FV".equals(contact.getLabel()) || "FP".equals(contact.getLabel())) {
                findViewById(R.id.chat_container_constraint).setVisibility(View.GONE);
                showSnackBar(AppUtils.getString(R.string.profile_removed_blocked),
                        15000);
            } else if (privacyConfirm != null && (allowInput || !controller.hasCachedMessages)) {
                if (privacyConfirm.isBlocked()) {
                    findViewById(R.id.chat_container_constraint)
                            .setVisibility(View.GONE);
                    showSnackBar(AppUtils.getString(R.string.profile_blocked_sent_you_message),
                            15000);
                } else if (privacyConfirm.isRestricted()) {
                    if (inputController != null) {
                        inputController.profileName = privacyConfirm.getProfileName();
                        inputController.refreshInputState();
                    }
                }
            }
        }
    }

    public final boolean handleTagClick(View view){
        // When the tapped item is already selected or any selection exists, the tap toggles
        // selection on the item's grandparent view and returns true to consume it. Otherwise it
        // returns false so normal click handling goes on.
        if ((controller != null && controller.adapter != null &&
                controller.adapter.adHelper != null)) {
            if (controller.adapter.adHelper.selectedItems.containsKey(view.getTag())
                    || controller.adapter.adHelper.hasSelection()) {
                ViewParent parent = view.getParent().getParent();
                controller.adapter.adHelper.toggleSelection((View) parent, view.getTag());
                return true;
            }
        }
        return false;
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // Code 8 returns a recorded file path and a message id, which are sent as a "V" voice
            // message.
            if (requestCode == 8 && data != null) {
                String imageFromString = data.getExtras().getString("filePath");
                String msgId = data.getExtras().getString("msgId");
                try {
                    if(inputController != null) {
                        inputController.sendVoiceMessage(msgId, imageFromString,
                                "V", true);
                    }
                } catch (Throwable ex) {
                    CrashReporter.instance.logError(ex, true);
                }
            }
            // -1 is Activity.RESULT_OK. The selected contacts are sent as a list.
            if (resultCode == -1 && requestCode == 32) {
                ArrayList arrayList = (ArrayList) data.getExtras().getSerializable("contacts");
                inputController.sendContactList(arrayList);
            }
            if (requestCode == 12) {
                // Code 12 rebuilds the group bar, and code 13 applies the chat background again.
                inputController.draftStore.buildGroupBar(null, null, this);
            }
            if(requestCode == 13){
                WallpaperManager.instance.applyBackground(this);
            }
            if (requestCode == 14 && resultCode == RESULT_OK && data != null) {
                ArrayList<String> result = data.getStringArrayListExtra(
                        RecognizerIntent.EXTRA_RESULTS);
                if(result != null && result.size() > 0) {
                    // Code 14 is speech input. The first result is the recognizer's best match,
                    // and it replaces the current input text.
                    String selectedResult = result.get(0);
                    TextView inputText = inputController.inputEditText;
                    if (inputText != null) {
                        inputText.setText(selectedResult);
                    }
                }
            }
            if (requestCode == 3) {
                try {
                    // Code 3 goes to the file chooser of the send queue when one exists.
                    FileChooser cb = inputController.sendQueue.gridController;
                    if (cb != null) {
                        cb.onActivityResult(requestCode, resultCode, data);
                    }
                } catch (Throwable ex) {
                    CrashReporter.instance.logError(ex, true);
                }
            }
        }catch(Exception ex){CrashReporter.instance.logError(ex, true);}
    }

}
