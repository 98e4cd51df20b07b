/*
 * Hosts the survivor game's drawing surface. When the surface is created, the view attaches itself
 * to the BoardLayout held by the controller given to setSVHandler. When the surface is destroyed,
 * the layout's renderer is detached, and if the game's clearOnDestroy flag is set, the renderer's
 * tile grid is emptied under both of the renderer's locks. The handler must be set before the
 * surface callbacks run.
 */
package com.mobile.eris.broadcast.game.survivor.view;

import app.deviceinfo.CrashReporter;

import app.bubble.BoardRenderer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import app.live.ui.LiveBroadcastController;

import app.levels.BoardLayout;

import app.game2.TileGrid;

public class SVSurfaceView extends SurfaceView implements SurfaceHolder.Callback {
    public LiveBroadcastController survivorHandler;

    @Override
    public final void surfaceChanged(final SurfaceHolder surfaceHolder, final int n, final int width, final int height) {
    }

    @Override
    public final void surfaceCreated(final SurfaceHolder surfaceHolder) {
        try {
            // Attach errors are logged and swallowed, so surface creation does not fail.
            this.survivorHandler.recorder.attachSurface(this);
        } catch (final Exception exception) {
            CrashReporter.instance.logError(exception, true);
        }
    }

    @Override
    public final void surfaceDestroyed(final SurfaceHolder surfaceHolder) {
        BoardLayout boardLayout = this.survivorHandler.recorder;
        // Without a renderer there is nothing to detach or clear.
        if (boardLayout.renderer != null) {
            boardLayout.renderer.detachSurface(false);
            if (boardLayout.game.clearOnDestroy) {
                BoardRenderer renderer = boardLayout.renderer;
                // The renderer monitor is taken first, then its stateLock (the lock the grid is
                // built under). Other code that takes both should use the same order.
                synchronized (renderer) {
                    synchronized (renderer.stateLock) {
                        // The cast needs the renderer's model to be a TileGrid; any other type
                        // throws ClassCastException, which this method does not catch.
                        TileGrid grid = (TileGrid) renderer.model;
                        // Both lists are emptied while the locks are held, so other code holding
                        // those locks never sees one list cleared and the other not.
                        grid.visibleTiles.clear();
                        grid.pendingTiles.clear();
                    }
                }
            }
        }
    }

    public void setSVHandler(final LiveBroadcastController survivorHandler) {
        this.survivorHandler = survivorHandler;
    }

    @Override
    public final void onDetachedFromWindow() {
        try {
            // Exceptions from the base class while detaching are logged rather than propagated.
            super.onDetachedFromWindow();
        } catch (final Exception exception) {
            CrashReporter.instance.logError(exception, true);
        }
    }

    public SVSurfaceView(final Context context, final AttributeSet set) {
        super(context, set);
        try {
            this.getHolder().addCallback((SurfaceHolder.Callback)this);
            this.setFocusable(true);
            this.setFocusableInTouchMode(true);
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
