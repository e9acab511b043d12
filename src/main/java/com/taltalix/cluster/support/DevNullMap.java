package com.taltalix.cluster.support;

import java.util.AbstractMap;
import java.util.Collections;
import java.util.Set;

/**
 * A map that keeps nothing: puts are dropped, so it is always empty and every lookup misses.
 */
public class DevNullMap<K, V> extends AbstractMap<K, V> {

    @Override
    public V put(K key, V value) {
        return null;
    }

    @Override
    public Set<Entry<K, V>> entrySet() {
        return Collections.emptySet();
    }
}
