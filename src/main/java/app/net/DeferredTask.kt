/*
 * Bundles a payload with a selector so one Runnable type can carry several deferred actions. run
 * dispatches on mWhat to an overlay timer tick, loading a video into an editor tile, showing a
 * finished progress state, or invoking a plain Action. The first two cases report any exception
 * instead of rethrowing it.
 */
package app.net

import android.net.Uri
import app.audiomix.AudioMixEditor
import app.callback.Action
import app.deviceinfo.CrashReporter
import app.ui2.DispatchTimerTask
import app.ui3.LiveOverlayController
import app.ui4.ProgressDialogHelper

/**
 * mWhat selects the action and the type mPayload is cast to. A mismatched payload throws
 * ClassCastException. Any value outside 1–3 must be an Action.
 */
class DeferredTask(val mPayload: Any, val mWhat: Int) : Runnable {
    override fun run() {
        when (mWhat) {
            1 -> {
                val safeRunnable: DispatchTimerTask = mPayload as DispatchTimerTask
                // The overlay is reached through the timer task's payload, so that payload must
                // itself be a LiveOverlayController.
                val overlayController: LiveOverlayController = safeRunnable.payload as LiveOverlayController
                try {
                    LiveOverlayController.clearEntryViews(overlayController)
                    // With tickCount starting from 0, the sixth run raises it to 6 and stops the
                    // timer.
                    overlayController.tickCount++

                    if (overlayController.tickCount == 6) {
                        overlayController.stopTimer()
                    }
                } catch (e: Exception) {
                    CrashReporter.instance.logError(e, true)
                }
            }
            2 -> {
                val mixEditor: AudioMixEditor = mPayload as AudioMixEditor
                try {
                    // A failure while parsing the path or setting the video is logged, and the
                    // task ends quietly.
                    mixEditor.tileView.setVideo(Uri.parse(mixEditor.path))
                } catch (e: Exception) {
                    CrashReporter.instance.logError(e, true)
                }
            }
            3 -> {
                // Posted by ProgressDialogHelper.finishAndNotify half a second after completion.
                (mPayload as ProgressDialogHelper).showCompleted()
            }
            else -> {
                (mPayload as Action).invoke()
            }
        }
    }
}
