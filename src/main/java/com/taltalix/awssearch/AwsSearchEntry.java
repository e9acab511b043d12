package com.taltalix.awssearch;

import java.io.Serializable;

/**
 * An entry in the search results.
 * 
 * @param <ID>
 *            the object type of the entry id
 */
public interface AwsSearchEntry<ID extends Serializable> {
	/**
	 * Gets the unique id of the record. This will be the ID of the underlying
	 * search object.
	 * 
	 * @return the unique id of the record
	 */
	ID getId();

	/**
	 * 
	 * @return this entry's relevance.
	 */
	float getRelevance();
}
