/*
 * Runs a face-effect pipeline over live broadcast camera frames. setEnabled builds a
 * GalbeRioRenderer once through initialize and sets its effectsEnabled flag. processFrame then
 * handles each frame: it detects faces once per FrameHolder and sends the frame to the face-swap
 * session, the mask and gift tasks, or plain rendering and delivery. setMode and release turn
 * effects off and stop effect slots; when nothing is left active, setMode switches the publisher
 * back to the BEAUTY filter and clears started. The engine flags are written under
 * GalbeRioRenderer.lock, which processFrame holds for the whole frame, and processFrame returns
 * false until initialize has set started.
 */
package app.galberio;

import R.BroadcastController;
import R.IntPair;
import R.GameCallbacks;
import app.callback.ImageLoader;
import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.face.EffectType;
import app.face.FaceDetector;
import app.face.FrameHolder;
import app.face.FrameResultHandler;
import app.filter.FilterPanel;
import app.stats.FrameStats;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.hardware.Camera;

import com.mobile.eris.R;
import com.mobile.eris.activity.LiveVideoBroadcastActivity;
import com.evnenex.gpupixel.FaceNative;
import com.evnenex.gpupixel.GPUPixelSourceErra;
import com.ixnono.magicfilter.utils.MagicFilterType;

import java.util.ArrayList;
import java.util.HashMap;

import net.midezo.yasea.SrsCameraView;

public final class FaceFilterController {
    public LiveVideoBroadcastActivity activity;
    public GalbeRioRenderer engine;
    public SrsCameraView cameraView;
    /**
     * Set by initialize and cleared by setMode; while false, processFrame does no work and returns
     * false.
     */
    public boolean started;
    /**
     * Written only by setMode, which stores the swapped value: a request for 2 stores 1 and a
     * request for 1 stores 2.
     */
    public int filterMode;
    /**
     * Capture size that the engine and MaskRenderer use; in WebRTC mode the preview pair is stored
     * swapped, (a, b) becoming (b, a).
     */
    public IntPair frameSize;
    public int viewOffsetY;       // pixel offset of broadcast_view

    /** Turn on or off the effect pipeline, initializing on enable. */
    public final void setEnabled(boolean enabled) {
        try {
            if (enabled) {
                // Builds the engine on the first call; on later calls it only sets started again
                // and reapplies the GRAPHIC camera filter.
                this.initialize();
                GalbeRioRenderer engine = this.engine;
                synchronized (GalbeRioRenderer.lock) {
                    // Written under the lock so a processFrame call in progress finishes with the
                    // old value before effects change.
                    engine.effectsEnabled = enabled;
                    return;
                }
            } else {
                // Disabling goes through setMode(4): that value is neither 1 nor 2, so filterMode
                // stays as it is, and only slot 4 is stopped before the active-effect check
                // decides whether to reset the camera filter.
                this.setMode(4);
            }
        } catch (Exception e) {
            // Errors are logged rather than rethrown, so callers never see a failure here.
            CrashReporter.instance.logError(e, true);
        }
    }

    /**
     * Turns the effects off and (optionally) releases all effect assets.
     *
     * @param fullCleanup when true, also destroys native face detector and
     *                    clears caches; when false, only turns the effects off.
     */
    public final void release(boolean fullCleanup) {
        try {
            GalbeRioRenderer engine = this.engine;
            synchronized (GalbeRioRenderer.lock) {
                // The flag is cleared first and under the lock, so no further frame is rendered
                // with effects while native resources are being torn down.
                engine.effectsEnabled = false;
            }
            if(fullCleanup) {
                FaceDetector.getInstance().releaseNative();
                // The GPUPixel source is destroyed and the filter panel sets are cleared only when
                // the engine has an effect config; the face detector is released either way.
                if(this.engine.effectConfig != null) {
                    GPUPixelSourceErra.get().destroy();
                    FilterPanel.activeTypes.clear();
                    FilterPanel.appliedTypes.clear();
                }
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, false);
        }
    }

