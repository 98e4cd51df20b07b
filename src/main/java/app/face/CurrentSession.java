/*
 * Runs each camera or WebRTC frame through an ordered chain of active effects and hands the result
 * to the encoding preview. onFrame or draw resets filterIndex, applyFilter picks the next active
 * effect and transforms the frame, and deliverFrame either re-enters applyFilter for the following
 * effect or converts the frame and passes it to the preview's listener or renderer thread. Overlay
 * images (photo, drawing, shared screen or video frames) sit in the bounded pendingFrames queue;
 * addBitmap and addEntry fill it, and findFilter reads it and decides whether an entry is reused
 * or consumed. The frame path synchronizes on this.lock, while clearFilters, closeDrawer and
 * addEntry hold preview.lock. computeSize and scaleBitmap fit images to the target encode size and
 * the measured preview.
 */
package app.face;

import app.gifts.ActionDispatcher;

import app.callback.ImageLoader;
import app.callback.MenuAnimator;

import app.deviceinfo.AccountHelper;
import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.deviceinfo.DeviceInfo2;

import R.IntPair;
import R.BroadcastController;
import R.LiveBroadcastScreen;

import app.capture.ActionRunnable;

import app.broadcast.VideoRendererRegistry;
import app.broadcast.seats.BroadcastSeatManager;

import app.galberio.GlRunnableRenderer;

import app.filter.FilterPanel;
import app.filter.GpuFilterSource;

import app.media2.CameraRecorder;

import app.streaming.mux.TaskHandler;

import app.tiles.UiTaskRunnable;

import app.ui3.IndexUtils;

import app.ui4.PrefsHolder;
import app.ui4.ProgressConfig;
import app.ui4.ProgressDialogHelper;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.View;

import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.activity.LiveVideoBroadcastActivity;
import com.mobile.eris.misc.ApplicationExt;
import com.evnenex.gpupixel.GPUPixelSourceErra;
import com.ixnono.magicfilter.base.gpuimage.GPUImageFilter;
import com.ixnono.magicfilter.utils.MagicFilterType;
import com.gallevik.VnnDrawer;
import com.gallevik.VnnFaceReenactment;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

import net.midezo.yasea.SrsCameraView;

import org.webrtc.VideoFrame;

public final class CurrentSession {

    public final BaseActivity activity;
    public final Point screenSize;

    /**
     * The encoding preview that receives finished frames; its lock guards filter-list and queue
     * edits, and its throttle flag is cleared on delivery and after filter changes.
     */
    public final EncodingVideoProcessor preview;
    /**
     * True for a live broadcast; it selects bitmap rather than RGBA output in deliverFrame, the
     * UI-task path for FACE_FILTER and the crop level in computeSize, and it turns off the
     * drawing-only sizing in scaleBitmap.
     */
    public final boolean liveMode;
    /**
     * Guards the per-frame chain: onFrame, draw, applyFilter, uploadFrame and deliverFrame
     * synchronize on it, and because Java monitors are reentrant, deliverFrame can call back into
     * applyFilter while holding it.
     */
    public final Object lock;

    /**
     * Created lazily by reenactFace on non-x86 devices; reset when the mode changes or when
     * closeDrawer is called with resetReenactor.
     */
    public VnnFaceReenactment faceReenactor;

    /**
     * The fixed order addEntry imposes on activeFilters, so PHOTO always runs before BLUR
     * whichever was added first.
     */
    public static final EffectType[] filterTypes;
    /**
     * Index in activeFilters of the effect applied to the frame in flight; -1 means none yet, so
     * the next applyFilter starts at 0.
     */
    public int filterIndex;

    /**
     * Effects currently applied, in filterTypes order; addEntry replaces the whole list object
     * with a rebuilt one rather than editing it in place.
     */
    public List<EffectType> activeFilters;

    static {
        filterTypes = new EffectType[]{EffectType.PHOTO, EffectType.SMOOTH_SKIN, EffectType.SCREEN_SHARING,
                EffectType.VIDEO_SHARING, EffectType.VIDEO_MESSAGE, EffectType.BACKGROUND,
                EffectType.VNN_DISNEY_FACE, EffectType.VNN_3DGAME_FACE, EffectType.VNN_COMIC,
                EffectType.VNN_CARTOON, EffectType.VNN_HAIR_SEG,
                EffectType.FACE_SWAP, EffectType.FACE_MASK, EffectType.FACE_FILTER, EffectType.FACE_GIFT,
                EffectType.EFFECT, EffectType.DRAWING, EffectType.BLUR};
    }

    public LiveBroadcastScreen broadcastController;
    /**
     * Broadcast top offset plus system bar height, used as the top row for shared video frames; 0
     * outside a broadcast.
     */
    public int offsetY;
    /**
     * Passed unchanged to VnnDrawer.applyEffect; starts at -1.
     */
    public int effectLevel;
    /**
     * Created lazily by applyVnnEffect and closed by closeDrawer.
     */
    public VnnDrawer drawer;
    // The hair segmentation colour last picked (LevelManager.setHairColor); the picker starts from it.
    public int hairColor;
    /**
     * With targetWidth, the encode size given to the constructor; computeSize never returns a
     * width or height above these.
     */
    public final int targetHeight;

    /**
     * Static and shared by every session: effects whose queued image is reused on each frame
     * instead of consumed, seeded with PHOTO and DRAWING. findFilter keeps their entries queued,
     * addBitmap replaces their image in place, addEntry's overflow step never drops them and
     * recycleBitmap never recycles their images.
     */
    public static ArrayList<EffectType> recentFilters;

