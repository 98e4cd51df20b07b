/*
 * Keeps two maps for a broadcast: incoming video renderers as CallSession objects keyed by item
 * position, and local camera viewers as CameraSession objects keyed by Long peer or user id.
 * createRenderer and attachViewer build and register entries, and detachRenderer, stopViewer and
 * removeRenderers end them. stopAll tears everything down and then disposes RTC state, either on
 * the calling thread or posted to the UI thread. The current user's entry in the viewer map backs
 * the encoder, processor and switch-camera helpers. A lock object serializes renderer-map updates
 * in createRenderer and removeRenderers, and also the native YUV conversions.
 */
package app.broadcast;

import app.broadcast.seats.BroadcastSeatManager;

import app.call.RtcManager;
import app.call.StreamStarter;

import app.call2.CallSession;
import app.call2.Channel;
import app.call2.FirstFrameGuard;
import app.call2.SessionAction;

import app.callback.ActionCallback;

import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;

import app.face.CurrentSession;
import app.face.EncodingVideoProcessor;

import app.json.AppUtils2;

import render2.RenderBase;
import render2.RenderState;

import R.ActivityActionHandler;
import R.IntPair;
import R.VideoItemState;

import app.streaming.mux.TaskHandler;

import app.tiles.UiTaskRunnable;


import app.ui4.ActivityTracker;
import app.ui4.AppSession;

import video.CameraSession;
import video.CaptureCallbacks;
import video.EmptyCameraSwitchHandler;

import android.view.View;

import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.activity.LiveVideoBroadcastActivity;
import com.mobile.eris.custom.CustomSurfaceViewRenderer;
import com.mobile.eris.model.StreamConfig;

import org.webrtc.audio.JavaAudioDeviceModule;

import com.common.nativecall.YuvNative;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Iterator;

public final class VideoRendererRegistry {

	/**
	 * Default registry, built lazily by getInstance.
	 */
	public static VideoRendererRegistry instance;
	/**
	 * Second registry from getLiveInstance; clear() sets it back to null, so the next call builds
	 * a fresh one.
	 */
	public static VideoRendererRegistry liveInstance;

	/**
	 * Camera sessions keyed by Long id; values are cast to CaptureCallbacks and CameraSession when
	 * read.
	 */
	public HashMap viewersById;
	/**
	 * Incoming CallSession renderers keyed by the item position passed to createRenderer.
	 */
	public HashMap renderersById;
	/**
	 * Monitor for renderer-map iteration and inserts, and for the native YUV calls below.
	 */
	public Object lock;

	public VideoRendererRegistry() {
	}

	/**
	 * Creates the registry and its maps on the first call and returns the same object afterwards;
	 * it is separate from the live instance.
	 */
	public static VideoRendererRegistry getInstance() {

		if (instance == null) {
			VideoRendererRegistry helper = new VideoRendererRegistry();
			helper.viewersById = new HashMap();
			helper.renderersById = new HashMap();
			helper.lock = new Object();
			instance = helper;
		}

		return instance;
	}

	/**
	 * Same lazy build as getInstance, but for the live registry.
	 */
	public static VideoRendererRegistry getLiveInstance() {

		if (liveInstance == null) {
			final Object ctx = TaskHandler.getInstance().context;
			VideoRendererRegistry helper = new VideoRendererRegistry();
			helper.viewersById = new HashMap();
			helper.renderersById = new HashMap();
			helper.lock = new Object();
			liveInstance = helper;
		}

		return liveInstance;
	}

	/**
	 * Returns null when no activity is tracked or when the match is another type.
	 */
	public static LiveVideoBroadcastActivity getBroadcastActivity() {

		final BaseActivity activity = ActivityTracker.findActivity(LiveVideoBroadcastActivity.class);
		if (activity instanceof LiveVideoBroadcastActivity) {
			return (LiveVideoBroadcastActivity) activity;
		} else {
			return null;
		}
	}

