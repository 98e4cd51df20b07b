package com.ixnono.magicfilter.base.gpuimage;

/**
 * The base GL filter of the camera preview: a vertex and a fragment shader drawing a texture.
 */
public class GPUImageFilter {
}
