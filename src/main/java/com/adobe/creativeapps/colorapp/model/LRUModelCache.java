/*
 * Generic wrapper over the platform LruCache. It holds at most the given number of entries, each
 * counting as one, and evicts the least recently used. clear evicts every entry.
 */
package com.adobe.creativeapps.colorapp.model;

import android.util.LruCache;

public class LRUModelCache<Key_t, Value_t> {

    private LruCache<Key_t, Value_t> _mLRUCache;
    int _maxItems;

    public LRUModelCache(int maxNumberOfItems) {
        _maxItems = maxNumberOfItems;
        _mLRUCache = new LruCache<Key_t, Value_t>(_maxItems);
    }

    public void addItem(Key_t key, Value_t value) {
        _mLRUCache.put(key, value);
    }

    public void removeItem(Key_t key) {
        _mLRUCache.remove(key);
    }

    public Value_t getItem(Key_t key) {
        return _mLRUCache.get(key);
    }

    public void clear() {
        _mLRUCache.evictAll();
    }
}
