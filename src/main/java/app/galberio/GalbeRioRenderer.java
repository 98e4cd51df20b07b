/*
 * Composes face stickers, mask children and a mouth animation onto camera frames, then routes each
 * finished frame to a result handler, the GL render queue or the activity's frame processor.
 * registerSticker loads drawables into stickerDrawables and records one effect key per slot in
 * pendingStickers. submitTasks turns each slot and face pair into an ImageLoadState and passes it
 * to frameRenderer.renderMask. composeFrame draws states onto the shared composeBitmap and emits
 * the frame on the last state of a batch. stopEffect undoes a slot's registration and flags under
 * the static lock, and setSwapSource prepares the face swap image or video source.
 */
package app.galberio;

import app.live.overlay.FrameSequence;
import app.callback.ImageLoader;
import app.candy.CandyCellAnimator;
import app.capture.ActionRunnable;
import app.capture.StreamPublisher;
import app.deviceinfo.CrashReporter;
import engine.FaceEngine;
import app.stats.FrameStats;
import app.morph.FaceMorpher;
import app.face.EffectType;
import app.face.FaceDetector;
import app.face.FrameResultHandler;
import app.filter.GpuFilterSource;
import app.gifts.ActionDispatcher;
import R.FrameProcessor;
import R.IntPair;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

import com.common.nativecall.YuvNative;
import com.mobile.eris.activity.LiveVideoBroadcastActivity;
import com.evnenex.gpupixel.FaceNative;
import com.ixnono.magicfilter.base.GraphicFrame;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import net.midezo.yasea.SrsCameraView;
import net.midezo.yasea.SrsEncoder;

import pl.droidsonroids.gif.GifDrawable;

public final class GalbeRioRenderer
{
    /**
     * bitmapPaint draws the base frame in composeFrame; drawPaint draws GIF frames and the mouth
     * animation.
     */
    public Paint bitmapPaint;
    public Paint drawPaint;
    /**
     * Shared ARGB_8888 canvas target reused across composeFrame calls; it is replaced whenever the
     * incoming frame has another size.
     */
    public Bitmap composeBitmap;
    public Canvas composeCanvas;
    /**
     * Output size, passed to ImageLoader.scaleTo as (second, first).
     */
    public IntPair captureSize;
    /**
     * Reused by every drawSticker call, so its bounds hold only the last sticker drawn.
     */
    public Rect destRect;
    public MaskRenderer frameRenderer;
    public LiveVideoBroadcastActivity activity;
    public FaceRenderer swapSession;
    public SrsCameraView cameraView;
    public CandyCellAnimator maskState;
    public GlRunnableRenderer renderQueue;

    /**
     * Batch id: each submitTasks call stamps it into reqWidth of its states, then increments it,
     * and composeFrame keys frameTasks by it.
     */
    public int sessionId;
    /**
     * Value 1 sends frames through ActionDispatcher.processBitmap; stopEffect(0) resets it to 0.
     */
    public int outputMode;
    /**
     * frameCount counts drops in dropFrame; once it passes maxFrames, dropped frames with a
     * handler are passed on.
     */
    public int frameCount;
    public int maxFrames;

    /**
     * Slot id to a list that registerSticker keeps at exactly one effect key.
     */
    public HashMap pendingStickers;
    /**
     * Keyed by effect key or by mask child name; values are the drawables drawn by composeFrame.
     */
    public HashMap stickerDrawables;
    public HashMap stickerListeners;

    /**
     * Batch id to a synchronized list of the ImageLoadStates being composed for that batch.
     */
    public HashMap frameTasks;

    /**
     * Set by setSwapSource, cleared by stopEffect for slot 3 or 0.
     */
    public boolean galbeRioActive;
    public boolean maskActive;
    // the camera effects (GPU filter output) are on; FaceFilterController switches it
    public boolean effectsEnabled;
    /**
     * True only while stopEffect runs; reset in its finally block.
     */
    public boolean clearing;
    /**
     * When false, renderFrame ignores frames; composeFrame uses it to choose the GL route;
     * stopEffect(4) clears it.
     */
    public boolean glPipelineEnabled;

    public GpuFilterSource effectConfig;
    public FrameStats frameStats;

    /**
     * Static, so every instance shares it in stopEffect.
     */
    public static final Object lock = new Object();

