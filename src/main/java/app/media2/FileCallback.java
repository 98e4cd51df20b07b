/*
 * Receives the absolute path of a media file once it exists locally.
 */
package app.media2;

public interface FileCallback {
    void onFileReady(String path);
}
