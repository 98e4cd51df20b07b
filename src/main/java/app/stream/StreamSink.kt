/*
 * Feeds encoded audio and video samples into an RTMP session, acting as a Muxer. The encoder,
 * session and state fields are lateinit and must be set before any call. start resets the shared
 * NalUnitSplitter state, fixes codec, sample rate and audio buffer settings on the streamer, then
 * opens the stream. writeSampleData sends the video sequence headers once, taken from the first
 * frame that splits, and routes every sample by the track id that addTrack handed out.
 * handleCodecConfig sends the same headers from the encoder's output format instead.
 */
package app.stream

import android.media.AudioFormat
import android.media.MediaCodec
import android.media.MediaFormat
import android.os.Bundle
import android.util.Pair
import app.audio.SampleFormat
import app.audio.buffer.FifoBuffer
import app.audio.buffer.SimpleBuffer
import app.coroutine.AudioCodec
import app.coroutine.VideoCodec
import app.rtmp.event.RtmpConnection
import app.rtmp.event.SampleCallback
import net.midezo.yasea.SrsEncoder
import java.nio.ByteBuffer

class StreamSink : Muxer {

    lateinit var encoder: SrsEncoder
    lateinit var session: RtmpConnection
    lateinit var state: NalUnitSplitter

    override fun getVideoFrameCacheNumber() = state.videoFrameCacheNumber

    override fun setVideoResolution(width: Int, height: Int) {
        session.config.let {
            it.width = width
            it.height = height
        }
    }

    override fun start(rtmpUrl: String) {
        // Clearing both flags makes writeSampleData look for sequence headers again after a
        // restart.
        state.ready = false
        state.running = false

        val streamer = state.streamer
        val encoder = state.encoder
        streamer.config.fps = SrsEncoder.VFPS

        val videoCodec = if (encoder.choosenVideoCodec.isH264) VideoCodec.H264 else VideoCodec.H265
        // Codec settings are written only before the streamer has started, so a running stream
        // keeps its codec.
        if (!streamer.started) streamer.config.videoCodec = videoCodec

        // Audio codecs are handled by ordinal; the third one is not supported
        val audioCodec = AudioCodec.AAC
        // AAC is always chosen here, so the throwing branch applies only if AAC's ordinal is 2.
        if (!streamer.started) streamer.config.audioCodec = when (audioCodec.ordinal) {
            2 -> throw IllegalArgumentException("Unsupported codec: ${audioCodec.name}")
            else -> audioCodec
        }

        val sampleRate = encoder.sampleRate
        val isStereo = encoder.aChannelConfig == AudioFormat.CHANNEL_IN_STEREO
        streamer.config.sampleRate = sampleRate
        streamer.config.stereo = isStereo

        streamer.worker.config.let {
            // The audio buffer follows the worker's configured codec. Ordinal 0 gets a plain
            // 16-bit buffer, and ordinal 1 gets a FIFO that also needs the sample rate and channel
            // layout.
            when (it.audioCodec.ordinal) {
                0 -> streamer.worker.primaryBuffer = SimpleBuffer().also {
                    it.format = SampleFormat.SND_16_BIT
                }
                1 -> streamer.worker.primaryBuffer = FifoBuffer().also {
                    it.sampleRate = sampleRate
                    it.stereo = isStereo
                    it.format = SampleFormat.SND_16_BIT
                }
                2 -> throw IllegalArgumentException("Unsupported codec: ${it.audioCodec.name}")
            }
        }

        session.startStream(rtmpUrl)
    }

