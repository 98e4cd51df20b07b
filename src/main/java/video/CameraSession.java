/*
 * Builds and tears down local camera capture and feeds it into a WebRTC peer session. startCamera
 * chooses a camera, creates a video source with an EncodingVideoProcessor, initializes the
 * capturer on a SurfaceTextureHelper, creates the video track and attaches the view's renderer.
 * addTracks then adds the audio track and that video track to streamHolder's peer connection and
 * creates an offer, so a camera must have been started first. releaseCapture frees the capture
 * resources. reset restarts the camera when its track was disposed, then renegotiates.
 */
package video;

import app.bubble2.BoardController;
import app.broadcast.VideoRendererRegistry;
import app.broadcast.seats.SeatUpdateListener;
import app.callback.ActionCallback;
import app.call.PeerSession;
import app.call.RtcManager;
import app.call.StatsCollector;
import app.call.StreamListener;
import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.face.EncodingVideoProcessor;
import app.storage.ImageLoader;
import app.streaming.mux.TaskHandler;
import app.ui4.LoadCallback;

import android.view.View;

import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.custom.CustomSurfaceViewRenderer;

import org.webrtc.AudioSource;
import org.webrtc.AudioTrack;
import org.webrtc.Camera2Enumerator;
import org.webrtc.CameraVideoCapturer;
import org.webrtc.MediaStream;
import org.webrtc.MediaStreamTrack;
import org.webrtc.SurfaceTextureHelper;
import org.webrtc.VideoSource;
import org.webrtc.VideoTrack;

import render2.RenderState;

public final class CameraSession implements CaptureCallbacks, StreamListener
{
    /**
     * Source of the surface renderer, the visibility flag and the size and format values that
     * startCamera uses.
     */
    public RenderState viewHolder;
    public CameraVideoCapturer capturer;
    public VideoSource videoSource;
    public VideoTrack videoTrack;
    public AudioTrack audioTrack;
    public CustomSurfaceViewRenderer renderer;
    public SurfaceTextureHelper textureHelper;
    public EncodingVideoProcessor videoProcessor;
    public PeerSession streamHolder;

    @Override
    public final void onAddStream(MediaStream stream)
    {}

    @Override
    public final void onFirstPacketReceived(MediaStreamTrack.MediaType mediaType)
    {}

    @Override
    public final void onStreamRemoved()
    {}

    @Override
    public final CustomSurfaceViewRenderer getRenderer()
    {
        return renderer;
    }

    @Override
    public final void setConnected(boolean connected)
    {
        // When connected, this posts to the UI thread through the view's listener; when
        // disconnected, it reports a failed retry to the session watchdog.
        RenderState viewHolder = this.viewHolder;
        if (connected) {
            viewHolder.stateListener.postToUiThread();
        } else {
            viewHolder.stateListener.getClass();
            streamHolder.watchdog.onRetryFailed();
        }
    }

