/*
 * A numbered category carrying a name map and its ranges.
 */
package com.taltalix.scat;

import java.util.Collection;
import java.util.Map;

public interface ScatCategory {
	int getCodeNum();
	Map<String, String> getNames();		// code-by-num
	Collection<ScatRange> getRanges();
}
