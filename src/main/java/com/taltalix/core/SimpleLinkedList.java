package com.taltalix.core;

import java.util.Collection;
import java.util.Iterator;

public class SimpleLinkedList
{			
	/**
	 * Sentinel node: the list is circular through header, and it is empty when header.next ==
	 * header.
	 */
	private Entry header = new Entry(null, null, null);
	private int size;
	
	public SimpleLinkedList()
	{
		clear();
	}
	
	public int size()
	{
		return size;
	}
	
	/**
	* Appends the specified element to the end of this list.
*
* @param o element to be appended to this list.
* @return <tt>true</tt> (as per the general contract of <tt>Collection.add</tt>).
*/
	public boolean add(Object o) 
	{
		// Inserting before the sentinel appends at the tail.
		addBefore(o, header);
		return true;
	}	
		
 	/**
 	* Removes all of the elements from this list.
 	*/
	public void clear() 
	{
		header.next = header.previous = header;
		size = 0;
	}

	
	/**
	 * Inserts an element into the list in a specific location.
	 * 
	 * @param o the object to add
	 * @param e the entry that dictates the location at which to add the object
	 * @return the new Entry
	 */
	private Entry addBefore(Object o, Entry e) 
	{
	    Entry newEntry = new Entry(o, e, e.previous);
	    newEntry.previous.next = newEntry;
	    newEntry.next.previous = newEntry;
	    size++;
	    return newEntry;
	}	
		
	/**
	 * Returns the element at the specified position in this list.
	 *
	 * @param index index of element to return.
	 * @return the element at the specified position in this list.
	 * @throws    IndexOutOfBoundsException if the index is out of range <tt>(index
	 *		  &lt; 0 || index &gt;= size())</tt>.
	 */
	public Object get(int index)
	{
		Entry e = header;
		if (index < 0 || index >= size)
			throw new IndexOutOfBoundsException("Index: "+index+ ", Size: "+size);
		// Walks from the nearer end. With size 10 and index 7, it takes three backward steps from
		// header.
		if (index < (size/2)) 
		{
			for (int i=0; i<=index; i++) e = e.next;	
		} 
		else 
		{
			for (int i=size; i>index; i--) e = e.previous;
		}
		return(e.getElement());
	}
	
	/**
	 * Inserts an collection into the list in a specific location.
	 * 
	 * @param entry the entry that dictates the location at which to add the collection
	 * @param c the collection to add
	 * @return the tail of the collection items that were inserted
	 */
	public Entry insertBefore(Entry entry, Collection c)
	{
		int numNew = c.size();
		// An empty collection changes nothing and returns null.
		if (numNew == 0) return null;
		
		Iterator it = c.iterator();
		
		Entry prev = entry.previous;
		Entry e;

		for (int i = 0; i < numNew; i++)
		{
			// Each new node's next is set to entry at construction, so only the predecessor links
			// need patching in the loop.
			e = new Entry(it.next(), entry, prev);
			prev.next = e;
			prev = e;
		}
		entry.previous = prev;
		size += numNew; 
		// The last inserted node, now directly before entry.
		return prev;
	}
	
	public static class Entry
	{
		private Object element;
		private Entry next;
		private Entry previous;
		 
		public Entry(Object elem, Entry n, Entry p)
		{
			element = elem;
			next = n;
		    previous = p;
		}
			    
		public Object getElement()
		{
			return element;
		}
	
		public Entry getPrevious()
		{
			return previous;
		}
				
		public Entry getNext()
		{
			return next;
		}						
		  
	}
	
	private class ListIterator implements Iterator
	{
		
		Entry currentEntry;
		
		public ListIterator()
		{
			currentEntry = header.getNext();
		}
		
		public boolean hasNext()
		{
			// Iteration ends on returning to the sentinel.
			return (currentEntry != header);
		}
		
		public Object next()
		{
			Object o = currentEntry.getElement();
			currentEntry = currentEntry.getNext();
			return o;
		}
		
		public void remove()
		{
		}
	}								
}
