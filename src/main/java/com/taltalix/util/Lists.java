package com.taltalix.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

public class Lists {
    /**
     * Returns an empty list with all the generics you like...
     */
    public static <E> ArrayList<E> newArrayList() {
        return new ArrayList<E>();
    }
    /**
     * Returns an empty list with a capacity calculated from the expected number of elements.
     * @param initialCapacity the expected number of elements
     */
    public static <E> ArrayList<E> newArrayListWithCapacity(int initialCapacity) {
        return new ArrayList<E>(calculateCapacity(initialCapacity));
    }
    public static <E> ArrayList<E> newArrayList(E... items) {
        final ArrayList<E> list = newArrayListWithCapacity(items.length);
        for(E item : items)
            list.add(item);
        return list;
    }
    
    public static<E> List<E> newFrozenArrayList(E... items) {
		// Arrays.asList is a view of items, so later writes to a caller's array show through this
		// list. newFrozenLinkedList copies instead.
		return Collections.unmodifiableList(Arrays.asList(items));
	}
    
    public static<E> List<E> newFrozenLinkedList(E... items) {
		return Collections.unmodifiableList(newLinkedList(items));
	}
    
    public static<E> List<E> newLinkedList(E... items) {
		final List<E> list = newLinkedList();
		for (E e : items)
			list.add(e);
		return list;
	}
    public static<E> LinkedList<E> newLinkedList() {
		return new LinkedList<E>();
	}
    
    public static <E> void setSize(List<E> list, int newSize)
    {
        if (list == null)
            return;
        else {
            // Only shrinks, removing from the end. A larger newSize leaves the list unchanged, and
            // a negative one empties it.
            while (list.size() > newSize)
                list.remove(list.size() - 1);
        }
    }
    
    /**
     * Tries to cast a Collection as List or wraps it in a new ArrayList if that doesn't succeed.
     * 
     * @param col A {@link Collection} object
     * @return <tt>col</tt> if it implements {@link List}, new list with elements from <tt>col</tt> otherwide
     */
    @SuppressWarnings("unchecked")
	public static <E> List<E> ensureList(Collection<E> col)
    {
		// A List or null comes back as the same reference, so changes made through the result
		// reach the caller's collection.
		if (col instanceof List || col == null)
			return (List<E>) col;
		else
			return new ArrayList<E>(col);
    }
    
    
    static int calculateCapacity(int cap) {
    	// Sizes for a 0.75 fill ratio: 10 expected elements give 14, and 0 gives 1. A cap of -2
    	// gives -1, which ArrayList rejects.
    	return (int)(cap/0.75d) + 1;
    }
    
    // concurrent lists
	public static <E> LinkedBlockingQueue<E> newLinkedBlockingQueue() {
		return new LinkedBlockingQueue<E>();
	}
	public static <E> LinkedBlockingQueue<E> newLinkedBlockingQueue(final int cap) {
		// Bounded queue; LinkedBlockingQueue rejects a capacity of zero or below.
		return new LinkedBlockingQueue<E>(cap);
	}
}
