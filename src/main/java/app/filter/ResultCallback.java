/*
 * Receives a byte array and two ints, forwarded unchanged from GPUPixelSourceErra results.
 */
package app.filter;

public interface ResultCallback {
    void onResult(byte[] bArr, int i, int i2);
}
