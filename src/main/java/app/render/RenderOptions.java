package app.render;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.Matrix;

import java.nio.FloatBuffer;

/**
 * The GL program that draws a camera frame into the current target, with optional skin smoothing
 * (a light blur blended in where the picture is skin-toned). The input is either a 2D RGBA texture
 * (textureInput) or the camera's external texture, moved by its transform matrix.
 */
public final class RenderOptions {
    private static final String VERTEX =
            "attribute vec4 position;\n"
                    + "attribute vec4 texCoord;\n"
                    + "uniform mat4 texMatrix;\n"
                    + "varying vec2 vTexCoord;\n"
                    + "void main() {\n"
                    + "  gl_Position = position;\n"
                    + "  vTexCoord = (texMatrix * texCoord).xy;\n"
                    + "}\n";
    private static final String FRAGMENT_BODY =
            "varying vec2 vTexCoord;\n"
                    + "uniform vec2 texelStep;\n"
                    + "uniform float beauty;\n"
                    + "void main() {\n"
                    + "  vec4 c = texture2D(tex, vTexCoord);\n"
                    + "  if (beauty > 0.0) {\n"
                    + "    vec4 blur = (texture2D(tex, vTexCoord + vec2(texelStep.x, 0.0)) + texture2D(tex, vTexCoord - vec2(texelStep.x, 0.0))\n"
                    + "        + texture2D(tex, vTexCoord + vec2(0.0, texelStep.y)) + texture2D(tex, vTexCoord - vec2(0.0, texelStep.y))) * 0.25;\n"
                    + "    float skin = step(0.2, c.r - c.b) * step(c.g, c.r);\n"
                    + "    c = mix(c, blur, beauty * skin);\n"
                    + "  }\n"
                    + "  gl_FragColor = c;\n"
                    + "}\n";

    public final boolean textureInput;
    public final boolean skipFrameBuffer;
    public boolean initialized;
    public int programId;
    public int inputTextureId;
    public int framebufferId;
    public float[] transformMatrix;
    public boolean beautyEnabled;
    private int width;
    private int height;
    private final float[] identity = new float[16];

    public RenderOptions(boolean textureInput, boolean skipFrameBuffer) {
        this.textureInput = textureInput;
        this.skipFrameBuffer = skipFrameBuffer;
        Matrix.setIdentityM(identity, 0);
    }

    public void init() {
        String fragment = textureInput
                ? "precision mediump float;\nuniform sampler2D tex;\n" + FRAGMENT_BODY
                : "#extension GL_OES_EGL_image_external : require\nprecision mediump float;\nuniform samplerExternalOES tex;\n" + FRAGMENT_BODY;
        programId = link(VERTEX, fragment);
        initialized = programId != 0;
    }

    private static int compile(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] status = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
        if (status[0] == 0) {
            GLES20.glDeleteShader(shader);
            return 0;
        }
        return shader;
    }

    private static int link(String vertexSource, String fragmentSource) {
        int vertex = compile(GLES20.GL_VERTEX_SHADER, vertexSource);
        int fragment = compile(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
        if (vertex == 0 || fragment == 0) {
            GLES20.glDeleteShader(vertex);
            GLES20.glDeleteShader(fragment);
            return 0;
        }
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, vertex);
        GLES20.glAttachShader(program, fragment);
        GLES20.glLinkProgram(program);
        GLES20.glDeleteShader(vertex);
        GLES20.glDeleteShader(fragment);
        int[] status = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
        if (status[0] == 0) {
            GLES20.glDeleteProgram(program);
            return 0;
        }
        return program;
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void onSizeChanged(int width, int height) {
        setSize(width, height);
    }

    public void setBeautyEnabled(boolean enabled) {
        this.beautyEnabled = enabled;
    }

    /**
     * Draws the input (inputTextureId when set, else textureId) over the quad, into framebufferId
     * when one is set, else into whatever target is bound.
     */
    public void draw(int textureId, FloatBuffer vertices, FloatBuffer texCoords) {
        if (!initialized) {
            return;
        }
        int input = inputTextureId > 0 ? inputTextureId : textureId;
        int target = textureInput ? GLES20.GL_TEXTURE_2D : GLES11Ext.GL_TEXTURE_EXTERNAL_OES;
        if (framebufferId > 0) {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebufferId);
        }
        if (width > 0 && height > 0) {
            GLES20.glViewport(0, 0, width, height);
        }
        GLES20.glUseProgram(programId);
        int position = GLES20.glGetAttribLocation(programId, "position");
        int texCoord = GLES20.glGetAttribLocation(programId, "texCoord");
        vertices.position(0);
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 0, vertices);
        GLES20.glEnableVertexAttribArray(position);
        texCoords.position(0);
        GLES20.glVertexAttribPointer(texCoord, 2, GLES20.GL_FLOAT, false, 0, texCoords);
        GLES20.glEnableVertexAttribArray(texCoord);
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(programId, "texMatrix"), 1, false,
                transformMatrix != null ? transformMatrix : identity, 0);
        GLES20.glUniform2f(GLES20.glGetUniformLocation(programId, "texelStep"),
                width > 0 ? 1f / width : 0f, height > 0 ? 1f / height : 0f);
        GLES20.glUniform1f(GLES20.glGetUniformLocation(programId, "beauty"), beautyEnabled ? 0.6f : 0f);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(target, input);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(programId, "tex"), 0);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(position);
        GLES20.glDisableVertexAttribArray(texCoord);
        GLES20.glBindTexture(target, 0);
    }
}
