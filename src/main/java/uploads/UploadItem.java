package uploads;

import android.widget.ProgressBar;

import java.io.File;

/**
 * One row of the upload list: its progress bar and the file it shows.
 */
public final class UploadItem {
    public ProgressBar bar;
    public File file;

    public final void update(File file) {
        this.file = file;
    }
}
