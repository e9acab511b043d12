package com.taltalix.util;

/**
 * 
 *  interface ErrorHandler
 *     All classes that want to display an error message can create a
 *     sub-class of this class to display it in the appropriate text field.
 *  */

public interface ErrorHandler
{
	/**
	 * Receives the message text; each implementation decides where it is shown.
	 */
	void publish (String thrMsg);
	
}