    /**
     * Acts only when outputMode is 1; in any other mode the callback receives nothing from here.
     */
    public final void deliverFrame(Bitmap frame, FrameResultHandler callback) {
        if (this.outputMode == 1) {
            Bitmap processed = ActionDispatcher.getInstance().processBitmap(this.activity, frame);
            // The input frame is recycled here, so callers must not touch it afterwards; only the
            // processed copy is handed on.
            frame.recycle();
            // Scaling to captureSize applies only when no session is active.
            if (!this.activity.isSessionActive()) {
                processed = ImageLoader.getInstance()
                        .scaleTo(processed, this.captureSize.second, this.captureSize.first, true);
            }
            callback.submitBitmap(processed, true);
        }
    }

    /**
     * Synchronized so the lazy creation of renderQueue and the queueing of frames cannot
     * interleave between threads; any exception is logged, not rethrown.
     */
    public final synchronized void renderFrame(Bitmap bitmap) {
		try 
		{
            if (this.glPipelineEnabled) {
                // Unusable frames are only counted: dropFrame(null) increments frameCount and
                // delivers nothing.
                if (bitmap == null || bitmap.getWidth() == 0 || bitmap.getHeight() == 0 || bitmap.isRecycled()) {
                    dropFrame(null);
                } else {
                    if (this.renderQueue == null) {
                        final GlRunnableRenderer renderer = new GlRunnableRenderer();
                        this.renderQueue = renderer;
                        Activity activity = this.activity;
                        // The paused flag is set right after posting, so the UI-thread action
                        // (code 6) is posted once per renderer.
                        if (!renderer.paused) {
                            activity.runOnUiThread(new ActionRunnable(renderer, activity, 6));
                            renderer.paused = true;
                        }
                    }
                    GlRunnableRenderer renderer2 = this.renderQueue;
                    GalbeRioRenderer renderer3 = this;
                    // The bitmap itself travels in an ActionRunnable with code 7 through the
                    // renderer's event queue.
                    renderer2.queueEvent(new ActionRunnable(renderer3, bitmap, 7));
                    // A render is requested only when the surface is ready.
                    if (this.renderQueue.surfaceReady) {
                        this.renderQueue.surfaceView.requestRender();
                    }
                }
            }
		} 
		catch (Exception err)
		{  
			CrashReporter.instance.logError(err, false);
		} 
	}
	
	public final void dropFrame(final FrameResultHandler callback) {
        // Every drop is counted. The handler's frame is released only once the count exceeds
        // maxFrames and a handler is given: it goes on down the session's filters unchanged.
        frameCount++;
        // With maxFrames at 2, the first two drops only count and the third drop with a handler
        // delivers its frame; frameCount is not reset anywhere in this class.
        if (frameCount > maxFrames && callback != null)
            callback.owner.deliverFrame(callback.frame);
    }

    /*
     * Draw PNG bitmap images to bitmap canvas
     */
    public final void drawSticker(FaceLandmarks coords, Drawable drawable) {
        // Rect comes from rounded origin plus size: x=10.4, y=20.6, width=50, height=30 gives left
        // 10, top 21, right 60, bottom 51.
        this.destRect.left = Math.round(coords.x);
        this.destRect.top = Math.round(coords.y);
        this.destRect.right = Math.round(coords.width + coords.x);
        this.destRect.bottom = Math.round(coords.height + coords.y);

        Matrix matrix = coords.matrix;
        Rect rect = this.destRect;
        // setMatrix replaces the canvas matrix rather than concatenating; composeFrame's
        // save/restore pair restores it afterwards.
        this.composeCanvas.setMatrix(matrix);
		drawable.setBounds(rect);
        // For GIFs the current animation frame is drawn as a bitmap into the rect, instead of
        // calling drawable.draw.
        if (drawable instanceof pl.droidsonroids.gif.GifDrawable) 
        {
			Bitmap currentBitmap = ((pl.droidsonroids.gif.GifDrawable) drawable).getCurrentFrame();
			this.composeCanvas.drawBitmap(currentBitmap, null, rect, this.drawPaint);
			currentBitmap.recycle();
			currentBitmap = null;
		}
		else
		{	
			drawable.draw(this.composeCanvas);
		}
		
    }

