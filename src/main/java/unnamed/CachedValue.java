/*
 * Holds a key, a validity flag and a millisecond timestamp, all final and set once at
 * construction.
 */
package unnamed;

public final class CachedValue {
    public final String key;
    public final boolean valid;
    public final long timestampMs;

    public CachedValue(String key, boolean valid, long timestampMs) {
        this.key = key;
        this.valid = valid;
        this.timestampMs = timestampMs;
    }
}