	/**
	 * Ends every renderer, then every viewer, then calls RtcManager.disposeOlder and releases
	 * leftover audio-record resources. With wait true, all of this runs on the calling thread and
	 * RtcManager.release follows. With wait false, each end call receives true, disposal is posted
	 * to the UI thread through SessionStopTask, and RtcManager is not released.
	 */
	public void stopAll(final int sessionId, final boolean wait) {

		try {
			// Key snapshots are taken first because detachRenderer removes entries from the map
			// being walked; iterating the live key set would throw
			// ConcurrentModificationException.
			final Object[] playbackKeys = renderersById.keySet().toArray();
			final Object[] sessionKeys = viewersById.keySet().toArray();

			for (final Object key : playbackKeys) {
				detachRenderer((Long) key, !wait);
			}

			for (final Object key : sessionKeys) {
				stopViewer((Long) key, !wait);
			}

			if (wait) {
				RtcManager.getInstance().disposeOlder(sessionId);
			} else {
				AppUtils.runOnUiThread(new SessionStopTask(sessionId));
			}

			// Runs in both modes, whenever the audio module exists.
			final JavaAudioDeviceModule audioDeviceModule = RtcManager.getInstance().audioModule;
			if (audioDeviceModule != null) {
				audioDeviceModule.getAudioRecord().releaseAudioResorcesIfStillNotReleased();
			}


			if (wait) {
				RtcManager.release();
			}
		} catch (Exception e) {
			CrashReporter.instance.logError(e, true);
		}
	}

	/**
	 * Ends and drops each renderer whose session is flagged ended and, for a non-null rendererId,
	 * whose config timestamp equals that id. A null id matches every ended session. Sessions that
	 * are not flagged ended stay registered.
	 */
	public void removeRenderers(final Long rendererId, final boolean delay) {

		try {
			synchronized (lock) {
				for (final Iterator it = renderersById.values().iterator(); it.hasNext();) {
					final Channel channel = (Channel) it.next();
					final CallSession session = (CallSession) channel;
					if (session.ended && (rendererId == null || rendererId.equals(session.config.timestamp))) {
						session.endCall(delay);
						// Removing through the iterator keeps the loop valid while the map
						// shrinks.
						it.remove();
					}
				}
			}
		} catch (Exception e) {
			CrashReporter.instance.logError(e, true);
		}
	}

	/**
	 * Empties both maps of this registry and also nulls the live singleton, whichever registry
	 * this is. Entries are dropped without endCall or a capture stop.
	 */
	public void clear() {

		try {
			viewersById.clear();
			renderersById.clear();
			liveInstance = null;
		} catch (Exception e) {
			CrashReporter.instance.logError(e, true);
		}
	}

	/**
	 * Encoder of the current user's camera pipeline, created on demand by getOrCreateEncoder; null
	 * when the current user has no viewer.
	 */
	public CurrentSession getCurrentStats() {
		CurrentSession result = null;

		final CaptureCallbacks viewer = (CaptureCallbacks) viewersById.get(AppSession.instance.currentUser.getUserId());
		if (viewer != null) {
			result = ((CameraSession) viewer).getVideoProcessor().getOrCreateEncoder();
		}

		return result;
	}

	/**
	 * Video processor of the current user's camera session, or null when none is registered.
	 */
	public EncodingVideoProcessor getCurrentSession() {
		EncodingVideoProcessor result = null;

		final CaptureCallbacks viewer = (CaptureCallbacks) viewersById.get(AppSession.instance.currentUser.getUserId());
		if (viewer != null) {
			result = ((CameraSession) viewer).getVideoProcessor();
		}

		return result;
	}

	public CaptureCallbacks getCurrentViewer() {

		return (CaptureCallbacks) viewersById.get(AppSession.instance.currentUser.getUserId());
	}

	/**
	 * Builds a RenderBase from the item: position becomes the timestamp, and title and url become
	 * tag and label. It wraps that in a CallSession that starts unreleased with no frame seen. The
	 * surface is initialized with RtcManager's shared EGL context and a FirstFrameGuard. Two
	 * SessionAction steps are queued, 0 on the surface and 1 on the UI thread. Only then is the
	 * session put under item.position, which replaces any earlier entry at that position without
	 * ending it.
	 */
	public CallSession createRenderer(final StreamStarter sessionHelper, final CustomSurfaceViewRenderer surface, final VideoItemState item, final ActivityActionHandler renderer) {

		final RenderBase view = new RenderBase();
		final CallSession session = new CallSession(sessionHelper, view);
		view.timestamp = item.position;
		view.surfaceRenderer = surface;
		view.tag = item.title;
		view.label = item.url;
		session.ended = item.ended;
		view.renderer = renderer;
		session.released = false;
		session.firstFrameSeen = false;
		surface.setCropRatio(null, 0);
		surface.setSurfaceTextureListener(view.surfaceRenderer);
		view.surfaceRenderer.setVisibility(View.VISIBLE);
		session.renderer = view.surfaceRenderer;
		session.renderer.init(RtcManager.getInstance().eglContext, new FirstFrameGuard(session));
		view.surfaceRenderer.post(new SessionAction(session, 0));
		AppUtils.runOnUiThread(new SessionAction(session, 1));
		synchronized (lock) {
			renderersById.put(item.position, session);
		}

		return session;
	}

