package diskcache;

/**
 * One value read from a CacheDatabase. Reading holds nothing open, so close has nothing to free.
 */
public final class CacheEntry {
    public final String key;
    public final String value;

    public CacheEntry(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public void close() {
    }
}