    public final void startCapture(LoadCallback callback)
    {
        try {
            // Stops the camera, releases the encoder and closes the peer before calling
            // callback.onSuccesfull; if any step throws, the error is logged and the callback is
            // skipped.
            releaseCapture();
            if(videoProcessor != null)
                videoProcessor.releaseEncoder(true);
            streamHolder.closePeer();
            callback.onSuccesfull();
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    public final void startCamera()
    {
        RenderState viewHolder = this.viewHolder;
        // With visible false, the renderer is shown and capture starts below; with visible true,
        // the renderer is hidden and the track is disabled instead.
        if(!viewHolder.visible)
            viewHolder.surfaceRenderer.setVisibility(View.VISIBLE);
        else
            viewHolder.surfaceRenderer.setVisibility(View.GONE);

        viewHolder.surfaceRenderer.init(RtcManager.getInstance().eglContext, new DefaultRendererEvents());

        ((MainActivity) TaskHandler.getInstance().context).getClass();
        Object res = MainActivity.appState.imageLoader;
        String pref = app.json.AppUtils2.getSelectedCameraAction(true);
        // An empty stored camera preference selects the front camera; otherwise the current camera
        // id is opened, or the front camera when that id is null.
        boolean result = AppUtils.isEmpty(((ImageLoader) res).getString(pref));
        if(result)
            capturer = createFrontCapturer();
        else {
            String cameraId = app.json.AppUtils2.getCurrentCameraId();
            if(cameraId != null) {
                Camera2Enumerator enumerator = new Camera2Enumerator(viewHolder.surfaceRenderer.getContext());
                capturer = enumerator.createCapturer(cameraId, null);
            }
            else
                capturer = createFrontCapturer();
        }

        // With no front-facing camera, the first available camera is used instead.
        if(capturer == null) {
            Camera2Enumerator enumerator = new Camera2Enumerator(viewHolder.surfaceRenderer.getContext());
            String[] deviceNames = enumerator.getDeviceNames();
            // With no camera at all, the method returns before any source or track is made.
            if(deviceNames.length == 0)
                return;
            capturer = enumerator.createCapturer(deviceNames[0], null);
        }

        videoSource = RtcManager.getInstance().factory.createVideoSource(capturer.isScreencast());

        viewHolder.surfaceRenderer.setStreaming(true);
        if(textureHelper == null)
            textureHelper = SurfaceTextureHelper.create("CaptureThread", RtcManager.getInstance().eglContext);

        // A previous processor releases its encoder before it is replaced.
        if(videoProcessor != null)
            videoProcessor.releaseEncoder(false);
        videoProcessor = new EncodingVideoProcessor(this, viewHolder, textureHelper);

        videoSource.setVideoProcessor(videoProcessor);
        // Adapts only when both values are positive, passing orientation, scale and offsetY as
        // adaptOutputFormat's width, height and frame rate.
        if(viewHolder.scale > 0 && viewHolder.orientation > 0)
            videoSource.adaptOutputFormat(viewHolder.orientation, viewHolder.scale, viewHolder.offsetY);

        capturer.initialize(textureHelper, viewHolder.surfaceRenderer.getContext(), videoSource.getCapturerObserver());
        videoTrack = RtcManager.getInstance().factory.createVideoTrack("102", videoSource);
        videoTrack.addSink(viewHolder.surfaceRenderer);
        renderer = viewHolder.surfaceRenderer;
        if(!viewHolder.visible) {
            // offsetX is passed as the capture frame rate.
            capturer.startCapture(viewHolder.width, viewHolder.height, viewHolder.offsetX);
        }
        else {
            videoTrack.setEnabled(false);
        }
        // Guarded separately, so a failure while attaching to the broadcast screen leaves the
        // running camera in place.
        try {
            VideoRendererRegistry.getInstance().getClass();
            VideoRendererRegistry.getBroadcastActivity().screen.attachCamera(this);
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    public final void releaseCapture()
    {
        // Each resource has its own try block, so one failure does not stop the rest, and each
        // field is nulled so a second call does nothing.
        try {
            if(capturer != null) {
                capturer.stopCapture();
                capturer.dispose();
                capturer = null;
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, false);
        }
        try {
            if(videoSource != null) {
                videoSource.dispose();
                videoSource = null;
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, false);
        }
        try {
            if(textureHelper != null) {
                textureHelper.stopListening();
                textureHelper.dispose();
                textureHelper = null;
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, false);
        }
        try {
            if(renderer != null) {
                renderer.release();
                renderer = null;
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, false);
        }
    }

    public final CameraVideoCapturer createFrontCapturer() {
        // Returns the first front-facing device in enumeration order, or null if there is none.
        Camera2Enumerator enumerator = new Camera2Enumerator(viewHolder.surfaceRenderer.getContext());
        String[] deviceNames = enumerator.getDeviceNames();
        int count = deviceNames.length;
        int index = 0;
        while (index < count) {
            String deviceName = deviceNames[index];
            if (enumerator.isFrontFacing(deviceName)) {
                return enumerator.createCapturer(deviceName, null);
            }
            index++;
        }
        return null;
    }

    public final EncodingVideoProcessor getVideoProcessor()
    {
        // Passes the current textureHelper, which is null until startCamera creates one.
        if(videoProcessor == null)
            videoProcessor = new EncodingVideoProcessor(this, viewHolder, textureHelper);
        return videoProcessor;
    }

    public final void setRenderer(CustomSurfaceViewRenderer renderer)
    {
        // Does nothing unless a video track exists and the new renderer is non-null. The old
        // renderer is unhooked, released and hidden before the new one is initialized, shown and
        // added as a sink.
        if(videoTrack != null && renderer != null) {
            if (this.renderer != null) {
                videoTrack.removeSink(this.renderer);
                this.renderer.release();
                this.renderer.setVisibility(View.GONE);
            }
            this.renderer = renderer;
            renderer.init(RtcManager.getInstance().eglContext, new EmptyRendererEvents());
            this.renderer.setVisibility(View.VISIBLE);
            videoTrack.addSink(renderer);
        }
    }

    public final void startLocalVideo()
    {
        // Skipped once the session is closed; the stats listener is passed only when a stats timer
        // exists.
        if(streamHolder.isClosed())
            return;
        StatsCollector collector = streamHolder.statsTimer;
        SeatUpdateListener listener = null;
        if(collector != null)
            listener = collector.listener;

        viewHolder.surfaceRenderer = renderer;
        startCapture(new ActionCallback(this, listener, 21));
    }

    public final void reset() {
        // Clears the board controller's touch state and rebuilds the camera if the track was
        // disposed. It then builds a new peer connection and adds the tracks, which also creates
        // the offer, and unmutes the microphone last. Any exception ends the remaining steps after
        // it is logged.
        try {
            BoardController session = RtcManager.getInstance().boardController;
            session.touchX = 0;
            session.context = null;
            if(videoTrack.isDisposed()) {
                releaseCapture();
                startCamera();
            }

            streamHolder.createPeerConnection();
            addTracks();
            VideoRendererRegistry.getInstance().getClass();
            if (RtcManager.getInstance().audioModule != null) {
                RtcManager.getInstance().audioModule.setMicrophoneMute(false);
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, false);
        }
    }

    public final void addTracks()
    {
        // The audio track is made once and reused; both tracks are added before createOffer so the
        // offer carries them.
        if(audioTrack == null) {
            AudioSource audioSource = RtcManager.getInstance().factory.createAudioSource(
                    RtcManager.getInstance().sslInitializer.value.audioConstraints);
            audioTrack = RtcManager.getInstance().factory.createAudioTrack("103", audioSource);
        }
        streamHolder.peerConnection.addTrack(audioTrack);
        streamHolder.peerConnection.addTrack(videoTrack);
        streamHolder.createOffer();
    }
}
