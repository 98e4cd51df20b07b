package app.compose;

import android.opengl.EGLContext;
import android.util.Size;

import app.common.IndexedTask;
import app.rtmp.event.EncoderConfig;
import app.video.CompletionHandler;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.concurrent.ExecutorService;

/**
 * One video compose job: the input and output, the output size, bitrate, scale and crop the
 * caller sets, and the listener told of progress, the end and failure. app.ui3.TaskHandler fills
 * it and runs TaskRunnable kind 9 on its executor, which reads the input's rotation and size and
 * runs the composer.
 */
public final class ComposeTask {
    public final IndexedTask source;
    // Kept so that the descriptor stays open while the job runs.
    public final FileInputStream input;
    public final String outputPath;
    public CompletionHandler listener;
    public VideoComposer composer;
    public EncoderConfig config;
    public Size outputSize;
    // A negative bitrate lets kind 9 pick its default.
    public int bitrate = -1;
    public float scale = 1.0f;
    public float volume = 1.0f;
    public float opacity = 1.0f;
    public EGLContext sharedContext;
    public int cropTop;
    public int cropHeight;
    public Object currentTask;
    public ExecutorService executor;

    /**
     * The input file is opened here, and its descriptor is what the compose reads.
     */
    public ComposeTask(String inputPath, String outputPath) throws IOException {
        this.input = new FileInputStream(inputPath);
        this.source = new IndexedTask(input.getFD(), 0);
        this.outputPath = outputPath;
    }

    /**
     * Tells the listener, shuts the executor down and drops the composer.
     */
    public static void onComposeFailed(ComposeTask composeTask) {
        if (composeTask.listener != null) {
            composeTask.listener.onFailed(new Exception("compose failed: " + composeTask.outputPath));
        }
        composeTask.executor.shutdown();
        composeTask.composer = null;
        try {
            composeTask.input.close();
        } catch (IOException ignored) {
        }
    }
}
