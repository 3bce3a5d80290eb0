/* Stands in for the platform's kd.bos.cache.DistributeSessionlessCache: a shared cache region, here held in this JVM, with expiry. */
package kd.bos.cache;

import java.util.concurrent.ConcurrentHashMap;

public class DistributeSessionlessCache {
    private static final class Entry {
        final Object value;
        final long expiresAt;

        Entry(Object value, int timeoutSeconds) {
            this.value = value;
            this.expiresAt = timeoutSeconds > 0 ? System.currentTimeMillis() + timeoutSeconds * 1000L : Long.MAX_VALUE;
        }
    }

    private final ConcurrentHashMap<String, Entry> entries = new ConcurrentHashMap<>();

    /** Adds one to the number under key (starting from 0) and returns it; the key expires after timeoutSeconds. */
    public synchronized Long inc(String key, int timeoutSeconds) {
        Entry e = entries.get(key);
        long next = (e == null || e.expiresAt < System.currentTimeMillis() ? 0L : (Long) e.value) + 1;
        entries.put(key, new Entry(next, timeoutSeconds));
        return next;
    }

    public void put(String key, Object value, int timeoutSeconds) {
        entries.put(key, new Entry(value, timeoutSeconds));
    }

    @SuppressWarnings("unchecked")
    public <T> T get(String key) {
        Entry e = entries.get(key);
        if (e == null || e.expiresAt < System.currentTimeMillis()) {
            entries.remove(key);
            return null;
        }
        return (T) e.value;
    }

    public void remove(String key) {
        entries.remove(key);
    }
}
