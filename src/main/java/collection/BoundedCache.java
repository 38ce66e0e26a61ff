package collection;

import androidx.collection.LruCache;

/** A cache that keeps the most recently used entries, up to its size. */
public class BoundedCache extends LruCache {
    public BoundedCache(int maxSize) {
        super(maxSize);
    }
}
