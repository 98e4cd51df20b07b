/*
 * Holds a StoryPlayer. One constructor wraps an existing player; the other builds a new one with
 * default settings, links itself back as its progressTask, and attaches the load callback.
 */
package app.audiomix;

import app.deviceinfo.DateUtils;
import app.streaming.mux.TaskHandler;

import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.activity.StoryLoadCallback;

import java.util.ArrayList;

public final class PlayerLauncher {
    public final StoryPlayer player;

    public PlayerLauncher(StoryPlayer player) {
        this.player = player;
    }

    public PlayerLauncher(BaseActivity activity, StoryLoadCallback listener) {
        StoryPlayer player = new StoryPlayer();
        player.state = 0;
        player.players = new ArrayList();
        player.lastTimeMs = DateUtils.currentTimeMillis();
        // Starts at -1, before any valid position in players.
        player.playerIndex = -1;
        player.cacheLength = 131072;
        // 60000 ms is a 60 second read timeout.
        player.readTimeoutMs = 60000;
        player.activity = activity;
        player.progressTask = this;
        TaskHandler.getInstance();
        player.players.clear();
        this.player = player;
        // The listener is set last, after the player is fully configured.
        this.player.listener = listener;
    }
}
