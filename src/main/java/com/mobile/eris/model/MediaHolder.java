/*
 * Gson wrapper that carries a list of Giphy Media under key a1; the getter returns the stored list
 * itself and the setter stores the given list without copying it.
 */
package com.mobile.eris.model;

import com.giphy.sdk.core.models.Media;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MediaHolder extends BaseModel implements Serializable {
    @SerializedName("a1")
    List<Media> media;

    public MediaHolder() {}

    public List getMedia() {
        return media;
    }

    public void setMedia(ArrayList list) {
        media = list;
    }

    public MediaHolder(int i) {}
}