    public final int targetWidth;
    public int frameCounter;
    /**
     * Built lazily by getProcessor; all format conversions in this class go through this one
     * instance.
     */
    public FrameConverter frameProcessor;
    /**
     * Overlay images per effect, at most 16. An effect may have several entries, such as
     * successive shared video frames, which findFilter reads oldest first.
     */
    public final LinkedBlockingQueue<FrameData> pendingFrames;
    /**
     * Created by uploadFrame on first use; its resultCallback is replaced with a new handler for
     * each uploaded frame.
     */
    public GpuFilterSource faceTracker;
    public MenuAnimator menuAnimator;
    /**
     * When true, PHOTO frames are replaced by reenactFace output once it has some.
     */
    public boolean faceReenactEnabled;
    public int lastFrameIndex;
    /**
     * Created and started once by ensureLoader; cleared together with the face tracker in
     * clearFilters(true).
     */
    public GlRunnableRenderer resourceLoader;
    // Whether the GL loader is up (set by ensureLoader, cleared with the loader), so tracked
    // results are drawn through it rather than delivered directly.
    public boolean rendering;
    // The session's render switch (useRenderer) that FrameResultHandler reads.
    public final RenderSettings settings = new RenderSettings();
    // The encoder's output of queued frames; releaseEncoder flushes it.
    public final FrameOutput output = new FrameOutput();

    // The shared photo's load size (SharingController.startSharing), with which a resize reloads it.
    public int level;

    public static final class RenderSettings {
        public boolean useRenderer = true;
        // The shared photo's path, under which its bitmap is cached (key).
        public final SharedPhoto config = new SharedPhoto();

        public SharedPhoto getConfig() {
            return config;
        }
    }

    public static final class SharedPhoto {
        public String key;
    }

    // Keeps the shared photo's path and load size, so a resize reloads the same bitmap.
    public final void setSharedPhoto(String path, int loadSize) {
        this.settings.config.key = path;
        this.level = loadSize;
    }

    /**
     * Non-static, so it reaches this session's pendingFrames directly.
     */
    public final class FrameOutput {
        // Drops the frames still queued for the encoder.
        public void flush() {
            pendingFrames.clear();
        }
    }
    // The preview's measured size when scheduleRetry's resize task last rebuilt the PHOTO frame.
    public int lastWidth;
    public int lastHeight;

    /**
     * width and height set the encode target that computeSize and scaleBitmap fit images into.
     */
    public CurrentSession(BaseActivity activity, EncodingVideoProcessor preview,
                          int width, int height, boolean liveMode) {
        // Capacity 16 matches addEntry's size() == 16 check, which frees a slot before offering;
        // offer on a full queue returns false instead of blocking.
        this.pendingFrames = new LinkedBlockingQueue<>(16);
        this.lock = new Object();
        this.filterIndex = -1;
        this.activeFilters = Collections.synchronizedList(new ArrayList<EffectType>());
        this.effectLevel = -1;
        this.offsetY = 0;
        this.activity = activity;
        this.screenSize = AppUtils.getScreenSize(activity);
        this.targetWidth = width;
        this.targetHeight = height;
        this.preview = preview;
        this.liveMode = liveMode;
        // Only a broadcast activity supplies the screen and its top offset; elsewhere
        // broadcastController stays null and offsetY stays 0.
        if (activity instanceof LiveVideoBroadcastActivity) {
            this.broadcastController = ((LiveVideoBroadcastActivity) activity).screen;
            this.offsetY = this.broadcastController.getTopOffset() + AppUtils.getSystemBarHeight(activity);
        }
        // Seeded once per process because the list is static; later sessions keep whatever
        // contents it already has.
        if (recentFilters == null) {
            recentFilters = new ArrayList<EffectType>();
            recentFilters.add(EffectType.PHOTO);
            recentFilters.add(EffectType.DRAWING);
        }
    }

    /**
     * Sends a frame's RGBA bytes to the GPU tracker source for the non-live FACE_FILTER stage. The
     * FrameResultHandler for this frame is installed on the tracker before the upload, so the
     * tracker's result is tied to the frame just sent. Only frames whose format matches 4
     * according to IndexUtils are uploaded.
     */
    public final void uploadFrame(FrameHolder frameInfo) {
        synchronized (this.lock) {
            if (this.faceTracker == null && this.faceTracker == null) {
                this.faceTracker = new GpuFilterSource(this.activity);
            }
            FilterPanel.runPendingTasks();
            FrameConverter fp = this.getProcessor();
            fp.convertToRgba(frameInfo);
            if (IndexUtils.matches(4, frameInfo.format)) {
                this.faceTracker.resultCallback = new FrameResultHandler(this, frameInfo);
                GPUPixelSourceErra.get().uploadBytes(frameInfo.data, frameInfo.width, frameInfo.height);
            }
        }
    }

