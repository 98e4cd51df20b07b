package app.game2;

import app.effect.InviteCallback;

import java.util.HashMap;
import java.util.List;

public final class ResultCache {
    public long firstTime;
    public long loadedAt;
    public long cachedKey;
    public long nextKey;
    public boolean stale;

    public InviteCallback listener;
    public HashMap entries;

    // Falls back to the cached list when the next one is empty and the data loaded less than 2 s ago.
    public final List takeList() {
        List list = (List)entries.get(nextKey);
        // nextKey advances on every call, even when the cached list is returned.
        nextKey++;
        List cached = (List)entries.get(cachedKey);

        // The result can still be null when the chosen key has no entry.
        return stale && ((System.currentTimeMillis() - loadedAt) < 2000 && (list == null || list.isEmpty())) ? cached : list;
    }
}
