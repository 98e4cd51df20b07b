package com.huawei.hms.activity;

import androidx.core.graphics.ColorUtils;

import android.graphics.Color;

import app.deviceinfo.AppUtils;
import app.util2.StringMathUtils;

/**
 * Small helpers for building request paths and preference keys from string resources, and the
 * two shades of a level's colour.
 */
public final class StringFormatter {

    private StringFormatter() {
    }

    /** Appends the resource string, formatted with args, then suffix; returns the builder. */
    public static StringBuilder appendFormatted(int resId, Object[] args, StringBuilder builder, String suffix) {
        builder.append(AppUtils.getString(resId, args));
        if (suffix != null) {
            builder.append(suffix);
        }
        return builder;
    }

    public static StringBuilder appendResource(int resId, Object[] args, StringBuilder builder, String suffix) {
        return appendFormatted(resId, args, builder, suffix);
    }

    public static StringBuilder appendString(int resId, Object[] args, StringBuilder builder, String suffix) {
        return appendFormatted(resId, args, builder, suffix);
    }

    public static StringBuilder newBuilder(String start) {
        return new StringBuilder(start);
    }

    /**
     * The filter property that a slider sets: 1 the blend level of lipstick and blusher, 2 and 3
     * the face slimming and eye zoom of the reshape filter, 5 whiteness and 7 smoothing of the
     * beauty filter. Other ids give their number.
     */
    public static String propertyKey(int sliderId) {
        switch (sliderId) {
            case 1: return "BLEND_LEVEL";
            case 2: return "FACE_SLIM_LEVEL";
            case 3: return "EYE_ZOOM_LEVEL";
            case 5: return "WHITE";
            case 7: return "SHARPEN";
            default: return String.valueOf(sliderId);
        }
    }

    /** The end of a slider's preference key, after "FF_" and the filter type: "_WHITE". */
    public static String formatIndex(int sliderId) {
        return "_" + propertyKey(sliderId);
    }

    /** The level's own colour. */
    public static int strongColor(int level) {
        return StringMathUtils.getRankColor(level);
    }

    /** The level's colour, half way to white. */
    public static int lightColor(int level) {
        return ColorUtils.blendARGB(StringMathUtils.getRankColor(level), Color.WHITE, 0.5f);
    }
}
