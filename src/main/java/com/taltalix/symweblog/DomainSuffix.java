package com.taltalix.symweblog;

import java.util.List;

/**
 * Provides detail on the domain suffix
 */
public interface DomainSuffix {
	
	/**
	 * Gets the id of the domain suffix.
	 * 
	 * @return int representing the domain suffix identifier
	 */
	public int getId();
	
	/**
	 * Gets the specific domain suffix string.
	 * 
	 * @return String representing the suffix name
	 */
	public String getSuffix();
	
	/**
	 * Gets the domain language list.
	 * 
	 * @return List of domain languages
	 */
	public List<DomainLanguage> getDomainLanguages();
	
}
