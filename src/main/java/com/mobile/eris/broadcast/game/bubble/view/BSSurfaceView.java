/*
 * Hosts the bubble game's drawing surface and passes its lifecycle to the BubbleBoardController
 * reached through the handler set by setBSHandler. When the surface is created, the controller
 * attaches this view. When the surface is destroyed, the controller's engine is shut down.
 * setBSHandler must be called before these callbacks fire, since both dereference the handler.
 */
package com.mobile.eris.broadcast.game.bubble.view;

import com.mobile.eris.R;

import app.deviceinfo.CrashReporter;

import app.broadcast.ui.BroadcastController;

import app.bubble.BubbleBoardController;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class BSSurfaceView extends SurfaceView implements SurfaceHolder.Callback {
    public BroadcastController bubbleHandler;

    @Override
    public final void surfaceChanged(final SurfaceHolder surfaceHolder, final int n, final int width, final int height) {
    }

    @Override
    public final void surfaceCreated(final SurfaceHolder surfaceHolder) {
        try {
            // Attach errors are logged and swallowed, so surface creation itself does not fail.
            this.bubbleHandler.sessionHolder.attachSurface(this);
        } catch (final Exception exception) {
            CrashReporter.instance.logError(exception, true);
        }
    }

    @Override
    public final void surfaceDestroyed(final SurfaceHolder surfaceHolder) {
        BubbleBoardController boardController = this.bubbleHandler.sessionHolder;
        if (boardController.engine != null) {
            // Shutdown gets true only when the controller's surface view carries the view_holder
            // tag "destroy"; the tag is cleared afterwards, so that value applies to one shutdown.
            boardController.engine.shutdown("destroy".equals(boardController.surfaceView.getTag(R.id.view_holder)));
            boardController.surfaceView.setTag(R.id.view_holder, null);
        }
    }

    public void setBSHandler(final BroadcastController broadcastController) {
        this.bubbleHandler = broadcastController;
    }

    public BSSurfaceView(final Context context, final AttributeSet set) {
        super(context, set);
        try {
            this.getHolder().addCallback((SurfaceHolder.Callback)this);
            this.setFocusable(true);
            this.setFocusableInTouchMode(true);
            // Keeps the screen awake while this view is visible.
            this.setKeepScreenOn(true);
            this.setZOrderOnTop(false);
            // As a media overlay, the surface is layered above other surface views but below the
            // window's regular views.
            this.setZOrderMediaOverlay(true);
        } catch (final Exception exception) {
            CrashReporter.instance.logError(exception, true);
        }
    }
}
