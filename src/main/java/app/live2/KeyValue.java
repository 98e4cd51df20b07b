/*
 * Immutable holder for one string key and its string value.
 */
package app.live2;

public final class KeyValue {
    public final String key;
    public final String value;
    public KeyValue(String key, String value) {
        this.key = key;
        this.value = value;
    }

}
