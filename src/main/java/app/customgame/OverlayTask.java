/*
 * Runs one of two jobs for a GameDialogController: kind 0 stops the host's effect engine and frees
 * its resources, and any other kind redraws the dialog's level-number image. Errors in either job
 * are logged, not thrown.
 */
package app.customgame;

import app.callback.ImageLoader;
import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.effects.EffectEngine;

import android.graphics.Bitmap;
import android.widget.ImageView;

public final class OverlayTask implements Runnable {
    public final int kind;
    public final GameDialogController owner;

    public OverlayTask(GameDialogController owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                EffectEngine effectEngine = this.owner.host.effectEngine;
                try {
                    // Only the stopped flag is written under stateLock; releaseResources and
                    // clearing activeEffect run after the monitor is released.
                    synchronized (effectEngine.stateLock) {
                        effectEngine.stopped = true;
                    }
                    effectEngine.releaseResources();
                    effectEngine.activeEffect = null;
                }
                catch (Exception exception) {
                    CrashReporter.instance.logError(exception, true);
                }
                return;
            }
            default: {
                try {
                    ImageView view = (ImageView) this.owner.rootView.findViewById(2131362252);
                    GameDialogController dialog = this.owner;
                    // stage is read before locking; only the size conversion and bitmap build run
                    // while holding the dialog's monitor, with 18 dp converted to pixels for the
                    // activity.
                    int level = dialog.gameState.stage;
                    Bitmap bitmap;
                    synchronized (dialog) {
                        int size = AppUtils.dpToPx(dialog.host.activity, 18);
                        bitmap = ImageLoader.getInstance().buildNumberBitmap(1, level, size, dialog.host.activity, null);
                    }
                    view.setImageBitmap(bitmap);
                }
                catch (Exception exception) {
                    CrashReporter.instance.logError(exception, true);
                }
                return;
            }
        }
    }
}
