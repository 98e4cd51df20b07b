/*
 * Receives WebRTC audio callbacks. Each recorded microphone buffer may be amplified and, while
 * voice messages are queued, is overwritten in place with their bytes. Written playback audio only
 * reports its volume. The read position is kept on the owner's BoardController across callbacks:
 * context holds the current byte[] chunk and touchX the offset into it, so one chunk can span
 * several buffers.
 */
package app.call;

import app.broadcast.VideoRendererRegistry;
import app.bubble2.BoardController;
import R.BroadcastController;
import app.deviceinfo.CrashReporter;
import app.deviceinfo.DateUtils;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Arrays;

import net.midezo.yasea.MediaMessageManager;
import net.midezo.yasea.VoiceAnalyzer;

import org.webrtc.audio.AudioRecordDataCallback;
import org.webrtc.audio.AudioTrackDataCallback;

public final class AudioDataRelay implements AudioTrackDataCallback, AudioRecordDataCallback {

    public final RtcManager owner;

    public AudioDataRelay(RtcManager owner) {
        this.owner = owner;
    }

    @Override
    public void onAudioDataRecorded(int sampleRate, int numberOfChannels, int numberOfFrames, ByteBuffer data) {
        BoardController t = owner.boardController;
        try {
            if(t.touchY > 0) {
                // A positive touchY is passed as the gain. data must be array-backed, because
                // array() throws otherwise.
                VoiceAnalyzer.getInstance().addGainToVolume(data.array(), data.arrayOffset(), data.limit(), t.touchY);
            }
            // Queued voice message data replaces the recorded microphone input.
            if(!MediaMessageManager.getVoiceStack().isEmpty()) {
                ((Buffer) data).clear();
                // After clear(), position is 0 and limit is the capacity, so the whole buffer is
                // refilled from the start.
                int limit = data.limit();
                byte[] array = data.array();
                int position = data.position();
                int arrayOffset = data.arrayOffset();
                while(true) {
                    byte[] current = (byte[]) t.context;
                    // A chunk is used up once touchX reaches its length. The next one is then
                    // removed from the front of the voice stack; with the stack empty, the rest of
                    // the buffer is zeroed to silence.
                    if(current == null || t.touchX >= current.length) {
                        if(MediaMessageManager.getVoiceStack().isEmpty()) {
                            Arrays.fill(array, arrayOffset + position, arrayOffset + limit, (byte) 0);
                            break;
                        }
                        t.context = (byte[]) MediaMessageManager.getVoiceStack().remove(0);
                        t.touchX = 0;
                    }
                    byte[] chunk = (byte[]) t.context;
                    if(chunk == null) {
                        break;
                    }
                    // count is the smaller of the bytes left in the chunk and the room left in the
                    // buffer. For example, 3000 bytes left with 1920 free copies 1920, and the
                    // next callback resumes at that touchX.
                    int count = chunk.length - t.touchX;
                    int space;
                    if(count > (space = limit - position)) {
                        count = space;
                    }
                    int offset = t.touchX;
                    if(offset + count >= chunk.length) {
                        count = chunk.length - offset;
                    }
                    if(count <= 0) {
                        break;
                    }
                    System.arraycopy(chunk, t.touchX, array, (arrayOffset + position), count);
                    t.touchX += count;
                    if((position += count) < limit) {
                        continue;
                    }
                    break;
                }
            }
            ((RtcManager) t.lock).dispatchVolume(-1L);
            if(VideoRendererRegistry.getBroadcastActivity() != null && !VideoRendererRegistry.getBroadcastActivity().destroyed) {
                BroadcastController bc = VideoRendererRegistry.getBroadcastActivity().getController();
                bc.lastFrameSentTime = DateUtils.currentTimeMillis();
            }
        } catch(Exception exc) {
            CrashReporter.instance.logError(exc, false);
        }
    }

    @Override
    public void onAudioDataWritten(long volume, ByteBuffer data) {
        try {
            // Playback volume is forwarded as given, unlike the -1 sent for recorded audio.
            owner.dispatchVolume(volume);
        }
        catch (Exception exc) {
            CrashReporter.instance.logError(exc, true);
        }

    }


}
