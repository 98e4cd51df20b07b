package R;

import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Observer;

/**
 * The live broadcast screen's small helpers (stream controls, header, share state, overlays,
 * settings, panels, audio, notifiers), merged into one class: each is a ScreenHelper(screen, kind)
 * the screen holds under the name its callers use, and keeps only the state those calls read.
 */
public final class ScreenHelper {
    public final LiveBroadcastScreen screen;
    public final int kind;

    public boolean active;
    public boolean visible;
    public boolean connected;
    public boolean echoEnabled;
    public Boolean accepted;
    public int mode;
    // The share menu's contacts text last sent with the stream (null while not shared).
    public String shareText;
    public View clickedView;
    // The message list the list controller tells of changes.
    public Observer messageList;
    public final ArrayList<Object> registered = new ArrayList<>();
    public final HashMap<Object, String> profiles = new HashMap<>();

    public ScreenHelper(LiveBroadcastScreen screen, int kind) {
        this.screen = screen;
        this.kind = kind;
    }

    // Redraws the screen's header, footer and list; the stream controls (kind 0, the host menu's entry) open the tools dialog.
    public void refresh() {
        if (kind == 0) LiveBroadcastScreen.showOptionsDialog(screen);
        else screen.refreshViews(true, true, true);
    }

    // Redraws the header (mute/audio state).
    public void update() { screen.refreshViews(true, false, false); }

    // Keeps the share menu's contacts text sent with the stream.
    public void update(String extra) { this.shareText = extra; }

    // Starts the stream controls again.
    public void resume() { active = true; screen.setActive(true); }

    // Clears the controls' state.
    public void reset() { active = false; visible = false; }

    public void onConnected() { connected = true; }

    // Kind 18, the live's video source (the sharing controller's): active while the live is audio only (the room's hideCamera), so a
    // share or a played video puts the camera on and its stop goes back to audio only, as StreamListAdapter's shared video does.
    public boolean isActive() { return kind == 18 ? screen.room.isOpen() : active; }

    public void setActive(boolean active) { this.active = active; }

    public boolean isRunning() { return active; }

    public boolean isVisible() { return visible; }

    // Kind 12, the settings panel (the tools' first row; FilterManager reads its filter tiles): the effects panel's filters, which a picked tile closes.
    public void show() { visible = true; if (kind == 12) screen.showFilters(); }

    // The filter picker opened for a member and its profile model: shown as show() does.
    public void show(com.mobile.eris.model.Member item, com.mobile.eris.model.Order profile) { show(); }

    // the settings panel's close: the counterpart of show()
    public void close() { visible = false; if (kind == 12) screen.hidePanel(true); }

    public void toggleMode() { mode = mode == 1 ? 0 : 1; }

    // The tools dialog's share rows (kind 5): the sharing menu at the host's menu button (the row's dialog closes),
    // photo share in audio mode, else screen share.
    public void handleClick(View view) {
        clickedView = view;
        SharingController.showSharingMenu(screen.activity.getSharingController(), screen.activity.isAudioMode(), screen.activity.findViewById(com.mobile.eris.R.id.live_menu_button));
    }

    // Kind 9, the friend service: the friend request goes out as BroadcastControlClickListener 18 sends it (418).
    public void handleRequest(Long userId, String senderName, String name) { screen.chatCommandHandler.sendInvite(userId, senderName, name); }

    public void setEchoEnabled(boolean enabled) { echoEnabled = enabled; }

    public void setAccepted(Boolean accepted) { this.accepted = accepted; }

    public void register(Object item) { registered.add(item); }

    // The room hears the profile the user added (420) or removed (421): id|photo|name|avatar, as its listeners' applyRecordUpdate reads them.
    public void notifyAdded(Long userId, Long parentId, Long creatorId, String name) { screen.chatCommandHandler.sendPrivateRequest(userId, parentId, creatorId, name); }

    // Keeps the profile the user updated, by id.
    public void notifyUpdated(Object userId, Object parentId, Object creatorId, String name) { profiles.put(userId, name); }

    public void notifyRemoved(Long userId, Long parentId, Long creatorId, String name) { screen.chatCommandHandler.sendAcceptRequest(userId, parentId, creatorId, name); }

    // Kind 14, the tooltip helper: the content shown anchored at a view (the game's guest list).
    public Object anchoredContent;
    public android.view.View anchor;
    public void showAnchored(Object content, android.view.View anchor) {
        this.anchoredContent = content;
        this.anchor = anchor;
    }
}
