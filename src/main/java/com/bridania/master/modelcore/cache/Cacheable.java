/*
 * Marks cacheable types and nests an entry contract that merges, copies and attaches other
 * Cacheable values.
 */
package com.bridania.master.modelcore.cache;

public interface Cacheable {
    public static interface CacheEntry {
        public Cacheable merge(Cacheable other);

        public Cacheable copy();

        public void attach(Cacheable other);
    }
}
