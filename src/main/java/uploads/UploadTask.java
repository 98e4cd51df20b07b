package uploads;

import java.io.File;

/**
 * An upload of one file, shown in its list row (item).
 */
public final class UploadTask {
    public UploadItem item;
    public File file;
}
