package app.broadcast.ui;

import android.view.View;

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
    public Object controller;
    public LiveVideoBroadcastActivity activity;
    public SessionController options;
    public Object lock;
    public boolean ready;
    public Object previewController;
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
}
