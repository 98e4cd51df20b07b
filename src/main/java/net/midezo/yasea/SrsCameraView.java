/*
 * Renders the camera preview on the GL thread. onSurfaceCreated makes an external OES texture
 * wrapped in a SurfaceTexture that the camera writes into, and each new camera frame requests a
 * render. onDrawFrame latches the frame, lets the current filter draw it, then reads the pixels
 * back for up to three consumers. Camera control runs on the caller's thread and shares the
 * camera, surfaceTexture and preview size with the renderer, so whichever of startCamera and
 * onSurfaceCreated runs second attaches the texture to the camera. Filter changes are only flagged
 * from outside and applied on the GL thread at the next draw.
 */
package net.midezo.yasea;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

import app.deviceinfo.CrashReporter;

import com.ixnono.magicfilter.advanced.MagicBeautyFilter;
import com.ixnono.magicfilter.base.GraphicFilter;
import com.ixnono.magicfilter.base.gpuimage.GPUImageFilter;
import com.ixnono.magicfilter.utils.MagicFilterType;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The camera preview of the yasea publisher: a GLSurfaceView that shows the camera (the legacy
 * Camera API, as the callers use Camera.Parameters) through the selected magic filter. After each
 * drawn frame the picture is read back as RGBA and handed to the buffer callback (face detection),
 * the texture interceptor (overlays) and the frame listener (the encoder).
 */
public class SrsCameraView extends GLSurfaceView implements GLSurfaceView.Renderer {
    /** Gets each preview frame as RGBA pixels. */
    public interface BufferCallback {
        void onGetRgbaFrame(IntBuffer buffer, int videoWidth, int videoHeight);
    }

    /** Told when the view has been measured. */
    public interface MeasureCallback {
        void onMeasure();
    }

    /** The publisher's side: each frame as RGBA bytes. */
    public interface FrameListener {
        void onRgbaFrame(byte[] rgba, int width, int height);
    }

    /**
     * The open legacy camera, null while stopped; startCamera sets it and stopCamera clears it.
     */
    private Camera camera;
    /**
     * -1 means no chosen camera: Camera.open() takes the default and isCameraFront answers true.
     */
    private int cameraId = -1;
    private SurfaceTexture surfaceTexture;
    /**
     * GL name of the external texture; -1 until the surface exists.
     */
    private int oesTexture = -1;
    /**
     * The wanted preview size, which startCamera overwrites with the supported size it chose;
     * installFilter passes it to the filter as the input size.
     */
    private int previewWidth = 1280;
    private int previewHeight = 720;
    /**
     * Wanted frames per second; null leaves the camera's default fps range.
     */
    private Integer previewFrameRate;
    private float cropRatio;
    private GPUImageFilter magicFilter;
    private MagicFilterType filterType = MagicFilterType.NONE;
    /**
     * Starts true so the first draw builds a filter. It is set again when the surface, the camera
     * or the filter type changes, and installFilter clears it on the GL thread.
     */
    private boolean filterChanged = true;
    /**
     * Filled each frame from the SurfaceTexture; the filter uses it to map the camera's texture
     * coordinates onto the picture.
     */
    private final float[] transformMatrix = new float[16];
    /**
     * The consumers are volatile so that a callback set from one thread is seen by the thread that
     * reads it, the GL thread in readBack.
     */
    private volatile BufferCallback bufferCallback;
    private volatile MeasureCallback measureCallback;
    private volatile ITextureInterceptor textureInterceptor;
    private volatile FrameListener frameListener;
    private SrsPublisher.IDataListener dataListener;
    /**
     * Direct buffer reused across frames for glReadPixels; reallocated only when the surface size
     * changes.
     */
    private IntBuffer pixelBuffer;
    /**
     * Surface size from onSurfaceChanged; it is zero before the first change, which makes readBack
     * skip.
     */
    private int surfaceWidth;
    private int surfaceHeight;

    public SrsCameraView(Context context) {
        this(context, null);
    }

