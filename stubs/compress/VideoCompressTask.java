package compress;

import android.os.AsyncTask;

/**
 * Stand-in for the video compressor library's VideoCompressTask (an AsyncTask that re-encodes a
 * video to a smaller size: params are the source path, the target path, the height, the width and
 * the bit rate), which no registry serves. There is no transcoder here: the task reports a
 * failure, so callers keep the original file.
 */
public class VideoCompressTask extends AsyncTask<Object, Float, Boolean> {
    /** The library's listener: told when compression starts, ends or fails, and of its progress. */
    public interface CompressListener {
        void onStart();

        void onSuccess();

        void onFail();

        void onProgress(float percent);
    }

    public CompressListener callback;

    @Override
    protected void onPreExecute() {
        if (callback != null) {
            callback.onStart();
        }
    }

    @Override
    protected Boolean doInBackground(Object... params) {
        return false;
    }

    @Override
    protected void onPostExecute(Boolean done) {
        if (callback == null) {
            return;
        }
        if (done) {
            callback.onSuccess();
        } else {
            callback.onFail();
        }
    }
}
