/*
 * Wraps a delegate list of child elements and keeps each child's parent and position in step with
 * its index. Inserts and index removals made through the wrapper renumber the children they
 * displace, and set and add stamp the new element with its index and the owning parent. The
 * constructing class is recorded from the call stack, and the delegate and parent accessors and
 * the two bulk update methods reject calls from any other class. copyList replaces the contents
 * outright, while mutateList copies incoming state into the existing children and then appends or
 * trims.
 */
package com.taltalix.util;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

public class HiberList<P, C extends HiberList.ChildElement<P>> extends AbstractList<C> implements List<C> {
	
	private List<C> list;
	private String creator;
	private P parent;
	
	public static interface ChildElement<P> {
		P getParent();
		public void setParent(P parent);
		public int getPosition();
		public void setPosition(int position);
	}
	
	/**
	 * Only mutateList needs this type; it casts each existing child to it, so children that do not
	 * implement it make mutateList throw ClassCastException.
	 */
	public static interface MutableChildElement<P, C> extends ChildElement<P> {
		public void copy(C other);
	}
	
	
	public HiberList(P parent, List<C> delegateList) {
		this.parent = parent;
		list = delegateList;
		
		// Frames from this class are skipped, so when the list is built through newInstance the
		// creator is the class that called newInstance.
		creator = getCaller();
	}
	

	
	public static <P, C extends ChildElement<P>> HiberList<P, C> newInstance(final P parent) {
		return newInstance(parent, new ArrayList<C>());
	}
	
	
	
	public static <P, C extends ChildElement<P>> HiberList<P, C> newInstance(final P parent, final List<C> delegateList) {
		return new HiberList<P, C>(parent, delegateList);
	}
	
	
	public List<C> getDelegate() {
		checkCaller(creator);
		return list;
	}
	
	
	public void setDelegate(final List<C> delegateList) {
		checkCaller(creator);
		list = delegateList;
	}
	
	
	public P getParent() {
		checkCaller(creator);
		return parent;
	}
	
	
	public void setParent(final P parent) {
		checkCaller(creator);
		this.parent = parent;
	}
	
	
	/**
	 * Copies the contents of the otherList to this list.  This method
	 * is security checked in that the caller must be the same as who
	 * created this object.  If the hib wants to add to this list, it must
	 * be on some object it creates too.
	 * @param otherList The list of items to be copied to this list.
	 */
	public void copyList(final List<C> otherList) {
		checkCaller(creator);
		if (this == otherList) {
			return;
		}
		clear();
		int i = 0;
		for (C child:otherList) {
			child.setParent(parent);
			child.setPosition(i++);
			add(child);
		}
	}
	
	
	/**
	 * Updates the list so that the contents match.  Any new items in the
	 * otherList are added.  Items less than this list's size have stuff copied to them.
	 * Items whose position is greater than the other are removed.
	 */
	@SuppressWarnings("unchecked")
	public void mutateList(final List<C> otherList) throws ClassCastException {
		checkCaller(creator);
		if (this == otherList) {
			return;
		}
		// Example: with 5 children and 3 incoming, indices 0 to 2 are copied in place and the loop
		// below removes indices 4 then 3; with 7 incoming, 0 to 4 are copied and 5 and 6 are
		// appended. An empty otherList leaves i at -1, so every child is removed.
		int i = -1;
		for (C other:otherList){
			i++;
			if (i == size()) {
				add(other);
			} else if (i < size()) {
				C thisChild = get(i);
				MutableChildElement<P, C> thisMutable = (MutableChildElement<P, C>)thisChild;
				thisMutable.copy(other);
				setLinks(thisChild, i);
			} else {
				throw new AssertionError();
			}
		}
		int largestIndex = size()-1;
		while (i<largestIndex) {
			remove(largestIndex--);
		}
	}
	
	
	
