package net.midezo.yasea;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

/**
 * The camera preview of the yasea publisher: a GLSurfaceView that shows the camera through the
 * selected filter and hands each frame to the encoder.
 */
public class SrsCameraView extends GLSurfaceView {
    public SrsCameraView(Context context) {
        this(context, null);
    }

    public SrsCameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