    public final void initialize() {
        // The engine stays alive after setMode clears started, so a restart reuses it and skips
        // this construction block.
        if(!this.started) {
            if(this.engine == null) {
                // The view's vertical position is kept so that mask drawing can be shifted by the
                // same amount at the end of construction.
                this.viewOffsetY = AppUtils.getViewPosition(this.activity.findViewById(R.id.broadcast_view)).y;
                boolean isMultiCamera = this.activity.webRtcMode;
                SrsCameraView camera = this.cameraView;
                if(isMultiCamera) {
                    IntPair captureSize = this.activity.getController().getPreviewSize();
                    // The preview pair from the WebRTC controller is stored in reverse order,
                    // unlike the camera branch below, which keeps width then height.
                    this.frameSize = new IntPair(captureSize.second, captureSize.first);
                } else {
                    Camera.Size parameters = camera.getCamera().getParameters().getPreviewSize();
                    this.frameSize = new IntPair(parameters.width, parameters.height);
                }

                IntPair frameSize = this.frameSize;

                GalbeRioRenderer engine =
                        new GalbeRioRenderer();
                // A fresh engine starts with empty sticker, listener and task maps, a frame count
                // of zero and output mode 0.
                engine.pendingStickers = new HashMap<>();
                engine.stickerDrawables = new HashMap<>();
                engine.stickerListeners = new HashMap<>();
                engine.frameTasks = new HashMap<>();
                engine.frameCount = 0;
                engine.maxFrames = 16;
                engine.outputMode = 0;
                engine.frameStats = new FrameStats();
                engine.destRect = new Rect();
                // the mouth animation's state (drawMask), which stopEffect clears
                engine.maskState = new app.candy.CandyCellAnimator(null, 0, 0);
                GameCallbacks task = new GameCallbacks(engine, 15);

                // If any step here throws, the error is logged and the engine is still stored
                // below with whatever fields were set before the failure.
                try {
                    engine.captureSize = frameSize;
                    engine.activity = this.activity;
                    engine.cameraView = camera;

                    MaskRenderer maskRenderer = new MaskRenderer();
                    // Unit scales and a zero offset are only starting values: processFrame
                    // recomputes the scales for each mask frame, and the offset is replaced after
                    // construction.
                    maskRenderer.scaleY = 1.0F;
                    maskRenderer.scaleX = 1.0F;
                    maskRenderer.offsetY = 0;
                    maskRenderer.drawables = engine;
                    maskRenderer.target = task;
                    maskRenderer.settings = frameSize;
                    engine.frameRenderer = maskRenderer;

                    Bitmap.createBitmap(frameSize.second, frameSize.first, Bitmap.Config.ARGB_8888);
                    AppUtils.getScreenSize(this.activity);
                    engine.bitmapPaint = new Paint();
                    // SRC_OVER draws the bitmap over what is already there.
                    engine.bitmapPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
                    engine.drawPaint = new Paint();
                    // SRC_ATOP keeps the destination's alpha, so draws with this paint only show
                    // where pixels already exist.
                    engine.drawPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }

                this.engine = engine;
                AppUtils.getScreenSize(engine.activity);
                engine.frameRenderer.offsetY = this.viewOffsetY;
            }

            this.started = true;
        }

        // Outside WebRTC mode, every call switches the publisher to the GRAPHIC camera filter,
        // even when the pipeline was already started.
        if(!this.activity.webRtcMode) {
            BroadcastController controller = this.activity.controller;
            MagicFilterType magicFilterType = MagicFilterType.valueOf(MagicFilterType.GRAPHIC.name());
            if (magicFilterType != null) {
                controller.publisher.switchCameraFilter(magicFilterType,null);
            }
        }

    }

