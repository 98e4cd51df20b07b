/*
 * Hosts the candy game's drawing surface. When the surface is created, the view attaches itself to
 * the sessionHandler of the controller given to setCandyHandler. When the surface is destroyed, it
 * stops that handler's RenderThread if one exists. The handler must be set before the surface
 * callbacks run, since both read it without a null check.
 */
package com.mobile.eris.broadcast.game.candy.view;

import app.deviceinfo.CrashReporter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import app.customgame.BroadcastOverlayController;

import app.effects.RenderThread;

public class CandySurfaceView extends SurfaceView implements SurfaceHolder.Callback {
    public BroadcastOverlayController candyHandler;

    @Override
    public final void surfaceChanged(final SurfaceHolder surfaceHolder, final int n, final int width, final int height) {
    }

    @Override
    public final void surfaceCreated(final SurfaceHolder surfaceHolder) {
        try {
            // A failed attach is logged instead of thrown, so the surface callback returns
            // normally.
            this.candyHandler.sessionHandler.attachSurface(this);
        } catch (final Exception exception) {
            CrashReporter.instance.logError(exception, true);
        }
    }

    @Override
    public final void surfaceDestroyed(final SurfaceHolder surfaceHolder) {
        final RenderThread renderThread = this.candyHandler.sessionHandler.renderThread;
        // A null render thread means drawing never started, so there is nothing to stop.
        if (renderThread != null) {
            renderThread.stop(false);
        }
    }

    public void setCandyHandler(final BroadcastOverlayController candyHandler) {
        this.candyHandler = candyHandler;
    }

    @Override
    public final void onDetachedFromWindow() {
        try {
            // Exceptions from the base class while detaching are logged instead of propagated to
            // the framework.
            super.onDetachedFromWindow();
        } catch (final Exception exception) {
            CrashReporter.instance.logError(exception, true);
        }
    }

    public CandySurfaceView(final Context context, final AttributeSet set) {
        super(context, set);
        try {
            this.getHolder().addCallback((SurfaceHolder.Callback)this);
            this.setFocusable(true);
            this.setFocusableInTouchMode(true);
            this.setKeepScreenOn(true);
            this.setZOrderOnTop(false);
            // As a media overlay, the surface sits above other surface views but below the
            // window's regular views.
            this.setZOrderMediaOverlay(true);
        } catch (final Exception exception) {
            CrashReporter.instance.logError(exception, true);
        }
    }
}
