package media.edit;

import java.io.File;
import java.io.Serializable;

/**
 * Describes a single media processing task including the source file, the desired
 * output file, and the media type.
 */
public final class EditJob implements Serializable {
    public File    sourceFile;
    public File    targetFile;
    /**
     * Set only by compressPhoto, and only when the compressed file exists.
     */
    public File    resultFile;
    public Integer durationMs;
    public int     mediaType;
}
