package com.ixnono.magicfilter.utils;

import android.content.Context;
import android.opengl.GLES20;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * GL helpers of the filters: textures made once and filled later, and programs built from shader
 * text.
 */
public final class OpenGLUtils {
    public static final int NO_TEXTURE = -1;
    public static final int NOT_INIT = -1;

    private OpenGLUtils() {
    }

    /**
     * Makes the textures (one each) that are still NO_TEXTURE or 0 (no GL name), with storage for a width by height
     * picture of the given format, clamped and linearly filtered.
     */
    private static void createTextures(int width, int height, int[] textures, int target, int format) {
        for (int i = 0; i < textures.length; i++) {
            if (textures[i] == NO_TEXTURE || textures[i] == 0) {
                int[] generated = new int[1];
                GLES20.glGenTextures(1, generated, 0);
                textures[i] = generated[0];
            }
            GLES20.glBindTexture(target, textures[i]);
            GLES20.glTexParameterf(target, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameterf(target, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameterf(target, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameterf(target, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexImage2D(target, 0, format, width, height, 0, format, GLES20.GL_UNSIGNED_BYTE, null);
        }
    }

    /** One-channel textures, for masks. */
    public static void createLuminanceTexture(int width, int height, int[] textures, int target) {
        createTextures(width, height, textures, target, GLES20.GL_LUMINANCE);
    }

    /** Three-channel textures, for pictures. */
    public static void createRGBTexture(int width, int height, int[] textures, int target) {
        createTextures(width, height, textures, target, GLES20.GL_RGB);
    }

    /** The text of a raw resource, such as a shader; null when it cannot be read. */
    public static String readShaderFromRawResource(Context context, int resourceId) {
        try (InputStream in = context.getResources().openRawResource(resourceId);
             BufferedReader reader = new BufferedReader(new InputStreamReader(in))) {
            StringBuilder body = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                body.append(line).append('\n');
            }
            return body.toString();
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    private static int loadShader(String source, int type) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] compiled = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
        if (compiled[0] == 0) {
            Log.e("OpenGLUtils", "shader compile failed: " + GLES20.glGetShaderInfoLog(shader));
            GLES20.glDeleteShader(shader);
            return 0;
        }
        return shader;
    }

    /** A linked program, or 0 when either shader or the link fails. */
    public static int loadProgram(String vertexSource, String fragmentSource) {
        int vertex = loadShader(vertexSource, GLES20.GL_VERTEX_SHADER);
        int fragment = vertex == 0 ? 0 : loadShader(fragmentSource, GLES20.GL_FRAGMENT_SHADER);
        if (fragment == 0) {
            GLES20.glDeleteShader(vertex);
            return 0;
        }
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, vertex);
        GLES20.glAttachShader(program, fragment);
        GLES20.glLinkProgram(program);
        int[] linked = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linked, 0);
        GLES20.glDeleteShader(vertex);
        GLES20.glDeleteShader(fragment);
        if (linked[0] == 0) {
            Log.e("OpenGLUtils", "program link failed: " + GLES20.glGetProgramInfoLog(program));
            GLES20.glDeleteProgram(program);
            return 0;
        }
        return program;
    }
}
