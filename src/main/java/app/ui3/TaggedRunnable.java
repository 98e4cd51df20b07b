package app.ui3;

import app.deviceinfo.CrashReporter;
import app.effects.RenderThread;

import game.board.Tile;

/**
 * Work the candy board's RenderThread hands out. Kind 28 is the render loop itself: while the
 * thread is running it draws a frame under the lock about every 16 ms (60 frames a second) and
 * ends when the thread is stopped or interrupted. Kind 29 runs on the main thread and tells a
 * finished animation's listener that it is done.
 */
public final class TaggedRunnable implements Runnable {
    public final Object target;
    public final int kind;

    public TaggedRunnable(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 28: {
                RenderThread renderer = (RenderThread) target;
                while (renderer.running) {
                    try {
                        synchronized (renderer.lock) {
                            // A stop releases the surface; nothing is drawn until a new one comes.
                            if (renderer.surface != null && renderer.surface.isValid()) {
                                RenderThread.renderFrame(renderer);
                            }
                        }
                    } catch (Exception e) {
                        CrashReporter.instance.logError(e, true);
                    }
                    try {
                        Thread.sleep(16L);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
                break;
            }
            case 29: {
                try {
                    ((Tile) target).kind.onFinished();
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                break;
            }
        }
    }
}
