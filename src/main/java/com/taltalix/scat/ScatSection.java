package com.taltalix.scat;

import java.util.Collection;
import java.util.Map;

/**
 * Top of the tree: a section holds categories, and each category holds ranges.
 */
public interface ScatSection {
	Collection<ScatCategory> getCategories();
	int getCodeNum();					// e.g. 1 (this is used to title sections)
	Map<String, String> getNames();		// code-by-num
	String getIndexTag();
}
