/*
 * Builds a hashed string from a list by joining its elements with no separator and hashing the
 * result.
 */
package app.text;

import app.calls.CallSettings;

import app.collections.CollectionJoiner;

import app.live.ui.InviteHelper;

import app.streaming.mux.TaskHandler;

import java.util.List;

public final class ListFormatter {

    public final CallSettings client;

    public ListFormatter(CallSettings callSettings, TaskHandler mainHandler) {
        this.client = callSettings;
    }

    public static String formatList(InviteHelper inviteHelper, List list) {
        // Every element is joined; the last two arguments are passed through unchanged.
        String joined = CollectionJoiner.join(list, "", null, null, ConfigModel.INSTANCE, 30);
        return InviteHelper.hashString(joined);
    }
}
