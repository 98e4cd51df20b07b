/*
 * Mutable set of public fields for one request, holding target, requested size, URL, headers,
 * placeholder, sample size, callback and result, with no logic; faceRegion is volatile so writes
 * show across threads.
 */
package app.galberio;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import java.util.HashMap;

import app.capture.StreamPublisher;
import app.face.EffectType;
import app.face.FrameResultHandler;

public final class ImageLoadState {
    public EffectType target;
    public int reqHeight;
    public FrameResultHandler options;
    public String url;
    public int reqWidth;
    public Drawable placeholder;
    public FaceLandmarks transform;
    public int sampleSize;
    public HashMap headers;
    public StreamPublisher callback;
    public Bitmap result;
    public volatile FaceInfo faceRegion;
}
