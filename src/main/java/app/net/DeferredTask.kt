package app.net

import android.net.Uri
import android.util.Log
import android.view.View
import android.widget.EditText
import androidx.constraintlayout.helper.widget.Carousel
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.audiomix.AudioMixEditor
import app.callback.Action
import app.deviceinfo.CrashReporter
import app.ui2.DispatchTimerTask
import app.ui3.LiveOverlayController
import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkInitializer
import com.google.android.exoplayer2.analytics.DefaultAnalyticsCollector
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource
import com.google.android.material.bottomappbar.BottomAppBar
import com.google.android.material.carousel.CarouselLayoutManager
import com.google.android.material.datepicker.DateSelector
import com.google.android.material.motion.MaterialBackOrchestrator
import com.google.firebase.installations.FirebaseInstallations
import java.io.IOException

/**
 * mWhat selects the action and the type mPayload is cast to. A mismatched payload throws
 * ClassCastException. Any value outside 0–13 must be an Action.
 */
class DeferredTask(val mPayload: Any, val mWhat: Int) : Runnable {
    override fun run() {
        when (mWhat) {
            0 -> {
                val tcpTunneledSocket: GameConfig = mPayload as GameConfig
                val state = tcpTunneledSocket.sequenceNumber
                try {
                    // The close request is sent to "close/<sessionId>" with a single zero byte as
                    // body.
                    tcpTunneledSocket.sendRequest("close/" + tcpTunneledSocket.sessionId, byteArrayOf(0x00.toByte()), tcpTunneledSocket.secure)
                    Log.i("TcpTunneledSocket", "Close success")
                } catch (e: IOException) {
                    Log.e("TcpTunneledSocket", "Close request failed: " + e.message)
                } finally {
                    state.set(0)
                    tcpTunneledSocket.sessionId = ""
                }
            }
            1 -> {
                val safeRunnable: DispatchTimerTask = mPayload as DispatchTimerTask
                val overlayController: LiveOverlayController = safeRunnable.payload as LiveOverlayController
                try {
                    LiveOverlayController.clearEntryViews(overlayController)
                    // Counts runs of this task. The timer stops when the count reaches exactly 6,
                    // so runs 1–5 leave it going.
                    overlayController.tickCount++

                    if (overlayController.tickCount == 6) {
                        overlayController.stopTimer()
                    }
                } catch (e: Exception) {
                    // Errors are logged and not rethrown, so one failing tick does not propagate
                    // out of run.
                    CrashReporter.instance.logError(e, true)
                }
            }
            2 -> {
                val mixEditor: AudioMixEditor = mPayload as AudioMixEditor
                try {
                    // mixEditor.path is parsed as a Uri. Errors from parsing or setVideo are
                    // logged only.
                    mixEditor.tileView.setVideo(Uri.parse(mixEditor.path))
                } catch (e: Exception) {
                    CrashReporter.instance.logError(e, true)
                }
            }
            3 -> {
                // Cases 3–13 each pass the payload to a single static helper of its library class.
                Carousel.a(mPayload as Carousel)
            }
            4 -> {
                ProcessLifecycleOwner.a(mPayload as ProcessLifecycleOwner)
            }
            5 -> {
                SwipeRefreshLayout.a(mPayload as SwipeRefreshLayout)
            }
            6 -> {
                WorkInitializer.b(mPayload as WorkInitializer)
            }
            7 -> {
                DefaultAnalyticsCollector.j0(mPayload as DefaultAnalyticsCollector)
            }
            8 -> {
                SsMediaSource.a(mPayload as SsMediaSource)
            }
            9 -> {
                BottomAppBar.a(mPayload as View)
            }
            10 -> {
                CarouselLayoutManager.a(mPayload as CarouselLayoutManager)
            }
            11 -> {
                DateSelector.a(mPayload as EditText)
            }
            12 -> {
                (mPayload as MaterialBackOrchestrator).startListeningForBackCallbacksWithPriorityOverlay()
            }
            13 -> {
                FirebaseInstallations.d(mPayload as FirebaseInstallations)
            }
            else -> {
                (mPayload as Action).invoke()
            }
        }
    }
}