    /**
    * Merge sticker bitmaps into face mask or face gift canvas
    */
    public final void composeFrame(ImageLoadState state)
    {
		// Expects states built as submitTasks builds them: reqWidth is the batch id, reqHeight the
		// index within the batch, sampleSize the batch size. Exceptions are logged, and the batch
		// list is always removed in finally.
		try 
		{
			Bitmap frame = null;
			
			// The list is created before the null check, but finally removes the key in every
			// case, including the early return.
			if (this.frameTasks.get(state.reqWidth) == null) 
				this.frameTasks.put(state.reqWidth, Collections.synchronizedList(new ArrayList()));
				
			if (state.result == null || state.result.isRecycled())
				return;
				
			((List) frameTasks.get(state.reqWidth)).add(state);
	
			// Recreate canvas bitmap when missing, recycled or of another size
            if (this.composeBitmap == null || this.composeBitmap.isRecycled() || this.composeBitmap.getWidth() != state.result.getWidth() || this.composeBitmap.getHeight() != state.result.getHeight())
            {
                // The old bitmap is recycled before replacement so it is not left allocated.
                if (this.composeBitmap != null && !this.composeBitmap.isRecycled()) this.composeBitmap.recycle();

                this.composeBitmap = Bitmap.createBitmap(state.result.getWidth(), state.result.getHeight(), Bitmap.Config.ARGB_8888);
                this.composeCanvas = new Canvas(this.composeBitmap);
            }
            // Draw frame to sticker canvas
            composeCanvas.save();
             //draw orignal frame to canvas
            if (state.reqHeight == 0)
                this.composeCanvas.drawBitmap(state.result, 0, 0, this.bitmapPaint);
            // draw stickers PNGs to bitmap canvas
			for (ImageLoadState itr : (List<ImageLoadState>) frameTasks.get(state.reqWidth)) {
                drawSticker(state.transform, itr.placeholder);

                // headers maps a child name to its landmarks; children listed in
                // MaskConfig.maskChildren for the sticker url are drawn with drawables that
                // registerSticker loaded.
                if (state.headers != null) {
                    String url = itr.url;
                    String[] group = (String[]) MaskConfig.maskChildren.get(url);
                    if (group != null) {
                        for (String s : group) {
                            FaceLandmarks info = (FaceLandmarks) state.headers.get(s);
                            if (info != null) {
                                Drawable DRAWABLE_KEY = (Drawable) this.stickerDrawables.get(s);
                                drawSticker(info, DRAWABLE_KEY);
                            }
                        }
                    }
                }
            }

            drawMask(state);

            frame = this.composeBitmap;

            // A null target with outputMode 1 replaces the frame with processBitmap's result.
            if (state.target == null) {
                if (this.outputMode == 1) {
                    frame = ActionDispatcher.getInstance().processBitmap(this.activity, frame);
                }
            }

            composeCanvas.restore();

            // Only the last state emits: with sampleSize 4, the state with reqHeight 3 does.
            if (state.reqHeight == state.sampleSize - 1) {
                // A result handler gets the frame unscaled; other routes get it scaled to
                // captureSize.
                frame = state.options != null
                        ? frame
                        : ImageLoader.getInstance()
                        .scaleTo(frame, this.captureSize.second, this.captureSize.first, false);

                if (state.options != null) {
                    // Bitmap.equals is identity here, so the second argument is true when
                    // processBitmap returned an object other than composeBitmap.
                    boolean isNewBitmap = frame.equals(this.composeBitmap);
                    state.options.submitBitmap(frame, !isNewBitmap);
                } else if (this.glPipelineEnabled) {
                    renderFrame(frame);
                } else {
                    this.activity.getFrameProcessor().processFrame(frame, GraphicFrame.TYPE_FACEMASK, false);
                }

                // recycle cache bitmaps
                if (this.frameTasks != null) {
                    List tasks = (List) frameTasks.get(this.sessionId);

                    if (tasks != null && tasks.size() > 0) {
                        for (ImageLoadState task : (List<ImageLoadState>) tasks) {
                            if (!task.result.isRecycled())
                                task.result.recycle();
                        }
                    }
                }
            }
        }
		catch (Exception err)
		{  
			CrashReporter.instance.logError(err, false);
		} 
		finally 
		{
			// Runs after every call, so per-batch lists never outlive one composeFrame invocation.
			frameTasks.remove(state.reqWidth);
		}
    }

    /**
     * Load sticker drawable from app assets
     */
    public final Drawable loadDrawable(String url)
            throws IOException {
        Drawable drawable = null;
        // Any url containing ".gif" is loaded as an animated GifDrawable from assets; everything
        // else is decoded from an asset stream.
        if (url.contains(".gif"))
            drawable = new pl.droidsonroids.gif.GifDrawable(activity.getAssets(), url);
        else
        {
            java.io.InputStream stream = activity.getResources().getAssets().open(url);
            try {
                drawable = Drawable.createFromResourceStream(activity.getResources(), new TypedValue(), stream, null);
            } finally {
                // The stream is closed even when decoding throws; an IOException still propagates
                // to the caller.
                stream.close();
            }
        }
        return drawable;
    }

