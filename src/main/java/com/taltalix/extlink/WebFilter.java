package com.taltalix.extlink;

import java.util.Collection;

/**
 * Represents a direct connect or link resolver filter.
 */
public interface WebFilter extends Filter {

	/**
     * Gets the scopeIds in a Collection of Integers.
     */
    public Collection<Integer> getScopeIds();

	/**
     * Sets the scopeIds taken from a Collection of Integers.
     */
    public void setScopeIds(Collection<Integer> scopeId);
    
	/**
     * Gets the Ports in a Collection of Integers.
     */
    public Collection<Integer> getPorts();

	/**
     * Sets the Ports taken from a Collection of Integers.
     */
    public void setPorts(Collection<Integer> ports);

}
