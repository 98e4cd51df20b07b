/*
 * Adapts media-stack callbacks by reading the live activity's webRtcMode flag anew on every call,
 * so a mode switch mid-stream redirects later calls. The non-WebRTC path delegates to the
 * publisher and its encoder; the WebRTC path uses the activity's MenuAnimator, its expanded flag
 * and the session's stream config. Exceptions are logged instead of reaching the media stack, and
 * the query methods then return fixed defaults.
 */
package R;

import app.callback.MenuAnimator;
import app.ui4.AppSession;
import app.face.CurrentSession;
import app.face.EffectType;
import app.deviceinfo.CrashReporter;

import net.midezo.yasea.MediaStack;
import net.midezo.yasea.SrsEncoder;

/**
 * Routes media-stack callbacks to the publisher's encoder or, on the WebRTC path, to the message
 * embedder. Each call tests the activity's webRtcMode flag.
 */
public final class StreamEventListener implements MediaStack.IMediaEventListener {
    /**
     * Gives access to liveActivity and publisher; each callback reads them through it again.
     */
    public final BroadcastController owner;
    /**
     * Fixed at construction; only setVideoMessageEmbedding reads it, to pick the effect type to
     * remove.
     */
    public final boolean messageMode;

    public StreamEventListener(BroadcastController controller, boolean messageMode) {
        this.owner = controller;
        this.messageMode = messageMode;
    }

    @Override // net.midezo.yasea.MediaStack.IMediaEventListener
    public final void embedVideoMessageFrameBuffer(byte[] data, int offset, int length, boolean isKeyFrame, int trackTime, int sendDelayMs) {
        BroadcastController controller = this.owner;
        try {
            if (!controller.liveActivity.webRtcMode) {
                controller.publisher.embedVideoMessageFrameBuffer(data, offset, length, isKeyFrame, trackTime, sendDelayMs);
            } else if (controller.liveActivity.getMenuAnimator() != null) {
                controller.liveActivity.getMenuAnimator().onVideoFrame(data, offset, length, isKeyFrame, trackTime, sendDelayMs);
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, false);
        }
    }

    @Override // net.midezo.yasea.MediaStack.IMediaEventListener
    public final int getStreamingFrameRate() {
        BroadcastController controller = this.owner;
        // 28 fps is the fallback: returned when the profile lookup fails, when WebRTC has no
        // MenuAnimator, or when an exception is thrown.
        int frameRate = 28;
        try {
            if (!controller.liveActivity.webRtcMode) {
                controller.publisher.getEncoder();
                // The rate returned is the static SrsEncoder.VFPS, not a value read from this
                // publisher's encoder instance.
                return SrsEncoder.VFPS;
            }
            if (controller.liveActivity.getMenuAnimator() != null) {
                try {
                    // The inner try lets a failed profile lookup return 28 instead of reaching the
                    // outer catch.
                    frameRate = AppSession.instance.userProfile.getStreamConfig().getFrameRate();
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, false);
                }
                return frameRate;
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, false);
        }
        return 28;
    }

    @Override // net.midezo.yasea.MediaStack.IMediaEventListener
    public final boolean isLowProfileAudioStreaming() {
        BroadcastController controller = this.owner;
        try {
            if (!controller.liveActivity.webRtcMode) {
                return controller.publisher.getEncoder().isLowProfileAudioStreaming();
            }
            if (controller.liveActivity.getMenuAnimator() != null) {
                try {
                    // A failure here is logged and falls through to the final return.
                    return AppSession.instance.userProfile.getStreamConfig().isLowProfileAudio();
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, false);
                }
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, false);
        }
        // The WebRTC path without an embedder and every failure return true.
        return true;
    }

    @Override // net.midezo.yasea.MediaStack.IMediaEventListener
    public final boolean isVideoMessageEmbedding() {
        BroadcastController controller = this.owner;
        try {
            if (!controller.liveActivity.webRtcMode) {
                return controller.publisher.getEncoder().isVideoMessageEmbedding();
            }
            if (controller.liveActivity.getMenuAnimator() != null) {
                // On WebRTC the state is the animator's expanded flag, which
                // setVideoMessageEmbedding writes, so the two stay in step; without an animator
                // the answer is false.
                return controller.liveActivity.getMenuAnimator().expanded;
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, false);
        }
        return false;
    }

    @Override // net.midezo.yasea.MediaStack.IMediaEventListener
    public final boolean isWebRtc() {
        return this.owner.liveActivity.webRtcMode;
    }

    @Override // net.midezo.yasea.MediaStack.IMediaEventListener
    public final void setVideoMessageEmbedding(boolean isStart) {
        BroadcastController controller = this.owner;
        try {
            // On WebRTC with no MenuAnimator the call is ignored.
            if (controller.liveActivity.webRtcMode) {
                if (controller.liveActivity.getMenuAnimator() != null) {
                    MenuAnimator voiceMessageHost = controller.liveActivity.getMenuAnimator();
                    boolean messageMode = this.messageMode;
                    try {
                        // expanded is written before the filter removal, so
                        // isVideoMessageEmbedding already reports the new state even if the
                        // removal throws.
                        voiceMessageHost.expanded = isStart;
                        // The effect and its queued frames are removed only when embedding
                        // stops. messageMode picks VIDEO_MESSAGE, otherwise VIDEO_SHARING is used.
                        if (!isStart) {
                            ((CurrentSession) voiceMessageHost.target).removeFilters(!messageMode ? EffectType.VIDEO_SHARING : EffectType.VIDEO_MESSAGE);
                        }
                    } catch (Exception e) {
                        CrashReporter.instance.logError(e, false);
                    }
                }
            } else {
                controller.publisher.getEncoder().setVideoMessageEmbedding(isStart);
            }
        } catch (Exception e2) {
            CrashReporter.instance.logError(e2, false);
        }
    }
}
