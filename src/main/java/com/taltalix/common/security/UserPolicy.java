package com.taltalix.common.security;

/**
 * Interface used to enforce user security policies.
 */
public interface UserPolicy {
	
	/**
	 * The value includes a trailing space, and matches must include it exactly.
	 */
	public static final String NONE = "none ";

    /* Does this user policy contain the given location */
    public boolean containsLocation(String loc);
    
    /* Does this user policy contain the given fundcode */
    public boolean containsFund(String fund);
    
}
