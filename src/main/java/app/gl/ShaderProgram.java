/*
 * Wraps a GLSL program that draws one full-screen textured quad. The constructor picks the
 * variant: the no-argument one uses built-in 2D-texture shaders (variant 0), and the two-string
 * one takes the caller's sources and sets variant 1, the external OES texture path. link() must
 * run with a current GL context before draw(). It compiles and links the shaders, fills params
 * with locations, makes the program current and calls initGeometry() to build the quad buffers and
 * upload the matrix. draw() then runs prepareDraw(), binds both attributes, draws and ends with
 * setViewport(), the three hooks the overlay subclasses override.
 */
package app.gl;

import android.opengl.GLES10;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.util.Log;

import app.json.AppUtils;
import app.util2.StringMathUtils;

import java.nio.FloatBuffer;
import java.util.HashMap;
import java.util.Iterator;

public class ShaderProgram {
    public final String vertexShaderSource;
    // 0 samples a 2D texture, 1 an external OES texture
    public int variant;
    /**
     * Texture name sampled by the quad. Variant 0 binds it on every draw in prepareDraw, but
     * variant 1 binds it only once, in initGeometry during link, so it must be set before link.
     */
    public int textureId;
    /**
     * Viewport size in pixels, set in prepareDraw and, for variant 1, set again in setViewport.
     */
    public int width;
    public int height;
    public FloatBuffer texCoordBuffer;
    /**
     * Maps each shader variable name to its ShaderParam and is rebuilt on every link; lookups by
     * name elsewhere throw NullPointerException if link has not filled it.
     */
    public final HashMap params = new HashMap();
    public final String fragmentShaderSource;
    public FloatBuffer vertexBuffer;
    /**
     * Linked program name, 0 before the first link; a later link deletes the old program before
     * building a new one.
     */
    public int programId;

    /**
     * Takes the caller's sources and selects variant 1, so the shaders must declare a_Position,
     * a_TextureCoordinates, u_Matrix and u_TextureUnit, the names link looks up and draw binds.
     */
    public ShaderProgram(String vs, String fs) {
        this(vs, fs, ((byte) 0));
        this.variant = 1;
    }

    /**
     * Variant is left at its default of 0, and the byte argument is ignored.
     */
    public ShaderProgram(final String vs, final String fs, final byte unused) {
        super();
        this.vertexShaderSource = vs;
        this.fragmentShaderSource = fs;
    }

    /**
     * The built-in vertex stage multiplies a_Position by u_Matrix and passes the texture
     * coordinates through, and the fragment stage samples a sampler2D, which matches variant 0.
     */
    public ShaderProgram() {
        this("uniform mat4 u_Matrix;\n\nattribute vec4 a_Position;\nattribute vec2 a_TextureCoordinates;\n\nvarying vec2 v_TextureCoordinates;\n\nvoid main() {\n    v_TextureCoordinates = a_TextureCoordinates;\n    gl_Position = u_Matrix * a_Position;\n}\n", "precision mediump float;\n\nuniform sampler2D u_TextureUnit;\nvarying vec2 v_TextureCoordinates;\n\nvoid main() {\n    gl_FragColor = texture2D(u_TextureUnit, v_TextureCoordinates);\n}\n", ((byte) 0));
        this.variant = 0;
    }

