package com.taltalix.genrec;

import java.util.Date;
import java.util.List;
import java.util.Set;

/**
 * TYPE_NOT_SUPPORTED here is 0, not GenrecException.TYPE_NOT_SUPPORTED (300).
 */
public interface GenrecEntryManager<T extends GenrecEntry>
{
    static int TYPE_NOT_SUPPORTED = 0;
	
	GenrecType getType();
	
	List<T> getAllGenrecEntries();
	
	/**
	 * Paging the entries from sql, instead of from cache, thus code for Displayorder is not used.
	 */
	List<T> getGenrecEntriesByCodeNumRange(int position, int count, int fromCodeNum, int toCodeNum);
	
	/**
	 * This is to get lightweight object, which has less data included but the only purpose is to compute the number of pages
	 */
	List<T> getLightweightGenrecEntries();
	
	/**
	 * Paging the entries from sql. 
	 */
	List<T> getGenrecEntriesByCodeRange(String fromCode, String toCode, int position, int count);
	
	/**
	 * The two range queries order their arguments differently. By codeNum takes position and count
	 * first, while by code takes them last.
	 */
	GenrecResult<T> uploadAllGenrecEntries(Set<T> oldEntrySet, boolean isInsert);
	
	T findGenrecEntryByCode(String code);
		
	T findGenrecEntryByCodeNum(int codeNum);
	
	T findGenrecEntryByDisplayOrder(int displayOrder);
	
	GenrecResult<T> persistGenrecEntry(T entry, boolean isInsert);
	
	GenrecResult<T> deleteGenrecEntry(T entry, boolean checkAssociation);
	
	GenrecResult<T> insertGenrecEntry(T entry, T before, boolean before_flag);
	
	GenrecResult<T> moveGenrecEntry(T entry, T posTo, boolean before_flag);
	
	GenrecResult<T> copyGenrecEntry(T entry, T posTo, boolean before_flag);	
	
	java.util.Date getLastModified();
	
	public int getGenrecEntriesCount();
	
}
