/*
 * Stores each mapping as an Entry object held in two places: a HashMap from key to Entry for
 * lookups by key, and an ArrayList of the same Entry objects for order and lookups by position.
 * Every change (put, positional put, remove, clear) updates both structures, so they always hold
 * the same entries and the same count. A put for a key already present swaps in a new Entry at the
 * old list position, so order is kept. The entry set view walks the list by index and removes
 * through the map's own remove.
 */
package com.taltalix.util;

import java.io.Serializable;
import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

/**
 * A Map that keeps its entries in the order they were put in, and can also be read by
 * position (get(int), indexOf). Putting a key that is already present replaces its entry
 * in place. Subclasses choose the entry class stored for each mapping through createEntry.
 */
public class OrderedMap extends AbstractMap implements Serializable
{
    /**
     * Key to the Entry object for that key; the same object is also in m_list.
     */
    private HashMap m_map;
    /**
     * The Entry objects in map order; keys are unique here because m_map holds one entry per key.
     */
    private ArrayList m_list;
    /**
     * Lazily built view; transient, so after deserialization it is null and entrySet builds it
     * again.
     */
    private transient Set m_entrySet;

    public OrderedMap()
    {
        this(16);
    }

    public OrderedMap(int initialCapacity)
    {
        m_map = new HashMap(initialCapacity);
        m_list = new ArrayList(initialCapacity);
    }

    public OrderedMap(Map map)
    {
        // Capacity is at least 16; putAll goes through put, so the source map's iteration order
        // becomes this map's order.
        this(Math.max(16, map.size()));
        putAll(map);
    }

    /**
     * Creates the entry stored for a key and its value.
     */
    protected Entry createEntry(Object key, Object value)
    {
        // Called for every put, including one that replaces a key, so each put stores a fresh
        // entry object.
        return new Entry(key, value);
    }

    public int size()
    {
        // The list and the map always have equal sizes, so either could answer.
        return m_list.size();
    }

    public boolean containsKey(Object key)
    {
        return m_map.containsKey(key);
    }

    public Object get(Object key)
    {
        Map.Entry entry = (Map.Entry) m_map.get(key);
        // A null result means either no key or a key mapped to null; containsKey tells them apart.
        return (entry == null) ? null : entry.getValue();
    }

    /**
     * Returns the entry at the given position.
     */
    public Map.Entry get(int index)
    {
        // An index outside 0..size()-1 makes ArrayList throw IndexOutOfBoundsException.
        return (Map.Entry) m_list.get(index);
    }

    /**
     * Returns the entry stored for the key, or null.
     */
    public Map.Entry findEntry(Object key)
    {
        return (Map.Entry) m_map.get(key);
    }

    /**
     * Returns the position of the key, or -1 when it is not present.
     */
    public int indexOf(Object key)
    {
        Object entry = m_map.get(key);
        // Linear search of the list; Entry.equals compares key and value, and since each key
        // appears once, the match is the entry itself.
        return (entry == null) ? -1 : m_list.indexOf(entry);
    }

    public Object put(Object key, Object value)
    {
        // References to the previous entry (from findEntry or get(int)) are not updated when a key
        // is put again.
        Entry entry = createEntry(key, value);
        Map.Entry old = (Map.Entry) m_map.put(key, entry);
        if (old == null) {
            m_list.add(entry);
            return null;
        }
        // Keeps the position: after putting a, b, c and then b again, the order is still a, b, c
        // with b's new value.
        m_list.set(m_list.indexOf(old), entry);
        return old.getValue();
    }

    /**
     * Puts the mapping at the given position; a mapping already held for the key is
     * removed first.
     */
    public Object put(int index, Object key, Object value)
    {
        // Removing first makes index count positions after the removal: with [a, b, c], put(0, c,
        // v) removes c to give [a, b], then inserts to give [c, a, b].
        Object oldValue = null;
        if (m_map.containsKey(key)) {
            oldValue = remove(key);
        }
        Entry entry = createEntry(key, value);
        m_map.put(key, entry);
        // An index beyond the end is clamped, so the entry is appended.
        m_list.add(Math.min(index, m_list.size()), entry);
        return oldValue;
    }

    public Object remove(Object key)
    {
        Map.Entry old = (Map.Entry) m_map.remove(key);
        if (old == null) {
            return null;
        }
        // ArrayList.remove(Object) finds the entry by Entry.equals, which matches only this key's
        // entry.
        m_list.remove(old);
        return old.getValue();
    }

    public void clear()
    {
        m_map.clear();
        m_list.clear();
    }

    public Set entrySet()
    {
        if (m_entrySet == null) {
            m_entrySet = new AbstractSet() {
                public int size()
                {
                    return m_list.size();
                }

                public Iterator iterator()
                {
                    // Index-based cursor over the live list; changes made through the map during
                    // iteration are seen directly and raise no ConcurrentModificationException.
                    return new Iterator() {
                        private int m_nNext = 0;
                        private Map.Entry m_last = null;

                        public boolean hasNext()
                        {
                            return m_nNext < m_list.size();
                        }

                        public Object next()
                        {
                            if (m_nNext >= m_list.size()) {
                                throw new NoSuchElementException();
                            }
                            m_last = (Map.Entry) m_list.get(m_nNext++);
                            return m_last;
                        }

                        public void remove()
                        {
                            if (m_last == null) {
                                throw new IllegalStateException();
                            }
                            // Removing through the outer map keeps the map and the list in step.
                            OrderedMap.this.remove(m_last.getKey());
                            // Cleared so a second remove without a call to next throws
                            // IllegalStateException.
                            m_last = null;
                            // The list shifted left by one, so the cursor steps back: with [a, b,
                            // c], after next() returns a the cursor is 1; removing a leaves [b, c]
                            // and cursor 0, so next() returns b.
                            m_nNext--;
                        }
                    };
                }

                public void clear()
                {
                    OrderedMap.this.clear();
                }
            };
        }
        return m_entrySet;
    }

    /**
     * One key/value mapping of the map.
     */
    public static class Entry implements Map.Entry, Cloneable, Serializable
    {
        private Object m_key;
        private Object m_value;

        public Entry(Object key, Object value)
        {
            m_key = key;
            m_value = value;
        }

        public Object getKey()
        {
            return m_key;
        }

        public Object getValue()
        {
            return m_value;
        }

        public Object setValue(Object value)
        {
            Object old = m_value;
            m_value = value;
            return old;
        }

        /**
         * Shallow copy: key and value objects are shared with the clone.
         */
        public Object clone() throws CloneNotSupportedException
        {
            return super.clone();
        }

        public boolean equals(Object obj)
        {
            if (!(obj instanceof Map.Entry)) {
                return false;
            }
            Map.Entry e = (Map.Entry) obj;
            // Follows the Map.Entry contract, so it compares equal to any Map.Entry implementation
            // with equal key and value.
            return (m_key == null ? e.getKey() == null : m_key.equals(e.getKey()))
                && (m_value == null ? e.getValue() == null : m_value.equals(e.getValue()));
        }

        public int hashCode()
        {
            // The Map.Entry hash: key hash XOR value hash, with 0 for null.
            return (m_key == null ? 0 : m_key.hashCode()) ^ (m_value == null ? 0 : m_value.hashCode());
        }

        public String toString()
        {
            return m_key + "=" + m_value;
        }
    }
}
