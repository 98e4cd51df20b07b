/*
 * Plain mutable holder grouping a decoder/encoder MediaCodec pair, their files, a token, a
 * listener and a queue.
 */
package app.media;

import android.media.MediaCodec;

import app.storage.ImageLoader;

import java.io.File;
import java.util.concurrent.LinkedBlockingQueue;

public final class EncoderState {
    public ImageLoader listener;

    public MediaCodec decoder;
    public MediaCodec encoder;

    public long token;

    public File tempFile;
    public File outputFile;

    public LinkedBlockingQueue queue;
}
