/*
 * Keeps a bounded queue, two sample buffers, one pending coroutine job and load counters for a
 * worker; reset returns them all to a fresh state, with the recording flag passed to both buffers.
 */
package app.rtmp.event

import app.coroutine.LoadStats
import app.audio.buffer.SampleBuffer as MediaUtils
import app.net.Connection
import app.storage.ImageLoader
import app.audio.buffer.FifoBuffer
import java.util.concurrent.LinkedBlockingQueue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelAndJoin
import app.audio.buffer.LruBuffer

class TaskQueueWorker(
    private val source: ImageLoader,
    val config: EncoderConfig,
) {
    @Volatile
    var stopped = false

    private var pendingJob: Job? = null

    var listener: Connection? = null

    var primaryBuffer: MediaUtils = FifoBuffer()
    var secondaryBuffer: MediaUtils = LruBuffer()

    private val highWaterMark: Int = 144
    private val lowWaterMark: Int = 96

    private val scope = CoroutineScope(Dispatchers.IO)

    @Volatile
    var queue: LinkedBlockingQueue<Any> = LinkedBlockingQueue<Any>(240)

    private val stats: LoadStats = LoadStats(source)

    suspend fun reset(recording: Boolean) {
        stopped = false

        primaryBuffer.setRecording(recording)
        secondaryBuffer.setRecording(recording)

        // Waiting for the old job to finish before clearing means it cannot add items to the
        // emptied queue.
        pendingJob?.cancelAndJoin()
        pendingJob = null

        queue.clear()

        // Restarts counting from zero, timed from this reset.
        stats.frameCount = 0
        stats.startTime = System.currentTimeMillis()
    }
}
