package app.broadcast.ui;

import android.view.View;

import java.util.ArrayList;

import app.customgame.BroadcastOverlayController;
import app.live.ui.LiveBroadcastController;
import app.ui3.SessionController;

import com.mobile.eris.activity.LiveVideoBroadcastActivity;

/**
 * Lazily creates and caches one controller per slot: controller for live, previewController for
 * preview. Three controller kinds share these Object-typed slots, so a holder must stick to one
 * kind. A getter of another kind on a filled slot throws ClassCastException.
 */
public final class ControllerHolder
{
    public volatile Object controller;
    public LiveVideoBroadcastActivity activity;
    public SessionController options;
    public Object lock;
    public boolean ready;
    public volatile Object previewController;
    public View previewView;

    // every variant initializes the holder the same way
    public ControllerHolder(SessionController controller, LiveVideoBroadcastActivity liveVideoBroadcastActivity, int variant) {
        // Every getter synchronizes on this one lock, so slots are only ever filled while it is
        // held.
        this.lock = new Object();
        this.options = controller;
        this.activity = liveVideoBroadcastActivity;
    }

    public BroadcastController getPreviewController() {
        // The second check inside the lock means two racing threads create only one instance.
        if (this.previewController == null) {
            synchronized (this.lock) {
                if (this.previewController == null) {
                    this.previewController = new BroadcastController(this, true, this.activity);
                }
            }
        }
        return (BroadcastController)this.previewController;
    }

    public BroadcastController getController() {
        if (this.controller == null) {
            synchronized (this.lock) {
                if (this.controller == null) {
                    this.controller = new BroadcastController(this, false, this.activity);
                }
            }
        }
        return (BroadcastController)this.controller;
    }

    public BroadcastOverlayController getPreviewOverlay() {
        if (this.previewController == null) {
            synchronized (this.lock) {
                if (this.previewController == null) {
                    this.previewController = new BroadcastOverlayController(this, true, this.activity);
                }
            }
        }
        return (BroadcastOverlayController)this.previewController;
    }

    public BroadcastOverlayController getOverlay() {
        if (this.controller == null) {
            synchronized (this.lock) {
                if (this.controller == null) {
                    this.controller = new BroadcastOverlayController(this, false, this.activity);
                }
            }
        }
        return (BroadcastOverlayController)this.controller;
    }

    public LiveBroadcastController getPreviewSession() {
        if (this.previewController == null) {
            synchronized (this.lock) {
                if (this.previewController == null) {
                    this.previewController = new LiveBroadcastController(this, true, this.activity);
                }
            }
        }
        return (LiveBroadcastController)this.previewController;
    }

    public LiveBroadcastController getSession() {
        if (this.controller == null) {
            synchronized (this.lock) {
                if (this.controller == null) {
                    this.controller = new LiveBroadcastController(this, false, this.activity);
                }
            }
        }
        return (LiveBroadcastController)this.controller;
    }

    /**
     * Leaves lock null, so any getter that reaches its synchronized block throws
     * NullPointerException.
     */
    public ControllerHolder() {}
    // The live client: its screen holds the member list (client.screen.memberList).
    public final Client client = new Client();
    // The game engine: its panel holds the candidate items and their source (engine.panel.items/itemSource).
    public final Engine engine = new Engine();
    // The local player: its status says whether it is targeting; pause() pauses it.
    public final Player player = new Player();

    // Returns the local player.
    public Player getPlayer() { return this.player; }

    // Returns the active camera mode: this holder, whose player is the active one.
    public ControllerHolder active() { return this; }

    // Live client holding the screen.
    public static final class Client { public final Screen screen = new Screen(); }

    // Live screen holding the member list.
    public static final class Screen { public final MemberList memberList = new MemberList(); }

    // Member list: the members shown, kept current by update().
    public static final class MemberList {
        public final ArrayList<Object> items = new ArrayList<>();

        // Replaces the equal entry with member, or adds it when absent.
        public void update(Object member, boolean notify) {
            synchronized (this.items) {
                int index = this.items.indexOf(member);
                if (index >= 0) this.items.set(index, member); else this.items.add(member);
            }
        }
    }

    // Engine holding the panel.
    public static final class Engine { public final Panel panel = new Panel(); }

    // Panel holding the items (guarded by items.lock) and the source they are shown from.
    public static final class Panel {
        public final Items items = new Items();
        public final ItemSource itemSource = new ItemSource();
    }

    // Items guard: the lock the candidates are sorted under.
    public static final class Items { public final Object lock = new Object(); }

    // Item source: holds the latest list handed to update().
    public static final class ItemSource {
        public ArrayList items = new ArrayList();

        // Takes list as the current items.
        public void update(ArrayList list) { this.items = list; }
    }

    // Player: status flags and pausing.
    public static final class Player {
        public final Status status = new Status();
        public boolean paused;

        // Pauses the player.
        public void pause() { this.paused = true; }
    }

    // Player status: whether the player is targeting.
    public static final class Status { public boolean targeting; }
}
