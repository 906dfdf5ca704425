/*
 * Maps keys to softly referenced values, so the garbage collector may clear a value under memory
 * pressure. Hashtable keeps single operations synchronized and rejects null keys and values.
 */
package com.torrobex.sdk.util;

import java.lang.ref.SoftReference;
import java.util.Hashtable;

public class SoftCache<K, V> {

    Hashtable<K, SoftReference<V>> map;

    public SoftCache() {
        map = new Hashtable<K, SoftReference<V>>();
    }

    public V put(K key, V value) {
        SoftReference<V> rtn = map.put(key, new SoftReference<V>(value));
        // Returns the previous value, or null if it was absent or already cleared.
        return rtn == null ? null : rtn.get();
    }

    public V get(K key) {
        SoftReference<V> value;
        V result = null;

        value = map.get(key);
        if (value != null) {
            result = value.get();
            // When the value has been collected, its stale entry is removed and null is returned.
            if (result == null) {
                map.remove(key);
            }
        }
        return result;
    }
}
