package com.taltalix.symweblog;

/**
 * Provides detail on a domain language.
 */
public interface DomainLanguage {
	
	/**
	 * Gets the display language.
	 * 
	 * @return String representing the language
	 */
	public String getDisplayLanguage();
	
	/**
	 * Gets the specific description of the domain language.
	 * 
	 * @return String representing the description
	 */
	public String getDescription();

}
