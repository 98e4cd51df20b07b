package com.ixnono.magicfilter.advanced;

import android.opengl.GLES20;

import com.ixnono.magicfilter.base.gpuimage.GPUImageFilter;
import com.ixnono.magicfilter.utils.MagicFilterType;

/**
 * The skin-smoothing filter of the camera preview. The levels it applies are the static defaults,
 * which the server (StreamConfig.setBeautyParams) and the beauty seek bars set process-wide; it
 * draws with the same shaders as GraphicFilter, whose fragment shader takes these uniforms.
 */
public class MagicBeautyFilter extends GPUImageFilter {
    public static float defaultBeautyLevel = 0.6f;
    public static float defaultBrightLevel = 0.4f;
    public static float defaultToneLevel = 0.3f;
    // in texels: the blur step of the smoothing shader
    public static float defaultStepoffset = 1f;

    private int paramsLocation;
    private int brightnessLocation;
    private int singleStepOffsetLocation;

    public MagicBeautyFilter(boolean frontCamera) {
        super(MagicFilterType.BEAUTY, 2131886135, frontCamera ? 2131886104 : 2131886103);
    }

    @Override
    public void onInit() {
        super.onInit();
        paramsLocation = GLES20.glGetUniformLocation(getProgram(), "params");
        brightnessLocation = GLES20.glGetUniformLocation(getProgram(), "brightness");
        singleStepOffsetLocation = GLES20.glGetUniformLocation(getProgram(), "singleStepOffset");
        updateBeautySettings(false);
    }

    @Override
    public void onDisplaySizeChanged(int width, int height) {
        super.onDisplaySizeChanged(width, height);
        setFloatVec2(singleStepOffsetLocation, new float[]{defaultStepoffset / width, defaultStepoffset / height});
    }

    /** Applies the current defaults; the blur step too when asked, as it depends on the output size. */
    public void updateBeautySettings(boolean updateStepOffset) {
        setFloatVec4(paramsLocation, new float[]{1.0f - defaultBeautyLevel * 0.6f, 1.0f - defaultBeautyLevel * 0.3f,
                defaultToneLevel * 0.3f + 0.1f, defaultToneLevel * 0.3f + 0.1f});
        setFloat(brightnessLocation, (defaultBrightLevel - 0.5f) * 0.6f);
        if (updateStepOffset && mOutputWidth > 0 && mOutputHeight > 0) {
            setFloatVec2(singleStepOffsetLocation, new float[]{defaultStepoffset / mOutputWidth, defaultStepoffset / mOutputHeight});
        }
    }
}