    override fun stop() {
        try {
            // Failures while stopping are printed and swallowed, so stop never throws from
            // stopStream.
            session.stopStream()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * AAC gets id 101 and every other MIME type gets 100. writeSampleData later routes samples on
     * exactly these two values.
     */
    override fun addTrack(trackFormat: MediaFormat) = when (trackFormat.getString(MediaFormat.KEY_MIME)!!) {
        "audio/mp4a-latm" -> 101
        else -> 100
    }

    override fun writeSampleData(
        trackIndex: Int,
        byteBuf: ByteBuffer,
        bufferInfo: MediaCodec.BufferInfo,
        isKeyFrame: Boolean
    ) {
        // Handle a pending sync frame request
        if (state.ready) {
            // A pending request is consumed here. With a running stream, it forces a keyframe and
            // resends the stored headers. Without one, the flag is restored so the request waits.
            state.ready = false

            // Check if we're already running
            if (state.running) {
                // Request a keyframe
                val paramBundle = Bundle()
                paramBundle.putInt(MediaCodec.PARAMETER_KEY_REQUEST_SYNC_FRAME, 0)
                state.encoder.vencoder!!.setParameters(paramBundle)

                // Resend the sequence headers
                state.streamer.sendSequenceHeaders(state.spsBuffer, state.ppsBuffer, state.idrBuffer)
            } else state.ready = true
        }

        // Until the sequence headers are sent, take them from the incoming buffer
        if (!state.running) if (isKeyFrame) {
            val keyFrame = byteBuf.duplicate()

            // Copy the frame bytes
            val bytes = ByteArray(bufferInfo.size)
            // Copies bufferInfo.size bytes from a duplicate so the caller's buffer position is
            // left unchanged.
            keyFrame.get(bytes, 0, bytes.size)
            keyFrame.rewind()

            // Find the first two start codes
            var firstSeparator = -1
            var secondSeparator = -1
            // Scans for the 4-byte start code 00 00 00 01; frames shorter than 5 bytes skip the
            // loop. Example: codes at 0 and 12 give sps = bytes[0,12) and pps = bytes[12,end).
            // Both keep their start codes.
            for (index in 0..bytes.size - 5) {
                // Look for separators (0x00000001)
                val separator = bytes[index].toInt() == 0x00 && bytes[index + 1].toInt() == 0x00 &&
                    bytes[index + 2].toInt() == 0x00 && bytes[index + 3].toInt() == 0x01
                if (separator) if (firstSeparator == -1) {
                    firstSeparator = index
                } else {
                    secondSeparator = index
                    break
                }
            }

            var keyFrames: Pair<ByteBuffer, ByteBuffer>? = null
            if (firstSeparator != -1 && secondSeparator != -1) {
                // Extract the NAL units
                val sps = ByteArray(secondSeparator - firstSeparator).apply { System.arraycopy(bytes, firstSeparator, this, 0, size) }
                val pps = ByteArray(bytes.size - secondSeparator)
                    .apply { System.arraycopy(bytes, secondSeparator, this, 0, size) }

                // Create ByteBuffer objects from the byte arrays
                keyFrames = Pair(ByteBuffer.wrap(sps), ByteBuffer.wrap(pps))
            }

            // Check if the key frame could be split up
            if (keyFrames != null) {
                // Store the parameter sets and send them
                state.spsBuffer = keyFrames.first
                state.ppsBuffer = keyFrames.second
                // This split yields no IDR part, so null is sent in its place.
                state.idrBuffer = null
                state.streamer.sendSequenceHeaders(state.spsBuffer, state.ppsBuffer, state.idrBuffer)
                state.running = true
            }
        } else if (!state.running) {
            // Split the frame into NAL units
            val keyFrames = NalUnitSplitter.splitNalUnits(byteBuf.duplicate())

            // Check if all three NAL units are available to pass into the streamer
            if (keyFrames != null && keyFrames.size == 3) {
                // Store the parameter sets and send them
                state.spsBuffer = keyFrames[1]
                state.ppsBuffer = keyFrames[2]
                state.idrBuffer = keyFrames[0]
                state.streamer.sendSequenceHeaders(state.spsBuffer, state.ppsBuffer, state.idrBuffer)
                state.running = true
            }
        }

        // Queue the frame only when it's media data
        if (100 == trackIndex) {
            session.let {
                if (it.worker.stopped) {
                    val buffer = it.worker.secondaryBuffer
                    buffer.write(byteBuf, bufferInfo, SampleCallback(it.worker, 1))
                }
            }
        } else session.let {
            if (it.worker.stopped) {
                val buffer = it.worker.primaryBuffer
                buffer.write(byteBuf, bufferInfo, SampleCallback(it.worker, 0))
            }
        }
    }

    fun handleCodecConfig() {
        // Send the sequence headers taken from the encoder's output format
        val mediaFormat = encoder.videoFormat
        val encoder2 = state
        when (encoder2.encoder.choosenVideoCodec.isH264) {
            true -> {
                // For H.264, csd-0 and csd-1 already hold the SPS and PPS, so no splitting is
                // needed.
                encoder2.spsBuffer = mediaFormat.getByteBuffer("csd-0")
                encoder2.ppsBuffer = mediaFormat.getByteBuffer("csd-1")
                encoder2.idrBuffer = null
                encoder2.streamer.sendSequenceHeaders(encoder2.spsBuffer, encoder2.ppsBuffer, encoder2.idrBuffer)
                encoder2.running = true
            }
            else -> NalUnitSplitter.splitNalUnits(mediaFormat.getByteBuffer("csd-0"))?.also {
                encoder2.spsBuffer = it[1]
                encoder2.ppsBuffer = it[2]
                encoder2.idrBuffer = it[0]
                encoder2.streamer.sendSequenceHeaders(encoder2.spsBuffer, encoder2.ppsBuffer, encoder2.idrBuffer)
                encoder2.running = true
            }
        }
    }
}
