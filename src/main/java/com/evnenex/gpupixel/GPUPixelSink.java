/*
 * Implementers supply the native object handle they wrap, as a long.
 */
package com.evnenex.gpupixel;

public interface GPUPixelSink{

    public long getNativeClassID();
}
