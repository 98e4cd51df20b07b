package com.mobile.eris.model;

import java.io.Serializable;

/**
 * A stored picture by its ids: ImageLoader.buildMediaUrl builds its address from the owner, the
 * media (file) id, the album (avatar) id and the file name, in the order PurchaseCallback's
 * buildImageUrl takes them.
 */
public class MediaItem extends BaseModel implements Serializable {
    public Long ownerId;
    public Long mediaId;
    public Long albumId;
    public String fileName;

    public final Long getOwnerId() {
        return ownerId;
    }

    public final Long getMediaId() {
        return mediaId;
    }

    public final Long getAlbumId() {
        return albumId;
    }

    public final String getFileName() {
        return fileName;
    }
}
