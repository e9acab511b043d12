/*
 * Declares conversion of element collections into one string and back again.
 */
package com.taltalix.service.message.marshaller;

import java.util.Collection;

public interface CollectionSqueezer<T> {

	public abstract String squeeze(Collection<? extends T> fromCollection);

	public abstract Collection<T> unsqueeze(String squozen);
}
