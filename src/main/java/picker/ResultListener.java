/*
 * Two-method callback that receives a media result list and a finish signal.
 */
package picker;

import java.util.List;

public interface ResultListener {
    void onMediaLoaded(List list);

    void onLoadFinished();
}
