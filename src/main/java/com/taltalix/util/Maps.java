package com.taltalix.util;

import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class Maps {
    /**
     * Returns an empty hash map with all the generics you like...
     */
    public static <K,V> HashMap<K,V> newHashMap() {
        return new HashMap<K,V>();
    }
    /**
     * Returns an empty hash map with a capacity calculated from the expected number of entries.
     * @param expectedSize the expected number of entries
     */
    public static <K,V> HashMap<K,V> newHashMap(int expectedSize) {
        return new HashMap<K,V>(Lists.calculateCapacity(expectedSize));
    }
    public static <K,V> LinkedHashMap<K,V> newLinkedHashMap() {
        return new LinkedHashMap<K,V>();
    }
    /**
     * Returns an empty enum map for the keys of an enum type. The map may be typed by an
     * interface that the enum implements, in which case only constants of the enum may be put in
     * it.
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    public static <K,V,M extends Map<K,V>> M newEnumMap(Class<? extends Enum> keyType) {
        return (M) new EnumMap(keyType);
    }

    /**
     * Starts a map with one entry; further entries are added with {@link MapBuilder#put} and
     * {@link MapBuilder#finish} returns the (modifiable) map.
     */
    public static <K,V> MapBuilder<K,V> buildMap(K key, V value) {
        return new MapBuilder<K,V>(false).put(key, value);
    }
    /**
     * Like {@link #buildMap} but {@link MapBuilder#finish} returns an unmodifiable map.
     */
    public static <K,V> MapBuilder<K,V> buildFrozenMap(K key, V value) {
        return new MapBuilder<K,V>(true).put(key, value);
    }

    public static class MapBuilder<K,V> {
        private final Map<K,V> map = new HashMap<K,V>();
        private final boolean frozen;

        MapBuilder(boolean frozen) {
            this.frozen = frozen;
        }
        public MapBuilder<K,V> put(K key, V value) {
            map.put(key, value);
            return this;
        }
        public Map<K,V> finish() {
            return frozen ? Collections.unmodifiableMap(map) : map;
        }
    }
}