    /**
     * Returns true when one of the render paths took charge of the frame's output, and false when
     * the pipeline is stopped, the engine is clearing, no face was found, or no path ran.
     */
    public final boolean processFrame(FrameHolder holder, EffectType effectType, FrameResultHandler handler) {
        if(this.started) {
            GalbeRioRenderer engine = this.engine;
            // clearing is read before the lock is taken; a frame that arrives during clearing is
            // skipped rather than made to wait.
            if(!engine.clearing) {
                synchronized (GalbeRioRenderer.lock) {
                    // The scaled buffer is used for face detection, and the full NV21 buffer is
                    // used for every bitmap that gets drawn or delivered.
                    byte[] previewData = holder.scaledData;
                    int frameWidth = holder.scaledWidth;
                    int frameHeight = holder.scaledHeight;
                    byte[] nv21Data = holder.data;
                    int previewWidth = holder.width;
                    int previewHeight = holder.height;
                    // also the result when a later step throws
                    boolean done = false;

                    try {
                        // Face detection runs only while the face-swap session or the mask is
                        // active.
                        if(engine.galbeRioActive || engine.maskActive) {
                            ArrayList faces = holder.faces;
                            if(faces != null && !faces.isEmpty()) {
                                // faces were already detected for this frame
                                frameWidth = holder.facesWidth;
                                frameHeight = holder.facesHeight;
                            } else {
                                // FACE_SWAP and FACE_MASK both map to SWAP_OR_MASK, FACE_GIFT maps
                                // to FACE_GIFT, and any other type, null included, maps to EFFECT.
                                FaceNative.DetectionSource source = !EffectType.FACE_SWAP.equals(effectType)
                                        && !EffectType.FACE_MASK.equals(effectType)
                                        ? EffectType.FACE_GIFT.equals(effectType)
                                        ? FaceNative.DetectionSource.FACE_GIFT
                                        : FaceNative.DetectionSource.EFFECT
                                        : FaceNative.DetectionSource.SWAP_OR_MASK;
                                faces = FaceDetector.getInstance().detectFrame(previewData, frameWidth, frameHeight, source);
                                // The faces and the size they were found at are cached on the
                                // holder, so a later call with the same holder skips detection.
                                holder.faces = faces;
                                holder.facesWidth = frameWidth;
                                holder.facesHeight = frameHeight;
                            }

                            if(faces == null || faces.isEmpty()) {
                                // With no face, stickers are notified, the frame is dropped
                                // through the handler, and done stays false.
                                engine.notifyStickers();
                                engine.dropFrame(handler);
                            } else {
                                engine.frameCount = 0;
                                // A null effect type with the mask active means the mask is drawn
                                // even though no mask type was requested.
                                boolean maskOnly = effectType == null && engine.maskActive;
                                BitmapHolder holder2 = null;
                                if(effectType != null && EffectType.FACE_SWAP.equals(effectType) || effectType == null && engine.galbeRioActive) {
                                    // A holder is passed to the swap so that it returns its bitmap
                                    // instead of submitting it, which lets the mask path draw over
                                    // the swapped frame or lets renderFrame show it.
                                    if(maskOnly || engine.effectsEnabled) {
                                        holder2 = new BitmapHolder();
                                    }

                                    FaceRenderer swapRenderer = engine.swapSession;
                                    if(swapRenderer != null) {
                                        Bitmap bitmap = ImageLoader.getInstance().frameToBitmap(nv21Data, previewWidth, previewHeight);
                                        done = swapRenderer.applyFaceEffect(bitmap, faces, frameWidth, frameHeight, effectType, handler, holder2);
                                    }
                                }

                                if(effectType != null && (EffectType.FACE_MASK.equals(effectType) || EffectType.FACE_GIFT.equals(effectType)) || maskOnly) {
                                    // The mask path always reports the frame as handled, even when
                                    // the swap above returned false.
                                    done = true;
                                    MaskRenderer maskRenderer = engine.frameRenderer;
                                    // Shorter side of the detection frame. For example, detection
                                    // 480x640 with preview 720x1280 gives scaleY 1280/640 =
                                    // 2.0 and scaleX 720/480 = 1.5. The float cast keeps the
                                    // fractions.
                                    int width = frameWidth > frameHeight ? frameHeight : frameWidth;
                                    maskRenderer.scaleY = (float)previewHeight / (frameWidth <= frameHeight ? frameHeight : frameWidth);
                                    maskRenderer.scaleX = (float)previewWidth / width;

                                    // After a swap, the swapped half-size bitmap is reused;
                                    // otherwise the full NV21 frame is converted.
                                    Bitmap bitmap = holder2 != null? holder2.bitmap : ImageLoader.getInstance().frameToBitmap(nv21Data, previewWidth, previewHeight);
                                    engine.submitTasks(bitmap, faces, effectType, handler);
                                } else if(holder2 != null && engine.effectsEnabled) {
                                    engine.renderFrame(holder2.bitmap);
                                }
                            }
                        }

                        // With neither face effect active, the full frame is rendered directly.
                        if(!engine.maskActive && !engine.galbeRioActive) {
                            Bitmap bitmap = ImageLoader.getInstance().frameToBitmap(nv21Data, previewWidth, previewHeight);
                            engine.renderFrame(bitmap);
                        }

                        // Delivery runs for an explicit EFFECT type, or for a null type with a
                        // nonzero output mode while no face effect is active.
                        if(EffectType.EFFECT.equals(effectType) || effectType == null && engine.outputMode > 0 && !engine.maskActive && !engine.galbeRioActive) {
                            done = true;
                            Bitmap bitmap = ImageLoader.getInstance().frameToBitmap(nv21Data, previewWidth, previewHeight);
                            engine.deliverFrame(bitmap, handler);
                        }
                    } catch (Exception e) {
                        CrashReporter.instance.logError(e, false);
                    }

                    return done;
                }
            }
        }
        return false;
    }

