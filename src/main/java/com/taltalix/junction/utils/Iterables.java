/*
 * Adapts Enumerations and DOM NodeLists to Iterable so they can be used in for-each loops. Each
 * adapter is an iterator that wraps itself in an Iterable, and removal is rejected by the shared
 * read-only base.
 */
package com.taltalix.junction.utils;

import java.util.Enumeration;
import java.util.Iterator;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Iterables {

	/*
	 * usage: for (Object obj : Iterables.toIterable(anEnumeration)) { // }
	 * 
	 * remove() is not supported
	 */
	public static <E> Iterable<E> toIterable(Enumeration<E> e) {
		// The returned Iterable hands out one shared iterator, so it can be looped over only once.
		return new EnumIterator<E>(e).newIterable();
	}

	public static Iterable<Element> getElementsByTagName(Element e, String name) {
		// Non-element nodes among the matches are skipped.
		return toIterable(e.getElementsByTagName(name), Element.class, true);
	}

	public static Iterable<Element> getElements(NodeList nodeList) {
		return toIterable(nodeList, Element.class, true);
	}

	/**
	 * With skipCCE false, a node that is not of type c makes next() throw ClassCastException; with
	 * true, such nodes are passed over.
	 */
	public static <E extends Node> Iterable<E> toIterable(NodeList nodeList,
			Class<E> c, boolean skipCCE) {
		return new NodeListIterator<E>(nodeList, c, skipCCE).newIterable();
	}

	/**
	 * iterator() returns the same wrapped instance on every call, so a second loop sees an
	 * exhausted iterator.
	 */
	private static class IterableImpl<E> implements Iterable<E> {
		private Iterator<E> it;

		public IterableImpl(Iterator<E> it) {
			this.it = it;
		}

		@Override
		public Iterator<E> iterator() {
			return it;
		}

		@Override
		public String toString() {
			return it.toString();
		}

	}

	private static abstract class ReadOnlyIterator<E> implements Iterator<E> {
		@Override
		public void remove() {
			throw new UnsupportedOperationException();
		}

		public Iterable<E> newIterable() {
			return new IterableImpl<E>(this);
		}
	}

	/**
	 * The cursor i starts at 0 and moves forward past each returned or skipped node; the NodeList
	 * is read live on every call.
	 */
	public static class NodeListIterator<E extends Node> extends
			ReadOnlyIterator<E> {

		private NodeList nodeList;
		private Class<E> clazz;
		private boolean skipCCE;
		private int i;

		public NodeListIterator(NodeList n, Class<E> c, boolean skipCCE) {
			this.nodeList = n;
			this.clazz = c;
			this.skipCCE = skipCCE;
		}

		@Override
		public boolean hasNext() {
			if (i < nodeList.getLength()) {
				// Recursion moves past non-matching nodes, so after a true result the item at i is
				// of the wanted type; each skip adds one stack frame.
				if (skipCCE && !clazz.isInstance(nodeList.item(i))) {
					i++;
					return hasNext();
				} else {
					return true;
				}
			}
			return false;
		}

		@Override
		public E next() {
			// Correct skipping depends on hasNext being called first; calling next alone returns
			// the item at the current index.
			return clazz.cast(nodeList.item(i++));
		}

	}

	private static class EnumIterator<E> extends ReadOnlyIterator<E> {

		private Enumeration<E> enu;

		public EnumIterator(Enumeration<E> enu) {
			this.enu = enu;
		}

		@Override
		public boolean hasNext() {
			return enu.hasMoreElements();
		}

		@Override
		public E next() {
			return enu.nextElement();
		}

	}

}
