/*
 * Runs RGBA frames through a GPU filter chain that is rebuilt from a list of type names and sends
 * each processed frame to a single result listener. updateFilters links a raw-data source, one
 * filter per recognised type in list order, and a raw-data sink, so init, updateFilters, then
 * uploadBitmap or uploadBytes is the expected call order. Property values saved per type in
 * filterProps outlive chain rebuilds and are re-applied whenever that type's filter is created
 * again. Face landmarks are detected once per frame and pushed into every filter that asks for
 * them. Every change to the chain and every frame upload happens while holding the shared lock.
 */
package com.evnenex.gpupixel;

import android.content.Context;
import android.graphics.Bitmap;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

public class GPUPixelSourceErra extends GPUPixelSource {
    /**
     * Ignores filterType and returns a new, empty HashMap.
     */
    public static Map createPropertyMap(String filterType) {
        Map map = new HashMap();
        return map;
    }

    /**
     * The shared instance handed out by get(); destroy(false) sets it back to null so the next
     * get() builds a fresh one.
     */
    static GPUPixelSourceErra GPUPixelSourceErra;
    /**
     * Guards the filter chain, the source and sink, and both maps; synchronized is re-entrant, so
     * updateFilters can call destroy and updateFilterProperty while already holding it.
     */
    final Object lock = new Object();
    FaceNative faceNative;

    /**
     * Creates the instance lazily, on the first call or on the first call after a full destroy.
     */
    public static GPUPixelSourceErra get() {
        if (GPUPixelSourceErra == null) {
            GPUPixelSourceErra = new GPUPixelSourceErra();
        }
        return GPUPixelSourceErra;
    }

    GPUPixelFilter beautyFilter;
    GPUPixelFilter lipStickFilter;
    GPUPixelFilter blusherFilter;
    GPUPixelFilter reshapeFilter;

    GPUPixelSourceRawData sourceRawData;
    GPUPixelSinkRawData sinkRawData;

