/*
 * Shared base for the levels of the balancer tree: holds a URL and a list of children and merges a
 * newly parsed tree into an existing one. update copies the URL, lets the subclass copy its own
 * fields, then matches children by position. Callers see the children only through a read-only
 * view.
 */
package com.taltalix.junction.httpd;

import com.google.common.collect.Lists;
import com.taltalix.junction.balancer.Container;

import java.net.URL;
import java.util.Collections;
import java.util.List;

abstract class ContainerBase<T extends Container> implements Container
{
	private URL url;

	private List<T> children = Lists.newArrayList();

	@Override
	public URL getURL()
	{
		return url;
	}

	public void setURL(URL u)
	{
		this.url = u;
	}

	@Override
	public List<T> getChildren()
	{
		return Collections.unmodifiableList(children);
	};
	
	public T getChild(String id) {
		for(T t : getChildren()) {
			if(t.getId().equals(id)) 
				return t;
		}
		return null;
	}

	@Override
	public String toString()
	{

		return getClass().getName() + "[" + getURL() + "]";
	}

	final void update(ContainerBase<T> b) {
		this.url = b.url;
		updateSelf(b);
		updateChildren(b);
	}
	
	abstract void updateSelf(ContainerBase<T> b);

	final void updateChildren(ContainerBase<T> b) {
		// The raw casts assume that each child is a ContainerBase; any other Container type would
		// throw ClassCastException here.
		List<ContainerBase<T>> curChildren = (List)this.children;
		List<ContainerBase<T>> newChildren = (List)b.children;
		
		final int curSize = curChildren.size();
		final int newSize = newChildren.size();
		int i = -1;
		// Children are matched by index, not by id. With 3 current and 2 new, the first two are
		// updated and the third is dropped. With 1 current and 3 new, the first is updated and new
		// objects 2 and 3 are added as they are.
		for(ContainerBase<T> child : newChildren) {
			if (++i < curSize) {
				curChildren.get(i).update(child);
			} else {
				curChildren.add(child);
			}
		}
		setSize(children, newSize);
	}
	
	void addChild(T b)
	{
		children.add(b);
	}
	
	void removeChild(ContainerBase<T> b) {
		// WARNING: hacky.
		for(int i = 0; i < children.size(); ++i) {
			if(children.get(i).equals(b)) {
				children.remove(i);
				break;
			}
		}
	}


	private static <E> void setSize(final List<E> list, final int newSize) {
		if (list == null) {
			return;
		}
		while (list.size() > newSize) {
			list.remove(list.size() - 1);
		}
	}

}
