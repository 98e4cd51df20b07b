/*
 * ExoPlayer renderers factory that keeps the default audio renderer list but swaps the first
 * MediaCodecAudioRenderer for a SpeakerAudioRenderer. The new renderer is bound to the player
 * controller's broadcast activity and to the same AudioSink. The controller's activity is read
 * each time audio renderers are built, so it must be set by then. Non-audio renderers and any
 * later audio renderers stay as the superclass made them.
 */
package R;

import android.content.Context;
import android.os.Handler;

import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.Renderer;
import com.google.android.exoplayer2.audio.AudioRendererEventListener;
import com.google.android.exoplayer2.audio.AudioSink;
import com.google.android.exoplayer2.audio.MediaCodecAudioRenderer;
import com.google.android.exoplayer2.mediacodec.MediaCodecSelector;
import com.mobile.eris.activity.LiveVideoBroadcastActivity;

import java.util.ArrayList;

public final class LiveRenderersFactory extends DefaultRenderersFactory {

    public final LivePlayerController playerController;

    public LiveRenderersFactory(LivePlayerController owner, Context context) {
        super(context);
        this.playerController = owner;
    }

    @Override
    public void buildAudioRenderers(Context context, int extensionRendererMode,
                                    MediaCodecSelector mediaCodecSelector,
                                    boolean enableDecoderFallback,
                                    AudioSink audioSink,
                                    Handler eventHandler,
                                    AudioRendererEventListener eventListener,
                                    ArrayList<Renderer> out) {
        // The superclass fills out first, so the replacement keeps the slot index and the order of
        // the default list.
        super.buildAudioRenderers(context, extensionRendererMode, mediaCodecSelector, enableDecoderFallback,
                audioSink, eventHandler, eventListener, out);
        // Replace the first default audio renderer with the custom one
        for (int i = 0; i < out.size(); i++) {
            Renderer candidate = out.get(i);
            if (candidate instanceof MediaCodecAudioRenderer) {
                LiveVideoBroadcastActivity activity = this.playerController.activity;
                // Built with MediaCodecSelector.DEFAULT and two nulls, not with the
                // mediaCodecSelector, eventHandler and eventListener passed in.
                SpeakerAudioRenderer customRenderer = new SpeakerAudioRenderer(
                        activity,
                        MediaCodecSelector.DEFAULT,
                        null,
                        null,
                        audioSink);
                customRenderer.broadcaster = null;
                // Fields are set after construction: no broadcaster and a bufferSize of -1.
                customRenderer.bufferSize = -1;
                customRenderer.activity = activity;
                customRenderer.audioSink = audioSink;
                out.set(i, customRenderer);
                // Stops at the first match, so only one renderer is swapped.
                break;
            }
        }
    }
}