    /**
     * Submit current frame for procssing
     */
    public final void submitTasks(Bitmap frameBitmap, List<FaceInfo> faces, EffectType target, FrameResultHandler options) {
        // Builds slots × faces states sharing one batch id. For example, 2 slots and 3 faces give
        // sampleSize 6 and reqHeight 0 to 5. With no faces, no state is built but sessionId still
        // advances.
        try {
			int total = this.pendingStickers.keySet().size() * faces.size();
			int counter = 0;

			for (Integer key : (Set<Integer>) pendingStickers.keySet()) 
			{
				for (FaceInfo face : (List<FaceInfo>) faces) {
					ImageLoadState ld = new ImageLoadState();
					ld.faceRegion = face;
					// Each slot list is expected to be non-empty; registerSticker keeps exactly
					// one key in it.
					ld.url = (String) ((List) pendingStickers.get(key)).get(0);
					ld.callback = (StreamPublisher) stickerListeners.get(ld.url);
					ld.placeholder = (Drawable) stickerDrawables.get(ld.url);
					ld.reqWidth = sessionId;
					ld.reqHeight = counter;
					ld.sampleSize = total;
					ld.result = frameBitmap;
					ld.target = target;
					ld.options = options;

					frameRenderer.renderMask(ld);
					counter++;
				}
			}
			// Advancing the id keeps the next frame's states out of this frame's batch list.
			sessionId++;
		}
		catch (Exception err)
		{  
			CrashReporter.instance.logError(err, false);
		} 
    }

	/**
    * Set swap face source url
    * 
    */
    public final void setSwapSource(String sourceUrl) 
    {
		// Throws before any state changes.
		if (YuvNative.isX86())
			throw new IllegalArgumentException("Face swapping not available for X86 devices");
			
		galbeRioActive = true;
		
		// The session, decoder and morpher are built once and reused; setup failures are logged
		// and the session is stored anyway.
		if (this.swapSession == null)
        {
			LiveVideoBroadcastActivity activity = this.activity;
			IntPair size = this.captureSize;
			FaceRenderer session = new FaceRenderer();
			session.mode = 1;
			try
			{
				session.paintHolder = this;
				FaceEngine.init();
				VideoFrameDecoder decoder = new VideoFrameDecoder();
				decoder.readPosition = 0;
				decoder.frameCount = 0;
				decoder.lock = new Object();
				decoder.pendingFrames = 0;
				try
				{
					decoder.scaleInfo = size;
					decoder.activity = activity;
				}
				catch (Exception err)
				{
					CrashReporter.instance.logError(err, true);
				}
				session.faceGroups = decoder;
				session.spriteFrames = new FaceMorpher();
			}
			catch (Exception err)
			{
				CrashReporter.instance.logError(err, true);
			}
			this.swapSession = session;
        }

        VideoFrameDecoder decoder = (VideoFrameDecoder) swapSession.faceGroups;
        // Holding the decoder's monitor, the current source is stopped and its counters reset
        // before a new source is loaded; endOfStream is static, so the reset affects the whole
        // class.
        synchronized (decoder)
        {
			try
			{
				decoder.stop();
				VideoFrameDecoder.endOfStream = false;
				decoder.frameCount = 0;

				// relative names are asset files
				boolean isAsset = sourceUrl.contains("android_asset") || !(sourceUrl.startsWith("/") || sourceUrl.startsWith("http"));
				String path = isAsset ? "file:///android_asset/".concat(sourceUrl) : sourceUrl;
				// An extension unknown to guessContentTypeFromName yields null, which is loaded
				// as an image.
				String contentType = URLConnection.guessContentTypeFromName(sourceUrl);
				boolean isVideo = contentType != null && contentType.startsWith("video");
				// Ring capacity is 100 frames for video and 1 for a still image.
				decoder.frameRing = new FrameSequence(isVideo ? 100 : 1);

				if (isVideo)
				{
					decoder.prepare(new File(path));
				}
				else
				{
					Bitmap bitmap;
					if (isAsset)
						bitmap = ImageLoader.loadAsset(decoder.activity, sourceUrl);
					else if (sourceUrl.startsWith("http"))
						bitmap = ImageLoader.downloadBitmap(sourceUrl);
					else
						bitmap = BitmapFactory.decodeFile(sourceUrl);

					// Images wider than FACE_SWAP_WIDTH are scaled down and the original recycled.
					int maxWidth = SrsEncoder.FACE_SWAP_WIDTH;
					if (bitmap != null && maxWidth < bitmap.getWidth())
					{
						Bitmap scaled = ImageLoader.getInstance().scaleToWidth(bitmap, maxWidth);
						bitmap.recycle();
						bitmap = scaled;
					}

					// A failed load leaves bitmap null, and detection is skipped without error;
					// the result goes to an ActionDispatcher with code 27.
					if (bitmap != null)
						FaceDetector.getInstance().detectBitmap(bitmap, false, FaceNative.DetectionSource.SWAP_SOURCE, new ActionDispatcher(decoder, bitmap, 27));
				}
			}
			catch (Exception err)
			{
				CrashReporter.instance.logError(err, true);
			}
        }
	}
	
