package com.taltalix.ptype.dao;

import com.taltalix.ptype.PatronType;
import com.taltalix.translation.IIILanguage;

import java.util.Date;
import java.util.List;
import java.util.Map;

/** 
 * DAO for patron types.
 * 
 */
public interface PatronTypeDao
{
	/**
	 * Get the number of patron types currently managed by this DAO.
	 * @return the number of patron types
	 */
	public int findCount();

	/**
	 * Get the timestamp of the last time a patron type was created or updated.
	 * @return a Date instance representing the most recent timestamp
	 */
	public Date findLastModified();

	/**
	 * Find the largest patron type id currently in the database.
	 * @return the largest patron type id
	 */
	public int findLargestId();

	/**
	 * Find the patron type associated with the given value. Null will be returned if there is no such patron type.
	 * @param value the numeric value
	 * @return the corresponding patron type or null
	 */
	public PatronType findTypeByValue(short value);

	/**
	 * Find all the patron types in the system.
	 * @return a list of all the patron types
	 */
	public List<PatronType> findAll();
	
	/**
	 * Create a new instance of a patron type.
	 * @param value the value of the new patron type
	 * @return a new patron type instance with the given value
	 */
	public PatronType createType(short value);

	/**
	 * Store the patron type into the database.
	 * @param type the patron type to store
	 */
	public void persistType(PatronType type);

	/**
	 * Update, batch-style, the descriptions for several or all patron types.
	 * @param m a map keyed by value with the descriptions to update
	 * @return the number of records actually updated
	 */
	public int updateDescriptions(Map<Short,Map<IIILanguage,String>> m);
}
