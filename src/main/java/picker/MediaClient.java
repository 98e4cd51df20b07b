/*
 * Shared Giphy API client that requests trending pages of 100 items for a media type.
 */
package picker;

import app.live2.GiphyActionHandler;
import app.ui4.AppSession;
import network.SslHelper;

import com.giphy.sdk.core.models.enums.MediaType;
import com.giphy.sdk.core.network.api.GPHApiClient;

import java.util.List;

public final class MediaClient {
    public GPHApiClient apiClient;
    public static final MediaClient INSTANCE;
    public List emojiList;
    public List searchList;
    public List stickerList;
    public List trendingList;

    static {
        // Class initialization reads the API key from AppSession's user profile, so that profile
        // must exist before MediaClient is first touched.
        INSTANCE = new MediaClient();
        MediaClient.INSTANCE.apiClient = new GPHApiClient(AppSession.instance.userProfile.getGiphyApiKey());
    }

    public MediaClient() {
    }

    public final void fetchMedia(MediaType type, int offset, ResultListener resultListener) {
        SslHelper.ensureDefaultSslSocketFactory();
        // offset is an item offset, and null is passed for the rating.
        this.apiClient.trending(type, 100, offset, null, new GiphyActionHandler(resultListener, 13));
    }
}
