/*
 * Static factories for HashSet instances, empty or filled from items, and unmodifiable sets built
 * from them.
 */
package com.taltalix.util;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class Sets {
    /**
     * Returns an empty hash set with all the generics you like...
     */
    public static <E> HashSet<E> newHashSet() {
        return new HashSet<E>();
    }
    public static <E> Set<E> newSet() {
        return newHashSet();
    }
    public static <E> HashSet<E> newHashSet(E... items) {
        // Sized from the item count through Lists.calculateCapacity; duplicate items collapse to
        // one.
        final HashSet<E> set = new HashSet<E>(Lists.calculateCapacity(items.length));
        for (E item : items)
            set.add(item);
        return set;
    }
    public static <E> Set<E> newFrozenSet(E... items) {
        // The wrapped set is freshly made here, so only the unmodifiable wrapper refers to it.
        return Collections.unmodifiableSet(newHashSet(items));
    }
    public static <E> Set<E> newFrozenHashSet(E[] items) {
        return newFrozenSet(items);
    }
}
