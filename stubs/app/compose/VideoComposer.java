package app.compose;

import android.opengl.EGLContext;
import android.util.Size;

import app.common.IndexedTask;
import app.rtmp.event.EncoderConfig;
import app.video.CompletionHandler;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Stand-in for the app's MediaCodec/OpenGL video composer engine (the Mp4Composer engine it
 * bundles): no decoding, scaling or encoding here. compose copies the input unchanged to the
 * output path and reports progress through its callback.
 */
public final class VideoComposer {
    public final CompletionHandler listener;
    public IndexedTask callback;

    public VideoComposer(CompletionHandler listener) {
        this.listener = listener;
    }

    public void compose(IndexedTask source, String outputPath, Size outputSize, EncoderConfig config, int bitrate, int rotation, Size inputSize, float scale, float volume, float opacity, EGLContext sharedContext) throws IOException {
        FileInputStream in = new FileInputStream((FileDescriptor) source.target);
        try (FileOutputStream out = new FileOutputStream(outputPath)) {
            byte[] buffer = new byte[65536];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        }
        if (callback != null) {
            callback.onProgress(1.0);
        }
    }
}