    /**
     * Closes the effect drawer and optionally resets the reenactor under preview.lock, the same
     * lock that clearFilters and addEntry hold. It is skipped on x86, where applyVnnEffect and
     * reenactFace never create either object, and failures are logged rather than thrown.
     */
    public final void closeDrawer(boolean resetReenactor) {
        try {
            if (!DeviceInfo2.isX86()) {
                synchronized (this.preview.lock) {
                    if (this.drawer != null) {
                        this.drawer.close();
                    }
                    if (resetReenactor && this.faceReenactor != null) {
                        this.faceReenactor.reset();
                    }
                }
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    /**
     * Entry point for WebRTC frames: wraps the I420 buffer as format 3 and runs the effect chain
     * from its first entry; exceptions are logged so they do not reach the caller.
     */
    public final void onFrame(VideoFrame.I420Buffer i420, VideoFrame videoFrame) {
        try {
            synchronized (this.lock) {
                // Reset to -1 so the increment in applyFilter lands on index 0.
                this.filterIndex = -1;
                FrameHolder frame = new FrameHolder();
                frame.frame = videoFrame;
                frame.i420 = i420;
                frame.format = 3;
                System.currentTimeMillis();
                this.applyFilter(frame);
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, false);
        }

    }

    /**
     * A frame handed in by the video processor starts the chain at the first active filter, as a
     * camera frame does in onFrame.
     */
    public final void draw(FrameHolder frame) {
        synchronized (this.lock) {
            this.filterIndex = -1;
            this.applyFilter(frame);
        }
    }

    /**
     * Applies the next effect in activeFilters to the frame and returns whether that effect
     * changed it. Each call advances filterIndex, and deliverFrame calls back here while effects
     * remain, so the chain runs as nested calls. With [PHOTO, BLUR], onFrame sets -1 and this call
     * uses PHOTO (0). deliverFrame then sees 0 + 1 < 2 and re-enters for BLUR (1). BLUR's
     * deliverFrame sees 2 < 2 as false and hands the frame to the preview.
     */
    public final boolean applyFilter(FrameHolder frameInfo) {
        synchronized (this.lock) {
            EffectType filterType;
            int size = this.activeFilters.size();
            boolean applied = true;
            // With no active effects the type is NONE, which falls through to applied = false and
            // a plain delivery.
            if (size > 0) {
                this.filterIndex++;
                // Wraps to 0 when the index runs past the end of the list.
                if (this.filterIndex >= this.activeFilters.size()) {
                    this.filterIndex = 0;
                }

                filterType = this.activeFilters.get(this.filterIndex);
            } else {
                filterType = EffectType.NONE;
            }

            // Raw frames (type 0) are only handled by the photo and screen sharing filters
            if (frameInfo.format != 0 || EffectType.PHOTO.equals(filterType)
                    || EffectType.SCREEN_SHARING.equals(filterType)) {
                if (EffectType.BLUR.equals(filterType)) {
                    // BLUR works on a bitmap, so the frame is converted first and the blurred copy
                    // replaces frameInfo.bitmap.
                    this.getProcessor().convertToBitmap(frameInfo);
                    frameInfo.bitmap = ActionDispatcher.getInstance().blurBitmap(this.activity, frameInfo.bitmap);
                    this.deliverFrame(frameInfo);
                } else if (EffectType.SMOOTH_SKIN.equals(filterType)) {
                    // SMOOTH_SKIN changes no pixels here; it only flags the preview for bitmap
                    // input and passes the frame on.
                    this.preview.isBitmapInput = true;
                    this.deliverFrame(frameInfo);
                } else if (EffectType.VNN_DISNEY_FACE.equals(filterType)
                        || EffectType.VNN_3DGAME_FACE.equals(filterType)
                        || EffectType.VNN_COMIC.equals(filterType)
                        || EffectType.VNN_CARTOON.equals(filterType)
                        || EffectType.VNN_HAIR_SEG.equals(filterType)) {
                    this.applyVnnEffect(frameInfo, filterType);
                } else if (EffectType.FACE_FILTER.equals(filterType)) {
                    // The FACE_FILTER frame is not delivered from this branch and applied stays
                    // true. Non-live frames go to uploadFrame, which attaches a
                    // FrameResultHandler. Live frames go to a UiTaskRunnable on the UI thread
                    // after ensureLoader.
                    try {
                        if (!this.liveMode) {
                            this.uploadFrame(frameInfo);
                        } else {
                            this.ensureLoader();
                            this.activity.runOnUiThread(new UiTaskRunnable(this, frameInfo, 9));
                        }
                    } catch (Exception e) {
                        CrashReporter.instance.logError(e, false);
                    }
                } else if (!EffectType.FACE_MASK.equals(filterType)
                        && !EffectType.FACE_SWAP.equals(filterType) && !EffectType.EFFECT.equals(filterType)
                        && !EffectType.FACE_GIFT.equals(filterType)) {
                    if (EffectType.PHOTO.equals(filterType)
                            || EffectType.DRAWING.equals(filterType)
                            || EffectType.SCREEN_SHARING.equals(filterType)
                            || EffectType.VIDEO_SHARING.equals(filterType)
                            || EffectType.VIDEO_MESSAGE.equals(filterType)) {
                        // findFilter returns the oldest queued entry for the effect and sets its
                        // ready flag; with none queued the stage is marked not applied and the
                        // frame passes through unchanged.
                        FrameData data = this.findFilter(filterType);
                        if (data != null) {
                            if (!EffectType.PHOTO.equals(filterType)
                                    && !EffectType.SCREEN_SHARING.equals(filterType)) {
                                // DRAWING, VIDEO_SHARING and VIDEO_MESSAGE draw onto the camera
                                // image, so it is made RGBA first; PHOTO and SCREEN_SHARING
                                // replace it entirely instead.
                                this.getProcessor().convertToRgba(frameInfo);
                                if (EffectType.VIDEO_SHARING.equals(filterType)
                                        || EffectType.VIDEO_MESSAGE.equals(filterType)) {
                                    // Copy the shared RGBA image row by row into the centre of the frame
                                    byte[] target = frameInfo.data;
                                    int frameWidth = frameInfo.width;
                                    int frameHeight = frameInfo.height;
                                    byte[] source = data.pixels;
                                    int sourceWidth = data.width;
                                    int sourceHeight = data.height;
                                    // Example: a 720x1280 frame, a 360x640 source and offsetY 100
                                    // give left = 180 and maxTop = (1280 - 640) / 4 = 160. top
                                    // stays 100, so copying starts at pixel 100 * 720 + 180. An
                                    // offsetY of 200 would be capped to 160.
                                    int top = this.offsetY;
                                    int left = (frameWidth - sourceWidth) / 2;
                                    int maxTop = (frameHeight - sourceHeight) / 4;
                                    if (top >= maxTop) {
                                        top = maxTop;
                                    }
                                    int framePixels = frameHeight * frameWidth;
                                    int sourcePixels = sourceHeight * sourceWidth;
                                    // A source wider than the frame gives a negative left, clamped
                                    // to 0; each row then copies frameWidth pixels and skips the
                                    // rest of the source row.
                                    if (left < 0) {
                                        left = 0;
                                    }
                                    if (top < 0) {
                                        top = 0;
                                    }
                                    int rowLength = Math.min(sourceWidth, frameWidth);
                                    int targetIndex = top * frameWidth + left;
                                    int sourceIndex = 0;
                                    int column = 0;
                                    // Walks pixels 4 bytes at a time. At a row's end, targetIndex
                                    // is set one before the next row's start column, and
                                    // sourceIndex sits on the source row's last pixel plus any
                                    // skipped width. The shared ++ in the loop test then lands
                                    // both on their next row starts; after 360 pixels, sourceIndex
                                    // 359 becomes 360. The loop stops when either the source or
                                    // the frame runs out.
                                    while (targetIndex < framePixels) {
                                        int targetOffset = targetIndex * 4;
                                        int sourceOffset = sourceIndex * 4;
                                        try {
                                            target[targetOffset] = source[sourceOffset];
                                            target[targetOffset + 1] = source[sourceOffset + 1];
                                            target[targetOffset + 2] = source[sourceOffset + 2];
                                            target[targetOffset + 3] = source[sourceOffset + 3];
                                            column++;
                                            int row = targetIndex / frameWidth;
                                            if (column >= rowLength) {
                                                row++;
                                                targetIndex = row * frameWidth + left - 1;
                                                if (sourceWidth > frameWidth) {
                                                    sourceIndex += sourceWidth - frameWidth;
                                                }
                                                column = 0;
                                            }
                                            if (++sourceIndex < sourcePixels && ++targetIndex < framePixels) {
                                                continue;
                                            }
                                        } catch (Exception e) {
                                            // Any array index error stops the copy, keeping the
                                            // pixels already written.
                                            e.printStackTrace();
                                        }
                                        break;
                                    }
                                    frameInfo.data = target;
                                } else {
                                    // DRAWING overlays its bitmap; a null result leaves the frame
                                    // as it was and marks the stage not applied, so the check
                                    // further down delivers it once.
                                    byte[] overlaid = FrameConverter.overlayBitmapOnFrame(frameInfo, data.image);
                                    if (overlaid != null) {
                                        frameInfo.data = overlaid;
                                    } else {
                                        applied = false;
                                    }
                                }
                            } else {
                                Bitmap image;
                                // With face reenactment on, PHOTO shows the reenactor's output
                                // when there is some, and the offsets centre it on the photo. A
                                // 720x960 photo and a 512x512 result give offsetX 104 and offsetY
                                // 224; negative offsets are clamped to 0.
                                if (this.faceReenactEnabled && EffectType.PHOTO.equals(filterType)) {
                                    image = this.reenactFace(data.image);
                                    if (image != null) {
                                        int baseH = (data.image.getHeight() - image.getHeight()) / 2;
                                        int baseW = (data.image.getWidth() - image.getWidth()) / 2;
                                        if (baseH < 0) {
                                            baseH = 0;
                                        }

                                        if (baseW < 0) {
                                            baseW = 0;
                                        }

                                        frameInfo.offsetX = baseW;
                                        frameInfo.offsetY = baseH;
                                    }
                                } else {
                                    image = null;
                                }

                                // reenactFace returns null while it has nothing to give, and the
                                // unmodified photo is shown instead.
                                if (image == null) {
                                    image = data.image;
                                }

                                frameInfo.bitmap = image;
                                frameInfo.width = image.getWidth();
                                frameInfo.height = image.getHeight();
                                // Format 1 marks the frame as carrying a bitmap, as applyVnnEffect
                                // also sets.
                                frameInfo.format = 1;
                            }

                            // Carries findFilter's verdict: true only for an entry removed from
                            // the queue, whose bitmap recycleBitmap may then recycle; false keeps
                            // a reused image alive.
                            frameInfo.ready = data.ready;
                            if (applied) {
                                this.deliverFrame(frameInfo);
                            }
                        } else {
                            applied = false;
                        }
                    } else {
                        applied = false;
                    }
                } else if (this.broadcastController.faceEffectController != null) {
                    this.getProcessor().convertToNv21(frameInfo);
                    applied = this.broadcastController.faceEffectController.processFrame(frameInfo, filterType,
                            new FrameResultHandler(this, frameInfo));
                } else {
                    applied = false;
                }

                // A stage that did not apply still delivers, so the chain goes on; a stage that
                // applied has either delivered above or passed the frame to a handler or task.
                if (!applied) {
                    this.deliverFrame(frameInfo);
                }

                return applied;
            }
        }
        // Reached only for a format-0 frame whose effect is neither PHOTO nor SCREEN_SHARING; such
        // a frame is neither changed nor delivered here.
        return false;
    }

    /**
     * Creates the GL loader once and starts it from the UI thread. rendering becomes true at
     * creation, before that UI task has run.
     */
    public final void ensureLoader() {
        if (this.resourceLoader == null) {
            GlRunnableRenderer loader = new GlRunnableRenderer();
            this.resourceLoader = loader;
            this.rendering = true;
            if (!loader.started) {
                this.activity.runOnUiThread(new ActionRunnable(loader, this.activity, 6));
                loader.started = true;
            }
        }

    }

    /**
     * Drops every active effect and queued image. With removeFaceTracker it also destroys the GPU
     * tracker source, clears FilterPanel's type sets, forgets the tracker and loader, and closes
     * the drawer with a reenactor reset. Without it, the RTMP camera filter goes back to BEAUTY.
     * It runs under preview.lock and logs failures.
     */
    public final void clearFilters(boolean removeFaceTracker) {
        try {
            synchronized (this.preview.lock) {
                this.filterIndex = -1;
                Iterator frame = this.pendingFrames.iterator();

                // Queued bitmaps are recycled before the queue is cleared, so a caller must not
                // draw any bitmap it handed to addBitmap after this.
                while (frame.hasNext()) {
                    FrameData info = (FrameData) frame.next();
                    if (info.image != null && !info.image.isRecycled()) {
                        info.image.recycle();
                    }
                }

                this.pendingFrames.clear();
                this.activeFilters.clear();

                if (this.faceTracker != null && removeFaceTracker) {
                    GPUPixelSourceErra.get().destroy();
                    FilterPanel.activeTypes.clear();
                    FilterPanel.appliedTypes.clear();
                }

                EncodingVideoProcessor preview = this.preview;
                // The throttle flag is lifted only when the last throttle is over a second old,
                // the same rule addEntry applies.
                if (System.currentTimeMillis() - preview.lastThrottleTimeMs > 1000L) {
                    preview.isThrottled = false;
                }
                if (removeFaceTracker) {
                    this.faceTracker = null;
                    this.resourceLoader = null;
                    this.rendering = false;
                    this.closeDrawer(true);
                } else {
                    this.switchCameraFilter(false);
                }
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }

    }

    /**
     * Rescales the first queued DRAWING image with scaleBitmap, in non-live mode only, where
     * scaleBitmap sizes DRAWING to the full target. It is called when a PHOTO is added and after
     * each removal in removeFilters.
     */
    public final void updateDrawingBitmap() {
        if (!this.liveMode && this.hasFilter(EffectType.DRAWING)) {
            Iterator frameInfo = this.pendingFrames.iterator();

            FrameData info;
            while (true) {
                if (!frameInfo.hasNext()) {
                    info = null;
                    break;
                }

                info = (FrameData) frameInfo.next();
                if (EffectType.DRAWING.equals(info.effect)) {
                    break;
                }
            }

            if (info != null && info.image != null && !info.image.isRecycled()) {
                info.image = this.scaleBitmap(info.image, EffectType.DRAWING);
            }
        }
    }

    /**
     * Starts the reenactor's model download into a video file named from the lower-cased app name
     * plus "_face_video". A cancellable progress dialog with a maximum of 10 is shown, and
     * TaskHandler task 24 receives the outcome. It does nothing until reenactFace has created the
     * reenactor.
     */
    public final void downloadFaceModel() {
        if (this.faceReenactor != null) {
            File faceModelFile = CameraRecorder.getVideoFile(
                    ApplicationExt.getInstance().appName.toLowerCase(AccountHelper.LOCALE) + "_face_video");
            String message = AppUtils.getString(2131953250);
            ProgressConfig progressConfig = ProgressDialogHelper.createConfig(this.activity);
            progressConfig.title = message;
            progressConfig.showCancelButton = true;
            progressConfig.maxValue = 10;
            ProgressDialogHelper progressHelper = progressConfig.dialogHelper;
            progressHelper.show(true);
            this.faceReenactor.download(faceModelFile, new TaskHandler(this, 24, faceModelFile, progressHelper));
        }

    }

    /**
     * Acts only in a live broadcast over RTMP (the SrsCameraView preview): true selects GRAPHIC and false
     * selects BEAUTY.
     */
    public final void switchCameraFilter(boolean withFaceTracker) {
        if (this.activity instanceof LiveVideoBroadcastActivity
                && !((LiveVideoBroadcastActivity) this.activity).webRtcMode) {
            // addEntry calls this with true when the first effect becomes active;
            // clearFilters(false) calls it with false.
            if (withFaceTracker) {
                LiveBroadcastScreen broadcastController = ((LiveVideoBroadcastActivity) this.activity).screen;
                MagicFilterType filterType = MagicFilterType.GRAPHIC;
                MagicFilterType type = MagicFilterType.valueOf(filterType.name());
                if (type != null) {
                    broadcastController.activity.getController().publisher.switchCameraFilter(type, null);
                }
            } else {
                LiveBroadcastScreen broadcastScreen = ((LiveVideoBroadcastActivity) this.activity).screen;
                MagicFilterType filterType = MagicFilterType.BEAUTY;
                MagicFilterType type = MagicFilterType.valueOf(filterType.name());
                if (type != null) {
                    broadcastScreen.activity.getController().publisher.switchCameraFilter(type, null);
                }
            }
        }

    }

    /**
     * Returns the reenactor's output for a photo, or null; on x86 it does nothing. When the
     * reenactor is not idle, the popped bitmap is returned. When it is idle, processing starts at
     * the width computeSize gives for the photo and null is returned, so the caller shows the
     * plain photo meanwhile. A failed start turns the mode off and shows a message.
     */
    public final Bitmap reenactFace(Bitmap bitmap) {
        if (!DeviceInfo2.isX86()) {
            if (this.faceReenactor == null)
                this.faceReenactor = new VnnFaceReenactment(this.activity);

            if (!this.faceReenactor.isIdle()) {
                return this.faceReenactor.popBitmap();
            }

            IntPair size = this.computeSize(bitmap.getWidth(), bitmap.getHeight(), false);
            boolean startResult = this.faceReenactor.startProcessing(bitmap, size.first);

            if (!startResult) {
                this.setFaceReenactMode(false);
                this.activity.showMsg(AppUtils.getString(2131952081));
            }
        }

        return null;
    }

    /**
     * Lazily creates the one FrameConverter kept for the session.
     */
    public final FrameConverter getProcessor() {
        if (this.frameProcessor == null) {
            FrameConverter mfp = new FrameConverter();
            System.currentTimeMillis();
            this.frameProcessor = mfp;
        }

        return this.frameProcessor;
    }

    public final IntPair getTargetSize() {
        return new IntPair(this.targetWidth, this.targetHeight);
    }

    /**
     * Fits an outWidth x outHeight image into a box derived from the target size and the preview's
     * aspect ratio, and returns an even width and height. The reference size is the screen (plus
     * system bar), replaced by the measured preview when known. Non-live example: target 720x1280,
     * reference 1080x2400, ratio 0.45, width1 576, box 576x1280. A 1000x800 image scales to
     * 576x461 and returns (576, 460).
     */
    public final IntPair computeSize(int outWidth, int outHeight, boolean forceSmall) {
        Point screenSize = AppUtils.getScreenSize(this.activity);
        int screenWidth = screenSize.x;
        int screenHeight = screenSize.y + AppUtils.getSystemBarHeight(this.activity);
        Point measuredSize;

        if (!this.liveMode) {
            EncodingVideoProcessor cFilter = this.preview;
            View instSurfaceView = cFilter.encoderConfig.renderer;

            // An unmeasured view (null or of zero size) falls back to the surface renderer's frame
            // size; if that is null too, the screen size stays.
            if (instSurfaceView == null || instSurfaceView.getMeasuredWidth() == 0 || instSurfaceView.getMeasuredHeight() == 0) {
                measuredSize = cFilter.surfaceContext.surfaceRenderer.frameSize;
            } else {
                measuredSize = new Point(instSurfaceView.getMeasuredWidth(), instSurfaceView.getMeasuredHeight());
            }

            if (measuredSize != null) {
                screenWidth = measuredSize.x;
                screenHeight = measuredSize.y;
            }
        } else {
            LiveBroadcastScreen broadcastScreen = VideoRendererRegistry.getInstance().getBroadcastActivity().screen;
            // In live mode only the RTMP camera view is measured; under WebRTC the screen size is
            // kept.
            View cameraView = !broadcastScreen.activity.webRtcMode ? (SrsCameraView) broadcastScreen.activity.getController().previewView : null;
            if (cameraView != null && cameraView.getMeasuredWidth() > 0 && cameraView.getMeasuredHeight() > 0) {
                screenWidth = cameraView.getMeasuredWidth();
                screenHeight = cameraView.getMeasuredHeight();
            }
        }

        float scaleRatio = 1.0F;
        float screenRatio = (float) screenWidth / (float) screenHeight;
        // The width that targetHeight would need to match the reference aspect ratio.
        int width1 = Math.round(screenRatio * (float) this.targetHeight);
        if (this.liveMode) {
            scaleRatio = PrefsHolder.getInstance().beautyParams.getCropLevel();
        }

        // Live mode moves that width from targetWidth toward the aspect-matched width by the crop
        // level, while non-live keeps it with a factor of 1.0. targetWidth 720, aspect width 576
        // and crop 0.5 give 648.
        width1 = Math.round(scaleRatio * (float) (width1 - this.targetWidth)) + this.targetWidth;
        int height1;
        int width2;
        int height2;
        // The box: a width above targetWidth pins the width to targetWidth and derives the height
        // from the ratio, which live mode does not let fall below targetHeight. Otherwise the box
        // is width1 by targetHeight.
        if (width1 > this.targetWidth) {
            width2 = this.targetWidth;
            height2 = Math.round((float) this.targetWidth / screenRatio);
            if (height2 < this.targetHeight && this.liveMode) {
                height2 = this.targetHeight;
            }
        } else {
            width2 = width1;
            height2 = this.targetHeight;
        }

        // forceSmall takes the starting size from a_2.a on the image's proportions and a chosen
        // width instead of the image's own size. With no PHOTO or SCREEN_SHARING queued, it starts
        // from targetWidth, adjusts the height by the gap between the reference and target ratios,
        // and uses the full target as the box.
        if (forceSmall) {
            if (!hasPhotoFilter()) {
                width1 = (int) Math.round(this.targetWidth * 1.0D);
                height1 = androidx.constraintlayout.motion.widget.a_2.a(outHeight, outWidth, width1);
                height1 += (int) ((float) height1 * (screenRatio - (float) this.targetWidth / (float) this.targetHeight));
                width2 = this.targetWidth;
                height2 = this.targetHeight;
            } else {
                width1 = (int) Math.round(width2 * 1.0D);
                height1 = androidx.constraintlayout.motion.widget.a_2.a(outHeight, outWidth, width1);
            }
        } else {
            width1 = outWidth;
            height1 = outHeight;
        }

        // Shrink to the box width, then to the box height, keeping proportions; a smaller image is
        // not enlarged by these steps.
        if (width1 > width2) {
            height1 = Math.round((float) height1 * ((float) width2 / (float) width1));
            width1 = width2;
        }

        if (height1 > height2) {
            width1 = Math.round((float) width1 * ((float) height2 / (float) height1));
            height1 = height2;
        }

        if (height1 > this.targetHeight) {
            height1 = this.targetHeight;
        }

        if (forceSmall && width1 > this.targetWidth) {
            width1 = this.targetWidth;
        }

        // Without forceSmall the width is the maximum width, not the scaled one
        return new IntPair((forceSmall ? width1 : width2) / 2 * 2, height1 / 2 * 2);
    }

    /**
     * Renders a stylised frame with VnnDrawer from RGBA data, then always delivers the frame,
     * unchanged on x86 or when the drawer returns null. The effect type picks a style number: 2 by
     * default and for VNN_DISNEY_FACE. effectLevel is passed through as is.
     */
    public final void applyVnnEffect(FrameHolder frameInfo, EffectType filterType) {
        if (!DeviceInfo2.isX86()) {

            FrameConverter fp = this.getProcessor();
            fp.convertToRgba(frameInfo);

            if (this.drawer == null) {
                this.drawer = new VnnDrawer(this.activity);
                this.drawer = this.drawer;
            }

            int style = 2;
            if (EffectType.VNN_DISNEY_FACE.equals(filterType)) {
                style = 2;
            } else if (EffectType.VNN_3DGAME_FACE.equals(filterType)) {
                style = 3;
            } else if (EffectType.VNN_CARTOON.equals(filterType)) {
                style = 17;
            } else if (EffectType.VNN_COMIC.equals(filterType)) {
                style = 16;
            } else if (EffectType.VNN_HAIR_SEG.equals(filterType)) {
                style = 15;
            }

            GPUImageFilter filter = null;
            // The camera preview's magic filter is passed only during a live broadcast over RTMP
            // (not WebRTC); otherwise null is passed.
            if (this.activity instanceof LiveVideoBroadcastActivity) {
                if (!((LiveVideoBroadcastActivity) this.activity).webRtcMode) {
                    LiveBroadcastScreen broadcastActivity = ((LiveVideoBroadcastActivity) this.activity).screen;
                    if (!broadcastActivity.activity.webRtcMode) {
                        SrsCameraView previewView = (SrsCameraView) broadcastActivity.activity.getController().previewView;
                        filter = previewView.getMagicFilter();
                    }
                }
            }
            Bitmap result = this.drawer.applyEffect(filter, frameInfo.data, frameInfo.width, frameInfo.height, style, this.effectLevel);
            // The frame's previous bitmap goes through recycleBitmap before being replaced, and
            // the new result is marked ready, so a later stage may recycle it in turn.
            if (result != null) {
                this.recycleBitmap(frameInfo);
                frameInfo.bitmap = result;
                frameInfo.width = result.getWidth();
                frameInfo.height = result.getHeight();
                frameInfo.format = 1;
                frameInfo.ready = true;
            }
        }

        this.deliverFrame(frameInfo);

    }

    /**
     * Linear scan that is true only when an image for the effect is queued; being listed in
     * activeFilters alone does not count.
     */
    public final boolean hasFilter(EffectType filterType) {
        Iterator frame = this.pendingFrames.iterator();

        FrameData info;
        do {
            if (!frame.hasNext()) {
                return false;
            }

            info = (FrameData) frame.next();
        } while (!filterType.equals(info.effect));

        return true;
    }

    /**
     * True when a PHOTO or SCREEN_SHARING image is queued; computeSize's forceSmall path uses it
     * to pick its sizing.
     */
    public final boolean hasPhotoFilter() {
        Iterator frame = this.pendingFrames.iterator();

        FrameData info;
        do {
            if (!frame.hasNext()) {
                return false;
            }

            info = (FrameData) frame.next();
        } while (!EffectType.PHOTO.equals(info.effect) && !EffectType.SCREEN_SHARING.equals(info.effect));

        return true;
    }

    /**
     * Turning the mode on is refused with a toast when availMem in bytes, divided by 0x100000 into
     * MiB, is under 0x12c (300). Turning it off is never refused, and either accepted change
     * resets an existing reenactor. Failures are logged.
     */
    public final void setFaceReenactMode(boolean enable) {
        BaseActivity baseActivity = this.activity;
        try {
            if (enable) {
                long avail;
                android.app.ActivityManager.MemoryInfo memoryInfo = new android.app.ActivityManager.MemoryInfo();
                ((ActivityManager) baseActivity.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(memoryInfo);
                avail = memoryInfo.availMem / 0x100000;
                if (avail < 0x12c) {
                    baseActivity.showToast("Your device does not have enough memory for this operation");
                    return;
                }
            }

            this.faceReenactEnabled = enable;
            if (this.faceReenactor != null) {
                this.faceReenactor.reset();
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }

    }

    /**
     * Deactivates each effect and removes all of its queued images, rescaling the drawing after
     * each one. Once nothing is active, clearFilters(false) empties the queue and restores the
     * camera's BEAUTY filter. An effect that is not active or queued simply matches nothing.
     */
    public final void removeFilters(EffectType... effects) {
        EffectType[] list = effects;
        int count = effects.length;

        for (int i = 0; i < count; ++i) {
            EffectType filter = list[i];
            this.activeFilters.remove(filter);
            Iterator frameInfo = this.pendingFrames.iterator();

            while (frameInfo.hasNext()) {
                FrameData info = (FrameData) frameInfo.next();
                if (filter.equals(info.effect)) {
                    frameInfo.remove();
                }
            }

            this.updateDrawingBitmap();
        }

        if (this.activeFilters.size() == 0) {
            this.clearFilters(false);
        }

    }

    /**
     * Returns the oldest queued entry for the effect, or null, and sets its lifetime through
     * ready. Entries of recent filters stay queued with ready false and are reused on every frame.
     * For other effects, the oldest entry is removed and marked ready only when another entry for
     * the same effect follows; the last one stays queued and is reused. Three queued VIDEO_SHARING
     * frames are consumed one per call until one remains.
     */
    public final FrameData findFilter(EffectType filterType) {
        Iterator frameInfo = this.pendingFrames.iterator();
        FrameData info;
        do {
            if (!frameInfo.hasNext()) {
                return null;
            }
            info = (FrameData) frameInfo.next();
        } while (!filterType.equals(info.effect));

        if (recentFilters.contains(filterType)) {
            info.ready = false;
            return info;
        } else {
            int matches = 0;
            for (FrameData entry : this.pendingFrames) {
                if (filterType.equals(entry.effect)) {
                    matches++;
                }
            }

            // A queued duplicate follows, so this entry is consumed and its bitmap may be recycled
            if (matches > 1) {
                info.ready = true;
                frameInfo.remove();
                return info;
            }

            info.ready = false;
            return info;
        }
    }

    /**
     * Posts UiTaskRunnable task 10 for the view after 10 ms while any effect is active. A view
     * narrower than the screen qualifies only when the broadcast seat manager is enabled, and that
     * case reads broadcastController.
     */
    public final void scheduleRetry(View view) {
        if (this.activeFilters.size() > 0 && (view.getMeasuredWidth() >= this.screenSize.x
                || view.getMeasuredWidth() < this.screenSize.x
                && ((BroadcastSeatManager) this.broadcastController.getSeatManager()).enabled)) {
            view.postDelayed(new UiTaskRunnable(this, view, 10), 10L);
        }
    }

    /**
     * Ends the current stage. If more active effects follow, the frame goes back to applyFilter.
     * Otherwise it is converted (bitmap when live, RGBA otherwise), marked delivered and handed to
     * the preview. The delivered flag makes any later call for the same frame return at once, so a
     * frame reaches the preview at most once.
     */
    public final void deliverFrame(FrameHolder frameInfo) {
        try {
            synchronized (this.lock) {
                if (frameInfo.delivered) {
                    return;
                }

                if (this.filterIndex + 1 < this.activeFilters.size()) {
                    this.applyFilter(frameInfo);
                } else {
                    if (this.liveMode) {
                        this.getProcessor().convertToBitmap(frameInfo);
                    } else {
                        this.getProcessor().convertToRgba(frameInfo);
                    }

                    frameInfo.delivered = true;
                    if (frameInfo.ready) {
                        // Only frames marked ready get a FrameResultHandler callback attached.
                        frameInfo.callback = new FrameResultHandler(this, frameInfo);
                    }

                    EncodingVideoProcessor preview = this.preview;
                    try {
                        preview.isThrottled = false;
                        // The preview's frame listener queue is used when present; otherwise
                        // UiTaskRunnable task 11 is posted to the renderer view's handler.
                        if (preview.frameListener != null) {
                            preview.frameListener.enqueueItem(frameInfo);
                        } else {
                            preview.encoderConfig.renderer.getHandler().post(new UiTaskRunnable(preview, frameInfo, 11));
                        }
                    } catch (Exception e) {
                        CrashReporter.instance.logError(e, false);
                    }
                }
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, false);
        }

    }

    /**
     * Stores an image as an effect's overlay. For a recent filter that already has a queued entry,
     * that entry's image is replaced and it is not queued again; any other call creates and queues
     * a new entry, so repeated VIDEO_SHARING calls build a sequence. PHOTO, DRAWING and
     * SCREEN_SHARING images are fitted by scaleBitmap first. Width and height are taken from the
     * stored image.
     */
    public final void addBitmap(Bitmap imageBitmap, EffectType filterType) {
        FrameData frameData;
        boolean isNew;
        if (recentFilters.contains(filterType)) {
            frameData = this.findFilter(filterType);
            isNew = frameData == null;
        } else {
            isNew = true;
            frameData = null;
        }

        if (frameData == null) {
            frameData = new FrameData();
        }

        if (!EffectType.PHOTO.equals(filterType)
                && !EffectType.DRAWING.equals(filterType)
                && !EffectType.SCREEN_SHARING.equals(filterType)) {
            frameData.image = imageBitmap;
        } else {
            // scaleBitmap may recycle the bitmap passed in when it centre-crops, so only the
            // returned bitmap is kept; a new PHOTO also rescales the queued drawing.
            imageBitmap = this.scaleBitmap(imageBitmap, filterType);
            if (EffectType.PHOTO.equals(filterType)) {
                this.updateDrawingBitmap();
            }
            frameData.image = imageBitmap;
        }

        frameData.width = frameData.image.getWidth();
        frameData.height = frameData.image.getHeight();
        this.addEntry(frameData, filterType, isNew);
    }

    /**
     * Activates an effect that needs no queued image.
     */
    public final void addFilter(EffectType filterType) {
        this.addEntry(null, filterType, false);
    }

    /**
     * Activates the effect and optionally queues its entry, under preview.lock. A newly added
     * effect rebuilds activeFilters in filterTypes order and appends types outside that list in
     * their previous order; adding PHOTO to [BLUR] gives [PHOTO, BLUR]. The first active effect
     * switches the RTMP camera filter to GRAPHIC. With wrapImage false the entry is tagged with
     * the effect but the queue is left alone.
     */
    public final void addEntry(FrameData frameInfo, EffectType se, boolean wrapImage) {
        try {
            synchronized (this.preview.lock) {
                List prev;
                EffectType[] prev2;
                int prev1;
                EffectType filterType;
                if (!this.activeFilters.contains(se)) {
                    this.activeFilters.add(se);
                    prev = Collections.synchronizedList(new ArrayList());
                    prev2 = filterTypes;
                    prev1 = prev2.length;

                    // Keep the active filters in the fixed processing order
                    for (int i = 0; i < prev1; ++i) {
                        filterType = prev2[i];
                        if (this.activeFilters.contains(filterType)) {
                            prev.add(filterType);
                        }
                    }

                    for (final EffectType filter : this.activeFilters) {
                        if (!prev.contains(filter)) {
                            prev.add(filter);
                        }
                    }

                    this.activeFilters = prev;
                    if (this.activeFilters.size() == 1) {
                        this.switchCameraFilter(true);
                    }
                }

                if (frameInfo != null) {
                    frameInfo.effect = se;
                    if (wrapImage) {
                        // When the queue is full, drop the oldest entry that is not a reusable filter image
                        if (this.pendingFrames.size() == 16) {
                            Iterator iterator = this.pendingFrames.iterator();

                            while (iterator.hasNext()) {
                                FrameData queued = (FrameData) iterator.next();
                                if (!recentFilters.contains(queued.effect)) {
                                    iterator.remove();
                                    break;
                                }
                            }
                        }

                        // When all 16 queued entries belong to recent filters, nothing was
                        // dropped, offer returns false, and the new entry stays out of the queue.
                        this.pendingFrames.offer(frameInfo);
                    }
                }
                EncodingVideoProcessor preview = this.preview;
                long nowMs = System.currentTimeMillis();
                if (nowMs - preview.lastThrottleTimeMs > 1000L) {
                    preview.isThrottled = false;
                }
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, false);
        }
    }


    /**
     * Recycles the frame's bitmap only when the frame is marked ready and the bitmap is not the
     * image of any queued recent-filter entry; a match clears ready instead, so a reused photo or
     * drawing survives. findFilter is called here only for recent filters, so it never removes
     * queue entries, though it sets their ready flags to false.
     */
    public final void recycleBitmap(FrameHolder frameInfo) {
        if (frameInfo.ready) {
             if (frameInfo.bitmap != null && !frameInfo.bitmap.isRecycled()) {
                 Bitmap bm = frameInfo.bitmap;
                 
                 Iterator filterIterator = recentFilters.iterator();
                 while(filterIterator.hasNext()) {
                    EffectType filterType = (EffectType) filterIterator.next();
                    FrameData result = findFilter(filterType);
                    if (result == null) {
                        continue;
                    }
                    
                     if (result.image != null && result.image.equals(bm)) {
                         frameInfo.ready = false;
                         break;
                     }
                 }
 
                 if (frameInfo.ready) {
                     synchronized (this.lock) {
                         if (bm != null && !bm.isRecycled()) {
                             bm.recycle();
                         }
 
                     }
                 }
             }
         }
    }

    /**
     * Fits a bitmap for an overlay: non-live DRAWING goes to the full target size, and every other
     * case goes to computeSize. A bitmap that already has that size is returned as is. Otherwise a
     * scaled copy is made, without bilinear filtering for DRAWING, and the source is left alone,
     * except in the crop case.
     */
    public final Bitmap scaleBitmap(Bitmap source, EffectType filterType) {
        boolean canBeCropped = EffectType.SCREEN_SHARING.equals(filterType)
                || EffectType.PHOTO.equals(filterType);

        IntPair targetSize;
        if (!this.liveMode && EffectType.DRAWING.equals(filterType) && !canBeCropped) {
            targetSize = new IntPair(this.targetWidth, this.targetHeight);
        } else {
            targetSize = this.computeSize(source.getWidth(), source.getHeight(), false);
        }

        Bitmap bitmap;
        if (targetSize.first == source.getWidth() && targetSize.second == source.getHeight()) {
            bitmap = source;
        } else {
            // When not live, with the broadcast seat manager enabled and PHOTO or SCREEN_SHARING,
            // the bitmap is centre-cropped and the source is recycled; this reads
            // broadcastController, which only broadcast activities set.
            if (!this.liveMode && ((BroadcastSeatManager) this.broadcastController.getSeatManager()).enabled
                    && canBeCropped) {
                bitmap = ImageLoader.getInstance().centerCrop(source, targetSize.second, targetSize.first, true);
                source.recycle();
            } else {
                this.getProcessor();
                boolean filter = !EffectType.DRAWING.equals(filterType);
                bitmap = Bitmap.createScaledBitmap(source, targetSize.first, targetSize.second, filter);
            }
        }

        return bitmap;
    }
}
