/*
 * Callback interface that receives one Giphy Media item per call.
 */
package picker;

import com.giphy.sdk.core.models.Media;

public interface MediaSelectionListener {
    void onMediaSelected(Media media);
}