	private static String getCaller() {
		StackTraceElement[] stack = Thread.currentThread().getStackTrace();;
		String caller = null;
		// Index 0 is the getStackTrace frame itself; the first class other than this one is
		// returned, so calls that pass through several methods here still report the outside
		// caller.
		for (int i=1; i<stack.length; i++) {
			caller = stack[i].getClassName();
			if (!caller.equals(HiberList.class.getName())) {
				return caller;
			}
		}
		throw new AssertionError();
	}
	
	
	private static void checkCaller(String creator) {
		String accessor = getCaller();
		
		// Only class names are compared, so any code in the creating class passes, whatever
		// instance or method it uses.
		if (!accessor.equals(creator)) {
			throw new UnsupportedOperationException("can't touch this. you didn't say the magic word:" + creator);
		}
	}



	@Override
	public boolean add(C e) {
		add(list.size(), e);
		return true;
	}



	@Override
	public void add(int index, C e) {
		// Positions are shifted relative to their stored values, so they must already match their
		// indices for the result to line up.
		shiftIndex(index, 1);
		setLinks(e, index);
		list.add(index, e);
	}
	
	
	private void setLinks(C e, int index) {
		if (e == null) {
			return;
		}
		e.setPosition(index);
		e.setParent(parent);
	}


	@Override
	public boolean addAll(Collection<? extends C> c) {
		for (C e:c) {
			add(e);
		}
		return true;
	}



	@Override
	public boolean addAll(int index, Collection<? extends C> c) {
		for (C item:c) {
			add(index++, item);
		}
		return true;
	}
	
	
	/**
	 * Shift all the items starting at the index by the shiftSize amount.
	 */
	private void shiftIndex(int startIndex, int shiftSize) {
		ListIterator<C> it = list.listIterator(startIndex);
		while (it.hasNext()) {
			ChildElement<P> e = it.next();
			// Null entries are skipped here and in setLinks, so a null holds a slot but carries no
			// position.
			if (e == null) {
				continue;
			}
			e.setPosition(e.getPosition()+shiftSize);
		}
	}



	@Override
	public void clear() {
		// Cleared children keep their old parent and position.
		list.clear();
	}



	@Override
	public boolean contains(Object o) {
		return list.contains(o);
	}



	@Override
	public boolean containsAll(Collection<?> c) {
		return list.containsAll(c);
	}



	@Override
	public C get(int index) {
		return list.get(index);
	}



	@Override
	public int indexOf(Object o) {
		return list.indexOf(o);
	}



	@Override
	public boolean isEmpty() {
		return list.isEmpty();
	}



	@Override
	public Iterator<C> iterator() {
		// The AbstractList iterator removes through remove(int) below, which renumbers later
		// children; remove(Object), removeAll and retainAll go through that iterator too.
		return super.iterator();
	}



	@Override
	public int lastIndexOf(Object o) {
		return list.lastIndexOf(o);
	}



	@Override
	public ListIterator<C> listIterator() {
		// These return the delegate's own iterators, so edits made through them, or through
		// subList, skip the position and parent updates.
		return list.listIterator();
	}



	@Override
	public ListIterator<C> listIterator(int index) {
		return list.listIterator(index);
	}



	@Override
	public boolean remove(Object o) {
		return super.remove(o);
	}



	@Override
	public C remove(int index) {
		// Later children are decremented first; the removed child keeps its own position and
		// parent.
		shiftIndex(index+1, -1);
		C removed = list.remove(index);
		return removed;
	}



	@Override
	public boolean removeAll(Collection<?> c) {
		return super.removeAll(c);
	}



	@Override
	public boolean retainAll(Collection<?> c) {
		return super.retainAll(c);
	}



	@Override
	public C set(int index, C element) {
		setLinks(element, index);
		return list.set(index, element);
	}



	@Override
	public int size() {
		return list.size();
	}



	@Override
	public List<C> subList(int fromIndex, int toIndex) {
		return list.subList(fromIndex, toIndex);
	}



	@Override
	public Object[] toArray() {
		return list.toArray();
	}



	public C[] toArray(C[] a) {
		return list.toArray(a);
	}



	@Override
	public <T> T[] toArray(T[] a) {
		return list.toArray(a);
	}


}
