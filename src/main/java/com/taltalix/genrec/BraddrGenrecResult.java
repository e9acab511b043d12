/*
 * A genrec result whose old entry is narrowed to a braddr entry.
 */
package com.taltalix.genrec;

public interface BraddrGenrecResult extends GenrecResult {

	BraddrGenrecEntry getOldEntry();
		

}
