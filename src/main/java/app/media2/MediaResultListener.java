/*
 * Callback that receives, as a single boolean, whether a media request succeeded.
 */
package app.media2;

public interface MediaResultListener {
    public void onCompleted(boolean ok);
}
