/*
 * Read-only fields shared by every kind of genrec entry, each entry tagged with its GenrecType.
 */
package com.taltalix.genrec;

import java.util.Date;

public interface GenrecEntry {
	
	GenrecType getType();
	
	Long getId();

	int getDisplayOrder();
	
	int getCodeNum();
	
	String getCode();
	
	Date getLastModified();

}
