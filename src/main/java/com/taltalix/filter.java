/*
 * Declares one test, isValid, that decides whether an object passes.
 */
package com.taltalix;

public interface filter
{

	public boolean isValid( Object obj);
	
}