	/**
	 * Starts the local camera for the peer and registers its CameraSession. getBroadcastActivity
	 * must return an activity here, because its controller is dereferenced. Any exception is only
	 * logged and leaves the peer unregistered.
	 */
	public void attachViewer(final CustomSurfaceViewRenderer surfaceRenderer,
							 final Long peer, final String relayUrl, final boolean b3) {

		try {
			final String cameraId = app.json.AppUtils2.getCurrentCameraId();
			int i = 0;
			int j = 0;
			final StreamConfig streamConfig = AppSession.instance.userProfile.getStreamConfig();
			int frameWidth = streamConfig.getPreviewWidth();
			int frameHeight = streamConfig.getPreviewHeight();
			int multiplier = 1;

			// Seat mode: a positive config value replaces each dimension, getFrameRate for width
			// and getKeyInterval for height; otherwise that dimension is halved. For example, a
			// 640x480 preview with both values zero becomes 320x240.
			if (((BroadcastSeatManager) getBroadcastActivity().controller.getSeatManager()).enabled) {
				multiplier = 2;
				if (streamConfig.getFrameRate() > 0) {
					frameWidth = streamConfig.getFrameRate();
				} else {
					frameWidth /= multiplier;
				}

				if (streamConfig.getKeyInterval() > 0) {
					frameHeight = streamConfig.getKeyInterval();
				} else {
					frameHeight /= multiplier;
				}
			}


			// Asks for a supported preview size close to the requested one for the current camera.
			final IntPair p4 = AppUtils2.getPreviewSize(surfaceRenderer.getContext(), cameraId, frameWidth, frameHeight, true);
			// Camera index and video height are also divided by the multiplier before the target
			// size is chosen.
			i = streamConfig.getCameraIndex() / multiplier;
			j = streamConfig.getVideoHeight() / multiplier;

			// Target size is (0,0) when the scaled height is not positive. It is a square lookup
			// of j by j when the scaled index is -1, and otherwise the pair (i, j) as is.
			final IntPair targetSize;
			if (j > 0) {
				if (i == -1) {
					targetSize = AppUtils2.getPreviewSize(surfaceRenderer.getContext(), cameraId, j, j, false);
				} else {
					targetSize = new IntPair(i, j);
				}
			} else {
				targetSize = new IntPair(0, 0);
			}
			// Both pairs are read with second as width and first as height.
			i = p4.second;
			j = p4.first;
			final int targetWidth = targetSize.second;
			final int targetHeight = targetSize.first;
			// The holder supplied with the session is filled before startCamera, so the camera
			// starts with these sizes, fps values and relay URLs.
			final app.ui3.TaskHandler sessionSetup = app.ui3.TaskHandler.create();
			final CameraSession cameraSession = (CameraSession) sessionSetup.target;
			final RenderState viewHolder = (RenderState) sessionSetup.holder;
			viewHolder.timestamp = peer;
			viewHolder.visible = b3;
			viewHolder.surfaceRenderer = surfaceRenderer;
			viewHolder.width = i;
			viewHolder.height = j;
			viewHolder.offsetX = streamConfig.getFps();
			viewHolder.orientation = targetWidth;
			viewHolder.scale = targetHeight;
			viewHolder.offsetY = streamConfig.getFps();
			viewHolder.tag = streamConfig.getRelayUrl(relayUrl);
			viewHolder.label = streamConfig.getCdnUrl2(relayUrl);
			// Setting the surface's own layout params again requests a new layout pass for it.
			final View surfaceRenderer2 = cameraSession.viewHolder.surfaceRenderer;
			surfaceRenderer2.setLayoutParams(surfaceRenderer2.getLayoutParams());
			cameraSession.startCamera();
			// The entry is added only after startCamera returns, so a throw from it leaves no
			// entry.
			viewersById.put(peer, cameraSession);
		} catch (Exception e) {
			CrashReporter.instance.logError(e, true);
		}
	}

	/**
	 * Ends the renderer's call, passing wait straight to endCall, and unregisters it; an unknown
	 * id does nothing.
	 */
	public void detachRenderer(final Long rendererId, final boolean wait) {

		final Channel channel = (Channel) renderersById.get(rendererId);
		if (channel != null) {
			((CallSession) channel).endCall(wait);
			renderersById.remove(rendererId);
		}
	}

