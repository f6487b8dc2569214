/*
 * Keeps a fixed-size chained hash table from classes to ObjectSerializer instances, keyed by
 * object identity. Both get and put hash with System.identityHashCode and mask the hash with
 * indexMask to choose a bucket. The table never grows and entries are never removed. put keeps
 * whichever serializer was registered first for a class.
 */
package com.alibaba.fastjson.serializer;

public final class JSONSerializerMap {

    private final int indexMask;
    private final Entry[] buckets;
    public static final int DEFAULT_TABLE_SIZE = 1024;

    public JSONSerializerMap(){
        this(DEFAULT_TABLE_SIZE);
    }

    public JSONSerializerMap(int tableSize) {
        // Masking spreads keys over every bucket only when tableSize is a power of two; the
        // default 1024 gives mask 1023, so any hash maps to 0..1023.
        indexMask = (tableSize - 1);

        buckets = new JSONSerializerMap.Entry[tableSize];
    }

    public final ObjectSerializer get(final Class<?> clazz) {
        int hash = System.identityHashCode(clazz);
        // The bucket is the low bits of the identity hash, for example hash 5000 & 1023 = 904.
        int bucket = hash & indexMask;
        for (Entry entry = buckets[bucket]; entry != null; entry = entry.next) {
            // Classes are compared by reference, so a class loaded by two different class loaders
            // counts as two keys.
            if (clazz == entry.clazz) {
                return entry.serializer;
            }
        }
        return null;
    }

    public final boolean put(final Class<?> clazz, final ObjectSerializer serializer) {
        int hash = System.identityHashCode(clazz);
        int bucket = hash & indexMask;

        for (Entry entry = buckets[bucket]; entry != null; entry = entry.next) {
            if (clazz == entry.clazz) {
                // An existing mapping is left untouched: true means the class was already present
                // and the new serializer was ignored, false means it was inserted.
                return true;
            }
        }

        // The new entry is placed at the head of the chain, with the old head as its next.
        Entry entry = new Entry(clazz, serializer, hash, buckets[bucket]);
        buckets[bucket] = entry;
        return false;
    }

    public int size(){
        int size = 0;
        // Counts by walking every bucket and chain, so the cost grows with the table size as well
        // as with the number of entries.
        for(int i = 0; i < buckets.length; ++i){
            for(Entry entry = buckets[i]; entry != null; entry = entry.next){
                ++size;
            }
        }
        return size;
    }
    protected static final class Entry {
        public final Class<?> clazz;
        public final ObjectSerializer serializer;
        public final Entry next;
        public final int hashCode;

        public Entry(Class<?> clazz, ObjectSerializer serializer, int hashCode, Entry next) {
            super();
            this.clazz = clazz;
            this.serializer = serializer;
            this.next = next;
            this.hashCode = hashCode;
        }
    }
}