    /**
     * Issues one four-vertex triangle strip. The attribute arrays stay enabled only for this draw
     * so they don't affect draws made by other programs.
     */
    public final void draw() {
        GLES20.glUseProgram(this.programId);
        prepareDraw();
        switch (this.variant) {
            case 0: {
                GLES20.glEnableVertexAttribArray(((ShaderParam) params.get("a_Position")).location);
                // glVertexAttribPointer reads a client-side buffer from its current position, so
                // the buffer is rewound first.
                this.vertexBuffer.position(0);
                GLES20.glVertexAttribPointer(((ShaderParam) params.get("a_Position")).location, 2, GLES20.GL_FLOAT, false, 0, this.vertexBuffer);
                GLES20.glEnableVertexAttribArray(((ShaderParam) params.get("a_TextureCoordinates")).location);
                this.texCoordBuffer.position(0);
                GLES20.glVertexAttribPointer(((ShaderParam) params.get("a_TextureCoordinates")).location, 2, GLES20.GL_FLOAT, false, 0, this.texCoordBuffer);
                GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
                GLES20.glDisableVertexAttribArray(((ShaderParam) params.get("a_Position")).location);
                GLES20.glDisableVertexAttribArray(((ShaderParam) params.get("a_TextureCoordinates")).location);
                break;
            }
            default: {
                GLES20.glEnableVertexAttribArray(((ShaderParam) params.get("a_Position")).location);
                // A stride of 8 bytes means two packed floats, the same layout that stride 0 gives
                // in variant 0. This branch does not rewind the buffers, so their position must
                // still be 0.
                GLES20.glVertexAttribPointer(((ShaderParam) params.get("a_Position")).location, 2, GLES20.GL_FLOAT, false, 8, this.vertexBuffer);
                GLES20.glEnableVertexAttribArray(((ShaderParam) params.get("a_TextureCoordinates")).location);
                GLES20.glVertexAttribPointer(((ShaderParam) params.get("a_TextureCoordinates")).location, 2, GLES20.GL_FLOAT, false, 8, this.texCoordBuffer);
                GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
                GLES20.glDisableVertexAttribArray(((ShaderParam) params.get("a_Position")).location);
                GLES20.glDisableVertexAttribArray(((ShaderParam) params.get("a_TextureCoordinates")).location);
                break;
            }
        }

        // Runs after the draw; the overlay subclasses use it to turn blending off and restore the
        // viewport.
        this.setViewport();
    }

    public final void link() {
        if(this.programId != 0) {
            GLES20.glDeleteProgram(this.programId);
            this.programId = 0;
        }
        int vertexShader = AppUtils.compileShader(GLES20.GL_VERTEX_SHADER, this.vertexShaderSource);
        int fragmentShader = AppUtils.compileShader(GLES20.GL_FRAGMENT_SHADER, this.fragmentShaderSource);
        int program = GLES20.glCreateProgram();
        if(program == 0) {
            Log.e("OpenGlUtil", "linkProgram, error");
        }
        else {
            GLES20.glAttachShader(program, vertexShader);
            GLES20.glAttachShader(program, fragmentShader);
            GLES20.glLinkProgram(program);
            Log.d("OpenGlUtil", "linkProgram, linking program, result: " + GLES20.glGetProgramInfoLog(program));
            int[] linkStatus = new int[1];
            GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linkStatus, 0);
            if(linkStatus[0] == 0) {
                GLES20.glDeleteProgram(program);
                Log.d("OpenGlUtil", "linkProgram failed.");
            }
        }