    /**
     * For example, setMode(1) with filterMode 0 stores 2 and stops slot 1; if a mask, swap, output
     * mode or effectsEnabled is still active it then returns, otherwise it resets the camera
     * filter and clears started.
     */
    public final void setMode(int newMode) {
        try {
            // mode 0 stops every effect
            if(newMode != 0 && this.filterMode != newMode) {
                if(newMode == 2) {
                    this.filterMode = 1;
                } else if(newMode == 1) {
                    this.filterMode = 2;
                }
            } else {
                // Mode 0, or a repeat of the current mode, turns effects off through release
                // without full cleanup.
                this.release(false);
            }

            GalbeRioRenderer engine = this.engine;
            if(engine != null) {
                if(newMode == 0) {
                    // Mode 0 stops slots 2, 1 and 3 in that order; any other mode stops only its
                    // own slot.
                    engine.stopEffect(2);
                    this.engine.stopEffect(1);
                    this.engine.stopEffect(3);
                } else {
                    engine.stopEffect(newMode);
                }
            }

            if(newMode != 0) {
                GalbeRioRenderer current = this.engine;
                // Nonzero modes keep the pipeline running while any of these is still active; mode
                // 0 always goes on to reset the filter.
                if(current.maskActive || current.galbeRioActive || current.outputMode != 0 || current.effectsEnabled) {
                    return;
                }
            }

            // The BEAUTY filter replaces the GRAPHIC one that initialize set, outside WebRTC mode
            // only.
            if(!this.activity.webRtcMode) {
                BroadcastController controller = this.activity.controller;

                MagicFilterType type = MagicFilterType.valueOf(MagicFilterType.BEAUTY.name());
                if(type != null) {
                    controller.publisher.switchCameraFilter(type,null);
                }
            }

            // processFrame returns false from now on, until initialize runs again.
            this.started = false;
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }

    }
}
