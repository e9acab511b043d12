package com.taltalix.recordprofile;

/**
 * field
 * 	Return editable 'code' and data pairing of displayed item.
 */

public interface Field {

	
	/**
	 * Getcode
	 * @return code 
	 */
	public String getCode();
	
	/**
	 * Get
	 * @return data.
	 */
	public String getData();	
}
