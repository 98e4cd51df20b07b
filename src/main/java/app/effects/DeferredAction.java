/*
 * Bundles an owner, a payload, an int index and an int kind into one object that can be passed to
 * four callback interfaces: frame drawing, item-change drawing, a synchronization critical section
 * and a player listener event. Each callback casts owner and payload to the types it needs, so the
 * object must be built with the pairing that matches the callback it will receive. Only onFrame
 * reads kind; the other three ignore it. Errors inside the two drawing callbacks are logged to
 * CrashReporter instead of being thrown.
 */
package app.effects;

import app.bubble.EventRelay;
import app.bubble.Renderer;
import app.game2.HealingItem;
import app.json.AppUtils2;
import app.levels.SelectionListener;
import app.live.overlay.ReactionOverlay;
import app.deviceinfo.CrashReporter;
import app.ui3.BoardEffects;

import android.graphics.RectF;

import com.google.android.datatransport.runtime.TransportContext;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.Uploader;
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.analytics.DefaultAnalyticsCollector;
import com.google.android.exoplayer2.util.ListenerSet;

import java.util.ArrayList;

public final class DeferredAction implements FrameListener, SynchronizationGuard.CriticalSection, ListenerSet.Event, SelectionListener
{
    @Override
    public final void onFrame
    (
        EventRelay task
    )
    {
        // kind 0 draws two randomly scaled bitmaps over the payload rect; every other kind treats
        // the payload as a particle list.
        switch (kind)
        {
            case 0:
            {
                // These casts run before the try, so an owner or payload of the wrong type throws
                // to the caller instead of being logged.
                RectF rect = (RectF)payload;
                ParticleBuilder chart = (ParticleBuilder)owner;

                try
                {
                    // bitmapPaint is shared through chart.paints, and the second draw leaves it at
                    // 196, so full alpha is restored before the first bitmap.
                    chart.paints.bitmapPaint.setAlpha(255);

                    // scaleRectRandomly gets copyRect's result instead of rect, and each bitmap
                    // starts again from rect, so the two draws are scaled separately, with 4 and 3
                    // as the last argument.
                    RectF scaled = AppUtils2.copyRect(rect);
                    chart.scaleRectRandomly(index, 36, scaled, 4);

                    task.drawBitmapSafe(
                        chart.cache.effect7,
                        scaled,
                        chart.paints.bitmapPaint);

                    RectF scaled1 = AppUtils2.copyRect(rect);
                    chart.scaleRectRandomly(index, 36, scaled1, 3);

                    chart.paints.bitmapPaint.setAlpha(196);
                    task.drawBitmapSafe(
                        chart.cache.effect4,
                        scaled1,
                        chart.paints.bitmapPaint);
                }
                catch (final Exception ex)
                {
                    CrashReporter.instance.logError(ex, true);
                }
                return;
            }

            default:
            {
                ArrayList spawn = (ArrayList)payload;
                ParticleBuilder chart = (ParticleBuilder)owner;

                try
                {
                    chart.layout.drawParticles(task, spawn, index, chart.cache);
                }
                catch (final Exception ex)
                {
                    CrashReporter.instance.logError(ex, true);
                }
                return;
            }
        }

    }

    @Override
    public final void onItemChanged
    (
        Renderer api,
        boolean inProgress
    )
    {
        RectF grid = (RectF)payload;
        BoardEffects board = (BoardEffects)owner;

        if (!inProgress)
        {

            try
            {
                // Worked example: width 64 and index 12 give scale 128 / 16 * 4 = 32 and tileSize
                // 96. Index 16 gives scale 0. Index 24 gives scale -64 and tileSize 0, which the
                // floor below raises to 32.
                int gridSize = Math.round(grid.right - grid.left);

                float scale = (float)(gridSize * 2) / 16 * (16 - index);

                float tileSize = gridSize + scale;
                // gridSize / 2 is integer division, so an odd width of 65 floors at 32.
                if (tileSize < gridSize / 2)
                {
                    tileSize = gridSize / 2;
                }

                // Grid decoration
                RectF grid1 = new RectF();
                grid1.left = grid.left - scale;
                int cellSize = board.cellSize;
                // The box is inset 0.4 cellSize at the top and, through the bottom line below, 0.4
                // cellSize at the bottom, so its height is tileSize minus 0.8 cellSize.
                grid1.top = 0.4f * cellSize + (grid.top - scale);

                grid1.right = grid1.left + tileSize;
                grid1.bottom = grid1.top + tileSize - cellSize * 0.8f;

                // The counter uses the first eventSink entry; an empty array throws, and the
                // exception is logged.
                float tileWidth = grid1.right - grid1.left;

                ((ReactionOverlay)board.overlay).drawCounter(api, ((HealingItem[])board.eventSink)[0].price,
                    cellSize, tileWidth / 4.0f, grid1);
            }
            catch (Exception ex)
            {
                CrashReporter.instance.logError(ex, true);
            }
        }
    }

    /**
     * Selects the onFrame branch; the three-argument constructor sets it to 0.
     */
    public final int kind;

    /**
     * Cast per callback: ParticleBuilder for onFrame, BoardEffects for onItemChanged, Uploader for
     * execute, AnalyticsListener.EventTime for invoke.
     */
    public final Object owner;
    public final int index;
    /**
     * Cast per callback: RectF or ArrayList for onFrame, RectF for onItemChanged, TransportContext
     * for execute, MediaItem for invoke.
     */
    public final Object payload;


    @Override
    public final Object execute()
    {
        // Runs when the SynchronizationGuard enters its critical section and returns Uploader.f's
        // result as is, with index as its int argument.
        return Uploader.f((Uploader) owner, (TransportContext) payload, index);
    }

    /**
     * ListenerSet calls this once for each registered listener; owner carries the event time,
     * payload the new media item and index the transition reason.
     */
    @Override
    public final void invoke
    (
        Object listener
    )
    {
        // DefaultAnalyticsCollector's media-item-transition event.
        ((AnalyticsListener) listener).onMediaItemTransition((AnalyticsListener.EventTime) owner, (MediaItem) payload, index);
    }

    /**
     * Argument order differs from field order: value becomes index and type becomes kind.
     */
    public DeferredAction
    (
        Object object,
        int value,
        int type,
        Object param
    )
    {
        kind = type;

        owner = object;
        payload = param;
        index = value;
    }

    /**
     * Fixes kind at 0, so onFrame draws the two scaled bitmaps over draw.
     */
    public DeferredAction
    (
        ParticleBuilder screen,
        int i,
        RectF draw
    )
    {
        kind = 0;

        this.owner = screen;
        index = i;
        this.payload = draw;
    }

}
