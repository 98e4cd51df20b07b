package cache;

import app.deviceinfo.SceneController;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes one value file of an edit and keeps its failures from the caller: a failed write, flush
 * or close only marks the editor (enabled), so that the edit is dropped when it is committed.
 */
public final class CacheOutputStream extends FilterOutputStream {
    public final SceneController editor;

    public CacheOutputStream(SceneController editor, OutputStream out) {
        super(out);
        this.editor = editor;
    }

    @Override
    public void write(int oneByte) {
        try {
            out.write(oneByte);
        } catch (IOException e) {
            editor.enabled = true;
        }
    }

    @Override
    public void write(byte[] buffer, int offset, int length) {
        try {
            out.write(buffer, offset, length);
        } catch (IOException e) {
            editor.enabled = true;
        }
    }

    @Override
    public void close() {
        try {
            out.close();
        } catch (IOException e) {
            editor.enabled = true;
        }
    }

    @Override
    public void flush() {
        try {
            out.flush();
        } catch (IOException e) {
            editor.enabled = true;
        }
    }
}
