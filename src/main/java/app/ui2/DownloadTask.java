package app.ui2;

import java.io.File;
import java.util.ArrayList;

/**
 * Mutable state for one download, filled in by callers. state starts at 1, the other numbers at 0,
 * and the Long times at null.
 */
public final class DownloadTask {
  public int index;
  public ArrayList items;
  public ArrayList selectedItems;
  public File file;
  public File tempFile;
  public String url;
  public boolean cancelled;
  public boolean loaded;
  public int progress;
  public int total;
  public Long endTime;
  public Long startTime;
  public Long lastModified;
  public int retries;
  public int status;
  public int state = 1;
  /** 1 for a video story, 0 for a photo one. */
  public int postType;
  /** The id of an already uploaded file the story reuses, if any. */
  public Long fileId;
}
