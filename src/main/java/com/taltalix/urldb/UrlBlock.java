package com.taltalix.urldb;

/**
 * UrlBlock encapsulates a block list entry; i.e. a URL "regex" pattern.
 *
 */
public interface UrlBlock
{
	/**
	 * @return unique id
	 */
	public int getId();
	
	/**
	 * Returns the pattern text; never <code>null</code> 
	 * (may be empty if new).
	 * 
	 * @return pattern text
	 */
	public String getPattern();
	
	/**
	 * Return <code>true</code> if the pattern has changed 
	 * (e.g. from assignment or readonly).
	 * 
	 * @return <code>true</code> if the pattern has changed
	 */
	public boolean getIsChanged();
}
