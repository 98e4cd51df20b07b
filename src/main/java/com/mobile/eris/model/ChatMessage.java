/*
 * Gson model of a chat message: id, thread id, body, an author, a media Order, a list of Order
 * items, a post time and a position, under keys a1 to a8.
 */
package com.mobile.eris.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

public class ChatMessage extends BaseModel implements Serializable {

    @SerializedName("a1")
    Long id;

    @SerializedName("a2")
    Long threadId;

    @SerializedName("a3")
    String body;

    @SerializedName("a4")
    LiveRoom author;

    @SerializedName("a5")
    Order media;

    @SerializedName("a6")
    List<Order> items;

    @SerializedName("a7")
    Timestamp postedAt;

    @SerializedName("a8")
    int position;

    public ChatMessage() {}

    public LiveRoom getAuthor() {
        return author;
    }

    public Timestamp getPostedAt() {
        return postedAt;
    }

    public Order getMedia() {
        return media;
    }

    public String getBody() {
        return body;
    }

    public List getItems() {
        return items;
    }

    public void setAuthor(LiveRoom author) {
        // Takes the thread id from the author's hostId and writes it back as the author's
        // parentId, which links thread and author; a null author throws NullPointerException.
        threadId = author.hostId;
        author.parentId = threadId;
        this.author = author;
    }

    public void setPostedAt(Timestamp postedAt) {
        this.postedAt = postedAt;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setMedia(Order media) {
        this.media = media;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void resetPosition(int position) {
        this.position = 0;
    }

    public void setItems(ArrayList items) {
        // Stores the given list itself, without copying it.
        this.items = items;
    }

    /**
     * The argument is ignored; all fields keep their defaults.
     */
    public ChatMessage(int i) {}
}
