package com.zenlero.sdk.core;

import android.util.LruCache;

/**
 * A least-recently-used cache whose entries may add up to maxSize, each counted by sizeOf.
 */
abstract class SizedCache<K, V> extends LruCache<K, V> {
    SizedCache(int maxSize) {
        super(maxSize);
    }

    protected abstract int sizeOf(V value);

    @Override
    protected final int sizeOf(K key, V value) {
        return sizeOf(value);
    }
}
