package com.taltalix.ptype;

import com.taltalix.translation.IIILanguage;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Manager for patron types (ptype). It allows them to be retrieved and changed.
 * 
 */
public interface PatronTypeManager
{
	/**
	 * Get the number of patron types currently in this manager.
	 * @return the number of patron types
	 */
	public int getCount();
	
	/**
	 * Get the timestamp of when this manager was last modified.
	 * @return a Date instance representing the timestamp
	 */
	public Date getLastModified();
	
	/**
	 * Find the largest patron type id currently in this manager.
	 * @return the largest id
	 */
	public int findLargestId();
	
	/**
	 * Find a patron type by its value.
	 * @param value the patron type's value
	 * @return the matching instance, or <code>null</code> if not found
	 */
	public PatronType findTypeByValue(short value);
	
	/**
	 * Find all the patron types in this manager.
	 * @return a list of all the patron types
	 */
	public List<PatronType> findAll();
	
	/**
	 * Save the data associated with the specified patron type.
	 * @param type the patron type to save
	 */
	public void persistType(PatronType type);
	
	/**
	 * Set the descriptions for a patron type.
	 * @param value the patron type value the descriptions are for
	 * @param desc a map of the new descriptions
	 */
	public void setDescriptions(short value, Map<IIILanguage,String> desc);

	/**
	 * Update, batch-style, the descriptions for several or all patron types.
	 * @param m a map keyed by value with the descriptions to update
	 * @return the number of patron types that were updated
	 */
	public int updateDescriptions(Map<Short,Map<IIILanguage,String>> m);
}
