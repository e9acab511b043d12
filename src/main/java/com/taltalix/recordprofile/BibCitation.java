package com.taltalix.recordprofile;

import java.util.Collection;

/**
 * subclass of Citation
 */
public interface BibCitation extends Citation {
	
	/**
	 * getItems
	 * @return items.
	 */
	public Collection<ItemCitation> getItems();
	
	
}
