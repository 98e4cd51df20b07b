#extension GL_OES_EGL_image_external : require
precision mediump float;
varying vec2 textureCoordinate;
uniform samplerExternalOES inputImageTexture;
uniform vec4 params;
uniform float brightness;
uniform vec2 singleStepOffset;
void main() {
    vec4 c = texture2D(inputImageTexture, textureCoordinate);
    gl_FragColor = vec4(clamp(c.rgb + brightness * params.x, 0.0, 1.0), c.a);
}
