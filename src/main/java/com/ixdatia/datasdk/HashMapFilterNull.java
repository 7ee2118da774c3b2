package com.ixdatia.datasdk;

import java.util.HashMap;

/**
 * Query map for the API calls. Retrofit rejects null keys or values in a QueryMap, so put leaves
 * such entries out instead of storing them.
 */
public class HashMapFilterNull<K, V> extends HashMap<K, V> {

    public static HashMapFilterNull<String, Object> getMap() {
        return new HashMapFilterNull<String, Object>();
    }

    @Override
    public V put(K key, V value) {
        if (key == null || value == null) {
            return null;
        }
        return super.put(key, value);
    }
}