        // Once the shaders are attached they can be flagged for deletion; GL frees them only when
        // the program that holds them is deleted.
        GLES20.glDeleteShader(vertexShader);
        GLES20.glDeleteShader(fragmentShader);
        this.programId = program;
        GLES20.glValidateProgram(program);
        int[] statusV = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_VALIDATE_STATUS, statusV, 0);
        Log.d("OpenGlUtil", "validateProgram, validating program, result: " + statusV[0] + ", log: " + GLES20.glGetProgramInfoLog(program));
        // A zero GL_VALIDATE_STATUS throws IllegalStateException carrying the
        // program id.
        if(statusV[0] == 0) {
            throw new IllegalStateException(StringMathUtils.appendIntAndString(new StringBuilder("Program id: "), " invalid!", this.programId));
        }

        // Both branches register the same two attributes and two uniforms, so every variant
        // resolves the same four names.
        switch (this.variant) {
            default: {
                this.params.clear();
                this.params.put("a_Position", new ShaderParam(1, "a_Position"));
                this.params.put("a_TextureCoordinates", new ShaderParam(1, "a_TextureCoordinates"));
                this.params.put("u_Matrix", new ShaderParam(2, "u_Matrix"));
                this.params.put("u_TextureUnit", new ShaderParam(2, "u_TextureUnit"));
                break;
            }
            case 0: {
                this.params.clear();
                this.params.put("a_Position", new ShaderParam(1, "a_Position"));
                this.params.put("a_TextureCoordinates", new ShaderParam(1, "a_TextureCoordinates"));
                this.params.put("u_Matrix", new ShaderParam(2, "u_Matrix"));
                this.params.put("u_TextureUnit", new ShaderParam(2, "u_TextureUnit"));
                break;
            }
        }

        // type 1 is an attribute, type 2 a uniform
        int programId = this.programId;
        Iterator iterator = this.params.keySet().iterator();
        while(iterator.hasNext()) {
            ShaderParam param = (ShaderParam) this.params.get(iterator.next());
            int type = param.type;
            String name = param.name;
            // A type other than 1 or 2 leaves location at 0.
            if(type != 1) {
                if(type == 2) {
                    param.location = GLES20.glGetUniformLocation(programId, name);
                    continue;
                }
            }
            else {
                param.location = GLES20.glGetAttribLocation(programId, name);
            }
        }

        // The program is made current before initGeometry because the glUniform calls there,
        // including uploadMatrix, write to whichever program is current.
        GLES20.glUseProgram(this.programId);
        this.initGeometry();
    }

    public void initGeometry() {
        switch (this.variant) {
            case 0: {
                // Triangle-strip quad over all of clip space in the order top-left, bottom-left,
                // top-right, bottom-right; the texture coordinates map top-left to (0,0) and
                // bottom-right to (1,1).
                this.vertexBuffer = AppUtils.toFloatBuffer(new float[]{-1f, 1f, -1f, -1f, 1f, 1f, 1f, -1f});
                this.texCoordBuffer = AppUtils.toFloatBuffer(new float[]{0f, 0f, 0f, 1f, 1f, 0f, 1f, 1f});
                this.uploadMatrix(AppUtils.identityMatrix());
                return;
            }
            default: {
                this.vertexBuffer = AppUtils.toFloatBuffer(new float[] {-1f, 1f, -1f, -1f, 1f, 1f, 1f, -1f});
                this.texCoordBuffer = AppUtils.toFloatBuffer(new float[] {0f, 0f, 0f, 1f, 1f, 0f, 1f, 1f});
                float[] matrix = AppUtils.identityMatrix();
                // This variant alone negates y. The external OES texture is bound on unit 0.
                Matrix.scaleM(matrix, 0, 1f, -1f, 1f);
                GLES20.glUniformMatrix4fv(((ShaderParam) params.get("u_Matrix")).location, 1, false, matrix, 0);
                GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
                GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, this.textureId);
                GLES20.glUniform1i(((ShaderParam) params.get("u_TextureUnit")).location, 0);
                return;
            }
        }
    }

    /**
     * Hook run at the end of draw; only variant 1 resets the viewport here.
     */
    public void setViewport() {
        switch (this.variant) {
            case 1: {
                GLES20.glViewport(0, 0, this.width, this.height);
                return;
            }
            default: {
                return;
            }
        }
    }

    public final void onDrawEnd() {}

    /**
     * Hook run after glUseProgram and before the attributes are bound. Variant 0 binds textureId
     * as a 2D texture on unit 0 and points the sampler at unit 0 on every draw. The other variant
     * only sets the viewport, because its texture was bound in initGeometry.
     */
    public void prepareDraw() {
        switch (this.variant) {
            case 0: {
                GLES10.glViewport(0, 0, this.width, this.height);
                GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.textureId);
                GLES20.glUniform1i(((ShaderParam) params.get("u_TextureUnit")).location, 0);
                break;
            }
            default: {
                GLES20.glViewport(0, 0, this.width, this.height);
                return;
            }
        }
    }

    /**
     * Uploads a column-major 4x4 matrix to u_Matrix of the current program, so this program must
     * be in use, as it is inside link and draw.
     */
    public void uploadMatrix(final float[] matrix) {
        GLES20.glUniformMatrix4fv(((ShaderParam) params.get("u_Matrix")).location, 1, false, matrix, 0);
    }
}
