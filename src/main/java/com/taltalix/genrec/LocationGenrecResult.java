package com.taltalix.genrec;

/**
 *  Interface for saving/deleting operations performed on a
 Genrecable object.
 */

public interface LocationGenrecResult extends GenrecResult {

	/**
	 * Returns the entry as it stood before the save or delete.
	 */
	public LocationGenrecEntry getOldEntry();

}