	/**
    * Register face outline or gift sticker
    * 
    * @param id sticker slot id
    * @param url asset filename of maskImg url
    * @param bitmap maskImg source
    * @param listener caller listener for maskImg request
    */
	public final void registerSticker(int id, String url, Drawable bitmap, StreamPublisher listener) 
	{
		// Without a drawable, the key drops everything up to the first "/": "facemask/4_mask.gif"
		// becomes "4_mask.gif". With a drawable, the url is the key unchanged. Errors are logged.
		String effectKey = url;
		
		try 
		{
			maskActive = true;
			
			if (bitmap == null)		
			{
				// check and build filter group for image assets
				effectKey = effectKey.substring(effectKey.indexOf("/") +1);
				bitmap = loadDrawable(url);

				String[] list = (String[]) MaskConfig.maskChildren.get(effectKey);
				if (list != null)
				{
					// The folder prefix is reused for child assets, so child "mouth.png" is loaded
					// as "facemask/mouth.png".
					String url_prefix = url.replace(effectKey, "");

					for (String s : list) 
					{
						stickerDrawables.put(s, loadDrawable(url_prefix + s));
					}
				}
			}	
				
			// The slot list is cleared before adding, so re-registering a slot replaces its key;
			// the old key's drawable stays in stickerDrawables.
			if (this.pendingStickers.get(id) == null)
				this.pendingStickers.put(id, new ArrayList<String>());
					
			((List) pendingStickers.get(id)).clear();
			((List) pendingStickers.get(id)).add(effectKey);

			stickerDrawables.put(effectKey, bitmap);
			
			// A null listener leaves any listener already stored under this key in place.
			if (listener != null)
				stickerListeners.put(effectKey, listener);
			}
			catch (Exception err)
			{  
				CrashReporter.instance.logError(err, true);
			} 
	}
	
	public final void notifyStickers()
	{
		try 
		{
			// Each slot's single key selects the listener whose checkTimeout is called; slots
			// without a listener are skipped.
			for (Integer t : (Set<Integer>) pendingStickers.keySet()) 
			{
				String url = (String) ((List) pendingStickers.get(t)).get(0);
				StreamPublisher _listener = (StreamPublisher) stickerListeners.get(url);
				if (_listener != null) 
				{
					_listener.checkTimeout();
				}
			}
		}
		catch (Exception err)
		{  
			CrashReporter.instance.logError(err, false);
		} 
	}
	
