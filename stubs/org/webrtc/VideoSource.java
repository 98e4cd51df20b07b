package org.webrtc;

/**
 * Stand-in for org.webrtc.VideoSource from WebRTC's Android SDK, which Maven Central does not serve (nor
 * the native engine behind it): only the members that this app calls, keeping what they are given.
 */
public class VideoSource extends MediaSource {
    public final CapturerObserver capturerObserver = new CapturerObserver() {
        @Override
        public void onCapturerStarted(boolean success) {
        }

        @Override
        public void onCapturerStopped() {
        }

        @Override
        public void onFrameCaptured(VideoFrame frame) {
        }
    };
    public VideoProcessor videoProcessor;

    public CapturerObserver getCapturerObserver() {
        return capturerObserver;
    }

    public void setVideoProcessor(VideoProcessor processor) {
        this.videoProcessor = processor;
    }

    public int outputWidth;
    public int outputHeight;
    public int outputFps;

    public void adaptOutputFormat(int width, int height, int fps) {
        outputWidth = width;
        outputHeight = height;
        outputFps = fps;
    }
}
