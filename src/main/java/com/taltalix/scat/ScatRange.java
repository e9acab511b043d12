package com.taltalix.scat;

/**
 * One range line within a category, e.g. from A000 to D499.
 */
public interface ScatRange {
	int getCodeNum();			// e.g. 2
	int getLineNum();			// e.g. 1
	String getStartLetter();	// e.g. A
	String getStartNum();		// e.g. 000
	String getEndLetter();		// e.g. D
	String getEndNum();			// e.g. 499
	ScatFreeTextType getFreeTextType();	// e.g. MATCH (full field)
}
