package com.taltalix.suite2;

/**
 * Read-only view of one stored message, holding its text and the code of its key.
 */
public interface MessageValue {
	
	/**
	 * Returns the value stored at this location.
	 * This contract is NOT to be used to interact with
	 * stored values.  It does not have 'list', 'Map',
	 * etc. awareness.  To interact with the stored values,
	 * do so explicitly, through client logic.
	 */
	public String getMessage();
	
	/**
	 * Returns the key associated with this message's code,
	 * done here because the validation of the message key
	 * code happens against a string, but this needs to be
	 * fetched from the service layer.
	 */
	public String getKeyCode();

}
