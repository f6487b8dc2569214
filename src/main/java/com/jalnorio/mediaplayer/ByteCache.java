/*
 * Sizes are summed on put. Eviction walks the entries in access order, so the least recently read
 * or written go first, never the one just stored.
 */
package com.jalnorio.mediaplayer;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Downloaded bytes keyed by URL, holding at most the given number of bytes. The least recently
 * used entries are dropped first.
 */
public class ByteCache {
    private final int capacity;
    private int size = 0;
    /**
     * Access order (true) makes get() move an entry to the end, so iteration starts at the least
     * recently used.
     */
    private final LinkedHashMap<String, byte[]> entries = new LinkedHashMap<String, byte[]>(16, 0.75f, true);

    public ByteCache(int bytes) {
        this.capacity = bytes;
    }

    public synchronized byte[] get(String key) {
        return entries.get(key);
    }

    public synchronized void put(String key, byte[] data) {
        // An item bigger than the whole cache is not stored, and the old entry for its key stays
        // in place.
        if (data.length > capacity) {
            return;
        }
        byte[] old = entries.put(key, data);
        size += data.length - (old == null ? 0 : old.length);
        Iterator<Map.Entry<String, byte[]>> it = entries.entrySet().iterator();
        while (size > capacity && it.hasNext()) {
            Map.Entry<String, byte[]> eldest = it.next();
            // With capacity 100, A at 60 bytes and B (50) put, size reaches 110, so A is evicted
            // and size drops to 50.
            if (eldest.getKey().equals(key)) {
                continue;
            }
            size -= eldest.getValue().length;
            it.remove();
        }
    }
}
