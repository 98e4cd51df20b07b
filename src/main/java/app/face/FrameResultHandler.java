package app.face;

import app.deviceinfo.CrashReporter;
import app.effects.DispatchTask;
import app.filter.ResultCallback;

import android.graphics.Bitmap;

/**
 * Feeds frames into CurrentSession. Every write to the shared holder here happens under
 * owner.lock, so these updates land as a unit.
 */
public final class FrameResultHandler implements ResultCallback
{
    public final CurrentSession owner;
    public final FrameHolder frame;

    public FrameResultHandler(CurrentSession owner, FrameHolder holder)
    {
        this.owner = owner;
        this.frame = holder;
    }

    public void submitBitmap(Bitmap bmp, boolean isBgra)
    {
        try
        {
            synchronized(owner.lock)
            {
                // Cleared first so nothing from the holder's previous use survives alongside the
                // new bitmap.
                owner.recycleBitmap(frame);
                frame.bitmap = bmp;
                frame.width = bmp.getWidth();
                frame.height = bmp.getHeight();
                frame.format = 1;
                frame.ready = isBgra;
                owner.deliverFrame(frame);
            }
        }
        catch(Exception ex)
        {
            // Failures are logged and not rethrown, so the caller's thread carries on.
            CrashReporter.instance.logError(ex, false);
        }
    }

    @Override
    public void onResult(byte[] frameBuf, int w, int h)
    {
        try
        {
            synchronized(owner.lock)
            {
                frame.data = frameBuf;
                frame.width = w;
                frame.height = h;
                frame.format = 4;
                // With no active renderer, or with the renderer turned off in settings, the frame
                // is only queued. Otherwise the GL loader is made sure of (ensureLoader) and a
                // DispatchTask is queued on it, and a render is requested only once the surface
                // is ready.
                if(!owner.rendering || !owner.settings.useRenderer)
                {
                    owner.deliverFrame(frame);
                } else {
                    owner.ensureLoader();
                    owner.resourceLoader.queueEvent(new DispatchTask(this, 4));
                    if(owner.resourceLoader.surfaceReady)
                    {
                        owner.resourceLoader.surfaceView.requestRender();
                    }
                }
            }
        }
        catch(Exception ex)
        {
            CrashReporter.instance.logError(ex, false);
        }
    }
}