    /**
     * True as soon as one built filter needs landmarks; uploadBytes uses it to skip face detection
     * entirely when none does.
     */
    private boolean isFaceDetectionRequired() {
        for (GPUPixelFilter filter : filterMap.values()) {
            if (filter.isFaceDetectionRequired()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Maps each requested type name to the filter built for it; an empty map means frames bypass
     * the chain.
     */
    Map<String, GPUPixelFilter> filterMap = new HashMap<>();
    /**
     * Property values saved per type name and key; destroy(true) keeps them so a rebuilt chain
     * gets the same settings.
     */
    Map<String, Map<String, Float>> filterProps = new HashMap<>();

    public void destroy() {
        destroy(false);
    }

    /**
     * With true, only the chain is torn down, which is what updateFilters needs before rebuilding;
     * with false, the face detector, the shared instance and the saved properties are released
     * too. Anything thrown is printed and swallowed.
     */
    public void destroy(boolean isDestroyFilters) {
        try {
            synchronized (lock) {
                for (GPUPixelFilter filter : filterMap.values()) {
                    filter.finalizeFilterAndDestroy();
                }
                filterMap.clear();
                beautyFilter = null;
                lipStickFilter = null;
                blusherFilter = null;
                reshapeFilter = null;
                if (sourceRawData != null) {
                    sourceRawData.finalizeSourceAndDestroy();
                    sourceRawData = null;
                }
                if (sinkRawData != null) {
                    sinkRawData.finalizeSinkAndDestroy();
                    sinkRawData = null;
                }
                if (!isDestroyFilters) {
                    if (faceNative != null) {
                        faceNative.destroy();
                        faceNative = null;
                    }
                    GPUPixelSourceErra = null;
                    filterProps.clear();
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * The face detector is created only once, and a null listener leaves the current one in place,
     * so calling this again is harmless.
     */
    public void init(Context context, IResultListener listener) {
        if (faceNative == null) {
            faceNative = new FaceNative(context);
        }
        if (listener != null) {
            iResultListener = listener;
        }
    }

    /**
     * Returns null for a recycled bitmap. Other configs, and rows with padding, are first copied
     * to ARGB_8888 so rows are packed; a 100-pixel-wide bitmap must have 400 row bytes, and at 50
     * rows the buffer is 400 × 50 = 20000 bytes.
     */
    private byte[] toRgbaByteArray(Bitmap bitmap) {
        if (bitmap.isRecycled()) {
            return null;
        }
        if (bitmap.getConfig() != Bitmap.Config.ARGB_8888 || bitmap.getRowBytes() != bitmap.getWidth() * 4) {
            bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, false);
        }
        int rowBytes = bitmap.getRowBytes();
        int height = bitmap.getHeight();
        ByteBuffer dotsBuffer = ByteBuffer.allocate(rowBytes * height);
        bitmap.copyPixelsToBuffer(dotsBuffer);
        byte[] dots = dotsBuffer.array();
        return dots;
    }

    /**
     * putProp true records the value for later rebuilds; the value is applied at once only if that
     * type's filter exists now. Only the four named types and their listed keys reach a filter;
     * any other pair is just stored.
     */
    public void updateFilterProperty(String filterType, String key, float value, boolean putProp) {
        synchronized (lock) {
            if (putProp) {
                // Raw Map type, so the float is autoboxed on put and read back as Float in
                // updateFilters.
                Map subMap = filterProps.computeIfAbsent(filterType, k -> new HashMap<>());
                subMap.put(key, value);
            }
            if ("BEAUTY".equals(filterType) && beautyFilter != null) {
                if ("SHARPEN".equals(key)) {
                    beautyFilter.SetProperty("skin_smoothing", value);
                } else if ("WHITE".equals(key)) {
                    beautyFilter.SetProperty("whiteness", value);
                }
            } else if ("LIPSTICK".equals(filterType) && lipStickFilter != null) {
                if ("BLEND_LEVEL".equals(key)) {
                    lipStickFilter.SetProperty("blend_level", value);
                }
            } else if ("BLUSHER".equals(filterType) && blusherFilter != null) {
                if ("BLEND_LEVEL".equals(key)) {
                    blusherFilter.SetProperty("blend_level", value);
                }
            } else if ("RESHAPE".equals(filterType) && reshapeFilter != null) {
                if ("FACE_SLIM_LEVEL".equals(key)) {
                    reshapeFilter.SetProperty("thin_face", value);
                } else if ("EYE_ZOOM_LEVEL".equals(key)) {
                    reshapeFilter.SetProperty("big_eye", value);
                }
            }
        }
    }

    /**
     * Rebuilds the chain in list order, for example BEAUTY then RESHAPE gives source, beauty,
     * reshape, sink. An empty array leaves no chain and no source or sink, so uploads pass frames
     * through unchanged. A repeated type is skipped, keeping the first filter.
     */
    public void updateFilters(String[] types) {
        synchronized (lock) {
            destroy(true);
            if (types.length > 0) {
                GPUPixelSourceRawData rawDataInput = GPUPixelSourceRawData.Create();

                GPUPixelSource source = rawDataInput;
                sourceRawData = rawDataInput;

                for (String filterType : types) {
                    if (filterMap.containsKey(filterType)) {
                        continue;
                    }
                    if ("BEAUTY".equals(filterType)) {
                        beautyFilter = GPUPixelFilter.Create("BeautyFaceFilter");
                        source.AddSink(beautyFilter);
                        source = beautyFilter;
                    } else if ("LIPSTICK".equals(filterType)) {
                        lipStickFilter = GPUPixelFilter.Create("LipstickFilter");
                        source.AddSink(lipStickFilter);
                        source = lipStickFilter;
                    } else if ("BLUSHER".equals(filterType)) {
                        blusherFilter = GPUPixelFilter.Create("BlusherFilter");
                        source.AddSink(blusherFilter);
                        source = blusherFilter;
                    } else if ("RESHAPE".equals(filterType)) {
                        reshapeFilter = GPUPixelFilter.Create("FaceReshapeFilter");
                        source.AddSink(reshapeFilter);
                        source = reshapeFilter;
                    } else if ("EVNENEX_COLOR_TOON".equals(filterType)) {
                        GPUPixelFilter filter = GPUPixelFilter.Create("SmoothToonFilter");
                        source.AddSink(filter);
                        source = filter;
                    } else if ("EVNENEX_COLOR_SKETCH".equals(filterType)) {
                        GPUPixelFilter filter = GPUPixelFilter.Create("SketchFilter");
                        source.AddSink(filter);
                        source = filter;
                    } else if ("EVNENEX_COLOR_SPHERE".equals(filterType)) {
                        GPUPixelFilter filter = GPUPixelFilter.Create("GlassSphereFilter");
                        source.AddSink(filter);
                        source = filter;
                    } else if ("EVNENEX_COLOR_EMBOSS".equals(filterType)) {
                        GPUPixelFilter filter = GPUPixelFilter.Create("EmbossFilter");
                        source.AddSink(filter);
                        source = filter;
                    } else if ("EVNENEX_COLOR_PIXELATION".equals(filterType)) {
                        GPUPixelFilter filter = GPUPixelFilter.Create("PixellationFilter");
                        // The pixel size is set here, when the filter is created, not through
                        // updateFilterProperty.
                        filter.SetProperty("pixelSize", 0.05);
                        source.AddSink(filter);
                        source = filter;
                    } else if ("EVNENEX_COLOR_INVERT".equals(filterType)) {
                        GPUPixelFilter filter = GPUPixelFilter.Create("ColorInvertFilter");
                        source.AddSink(filter);
                        source = filter;
                    } else if ("EVNENEX_COLOR_SOBEL".equals(filterType)) {
                        GPUPixelFilter filter = GPUPixelFilter.Create("SobelEdgeDetectionFilter");
                        source.AddSink(filter);
                        source = filter;
                    } else if ("EVNENEX_COLOR_TEST".equals(filterType)) {
                        GPUPixelFilter filter = GPUPixelFilter.Create("WeakPixelInclusionFilter");
                        source.AddSink(filter);
                        source = filter;
                    }
                    // An unknown type adds no filter but is still mapped to the current last filter
                    if (source instanceof GPUPixelFilter) {
                        GPUPixelFilter filter = (GPUPixelFilter) source;
                        filterMap.put(filterType, filter);
                        Map<String, Float> subMap = filterProps.get(filterType);
                        if (subMap != null && !subMap.isEmpty()) {
                            for (String key : subMap.keySet()) {
                                float value = subMap.get(key);
                                // putProp false replays the saved value without writing it back
                                // into the map whose keys are being looped over.
                                updateFilterProperty(filterType, key, value, false);
                            }
                        }
                    }
                }

                // The sink is attached after the last filter, or straight to the source if no
                // filter was added.
                GPUPixelSinkRawData rawDataOutput = GPUPixelSinkRawData.Create();
                sinkRawData = rawDataOutput;
                source.AddSink(rawDataOutput);
            }
        }
    }

    public interface IResultListener {
        /**
         * Receives the filtered frame, or the unfiltered input when no chain is built; the data
         * may be null.
         */
        void onResult(byte[] picture, int width, int height);
    }

    IResultListener iResultListener;

    /**
     * A null bitmap produces no callback, but a recycled one reaches uploadBytes as null bytes and
     * is passed to the listener as null.
     */
    public void uploadBitmap(Bitmap bitmap) {
        synchronized (lock) {
            if (bitmap != null) {
                byte[] rgbData = toRgbaByteArray(bitmap);
                uploadBytes(rgbData, bitmap.getWidth(), bitmap.getHeight());
            }
        }
    }

    /**
     * Needs a listener set through init; if a type that asks for landmarks is built, it also needs
     * the face detector created by init.
     */
    public void uploadBytes(byte[] rgbData, int width, int height) {
        synchronized (lock) {
            if (rgbData != null && !filterMap.isEmpty()) {
                if (isFaceDetectionRequired()) {
                    FaceNative.FaceData faceData = faceNative.detectFaceRgba(rgbData, width, height, true, FaceNative.DetectionSource.GPU_FILTER);
                    for (GPUPixelFilter filter : filterMap.values()) {
                        if (filter.isFaceDetectionRequired()) {
                            filter.SetProperty("face_landmark", faceData.getResult());
                        }
                    }
                }
                // Assumes packed rows of 4 bytes per pixel: 100 pixels wide gives a 400-byte
                // stride, matching what toRgbaByteArray produces.
                int stride = width * 4;
                sourceRawData.ProcessData(rgbData, width, height, stride, 1);
                // Read right after ProcessData, so the listener gets this frame's output from the
                // end of the chain.
                byte[] output = sinkRawData.GetRgbaBuffer();
                iResultListener.onResult(output, width, height);
            } else {
                iResultListener.onResult(rgbData, width, height);
            }
        }
    }

    /**
     * Sends an already processed frame to the listener without running it through the chain.
     */
    public void onRawOutput(byte[] picture, int width, int height) {
        iResultListener.onResult(picture, width, height);
    }
}