    public SrsCameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The ES 2.0 context version must be set before setRenderer, as GLSurfaceView requires.
        setEGLContextClientVersion(2);
        setRenderer(this);
        // Draws only on request (a camera frame, a filter change or a crop change) rather than
        // continuously.
        setRenderMode(RENDERMODE_WHEN_DIRTY);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Read once into a local, so a concurrent setMeasureCallback(null) cannot clear it between
        // the check and the call.
        MeasureCallback callback = measureCallback;
        if (callback != null) {
            callback.onMeasure();
        }
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // The camera writes through the SurfaceTexture into an external OES texture. Linear
        // filtering and edge clamping let the filter sample it at any scale without wrapping.
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        oesTexture = textures[0];
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, oesTexture);
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        // A recreated GL context gets a new texture, so the SurfaceTexture bound to the old
        // texture is released first.
        if (surfaceTexture != null) {
            surfaceTexture.release();
        }
        surfaceTexture = new SurfaceTexture(oesTexture);
        // Called on the camera's side whenever a frame arrives; requestRender schedules
        // onDrawFrame on the GL thread.
        surfaceTexture.setOnFrameAvailableListener(texture -> requestRender());
        // The old filter's GL objects belonged to the previous context, so the filter is rebuilt
        // at the next draw.
        filterChanged = true;
        // If the camera was started before the surface existed, its preview is pointed at the new
        // texture here.
        if (camera != null) {
            try {
                camera.setPreviewTexture(surfaceTexture);
            } catch (Exception e) {
                CrashReporter.instance.logError(e, false);
            }
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        // Kept for readBack and for sizing the filters that installFilter builds later.
        surfaceWidth = width;
        surfaceHeight = height;
        GLES20.glViewport(0, 0, width, height);
        if (magicFilter != null) {
            // An existing filter is told the new display size; a filter built later gets it in
            // installFilter.
            magicFilter.onDisplaySizeChanged(width, height);
        }
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        GLES20.glClearColor(0f, 0f, 0f, 0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        // There is no texture until the surface is created, so only the cleared frame is shown.
        if (surfaceTexture == null) {
            return;
        }
        // updateTexImage latches the newest camera image into oesTexture and must run on the GL
        // thread that owns the context.
        surfaceTexture.updateTexImage();
        surfaceTexture.getTransformMatrix(transformMatrix);
        // The filter switch is deferred to this point because building the filter needs the GL
        // context.
        if (filterChanged) {
            installFilter();
        }
        if (magicFilter != null) {
            magicFilter.setTextureTransformMatrix(transformMatrix);
            magicFilter.onDrawFrame(oesTexture);
        }
        // Runs after drawing, so consumers get the filtered picture rather than the raw camera
        // image.
        readBack();
    }

    /** Builds the filter that setFilter chose, on the GL thread. */
    private void installFilter() {
        // Cleared before the build, so a setFilter that arrives during it sets the flag again and
        // the next draw builds once more.
        filterChanged = false;
        if (magicFilter != null) {
            // onDestroy frees the old filter before it is replaced.
            magicFilter.onDestroy();
        }
        // GRAPHIC gets a GraphicFilter given this view; every other type, NONE included, gets the
        // beauty filter, told whether the camera faces front.
        if (filterType == MagicFilterType.GRAPHIC) {
            magicFilter = new GraphicFilter(this);
        } else {
            magicFilter = new MagicBeautyFilter(isCameraFront());
        }
        // init prepares the new filter in this GL context; the two size calls then give it the
        // camera picture size and the surface size.
        magicFilter.init(getContext());
        magicFilter.onInputSizeChanged(previewWidth, previewHeight);
        magicFilter.onDisplaySizeChanged(surfaceWidth, surfaceHeight);
    }

    /** Reads the drawn frame back for whoever takes it. */
    private void readBack() {
        BufferCallback callback = bufferCallback;
        ITextureInterceptor interceptor = textureInterceptor;
        FrameListener listener = frameListener;
        // canIntercept is asked once per frame, and that one answer decides both whether to read
        // pixels and whether onTextureData is called.
        boolean intercept = interceptor != null && interceptor.canIntercept();
        // No consumer wants the frame, so the read-back is skipped.
        if (callback == null && listener == null && !intercept) {
            return;
        }
        int width = surfaceWidth;
        int height = surfaceHeight;
        if (width <= 0 || height <= 0) {
            return;
        }
        // Capacity counts ints, one per RGBA pixel: a 1280x720 surface needs 921600 ints, which is
        // 3686400 bytes.
        if (pixelBuffer == null || pixelBuffer.capacity() != width * height) {
            pixelBuffer = ByteBuffer.allocateDirect(width * height * 4).order(ByteOrder.nativeOrder()).asIntBuffer();
        }
        pixelBuffer.rewind();
        // glReadPixels starts at the lower-left corner, so the bottom row of the picture comes
        // first in the buffer.
        GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixelBuffer);
        if (callback != null) {
            // Each consumer is handed the buffer rewound to position 0, because the read or a
            // previous consumer moves its position.
            pixelBuffer.rewind();
            callback.onGetRgbaFrame(pixelBuffer, width, height);
        }
        if (intercept) {
            // The interceptor gets its own heap copy, so what it keeps or changes does not touch
            // pixelBuffer, which the next frame overwrites.
            ByteBuffer bytes = ByteBuffer.allocate(width * height * 4).order(ByteOrder.nativeOrder());
            pixelBuffer.rewind();
            bytes.asIntBuffer().put(pixelBuffer);
            interceptor.onTextureData(bytes, width, height);
        }
        if (listener != null) {
            // A fresh array for each frame; both sides use native order, so the bytes copy
            // unchanged as R, G, B, A.
            byte[] rgba = new byte[width * height * 4];
            pixelBuffer.rewind();
            ByteBuffer.wrap(rgba).order(ByteOrder.nativeOrder()).asIntBuffer().put(pixelBuffer);
            listener.onRgbaFrame(rgba, width, height);
        }
    }

    /**
     * Callable from any thread: it only records the type and asks for a draw, and installFilter
     * builds the filter there.
     */
    public void setFilter(MagicFilterType type) {
        this.filterType = type;
        this.filterChanged = true;
        requestRender();
    }

    public GPUImageFilter getMagicFilter() {
        return magicFilter;
    }

    public void setCameraId(int id) {
        this.cameraId = id;
    }

    public int getCameraId() {
        return cameraId;
    }

    /**
     * Queries CameraInfo on each call; with no camera id set it answers true.
     */
    public boolean isCameraFront() {
        if (cameraId < 0) {
            return true;
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        return info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
    }

    public void setCameraPreviewFrameRate(Integer fps) {
        this.previewFrameRate = fps;
    }

    /** The preview size wanted; the camera's nearest supported size is taken when it opens. */
    public int[] setPreviewResolution(int width, int height) {
        // Only stored; it takes effect at the next startCamera, and the returned array echoes the
        // request, not the size the camera will pick.
        this.previewWidth = width;
        this.previewHeight = height;
        return new int[]{previewWidth, previewHeight};
    }

    /** Opens the camera and starts its preview into the view; false when it cannot be opened. */
    public boolean startCamera() {
        // With the camera already open nothing changes; new size or frame-rate settings wait for
        // stopCamera and a new start.
        if (camera != null) {
            return true;
        }
        try {
            camera = cameraId >= 0 ? Camera.open(cameraId) : Camera.open();
            Camera.Parameters params = camera.getParameters();
            Camera.Size size = nearestSize(params.getSupportedPreviewSizes(), previewWidth, previewHeight);
            if (size != null) {
                previewWidth = size.width;
                previewHeight = size.height;
                params.setPreviewSize(size.width, size.height);
            }
            if (previewFrameRate != null) {
                // Fps ranges are in thousandths of a frame per second, so 24 fps becomes 24000.
                // The first range that contains it is taken, for example 15000 to 30000.
                int wanted = previewFrameRate * 1000;
                for (int[] range : params.getSupportedPreviewFpsRange()) {
                    if (range[0] <= wanted && wanted <= range[1]) {
                        params.setPreviewFpsRange(range[0], range[1]);
                        break;
                    }
                }
            }
            List<String> modes = params.getSupportedFocusModes();
            // Continuous video focus is set only when the camera lists it; otherwise the camera's
            // default focus mode stays.
            if (modes != null && modes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
            }
            camera.setParameters(params);
            // Without a surface yet, onSurfaceCreated attaches the texture later.
            if (surfaceTexture != null) {
                camera.setPreviewTexture(surfaceTexture);
            }
            camera.startPreview();
            // The facing and the input size may differ from those the current filter was built
            // with, so the filter is rebuilt at the next draw.
            filterChanged = true;
            return true;
        } catch (Exception e) {
            CrashReporter.instance.logError(e, false);
            // Releases a camera opened before the failure, so a later start can open it again.
            stopCamera();
            return false;
        }
    }

    public void stopCamera() {
        if (camera != null) {
            try {
                // stopPreview can throw when the preview never started; release still runs after
                // it.
                camera.stopPreview();
            } catch (RuntimeException ignored) {
                // the preview was not running
            }
            camera.release();
            camera = null;
        }
    }

    /**
     * Picks the size whose pixel area is nearest the wanted area, ignoring aspect ratio. For
     * 1280x720 (921600), a 1280x720 entry wins exactly; between 960x720 (691200) and 1920x1080
     * (2073600), the first is nearer. Areas are computed in long, and ties keep the earlier list
     * entry.
     */
    private static Camera.Size nearestSize(List<Camera.Size> sizes, int width, int height) {
        Camera.Size best = null;
        long bestDiff = Long.MAX_VALUE;
        if (sizes == null) {
            return null;
        }
        for (Camera.Size size : sizes) {
            long diff = Math.abs((long) size.width * size.height - (long) width * height);
            if (diff < bestDiff) {
                best = size;
                bestDiff = diff;
            }
        }
        return best;
    }

    public Camera getCamera() {
        return camera;
    }

    public SurfaceTexture getSurfaceTexture() {
        return surfaceTexture;
    }

    public int getmPreviewWidth() {
        return previewWidth;
    }

    public int getmPreviewHeight() {
        return previewHeight;
    }

    /** The share of the picture to cut away at the edges, as the preview matrix reads it. */
    public void setCropRatio(float ratio) {
        this.cropRatio = ratio;
        requestRender();
    }

    public float getCropRatio() {
        return cropRatio;
    }

    public BufferCallback getBufferCallback() {
        return bufferCallback;
    }

    public void setBufferCallback(BufferCallback callback) {
        this.bufferCallback = callback;
    }

    public void setMeasureCallback(MeasureCallback callback) {
        this.measureCallback = callback;
    }

    public void setITextureInterceptor(ITextureInterceptor interceptor) {
        this.textureInterceptor = interceptor;
    }

    public void setFrameListener(FrameListener listener) {
        this.frameListener = listener;
    }

    public void setDataListener(SrsPublisher.IDataListener listener) {
        this.dataListener = listener;
    }

    public SrsPublisher.IDataListener getDataListener() {
        return dataListener;
    }
}