	/**
	 * Stops the peer's camera through an ActionCallback with code 19 handed to the session. When
	 * wait is true and the broadcast activity is absent or not finishing, the stop is posted to
	 * the UI thread through UiTaskRunnable. Otherwise startCapture(action) is called directly on
	 * this thread. The map entry is not removed by this method.
	 */
	public void stopViewer(final Long targetId, final boolean wait) {

		final CaptureCallbacks target = (CaptureCallbacks) viewersById.get(targetId);
		if (target != null) {
			final ActionCallback action = new ActionCallback(this, targetId, 19);
			if (wait) {
				final VideoRendererRegistry helper = VideoRendererRegistry.getInstance();
				final LiveVideoBroadcastActivity activity = VideoRendererRegistry.getBroadcastActivity();
				if (activity == null || !activity.finishing) {
					final CameraSession cameraSession = (CameraSession) target;
					AppUtils.runOnUiThread(new UiTaskRunnable(cameraSession, action, 8));
					return;
				}
			}
			final CameraSession cameraSession2 = (CameraSession) target;
			cameraSession2.startCapture(action);
		}
	}

	/**
	 * Pausing disables the track, stops capture and hides the renderer. Resuming re-enables the
	 * track, restarts capture with the holder's stored height, width and offsetX, and shows the
	 * renderer. Unknown ids are ignored and failures are logged.
	 */
	public void setVideoPaused(final Long targetId, final boolean paused) {

		final CaptureCallbacks target = (CaptureCallbacks) this.viewersById.get(targetId);
		if (target != null) {
			final CameraSession cameraSession = (CameraSession) target;
			final RenderState viewHolder = cameraSession.viewHolder;
			try {
				if (paused) {
					cameraSession.videoTrack.setEnabled(false);
					cameraSession.capturer.stopCapture();
					cameraSession.renderer.setVisibility(View.GONE);
				} else {
					cameraSession.videoTrack.setEnabled(true);
					cameraSession.capturer.startCapture(viewHolder.height, viewHolder.width, viewHolder.offsetX);
					cameraSession.renderer.setVisibility(View.VISIBLE);
				}

				viewHolder.visible = paused;
			} catch (Exception e) {
				CrashReporter.instance.logError(e, true);
			}
		}
	}

	/**
	 * Locks the session, then its video processor's lock, so the swap waits for any other holder
	 * of either monitor. rotateCameraId supplies the camera id passed to the capturer.
	 */
	public void switchCamera() {

		final CaptureCallbacks session = getCurrentViewer();
		if (session != null) {
			final CameraSession cameraSession = (CameraSession) session;
			synchronized (cameraSession) {
				try {
					synchronized(cameraSession.getVideoProcessor().lock) {
						final String currentCameraId = app.json.AppUtils2.rotateCameraId();
						cameraSession.capturer.switchCamera(new EmptyCameraSwitchHandler(), currentCameraId);
					}
				} catch (Exception e) {
					CrashReporter.instance.logError(e, true);
				}
			}
		}
	}

	/**
	 * NV21 to RGBA through the app's native YUV library, under this registry's lock (the frame
	 * decoder takes the same lock around its own conversions).
	 */
	public byte[] nv21_To_RGBA(final byte[] nv21, final int width, final int height) {
		synchronized (this.lock) {
			return YuvNative.a().yuvlib_NV21toRGBA(nv21, width, height);
		}
	}

	/**
	 * ARGB pixels to NV21 through the native library: ARGB to I420, then I420 to NV21 with the
	 * mirror and rotation given (the last flag is the callers' and changes nothing here).
	 */
	public byte[] argb_To_NV21(final int[] argb, final int width, final int height, final boolean mirror,
			final int rotation, final boolean direct) {
		synchronized (this.lock) {
			// Four bytes per pixel; the int array is copied in through an int view of the direct
			// buffer.
			final ByteBuffer src = ByteBuffer.allocateDirect(width * height * 4);
			src.asIntBuffer().put(argb);
			// Chroma planes are half size, rounded up. Width 5 and height 3 give chromaWidth 3 and
			// chromaSize 3*2=6, a 15-byte Y plane and a 27-byte NV21 result.
			final int chromaWidth = (width + 1) / 2;
			final int chromaSize = chromaWidth * ((height + 1) / 2);
			final ByteBuffer y = ByteBuffer.allocateDirect(width * height);
			final ByteBuffer u = ByteBuffer.allocateDirect(chromaSize);
			final ByteBuffer v = ByteBuffer.allocateDirect(chromaSize);
			final YuvNative yuv = YuvNative.a();
			yuv.yuvlib_ARGBToI420(src, width, height, y, width, u, chromaWidth, v, chromaWidth);
			final byte[] nv21 = new byte[width * height + 2 * chromaSize];
			// The source size is passed as both input and output dimensions with zero offsets, and
			// a scratch array of the output length goes with the destination.
			yuv.yuvlib_I420toNV21(y, u, v, width, height, width, height, 0, 0, mirror, rotation,
					new byte[nv21.length], nv21);
			return nv21;
		}
	}
}
