/*
 * Gson wrapper that carries a list of ChatMessage under key a1; the getter returns the stored list
 * itself and the setter stores the given list without copying it.
 */
package com.mobile.eris.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ChatMessageList extends BaseModel implements Serializable {
    @SerializedName("a1")
    List<ChatMessage> threads;

    public ChatMessageList() {}

    public List getThreads() {
        return threads;
    }

    public void setThreads(ArrayList list) {
        threads = list;
    }

    public ChatMessageList(int i) {}
}
