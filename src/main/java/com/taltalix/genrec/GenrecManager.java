/*
 * Type-level access to genrec tables as indexed strings: counts, last-modified times, reading and
 * writing one entry, and bulk import, each keyed by a GenrecType.
 */
package com.taltalix.genrec;

import java.util.Collection;
import java.util.Date;
import java.util.List;

public interface GenrecManager 
{
	Collection<GenrecType> getSupportedTypes();
	
	int getCount(GenrecType type);
	
	Date getLastModified(GenrecType type);
	
	String readEntry(GenrecType type, int index);
	
	int writeEntry(GenrecType type, int index, String entry);
	
	int importEntries(GenrecType type, List<String> entries);
}