	/**
     * Stop applying face stickers to frame bitmap
     */
    public final void stopEffect(int id) {
		try 
		{
			// Reset in finally, so it drops back to false even when clearing fails.
			clearing = true;
			
			synchronized (lock)
			{
				// Removes only the given slot's key, its mask children and its listener.
				if (this.pendingStickers.get(id) != null) {
					for (String url : (List<String>) pendingStickers.get(id)) 
					{
						stickerDrawables.remove(url);
						String[] group = (String[]) MaskConfig.maskChildren.get(url);
						if (group != null) 
						{
							for (String child : group) {
								stickerDrawables.remove(child);
							}
						}
						stickerListeners.remove(url);
					}
					pendingStickers.remove(id);
				}

				// clear cached face mask animation
				this.maskState.data = null;
				dropFrame(null);

				// stop video swap source
				if (id == 3) {
					if (this.swapSession != null && this.swapSession.faceGroups != null)
						((VideoFrameDecoder) this.swapSession.faceGroups).stop();

					this.galbeRioActive = false;

					if (activity.isSessionActive())
						activity.getCurrentSession().removeFilters(EffectType.FACE_SWAP);
				}

				// stop mask
				if (id == 1 || id == 2) {
					this.maskActive = false;

					if (activity.isSessionActive())
						activity.getCurrentSession().removeFilters(EffectType.FACE_MASK, EffectType.FACE_GIFT);
				}

				// stop GL pipeline
				if (id == 4) {
					this.glPipelineEnabled = false;
				}

				// Id 0 resets all flags and filters, but removes only stickers registered under
				// slot 0 itself.
				if (id == 0) {
					this.galbeRioActive = false;
					this.maskActive = false;
					this.outputMode = 0;
					if (this.swapSession != null) {
						FaceRenderer faceRenderer = this.swapSession;
						VideoFrameDecoder decodedVideoSource = (VideoFrameDecoder) faceRenderer.faceGroups;
						if (decodedVideoSource != null)
							decodedVideoSource.stop();
					}

					if (activity.isSessionActive())
						activity.getCurrentSession().removeFilters(EffectType.FACE_GIFT, EffectType.FACE_SWAP, EffectType.FACE_MASK, EffectType.EFFECT);
				}
			}
		}
		catch (Exception err)
		{  
			CrashReporter.instance.logError(err, true);
		} finally
		{
			clearing = false;
		}
    }
	
	/*
     * Draw facemask mouth animation to the compose canvas
     */
    public final void drawMask(ImageLoadState state) {
        // Exceptions are logged; the animation is drawn only with no active session or at most one
        // call member.
        try 
        {
            if (!activity.isSessionActive() || activity.screen.getCallManager().members.size() <= 1) 
            {
                // Starts the animation only for a visible face, only when idle, and only for the
                // two mask GIFs; price is the animation frame position.
                if (state.faceRegion.visible && this.maskState.index == 0) 
                {
					if ((state.url.equals("4_mask.gif") || state.url.equals("2_mask.gif"))) 
                    {
						this.maskState.index = 1;
						this.maskState.price = 0;
					}
				}
                
                if (this.maskState.index == 1) 
                {
					// load mouth animation on first use
					if ((pl.droidsonroids.gif.GifDrawable) this.maskState.data == null) 
                    {
						Drawable animateMouth = loadDrawable("facemask/face_mouth_open.gif");
						if (animateMouth instanceof pl.droidsonroids.gif.GifDrawable)
							this.maskState.data = (pl.droidsonroids.gif.GifDrawable) animateMouth;
					}
				
                    // Mouth points are mapped with frameRenderer's scaleX and mapY into
                    // compose-canvas coordinates.
                    int left = Math.round(this.frameRenderer.scaleX * state.transform.mouthLeft.x);
					int top = Math.round(this.frameRenderer.mapY(state.transform.mouthLeft.y));
                    int right = Math.round(this.frameRenderer.scaleX * state.transform.mouthRight.x);
					int bottom = Math.round(this.frameRenderer.mapY(state.transform.mouthRight.y));
					// animation size relative to mouth width
                    int radius = (int) Math.round((right - left) * 1.5);
					// expand rectangle around the mouth points
					left = left - (int) Math.round(radius * 1.10);
					top = top - (radius);
					right = right + radius;
					bottom = bottom + radius;
			        Rect rect = new Rect(left, top, right, bottom);
                 
					((pl.droidsonroids.gif.GifDrawable) this.maskState.data).setBounds(rect);
                 
					Bitmap frame = ((pl.droidsonroids.gif.GifDrawable) this.maskState.data).seekToFrameAndGet(this.maskState.price);
					this.composeCanvas.drawBitmap(frame, null, rect, this.drawPaint);
					frame.recycle();

					// The animation moves two frames per call; with 20 frames it draws positions
					// 0, 2 … 18, then price 20 is not below 19, so index returns to 0. It also
					// stops when the drawable's current frame index is 0.
					this.maskState.price += 2;
					this.maskState.index = ((pl.droidsonroids.gif.GifDrawable) this.maskState.data).getCurrentFrameIndex() != 0 &&
                            this.maskState.price < ((pl.droidsonroids.gif.GifDrawable) this.maskState.data).getNumberOfFrames() - 1 ? 1 : 0;
				}
			}
        } catch (Exception err) {
            CrashReporter.instance.logError(err, false);
        }
    }
}
